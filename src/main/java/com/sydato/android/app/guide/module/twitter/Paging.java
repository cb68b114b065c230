/*
 * Yields the next page of statuses as a request that has already been started.
 */
package com.sydato.android.app.guide.module.twitter;

public interface Paging {

    StatusRequest next();

    boolean hasNext();
}
