/*
 * Event posted when a browse request ends without a result.
 */
package com.sydato.android.app.main.browse;

public class BrowseRequestFailed extends BrowseRequestEvent {
    public BrowseRequestFailed(BrowseRequest request) {
        super(request);
    }
}
