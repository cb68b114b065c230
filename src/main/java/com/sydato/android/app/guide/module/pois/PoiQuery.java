/*
 * Builds an SQL clause that restricts POIs to one category and, optionally, orders them by name.
 * It runs the clause through the DAO with the category as the single bound argument. The clause
 * extends a FROM list with the category table and refers to POI rows by the alias T.
 */
package com.sydato.android.app.guide.module.pois;

import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;

import java.util.List;

public class PoiQuery {
	
	private String category;
	private boolean alphabetical;
	
	public List<GuidePoi> getAll(GuidePoiDao poiDao) {
		String query = getQuery();
		// String.valueOf turns a null category into the text "null" as the argument.
		return poiDao.queryRaw(query, String.valueOf(category));
	}
	
	public PoiQuery(String category, boolean alphabetical) {
		super();
		this.category = category;
		this.alphabetical = alphabetical;
	}
	
	private String getQuery() {
		StringBuilder queryBuilder = new StringBuilder();
		// the category is bound as a query argument
		queryBuilder.append(", guidebook_poi_category as C where C.poicategory_id = ?").append(" and C.poi_id = T.id");
		// Collections.sort is stable, so after the rank sort in DBAsyncLoad this name order
		// survives only among POIs of equal rank.
		if (this.alphabetical) {
			queryBuilder.append(" order by T.name");
		}
		return queryBuilder.toString();
	}
}
