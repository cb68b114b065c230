/*
 * Pages search results: next starts a search task for the stored follow-up query and returns it,
 * and hasNext is false when that query is null.
 */
package com.sydato.android.app.guide.module.twitter;

import twitter4j.Query;

public class SearchPaging implements Paging {

    private final String filter;
    private final Query nextQuery;

    @Override
    public StatusRequest next() {
        StatusRequest request = StatusRequest.getRequest(filter, nextQuery);
        request.execute();
        return request;
    }

    @Override
    public boolean hasNext() {
        return nextQuery != null;
    }

    public SearchPaging(String filter, Query nextQuery) {
        this.filter = filter;
        this.nextQuery = nextQuery;
    }
}
