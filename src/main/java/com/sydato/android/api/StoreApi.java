/*
 * Requests store listings, either by category or by search query, and cancels whatever is still
 * queued before each new request. Each getStore or search call first calls cancelAllRequests, then
 * queues a GET tagged with an increasing integer id. StoreApiListener turns the JSON reply into
 * the array under "data" and hands it to onStoreReceived. Headers and URLs are read from the
 * context once, in the constructor.
 */
package com.sydato.android.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.api.ApiUtils;
import com.sydato.android.async.HttpStringRequestProcessor;
import com.sydato.android.async.TaskProcessor;
import com.sydato.android.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreApi extends HttpStringRequestProcessor<Integer> {
    public static final String CATEGORY_ALL = "ALL_CATEGORY";


    /**
     * TextUtils.isEmpty covers null, so equals is reached only with a non-empty string.
     */
    public static boolean isValidCategory(String category) {
        return !TextUtils.isEmpty(category) && !category.equals(CATEGORY_ALL);
    }

    private final Bundle headers;

    private final String searchUrl;
    private final String categoryRootUrl;
    private final String categoryUrl;

    private int nextRequestId = 0;


    public StoreApi(Context context) {
        this.headers = ApiUtils.makeGuidebookHeadersBundle(context);
        this.searchUrl = context.getString(R.string.url_search);
        this.categoryRootUrl = context.getString(R.string.url_categories);
        // The category URL is the root URL with the category name and a slash appended. For a root
        // of R and category "maps", the result is R + "maps/".
        this.categoryUrl = categoryRootUrl + "%s/";
    }


    public void getStore(String category, String filter) {
        cancelAllRequests();

        // Ids start at 0 and grow by one per request, whether from getStore or search.
        // StoreApiListener ignores the tag.
        int id = nextRequestId++;
        queueRequest(id, makeUrl(category), HttpUtils.METHOD.GET, makeFilterParams(filter), headers);
    }


    public void search(String query) {
        cancelAllRequests();

        int id = nextRequestId++;
        queueRequest(id, searchUrl, HttpUtils.METHOD.GET, makeSearchParams(query), headers);
    }


    private String makeUrl(String category) {
        // Null, empty or CATEGORY_ALL fall back to the category root URL.
        String url = isValidCategory(category)
                ? String.format(categoryUrl, category)
                : categoryRootUrl;

        return url;
    }


    private Bundle makeFilterParams(String filter) {
        Bundle params = new Bundle();

        // A null or empty filter sends no filter parameter at all, rather than an empty one.
        if (!TextUtils.isEmpty(filter)) {
            params.putString("filter", filter);
        }

        return params;
    }


    private Bundle makeSearchParams(String q) {
        Bundle params = new Bundle();

        // Likewise, a null or empty query produces a search request with no "q" parameter.
        if (!TextUtils.isEmpty(q)) {
            params.putString("q", q);
        }

        return params;
    }


    public static class StoreApiListener implements TaskProcessor.TaskProcessorListener<Integer, String> {
        protected void onStoreReceived(JSONArray storeItems) {

        }


        @Override
        public final void onTaskCompleted(Integer tag, String result) {
            // Bad input never throws here. Text that is not a JSON object yields an empty object,
            // and a missing or non-array "data" yields an empty array, so onStoreReceived always
            // gets a non-null array.
            JSONObject resultObject = toJson(result);
            JSONArray storeItems = getStoreItems(resultObject);

            onStoreReceived(storeItems);
        }


        /**
         * These default to doing nothing. Unlike onTaskCompleted they are not final, so subclasses
         * may override them.
         */
        @Override
        public void onTaskFailed(Integer tag, String message) {

        }


        @Override
        public void onTaskCancelled(Integer tag) {

        }


        private JSONObject toJson(String result) {
            JSONObject object;

            try {
                object = new JSONObject(result);

            } catch (JSONException je) {
                object = new JSONObject();
            }

            return object;
        }


        private JSONArray getStoreItems(JSONObject resultObject) {
            JSONArray jsonArray;

            try {
                jsonArray = resultObject.getJSONArray("data");

            } catch (JSONException je) {
                jsonArray = new JSONArray();
            }

            return jsonArray;
        }

    }

}
