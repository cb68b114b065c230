/*
 * Pages a user timeline by page number, holding the filter and the page after the current one.
 */
package com.sydato.android.app.guide.module.twitter;

public class TimelinePaging implements Paging {

    private final String filter;
    private final int nextPage;

    @Override
    public StatusRequest next() {
        StatusRequest request = StatusRequest.getRequest(filter, nextPage);
        request.execute();
        return request;
    }

    @Override
    public boolean hasNext() {
        return nextPage > 0;
    }

    /**
     * hasMore(filter, 3) stores nextPage 4. noMore passes -1, which gives 0, so hasNext is false
     * and the filter is null.
     */
    private TimelinePaging(String filter, int currentPage) {
        this.filter = filter;
        this.nextPage = currentPage + 1;
    }

    public static TimelinePaging noMore() {
        return new TimelinePaging(null, -1);
    }

    public static TimelinePaging hasMore(String filter, int currentPage) {
        return new TimelinePaging(filter, currentPage);
    }
}
