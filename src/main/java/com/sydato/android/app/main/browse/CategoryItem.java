/*
 * A category entry of the browse list, built from a JSONObject or a Map, whose comma-separated
 * filters text is split into a list. Each filter index yields one CategoryRequest for the category
 * id. The item travels between screens as a Serializable Intent extra through setExtras and
 * fromIntent.
 */
package com.sydato.android.app.main.browse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.app.main.browse.category.CategoryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem extends BrowseItem implements Serializable {
    public static final String PARAM_CATEGORY_ITEM = "CATEGORY_ITEM";
    
    public final String description;
    public final ArrayList<String> filters;
    public final String slug;

    public static CategoryItem fromIntent(Intent intent) {
        return (CategoryItem) intent.getSerializableExtra(PARAM_CATEGORY_ITEM);
    }

    public int getFilterCount() {
    	// With no filters the count is 1, so callers still make one request, and getFilter gives
    	// it an empty filter string.
    	return hasFilters() ? filters.size() : 1;
    }
    
    public BrowseRequest getRequest(int index, Context context) {
    	// Each request pairs the category id with the filter at the given index.
    	return new CategoryRequest(id, getFilter(index), context);
    }
    
	public void setExtras(Intent intent) {
		intent.putExtra(PARAM_CATEGORY_ITEM, this);
	}
	
    public CategoryItem(JSONObject json) throws JSONException {
		super("category", json);
		
		this.slug = json.optString("slug");
		this.filters = parseFilters(json.optString("filters"));
		this.description = json.optString("description");
    }
    
    public CategoryItem(Map<String, Object> json) {
    	super("category", json);

    	this.slug = (String) json.get("slug");
    	this.filters = parseFilters((String) json.get("filters"));
    	this.description = (String) json.get("description");
    }

	private String getFilter(int index) {
		// Without filters, indexes 0 and 1 reach the empty-string branch and anything above 1
		// throws.
		if (index > 1 && !hasFilters()) {
			throw new RuntimeException("Invalid filter index: " + index);
		}
		
        return !hasFilters() ? "" : filters.get(index);
	}
	
	private boolean hasFilters() {
		return filters != null && !filters.isEmpty();
	}
	
	@SuppressWarnings("unused")
	private void addRequest(String filter, List<CategoryRequest> categoryRequests, Context context) {
		categoryRequests.add(new CategoryRequest(id.intValue(), filter, context));
	}
	
	private ArrayList<String> parseFilters(String filtersText) {
    	final ArrayList<String> result = new ArrayList<String>();
    	
    	// A null text, for example a key missing from the Map, gives an empty list rather than
    	// null.
    	if (filtersText != null) {
	    	// For example, "a,,b" splits to a, "", b, and the empty piece is dropped, leaving [a,
	    	// b].
	    	for (String filter : filtersText.split(",")) {
	    		if (!TextUtils.isEmpty(filter)) {
	    			result.add(filter);
	    		}
	    	}
    	}
    	
    	return result;
	}
}
