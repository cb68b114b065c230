/*
 * Controls the Twitter screen's login panel, loading indicator and status list, switching their
 * visibility for the loading, results and login states. It also handles the login button, opening
 * the login activity, and it receives BitmapDownloaded events to update images in the list.
 */
package com.sydato.android.app.guide.module.twitter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.app.twitter.TwitterLoginActivity;
import com.sydato.android.event.image.BitmapDownloaded;

import java.util.List;

import twitter4j.Status;

public class TwitterFragmentView implements View.OnClickListener {

    private final Context context;
    private final StatusList list;
    private final View loginContainer;
    private final View loading;

    public void showLoading() {
        loginContainer.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        list.hide();
    }

    public void clearStatuses() {
        list.clearStatuses();
    }

    public void addStatuses(List<Status> statuses) {
        loginContainer.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        list.addStatuses(statuses);
    }

    public void showLogin() {
        loginContainer.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        list.hide();
    }

    /**
     * The layout must contain list, loading and login_container, with a login button inside
     * login_container, or the constructor fails.
     */
    public TwitterFragmentView(final View view) {
        context = view.getContext();
        list = initList(view);
        loginContainer = initLoginContainer(view);
        loading = view.findViewById(R.id.loading);
    }

    @Override
    public void onClick(final View v) {
        Intent myIntent = new Intent(context, TwitterLoginActivity.class);
        context.startActivity(myIntent);
    }

    /**
     * Called once the fragment registers this object on the bus; it passes url and bitmap so the
     * list can update its images.
     */
    public void onEventMainThread(BitmapDownloaded event) {
        list.notifyImageDownloaded(event.url, event.bitmap);
    }

    private View initLoginContainer(View view) {
        View loginContainer = view.findViewById(R.id.login_container);
        loginContainer.findViewById(R.id.login).setOnClickListener(this);
        return loginContainer;
    }

    private StatusList initList(View view) {
        ListView listView = (ListView) view.findViewById(R.id.list);
        return new StatusList(listView);
    }
}
