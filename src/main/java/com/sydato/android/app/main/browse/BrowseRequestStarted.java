/*
 * Event posted just before a browse request starts its work.
 */
package com.sydato.android.app.main.browse;

public class BrowseRequestStarted extends BrowseRequestEvent {
    public BrowseRequestStarted(BrowseRequest request) {
        super(request);
    }
}
