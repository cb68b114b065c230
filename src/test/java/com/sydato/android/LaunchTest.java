/*
 * Launches the app's entry screen under Robolectric and follows it to the first real screen. The
 * launch screen must finish by itself, and the activity it started must be MainActivity.
 * MainActivity is then built from that same intent and must put a fragment into its container.
 * Statics are reset around the test so it behaves as a first start.
 */
package com.sydato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydato.android.app.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** Each test starts as in a fresh process, and leaves no running animation to the next. */
    @Before
    @After
    public void resetAppStatics() throws Exception {
        TestSupport.resetAppStatics();
    }

    @Test
    public void launcherShowsSplashThenMyGuides() throws Exception {
        final ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        // The launch screen finishes on its own after the splash; waitFor drains the main looper
        // until then and fails after about ten seconds.
        TestSupport.waitFor(() -> launch.get().isFinishing());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(shown);
        System.out.println("First screen: " + main.getTitle() + " showing " + shown.getClass().getSimpleName());
    }
}
