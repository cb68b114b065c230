/*
 * Describes a guide search as a BrowseRequest. The URL carries the encoded query and an optional
 * category, the cache key is built from the query, and a Descriptor keeps enough to rebuild an
 * equal request.
 */
package com.sydato.android.app.main.browse.search;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.main.browse.BrowseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchRequest extends BrowseRequest {
	public SearchRequest(String query, int categoryId, Context context) {
		super(context);
		this.query = query;
		this.categoryId = categoryId;
	}

	@Override
	public Descriptor getDescriptor() {
		return new SearchDescriptor(query, categoryId, getContext());
	}

	@Override
	public String getUrl() {
		try {
			String url = getContext().getString(R.string.url_search);
			url += "?q=" + URLEncoder.encode(query, "UTF-8");
			// A negative id drops the category part; for example, query "a b" with id 5 gives
			// url_search + "?q=a+b&catid=5", and with id -1 just url_search + "?q=a+b".
			if (categoryId >= 0) {
				url += "&catid=" + categoryId;
			}
			return url;
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this only rethrows the checked exception as
			// an unchecked one.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String makeKey() {
		// The key holds only the query, for example "search:expo".
		return "search:" + query;
	}

	/**
	 * Keeps the query, category and context so that makeRequest can create a new SearchRequest
	 * with the same values.
	 */
	private static class SearchDescriptor implements Descriptor {
		private final String query;
		private final Context context;
		private int categoryId;

		private SearchDescriptor(String query, int categoryId, Context context) {
			this.query = query;
			this.context = context;
			this.categoryId = categoryId;
		}

		@Override
		public BrowseRequest makeRequest() {
			return new SearchRequest(query, categoryId, context);
		}
	}

	private final String query;
	private final int categoryId;
}
