/*
 * Builds a list of StoreItem objects from a JSON array and looks items up by product identifier.
 */
package com.sydato.android.xml.types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	
	public ArrayList<ArrayList<StoreItem>> categoryStores;
	public ArrayList<StoreItem> store;
	
	public Store(JSONArray storeItems){
		int i = 0;
		int count = storeItems.length();
		
		// The field is always null when the constructor starts, so a new list is created here.
		if (store == null)
			store = new ArrayList<StoreItem>();
		
		for (i = 0; i < count; i++){
			StoreItem cs = null;
			try {
				cs = new StoreItem((JSONObject) storeItems.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An element that fails to parse is still added as null, keeping one list slot per
			// array element; getStoreItem skips those nulls.
			store.add(cs);
		}
	}
	
	public void addStoreItem(StoreItem si){
		store.add(si);
	}
	
	public ArrayList<StoreItem> getStoreItems(){
		return store;
	}
	
	public StoreItem getStoreItem(String productId){
		Iterator<StoreItem> iterator = store.iterator();
		StoreItem item;
		
		while (iterator.hasNext()) {
			item = iterator.next();
			// Matching ignores case and returns the first hit; productId must not be null.
			if (item != null && productId.equalsIgnoreCase(item.productIdentifier)) {
				return item;
			}
		}
		
		return null;
	}
	
	public class RequiresUpdateException extends Exception{
		private static final long serialVersionUID = 8291980005782127202L;

		public RequiresUpdateException(){
			
		}
	}

}
