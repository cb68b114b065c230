/*
 * Describes a browse request for one category and an optional filter. It builds the URL from a
 * string resource plus an id path segment and a filter query, and builds a cache key from the same
 * parts. The filter is URL-encoded once in the constructor for both the URL and the key. The raw
 * filter is kept for the descriptor, so a request rebuilt through makeRequest encodes it once, not
 * twice. A request travels through a Bundle as its serializable descriptor and is rebuilt from it.
 */
package com.sydato.android.app.main.browse.category;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.main.browse.BrowseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CategoryRequest extends BrowseRequest {

    private final int category;
    private final String filter;
    private final String rawFilter;

    public CategoryRequest(int category, String filter, Context context) {
        super(context);
        this.category = category;
        this.rawFilter = filter;

        try {
            // URLEncoder rejects a null filter, so callers pass an empty string when there is no
            // filter. Java platforms are required to support UTF-8, so the catch only satisfies
            // the checked exception.
            this.filter = URLEncoder.encode(filter, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getUrl() {
        // A category of -1 leaves out the id segment. For example, category 12 with filter "new
        // items" gives base + "12/?filter=new+items".
        String url = getContext().getString(R.string.url_categories) + (category == -1 ? "" : category + "/");
        return url + (TextUtils.isEmpty(filter) ? "" : "?filter=" + filter);
    }

    @Override
    public String makeKey() {
        // The key is built from the encoded filter, so the same example gives
        // "category:12:new+items", and category -1 with no filter gives "category:-1".
        return "category:" + category + (TextUtils.isEmpty(filter) ? "" : ":" + filter);
    }

    public static CategoryRequest fromBundle(Bundle bundle) {
        // The bundle holds the descriptor written by addToBundle, not the request itself.
        Descriptor descriptor = (Descriptor) bundle.getSerializable(PARAM_CATEGORY_DESCRIPTOR);
        return descriptor == null ? null : (CategoryRequest) descriptor.makeRequest();
    }

    public void addToBundle(Bundle bundle) {
        bundle.putSerializable(PARAM_CATEGORY_DESCRIPTOR, getDescriptor());
    }

    @Override
    public Descriptor getDescriptor() {
        // Passes the raw filter because makeRequest sends it back through the constructor, which
        // encodes it again.
        return new CategoryDescriptor(category, rawFilter, getContext());
    }

    private static final String PARAM_CATEGORY_DESCRIPTOR = "CATEGORY_DESCRIPTOR";

    private static class CategoryDescriptor implements Descriptor {

        private final int category;
        private final String filter;
        // Not serialized: a Context can't be. A descriptor read back in a new process has none.
        private final transient Context context;

        private CategoryDescriptor(int category, String filter, Context context) {
            this.category = category;
            this.filter = filter;
            this.context = context;
        }

        @Override
        public BrowseRequest makeRequest() {
            return new CategoryRequest(category, filter, context);
        }
    }
}
