/*
 * Drives the guide's navigation drawer: it builds the menu list on a MenuAdapter, swaps the
 * content fragment when the selected menu item changes, and keeps the account row and cover image
 * in step with the current user and connection state through two observers. Scrolling and
 * overscrolling fade the account row and shift the cover, with a short-lived animator shared
 * between the overscroll end and the scroll handler. setListener fans one listener out to adapter,
 * drawer and sponsor view, and removeSessionListener detaches the observers the constructor
 * registers.
 */
package com.sydato.android.app.guide.container.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SmartDrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.connection.ConnectionState;
import com.sydato.android.app.guide.GuideActivity;
import com.sydato.android.app.guide.container.PlaceholderFragment;
import com.sydato.android.app.guide.container.viewmodel.MenuItem;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.app.urilauncher.gb.guide.FragmentResolver;
import com.sydato.android.views.OverscrollHelper;
import com.sydato.android.views.Proxy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class MenuView extends DrawerView implements SmartObserver<CurrentUser>,
                                                    OverscrollHelper.Listener,
                                                    Animator.AnimatorListener {

    public interface Listener extends MenuAdapter.Listener, SmartDrawerLayout.BackListener, SponsorView.Listener {
        void onDrawerClosed();
    }

    private final SponsorView sponsorView;
    private final ImageView coverView;
    private final ListView listView;
    private final CurrentUserState currentUserState;
    private final ConnectionState connectionState;
    private final ConnectionListener connectionListener = new ConnectionListener();
    private final MenuAdapter adapter;
    private final int guideId;
    /**
     * Last item whose fragment was shown; null until the first non-null item is set, which
     * isViewRecreating relies on.
     */
    private MenuItem currentMenuItem;
    private Listener listener;
    private final FragmentManager fm;

    /**
     * Non-null only while the overscroll-end fade back to full alpha runs; cleared when it ends or
     * when a scroll takes over.
     */
    private ObjectAnimator animator;

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Acts only while the first list child is the account row at position 0.
            if (firstVisibleItem != 0 || visibleItemCount == 0) {
                return;
            }

            View accountItem = listView.getChildAt(0);
            int height = accountItem.getMeasuredHeight();
            int scrollY = accountItem.getTop();
            // Fraction of the account row still on screen: height 200 and top -50 give 0.75.
            float alpha = (float) (height + scrollY) / (float) height;

            if (animator == null) {
                ObjectAnimator.ofFloat(accountItem, "alpha", alpha).setDuration(0).start();
            } else {
                // While the overscroll fade runs, the scroll value wins only once it is at or
                // below the row's current alpha, so the fade is not pulled back down early.
                if (Proxy.wrap(accountItem).getAlpha() >= alpha) {
                    // cancel the running overscroll fade-in so the scroll-driven alpha takes over
                    animator.cancel();
                    animator = null;
                    ObjectAnimator.ofFloat(accountItem, "alpha", alpha).setDuration(0).start();
                }
            }

            // The cover moves at half the scroll, so a top of -50 shifts it up by 25 pixels.
            ObjectAnimator.ofFloat(coverView, "translationY", .5f * scrollY).setDuration(0).start();
        }
    };

    public MenuView(SmartDrawerLayout layout, GuideActivity activity) {
        // The superclass constructor runs first, so drawer listener, toggle state and action bar
        // are set before the list is built.
        super(layout, activity);
        fm = activity.getSupportFragmentManager();
        adapter = new MenuAdapter(activity.getGuide(), layout.getContext());
        listView = initListView(adapter, layout);
        listView.setCacheColorHint(0);
        listView.setOnScrollListener(onScrollListener);
        sponsorView = new SponsorView(activity.getGuide(), activity.getWindow().getDecorView(), activity.getApplicationContext());
        coverView = (ImageView) activity.findViewById(R.id.cover);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            coverView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        currentUserState = CurrentUserState.getInstance(activity);
        connectionState = ConnectionState.getInstance(activity);
        // These registrations last until removeSessionListener; both observers only refresh the
        // adapter, and the user observer also updates the cover.
        currentUserState.addObserver(this);
        connectionState.addObserver(connectionListener);
        guideId = activity.getGuide().getGuideId();
    }

    @Override public void onOverscrollStart() { }

    @Override
    public void onOverscroll(float dy) {
        View accountItem = listView.getChildAt(0);
        // Fades with overscroll distance: dy 20 gives 1.0 and dy 270 gives 0.5, while dy below 20
        // yields a value above 1.
        float alpha = (500f - dy + 20f) / 500f;
        ObjectAnimator.ofFloat(accountItem, "alpha", alpha).setDuration(0).start();
    }

    @Override public void onOverscrollEnd() {
        View accountItem = listView.getChildAt(0);
        // Fades back to 1 over the animator's default duration; onScroll checks this field and
        // onAnimationEnd clears it.
        animator = ObjectAnimator.ofFloat(accountItem, "alpha", 1f);
        animator.start();
        animator.addListener(this);
    }

    @Override
    public void update(CurrentUser data) {
        // Rebinding redraws the account row for the new user; a null user also passes a null cover
        // URL.
        adapter.notifyDataSetChanged();
        setCover(data == null ? null : data.getCoverUrl());
    }

    @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (listener != null) {
            listener.onDrawerClosed();
        }
    }

    public void setCurrentMenuItem(MenuItem item) {
        // A null item shows the placeholder for this guide without touching currentMenuItem; an
        // item equal to the current one is ignored.
        if (item == null) {
            setFragment(PlaceholderFragment.create(guideId));
        } else if (!item.equals((currentMenuItem))) {
            setClosedTitle(item.getName());
            // Skips the replace when no item was set yet but the container already holds a
            // non-placeholder fragment, so that fragment is kept.
            if (!isViewRecreating(fm)) {
                replaceFragment(item.getGbUri(), item.getName());
            }
            currentMenuItem = item;
        }
    }

    public void setItems(List<MenuItem> data) {
        if (data != null) {
            adapter.setItems(data);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        adapter.setListener(listener);
        drawer.setBackListener(listener);
        sponsorView.setListener(listener);
    }

    public void notifyDatasetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void removeSessionListener() {
        currentUserState.deleteObserver(this);
        connectionState.deleteObserver(connectionListener);
    }

    private void setCover(String coverUrl) {
        Util.setCover(coverView.getContext(), coverView, coverUrl);
    }

    private class ConnectionListener implements SmartObserver {
        @Override public void update(Object data) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isViewRecreating(FragmentManager fm) {
        Fragment currentFragment = fm.findFragmentById(R.id.container);
        return currentMenuItem == null && currentFragment != null && !(currentFragment instanceof PlaceholderFragment);
    }

    private void replaceFragment(String gbUri, String title) {
        Fragment fragment = FragmentResolver.resolve(gbUri, listView.getContext());
        if (fragment != null) {
            // Copies the resolved fragment's arguments and adds the menu name under "title"; an
            // unresolved URI leaves the current fragment in place.
            Bundle arguments = new Bundle(fragment.getArguments());
            arguments.putString("title", title);
            fragment.setArguments(arguments);
            setFragment(fragment);
        }
    }

    private void setFragment(Fragment fragment) {
        fm.beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).replace(R.id.container, fragment).commit();
    }

    private ListView initListView(MenuAdapter adapter, View parent) {
        ListView listView = (ListView) parent.findViewById(R.id.menu);
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Lets onScroll set the alpha directly again once the fade has finished.
        this.animator = null;
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
