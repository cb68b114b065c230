/*
 * Shows a loading screen while build initialization runs in the background, then hands off to the
 * build's launch and closes. The work lives in a retained headless fragment, so a screen rotation
 * reattaches to it instead of starting it again. The fragment counts down two events, the finished
 * background task and a posted splash delay. Whichever comes last starts the app through the
 * current activity, and onCreate also starts it directly when a recreated activity finds the count
 * already at zero.
 */
package com.sydato.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.sydato.android.build.Build;

public class LaunchActivity extends FragmentActivity {
  private LaunchFragment fragment;
  /**
   * Finishing right after the launch removes the loading screen from the back stack, and the
   * transition is overridden so it fades out.
   */
  public void startApp() {
    Build.getBuild(this).launchApp();
    finish();
    overridePendingTransition(R.anim.fadein_long, R.anim.fadeout);
  }

  /**
   * The powered-by line shows unless the remove_powered_by resource flag is true.
   */
  private void setCustomBuildScreen() {
     findViewById(R.id.website).setVisibility(View.GONE);
     findViewById(R.id.poweredBy).setVisibility(getResources().getBoolean(R.bool.remove_powered_by) ? View.GONE : View.VISIBLE);
  }

  private void setNormalBuildScreen() {
    findViewById(R.id.website).setVisibility(View.VISIBLE);
    findViewById(R.id.poweredBy).setVisibility(View.GONE);
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.loading);

    if (Build.isEnterprise(this) || Build.isStandalone(this)) {
      setCustomBuildScreen();
    } else {
      setNormalBuildScreen();
    }

    // After a rotation this returns the same retained fragment with its count and task intact.
    fragment = LaunchFragment.getOrCreate(getSupportFragmentManager());

    //if already done, just move on ahead
    if (fragment.isDone()) {
      startApp();
    }
  }

  /**
   * A fragment which manages the actions of this activity
   * so that they continue to be executed regardless of a screen rotation.
   */
  private static class LaunchFragment extends Fragment {
    private static final String TAG = "LAUNCH_FRAGMENT";
    /**
     * With a delay of 0 the splash step runs on a later pass of the main loop, after onAttach
     * returns.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 0;

    /**
     * Both decrements happen on the main thread, from onPostExecute and from the Handler post, so
     * the count needs no locking.
     */
    private int tasksRemaining = 2; //app launch and splash
    private LaunchTask launchTask;
    private LaunchActivity activity;

    /**
     * Each of the two events calls this once, so the launch fires when the count goes from 1 to 0.
     */
    private final Runnable finishTask = new Runnable() {
      @Override
      public void run() {
        --tasksRemaining;

        if (isDone()) {
          // Skips the launch if the activity is already closing, which also covers onCreate having
          // launched first.
          if (!activity.isFinishing()) {
            activity.startApp();
          }
        }
      }
    };

    /**
     * Get or create the fragment used for the current activity.
     */
    public static LaunchFragment getOrCreate(FragmentManager fm) {
      // Looking up by tag stops a rotation from adding a second fragment and a second background
      // task.
      LaunchFragment fragment = (LaunchFragment)fm.findFragmentByTag(TAG);
      if (fragment == null) {
        fragment = new LaunchFragment();
        fm.beginTransaction()
          .add(fragment, TAG)
          .commit();
      }

      return fragment;
    }

    private final Runnable delaySplash = new Runnable() {
      @Override
      public void run() {
        finishTask.run();
      }
    };

    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);
      // A retained fragment keeps its fields across configuration changes, and onAttach runs again
      // with the new activity.
      setRetainInstance(true);

      // The countdown launches through this field, so it always points at the newest activity.
      this.activity = (LaunchActivity)activity;

      //if build initialization hasn't been started, kick it off
      if (launchTask == null) {
        launchTask = new LaunchTask(activity, finishTask);
        launchTask.execute();

        new Handler().postDelayed(delaySplash, SPLASH_DISPLAY_LENGTH);
      }
    }

    public boolean isDone() {
      return tasksRemaining == 0;
    }
  }

  /**
   * Initialize the build as a background task.
   */
  private static class LaunchTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private final Intent intent;
    private final Runnable onFinished;

    public LaunchTask(Activity activity, Runnable onFinished) {
      this.context = activity;
      this.intent = activity.getIntent();
      this.onFinished = onFinished;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Runs off the main thread, so heavy build setup doesn't block the loading screen.
      Build.getBuild(context).initializeBuild();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Drops the activity reference before running the callback on the main thread.
      context = null;
      onFinished.run();
    }

  }
}
