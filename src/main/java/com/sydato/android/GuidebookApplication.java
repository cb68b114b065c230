/*
 * Runs one-time setup on each process start, in a fixed order: first push setup, then databases,
 * the guide set, caches and schedule and time-zone utilities, and last the restoring of pending
 * connection and card requests. Every step takes the application as its context except the
 * time-zone provider.
 */
package com.sydato.android;

import android.app.Application;

import com.sydato.android.app.account.cards.request.CardRequestRestorer;
import com.sydato.android.app.connection.request.ConnectionRequestRestorer;
import com.sydato.android.app.date.FastDateTimeZoneProvider;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.app.persistence.CurrentMenuItems;
import com.sydato.android.cache.ImageCache;
import com.sydato.android.cache.StoreCache;
import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.push.Push;

public class GuidebookApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        //init for push notifications
        Push.checkForPlayServices(getApplicationContext());
        CurrentMenuItems.initialize(this);
        // The instance fetched here is initialized before it subscribes to channels.
        Push push = Push.get(this);
        push.initialize(this);
        push.subscribeToUserAndAppChannel(this);

        //initialize databases, caches and utilities
        GuidebookDatabase.initialize(this);
        GuidebookDBAdapter.initialize(this);
        GuideSet.initialize(this);
        ImageCache.initialize(this);
        StoreCache.initialize(this);
        ScheduleUtil.initialize(this);
        FastDateTimeZoneProvider.initialize();

        //restore pending connection and card requests
        ConnectionRequestRestorer.restoreRequests(this);
        CardRequestRestorer.restoreRequests(this);
    }
}
