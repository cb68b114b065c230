/*
 * Hosts the user's guides list as its single fragment and builds an action bar menu that depends
 * on sign-in state. It observes CurrentUserState from onCreate until onDestroy; each update
 * invalidates the menu, and onCreateOptionsMenu then inflates either the logged-out or the
 * logged-in menu, loading the avatar into the account item through a MenuItemTarget. Menu
 * selections go through onMenuItemSelected to the matching screen or sign-out call. Results
 * arriving under request code 0 with RESULT_OK queue a download of the returned guide unless
 * GuideSet already contains it.
 */
package com.sydato.android.app.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.AboutActivity;
import com.sydato.android.CurrentUser;
import com.sydato.android.GuidebookOptionsActivity;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.account.cards.ManageCardsActivity;
import com.sydato.android.app.account.settings.SettingsActivity;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.connection.ConnectionsActivity;
import com.sydato.android.app.guide.module.rss.util.BitmapUtil;
import com.sydato.android.app.main.browse.initial.InitialActivity;
import com.sydato.android.app.main.my_guides.MyGuidesFragment;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.build.Build;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.DownloadGuide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class MainActivity extends SingleFragmentActivity implements SmartObserver<CurrentUser> {

    /**
     * Request code matched in onActivityResult; a result with code 0 is handled here only when it
     * also carries RESULT_OK.
     */
    private static final int REQUEST_REDEEM = 0;
    /**
     * Kept in a field so the avatar target stays reachable while its image loads; each logged-in
     * menu rebuild replaces it with a new one.
     */
    private MenuItemTarget   avatarTarget;

    /**
     * Maps a menu item id to its action; ids not listed fall through the switch and do nothing.
     */
    public void onMenuItemSelected(int id) {
        switch (id) {

            case R.id.about:
                onAboutClick();
                break;

            case R.id.logout:
                Util.setUserSignedOut(this);
                break;

            case R.id.settings:
                onSettingsClick();
                break;

            case R.id.download:
                InitialActivity.start(this);
                break;

            case R.id.login:
                SignInActivity.start(this);
                break;

            case R.id.connections:
                ConnectionsActivity.start(this);
                break;

            case R.id.cards:
                ManageCardsActivity.start(this);
                break;

            case R.id.account:
                SettingsActivity.start(this);
                break;
        }
    }

    @Override
    protected Fragment makeFragment() {
        return new MyGuidesFragment();
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Returns false after dispatching, so the framework treats the item as not consumed.
        onMenuItemSelected(item.getItemId());
        return false;
    }

    @Override
    public void update(CurrentUser data) {
        // Rebuilding the menu makes onCreateOptionsMenu run again and pick the logged-in or
        // logged-out layout for the new user state.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final CurrentUser user = CurrentUserState.getInstance(this).getData();
        // A null user from CurrentUserState is treated as signed out, so the logged-out menu is
        // shown and no avatar is loaded.
        if (user == null) {
            getSupportMenuInflater().inflate(R.menu.main_logged_out, menu);
        } else {
            getSupportMenuInflater().inflate(R.menu.main_logged_in, menu);
            final MenuItem accountMenu = menu.findItem(R.id.account_menu);

            // The target holds the account item and this activity only weakly, so a slow avatar
            // load does not keep a destroyed activity alive.
            avatarTarget = new MenuItemTarget(accountMenu, this);
            final String url = user.getAvatarUrl();

            Util.setAvatar(getApplicationContext(), avatarTarget, url, user.getGender());
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other request code, or code 0 without RESULT_OK, is passed on to the superclass.
        if (requestCode == REQUEST_REDEEM && resultCode == RESULT_OK) {
            // A missing guideId extra yields -1, which is then checked against GuideSet like any
            // other id.
            int guideId = intent.getIntExtra("guideId", -1);
            // Skipping guides already in GuideSet keeps a repeated redeem from queuing a second
            // download of the same guide.
            if (!GuideSet.get().contains(guideId)) {
                String prodIdent = intent.getStringExtra("prodIdent");
                String name = intent.getStringExtra("name");
                new DownloadGuide(prodIdent, guideId, name, this).queue();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tutorial check runs before the observer is registered and the action bar is styled.
        showTutorialIfNeeded();
        CurrentUserState userState = CurrentUserState.getInstance(this);
        // Registered here and removed in onDestroy, so the activity receives user updates only
        // while it exists.
        userState.addObserver(this);
        getSupportActionBar().setIcon(R.drawable.logo);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        // Refreshes the menu on every resume so a sign-in or sign-out that happened while another
        // screen was showing is reflected.
        invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        CurrentUserState userState = CurrentUserState.getInstance(this);
        // Removing the observer before the superclass teardown stops CurrentUserState from calling
        // update on a destroyed activity.
        userState.deleteObserver(this);
        super.onDestroy();
    }

    private void onAboutClick() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void onSettingsClick() {
        Intent intent = new Intent(this, GuidebookOptionsActivity.class);
        startActivity(intent);
    }

    private void showTutorialIfNeeded() {
        // Because && short-circuits, Build.isNormal is evaluated only when doOnce returns true;
        // the tutorial starts only when both are true.
        if (com.sydato.android.Util.doOnce("MAIN_TUTORIAL", this) && Build.isNormal(this)) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Picasso target that turns a loaded avatar bitmap into the account menu icon.
     */
    private static class MenuItemTarget implements Target {

        private final WeakReference<MenuItem> menuItem;
        private final WeakReference<Activity> activity;

        private MenuItemTarget(MenuItem menuItem, Activity activity) {
            this.menuItem = new WeakReference<MenuItem>(menuItem);
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A null bitmap, or a menu item or activity that has already been collected, leaves
            // the icon unchanged.
            if (bitmap != null) {
                final Activity context = this.activity.get();
                final MenuItem menuItem = this.menuItem.get();
                if (context != null && menuItem != null) {
                    final int size = context.getResources().getDimensionPixelSize(R.dimen.menu_icon);
                    // The avatar is center-cropped to a square of the menu_icon dimension, so its
                    // width and height are equal.
                    final Bitmap drawBitmap = BitmapUtil.scaleCenterCrop(bitmap, size, size);
                    // Layers are drawn in array order, so the spinner background is painted over
                    // the avatar bitmap.
                    final LayerDrawable spinner = new LayerDrawable(new Drawable[]{
                            new BitmapDrawable(Resources.getSystem(), drawBitmap),
                            context.getResources().getDrawable(R.drawable.action_spinner_bgd)
                    });
                    final int padding = context.getResources().getDimensionPixelSize(R.dimen.avatar_action_item_padding);
                    // The same padding value is applied to all four sides, shrinking the icon
                    // evenly inside its slot.
                    final InsetDrawable insetDrawable = new InsetDrawable(spinner, padding, padding, padding, padding);
                    menuItem.setIcon(insetDrawable);
                }
            }
        }

        @Override
        public void onBitmapFailed() {

        }

    }

}
