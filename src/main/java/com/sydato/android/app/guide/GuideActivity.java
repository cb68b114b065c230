/*
 * Hosts the screens of one guide and shows the progress of that guide's data update. onCreate
 * resolves the guide from the launching intent's extras, builds an updater for it and registers
 * with the default EventBus. onResume asks for an implicit update, and the options menu offers an
 * explicit one. Progress and finished events posted on the bus are filtered by guide id. Progress
 * drives an overlay bar, and a finished update removes the bar and relaunches the activity with
 * its own intent so the screen reloads.
 */
package com.sydato.android.app.guide;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.BaseActivity;
import com.sydato.android.app.guide.update.GuideActivityUpdater;
import com.sydato.android.app.guide.update.GuideUpdateFinished;
import com.sydato.android.app.guide.update.GuideUpdateProgress;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.SearchableActivity;
import com.sydato.android.guide.UpdateController;

import de.greenrobot.event.EventBus;

public class GuideActivity extends BaseActivity {

    private final UpdateProgressBar updateProgressBar = new UpdateProgressBar();

    private GuideActivityUpdater updater;
    private Guide guide;

    /**
     * EventBus calls this on the main thread. Events whose id does not match this guide are
     * ignored.
     */
    public void onEventMainThread(GuideUpdateProgress event) {
        if (event.matches(guide.getGuideId())) {
            showUpdateProgress(event.progress, event.total);
        }
    }

    /**
     * On a matching finish the overlay is removed first, then the screen is rebuilt from its
     * original intent.
     */
    public void onEventMainThread(GuideUpdateFinished event) {
        if (event.matches(guide.getGuideId())) {
            hideUpdateProgress();
            restart();
        }
    }

    public Guide getGuide() {
        return guide;
    }

    /**
     * Transitions are set to 0,0 on both sides of finish() and the intent carries the no-animation
     * flag, so the reload appears in place without an exit or enter animation.
     */
    public void restart() {
        final Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, R.id.update, 100, R.string.GUIDE_OPTIONS_UPDATES)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemClicked;
        switch (item.getItemId()) {
            case R.id.update:
                isItemClicked = onUpdateClicked();
                break;
            default:
                isItemClicked = super.onOptionsItemSelected(item);
                break;
        }
        return isItemClicked;
    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchableActivity.class);
        intent.putExtra("prodIdent", guide.getProductIdentifier());
        startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guide must be set before the updater is built and before bus registration, because
        // both event handlers and onResume dereference it.
        GuideParams params = new GuideParams(getIntent().getExtras());
        guide = params.getGuide();
        updater = new GuideActivityUpdater(this, guide);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only after creation, so returning to the screen asks the
        // updater again.
        UpdateController.setUpdateProgressBar(this, guide.getProductIdentifier());
        updater.updateImplicit();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate. Without it the default bus would keep delivering
        // events to, and referencing, a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showUpdateProgress(int progress, int total) {
        updateProgressBar.show(getWindow());
        // show runs for every progress event before the bar is set to progress out of total.
        updateProgressBar.setProgress(progress, total);
    }

    private void hideUpdateProgress() {
        updateProgressBar.hide();
    }

    private boolean onUpdateClicked() {
        updater.updateExplicit();
        return true;
    }

}
