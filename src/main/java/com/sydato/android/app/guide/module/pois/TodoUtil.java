/*
 * Creates or removes visit tasks for the given POIs and sets each item's added flag to match. It
 * then reports the number changed in a toast. A task is tied to a POI through an "exhibitor"
 * attachment that carries the POI id.
 */
package com.sydato.android.app.guide.module.pois;

import android.content.Context;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.guide.TaskDBAdapter;
import com.sydato.android.guide.TaskDBAdapter_mys;
import com.sydato.android.xml.types.Attachment;

import java.util.List;

public class TodoUtil {
	
	public static void addToDo(Context context, List<PoiItem> list, String productIdentifier){
		TaskDBAdapter tAdapter = new TaskDBAdapter(context);
		tAdapter.open();
		int count = 0;
		for(PoiItem poiItem : list){
			// Items already added are skipped, so repeating an add does not create duplicate
			// tasks.
			if(!poiItem.isAdded()){
				Attachment att = new Attachment("exhibitor", String.valueOf(poiItem.getPoiId()), poiItem.getPoiName());
				// New tasks go only into TaskDBAdapter, while removal and the load-time lookup
				// check both stores.
				tAdapter.createTask(productIdentifier, context.getString(R.string.TASK_VISIT, poiItem.getPoiName()), 0, att);
				poiItem.setAdded(true);
				count++;
			}
		}
		tAdapter.close();
		// A count above one uses the plural message with the number; a count of zero or one uses
		// the singular message.
		Toast.makeText(context,( count > 1 ? context.getString(R.string.ITEMS_ADDED, count) : context.getString(R.string.ITEM_ADDED)), Toast.LENGTH_SHORT).show();
	}
	
	public static void removeToDo(Context context, List<PoiItem> list, String productIdentifier){
		TaskDBAdapter tAdapter = new TaskDBAdapter(context);
		TaskDBAdapter_mys tAdapterMys = new TaskDBAdapter_mys(context);
		tAdapter.open();
		tAdapterMys.open();
		int count = 0;
		for(PoiItem poiItem : list){
			// Removes the matching task from both stores, because the load-time lookup treats a
			// match in either store as added.
			if(poiItem.isAdded()){
				Attachment att = new Attachment("exhibitor", String.valueOf(poiItem.getPoiId()), "");
				tAdapter.removeTaskWithMatchingAttachment(productIdentifier, att);
				tAdapterMys.removeTaskWithMatchingAttachment(productIdentifier, att);
				poiItem.setAdded(false);
				count++;
			}
		}
		tAdapter.close();
		tAdapterMys.close();
        Toast.makeText(context, ( count > 1 ? context.getString(R.string.ITEMS_REMOVED, count) : context.getString(R.string.ITEM_REMOVED) ), Toast.LENGTH_SHORT).show();
	}
}
