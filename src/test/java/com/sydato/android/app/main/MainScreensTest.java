/*
 * Tests three paths from MainActivity: the first-run tutorial and its once-only start, the My
 * Guides grid with opening and deleting a guide, and the About screen from the options menu. Each
 * test builds activities with Robolectric and reads the intents they start, building the next
 * screen by hand where needed. MainActivity starts the tutorial on a fresh start. Tests that are
 * not about the tutorial first take that intent off the queue, so the next started activity is the
 * one under test.
 */
package com.sydato.android.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.AboutActivity;
import com.sydato.android.R;
import com.sydato.android.TestGuides;
import com.sydato.android.TestSupport;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.guide.GuideSet;
import com.viewpagerindicator.UnderlinePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first-run tutorial, My Guides and About, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /** Each test starts as in a fresh process, and leaves no running animation to the next. */
    @Before
    @After
    public void resetAppStatics() throws Exception {
        // Runs before and after, so one test's static state, such as the first-run state, never
        // reaches the next.
        TestSupport.resetAppStatics();
    }

    @Test
    public void firstRunShowsTutorialOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a fresh start, the main screen starts the tutorial.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        // The tutorial opens with an instructions dialog, which is dismissed with its positive
        // button.
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(instructions.isShowing());
        instructions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.indicator) instanceof UnderlinePageIndicator);
        View done = tutorial.findViewById(R.id.done);
        View signIn = tutorial.findViewById(R.id.signin);
        // Done stays disabled until the last page is reached, while sign-in is offered from the
        // start.
        assertFalse(done.isEnabled());
        assertEquals(View.VISIBLE, signIn.getVisibility());

        signIn.performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        ((UnderlinePageIndicator) tutorial.findViewById(R.id.indicator)).setCurrentItem(3);
        // Index 3 is the last of the four pages; done becomes enabled only after the pager has
        // moved there.
        TestSupport.waitFor(() -> done.isEnabled());
        done.performClick();
        assertTrue(tutorial.isFinishing());

        // Statics are reset only between tests, so this second start in the same test no longer
        // starts the tutorial.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void myGuidesListsOpensAndDeletesGuides() throws Exception {
        TestSupport.server();
        TestGuides.create(3101, "core.my.harbour", "Harbour Week", "Boston");
        TestGuides.create(3102, "core.my.river", "River Fair", "Salem");
        TestGuides.download(3101, "core.my.harbour", "Harbour Week");
        TestGuides.download(3102, "core.my.river", "River Fair");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the tutorial's intent off the queue so the next started activity is the opened
        // guide.
        shadowOf(main).getNextStartedActivity();
        GridView grid = (GridView) main.findViewById(R.id.guide_list);
        assertEquals(2, grid.getAdapter().getCount());
        // The order of the two guides in GuideSet is not fixed here, so the harbour guide's
        // position is looked up.
        int harbour = GuideSet.get().get(0).getGuideId() == 3101 ? 0 : 1;
        View row = grid.getAdapter().getView(harbour, null, grid);
        assertEquals("Harbour Week", ((TextView) row.findViewById(R.id.guideTitle)).getText().toString());
        // The location is shown with the state added, as Boston, MA.
        assertEquals("Boston, MA", ((TextView) row.findViewById(R.id.guideLocation)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.guideDate)).getText().length() > 0);
        assertEquals(View.GONE, row.findViewById(R.id.downloadProgress).getVisibility());
        final ImageView cover = (ImageView) row.findViewById(R.id.guide_cover);
        // The cover is set after the row is built, so it is awaited.
        TestSupport.waitFor(() -> cover.getDrawable() != null);

        grid.performItemClick(row, harbour, harbour);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), open.getComponent().getClassName());
        // The guide opens in ContainerActivity with its id passed as guideId.
        assertEquals(3101, open.getIntExtra("guideId", -1));

        // Cancel keeps the guide; Delete removes its bundle and its row.
        row.findViewById(R.id.delete_guide).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Harbour Week", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the dialog's dismissal is done before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(2, GuideSet.get().size());
        row.findViewById(R.id.delete_guide).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete completes after the click, so the test waits for the guide to leave GuideSet.
        // It then checks that the bundle folder is gone, that the grid shrank and that the other
        // guide remains.
        TestSupport.waitFor(() -> !GuideSet.get().contains(3101));
        assertFalse(GuideBundle.getGuideBundleRootDirectory("core.my.harbour", RuntimeEnvironment.getApplication()).exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertNotNull(GuideSet.get().getDownloadedWithId(3102));
    }

    @Test
    public void aboutOpensFromTheMainMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the tutorial's intent off the queue so the next started activity is the one from
        // the menu.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.about);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_app_name)).getText().length() > 0);
        // The version line must begin with the word Version.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith("Version "));
    }
}
