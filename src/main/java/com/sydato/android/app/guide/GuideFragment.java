/*
 * Base fragment for a guide screen. When attached, it reads the guide id from its arguments and
 * opens that guide's database session. It contributes search, share, share-guide and, when the
 * guide summary enables syncing, planner-sync menu items. Subclasses hook in through init, called
 * from onActivityCreated after the sharer exists, and through getShareable, whose non-null result
 * adds and enables the share item. Menu clicks are routed by item id to handlers that start the
 * search activity, hand a shareable to the Sharer, or sync the schedule.
 */
package com.sydato.android.app.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.Sharer;
import com.sydato.android.app.guide.module.schedule.ScheduleUtil;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.SearchableActivity;

public class GuideFragment extends SherlockFragment {

    private GuideDatabase db;
    protected DaoSession session;

    private Guide guide;
    private Sharer sharer;

    public Guide getGuide() {
        return guide;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Arguments must carry the guide id under GuideParams.PARAM_GUIDE_ID. The guide, its
        // database and the session are resolved here, before onActivityCreated and menu creation
        // use them.
        GuideParams params = new GuideParams(getArguments());
        guide = params.getGuide();
        db = guide.getDatabase();
        session = db.getSession();
    }

    /**
     * Override this method to init anything. Note that getActivity()
     * and getGuide() are ready, and onCreateOptionsMenu() is called AFTER
     * this.
     */
    protected void init(Guide guide) {
    }

    /**
     * Override this method to create a shareable object.
     */
    protected Sharer.Shareable getShareable() {
        // Null means no share item is added, and a share click is reported as unhandled.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemClicked;
        switch (item.getItemId()) {
            case R.id.search:
                isItemClicked = onSearchClick();
                break;
            case R.id.share:
                isItemClicked = onShareClick();
                break;
            case R.id.share_guide:
                isItemClicked = onShareGuideClicked();
                break;
            case R.id.sync:
                isItemClicked = onSyncClicked();
                break;
            default:
                isItemClicked = super.onOptionsItemSelected(item);
                break;
        }
        return isItemClicked;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item position comes from the order values, not from call order: sync 0, search 100,
        // share 101, share guide 102.
        addShareButton(menu);
        addSearchButton(menu);
        addGuideShareButton(menu);
        // The sync item exists only for guides whose summary has mysSyncing set.
        if (getGuide().getSummary().mysSyncing) {
            addMysSyncButton(menu);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sharer = new Sharer(getActivity());
        init(guide);

        // The menu is enabled after init, so onCreateOptionsMenu, which calls getShareable, sees
        // whatever state init prepared.
        setHasOptionsMenu(true);
    }

    private boolean onSyncClicked() {
        ScheduleUtil.syncMysSchedule(getGuide(), getActivity());
        return true;
    }

    /**
     * Returns false when the subclass offers no shareable, so the click counts as not handled
     * here.
     */
    private boolean onShareClick() {
        boolean handled = false;
        if (getShareable() != null) {
            sharer.share(getShareable());
            handled = true;
        }
        return handled;
    }

    private boolean onSearchClick() {
        Intent intent = new Intent(getActivity(), SearchableActivity.class);
        intent.putExtra("prodIdent", getGuide().getProductIdentifier());
        startActivity(intent);

        return true;
    }

    private boolean onShareGuideClicked() {
        sharer.share(new GuideShareable());
        return true;
    }

    private void addSearchButton(Menu menu) {
        // The findItem guard skips adding when the menu already holds an item with this id, for
        // example one added by the activity or another fragment sharing the menu.
        if (menu.findItem(R.id.search) == null) {
            menu.add(0, R.id.search, 100, R.string.SEARCH_GUIDE)
                    .setIcon(R.drawable.search_button)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void addShareButton(Menu menu) {
        // Unlike the other items this one has no findItem guard, so each fragment with a shareable
        // adds its own share item.
        if (getShareable() != null) {
            menu.add(0, R.id.share, 101, R.string.SHARE)
                    .setIcon(R.drawable.action_bar_share_button)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private void addGuideShareButton(Menu menu) {
        if (menu.findItem(R.id.share_guide) == null) {
            menu.add(0, R.id.share_guide, 102, R.string.SHARE_GUIDE)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
    
    private static void addMysSyncButton(Menu menu) {
        if (menu.findItem(R.id.sync) == null) {
            menu.add(0, R.id.sync, 0, R.string.SYNC_MY_PLANNER)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private class GuideShareable implements Sharer.Shareable {

        @Override
        public String getShareMessage() {
            return getString(R.string.SHARE_MESSAGE_CHOOSER, getGuide().getName());
        }

        @Override
        public String getTitle() {
            return getString(R.string.SHARE_MSG_TITLE, getGuide().getName());
        }

        @Override
        public String getContent() {
            final String app = getString(R.string.APP_NAME_PHRASE, getString(R.string.app_name));
            final String url = String.format("http://%s/guide/%d/", getString(R.string.app_host_http), getGuide().getGuideId());
            return getString(R.string.SMS_SHARE_MSG, app, getGuide().getName(), url);
        }

    }

}
