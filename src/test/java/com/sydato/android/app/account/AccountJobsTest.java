/*
 * Robolectric end-to-end tests of the account screens, run against a local stub server. They cover
 * sign-up and sign-in by email and by social providers, profile editing with image picking and
 * cropping, password change, profile deletion, linking and unlinking accounts, push channel
 * subscriptions, and the user's own cards. Each test drives real activities by typing into fields,
 * clicking views and menu items, and forwarding recorded activity starts and results by hand.
 * Server-backed steps are asynchronous, so tests poll with TestSupport.waitFor. Checks are made on
 * the app's singleton states and on raw server responses. The private helpers at the end locate
 * views, build follow-up activities from recorded intents, and fake a photo picker, a crop app and
 * a provider's redirect.
 */
package com.sydato.android.app.account;

import static com.sydato.android.TestSupport.firstOf;
import static com.sydato.android.TestSupport.openFromMenu;
import static com.sydato.android.TestSupport.serverGet;
import static com.sydato.android.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioButton;

import com.sydato.android.Card;
import com.sydato.android.CurrentUser;
import com.sydato.android.ProviderAccount;
import com.sydato.android.R;
import com.sydato.android.TestSupport;
import com.sydato.android.app.account.cards.ChooseFieldActivity;
import com.sydato.android.app.account.cards.ChooseFieldAdapter;
import com.sydato.android.app.account.cards.EditCardActivity;
import com.sydato.android.app.account.cards.ManageCardsActivity;
import com.sydato.android.app.account.linkedaccounts.LinkAccountActivity;
import com.sydato.android.app.account.settings.ChangePasswordActivity;
import com.sydato.android.app.account.settings.EditProfileActivity;
import com.sydato.android.app.account.settings.SettingsActivity;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.main.MainActivity;
import com.sydato.android.push.Push;
import com.sydato.stubs.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The database handle and the account states are singletons kept across tests in this JVM:
     * each test starts signed out on its own database.
     */
    @Before
    @After
    public void forgetSignedInUser() throws Exception {
        // Runs both before and after each test, so a failing test cannot leave a signed-in user
        // behind for the next one.
        TestSupport.resetAppStatics();
    }

    /** Create an account by email, sign out from the main menu, sign in again (an empty email, then a wrong password, are refused). */
    @Test
    public void createAccountByEmailSignOutAndSignInWithPassword() throws Exception {
        // Obtains the stub server before the main screen is built. The same server object is
        // stopped and restarted later in the profile test.
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignInActivity signIn = openSignIn(main);

        type(signIn, R.id.email, "ada.account@example.com");
        type(signIn, R.id.password, "secret123");
        signIn.findViewById(R.id.account_register).performClick();
        // Runs the work posted by the register click so that the registration form is shown before
        // its fields are used.
        shadowOf(signIn.getMainLooper()).idle();
        // The email typed on the sign-in form is carried over into the registration form.
        assertEquals("ada.account@example.com", text(signIn, R.id.email_field));

        // a harmless mistake: no first name
        type(signIn, R.id.last_name, "Lovelace");
        signIn.findViewById(R.id.submit).performClick();
        // Name validation happens on the click itself, so the toast can be read without waiting.
        assertEquals(signIn.getString(R.string.FULL_NAME_REQUIRED), ShadowToast.getTextOfLatestToast());

        type(signIn, R.id.first_name, "Ada");
        ((RadioButton) signIn.findViewById(R.id.radioButtonFemale)).setChecked(true);
        signIn.findViewById(R.id.submit).performClick();
        // Sign-up goes through the server in the background; the activity finishes only after the
        // answer arrives.
        TestSupport.waitFor(() -> signIn.isFinishing());
        CurrentUser user = CurrentUserState.getInstance(signIn).getData();
        assertEquals("Ada", user.getFirstName());
        assertEquals("female", user.getGender());
        assertNotNull(SessionState.getInstance(signIn).getData());

        // Sign-out clears both states synchronously, which is why they are asserted without
        // waiting.
        main.onMenuItemSelected(R.id.logout);
        assertNull(SessionState.getInstance(main).getData());
        assertNull(CurrentUserState.getInstance(main).getData());

        // A fresh sign-in screen starts with an empty email, so only the password is typed before
        // the first refusal.
        SignInActivity again = openSignIn(main);
        type(again, R.id.password, "secret123");
        again.findViewById(R.id.signin).performClick();
        TestSupport.waitFor(() -> again.getString(R.string.INCORRECT_CREDENTIALS).equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the next wait would match the toast from the first refusal and pass
        // too early.
        ShadowToast.reset();
        type(again, R.id.email, "ada.account@example.com");
        type(again, R.id.password, "wrong-pass1");
        again.findViewById(R.id.signin).performClick();
        TestSupport.waitFor(() -> again.getString(R.string.INCORRECT_CREDENTIALS).equals(ShadowToast.getTextOfLatestToast()));
        // After a refused attempt the sign-in button must be usable again, or the final attempt
        // could not be clicked.
        assertTrue(again.findViewById(R.id.signin).isEnabled());

        type(again, R.id.password, "secret123");
        again.findViewById(R.id.signin).performClick();
        TestSupport.waitFor(() -> again.isFinishing());
        assertEquals("Lovelace", CurrentUserState.getInstance(again).getData().getLastName());
    }

    /**
     * Social sign-up: a Twitter user new to the app signs up through the Twitter dialog,
     * signs out and signs in with Twitter again; Facebook and LinkedIn users sign up likewise.
     * Mistakes: a closed Twitter dialog, a LinkedIn answer for another attempt (state).
     */
    @Test
    public void signUpAndSignInWithTwitterFacebookAndLinkedIn() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SignInActivity signIn = openSignIn(main);

        WebView web = providerDialog(signIn, "Twitter", "TWITTER");
        ((DialogFragment) signIn.getSupportFragmentManager().findFragmentByTag("TWITTER")).getDialog().cancel();
        shadowOf(signIn.getMainLooper()).idle();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.content).getVisibility());

        web = providerDialog(signIn, "Twitter", "TWITTER");
        // authorize performs the stub provider's authorize step and returns its redirect. Passing
        // that URL to onPageStarted acts as if the web view were starting to load the app's
        // callback.
        web.getWebViewClient().onPageStarted(web, authorize(shadowOf(web).getLastLoadedUrl() + "&screen_name=grace_tw"), null);
        TestSupport.waitFor(() -> signIn.findViewById(R.id.submit) != null);
        // A provider sign-up asks for no email, so the email field is hidden on the registration
        // form.
        assertEquals(View.GONE, signIn.findViewById(R.id.email_field).getVisibility());
        type(signIn, R.id.first_name, "Grace");
        type(signIn, R.id.last_name, "Hopper");
        signIn.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> signIn.isFinishing());
        assertEquals("Grace", CurrentUserState.getInstance(signIn).getData().getFirstName());
        assertEquals("twitter", CurrentUserAccountsState.getInstance(signIn).getData().get(0).getProvider());
        // Kept so the next sign-in with the same provider can be checked to reach the same user.
        String twitterUserId = CurrentUserState.getUserId(signIn);

        main.onMenuItemSelected(R.id.logout);
        final SignInActivity again = openSignIn(main);
        web = providerDialog(again, "Twitter", "TWITTER");
        web.getWebViewClient().onPageStarted(web, authorize(shadowOf(web).getLastLoadedUrl() + "&screen_name=grace_tw"), null);
        // The returning provider user finishes sign-in directly; no registration form is waited
        // for.
        TestSupport.waitFor(() -> again.isFinishing());
        assertEquals(twitterUserId, CurrentUserState.getUserId(again));

        main.onMenuItemSelected(R.id.logout);
        final SignInActivity facebook = openSignIn(main);
        // Facebook is started by the row click alone; no web dialog is awaited before its
        // registration form appears.
        clickProvider(facebook, "Facebook");
        TestSupport.waitFor(() -> facebook.findViewById(R.id.submit) != null);
        type(facebook, R.id.first_name, "Fay");
        type(facebook, R.id.last_name, "Book");
        facebook.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> facebook.isFinishing());
        assertEquals("facebook", CurrentUserAccountsState.getInstance(facebook).getData().get(0).getProvider());

        main.onMenuItemSelected(R.id.logout);
        final SignInActivity linkedIn = openSignIn(main);
        web = providerDialog(linkedIn, "LinkedIn", "LINKEDIN");
        Uri login = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("www.linkedin.com", login.getHost());
        // The callback base URL is taken from the login page's redirect_uri parameter; both
        // LinkedIn attempts reuse it.
        String redirect = login.getQueryParameter("redirect_uri");
        // This state value does not match the one in the login URL. The answer is refused with the
        // connection-error toast, and the content becomes visible again.
        web.getWebViewClient().onPageStarted(web, redirect + "?code=li-code-1&state=an-older-attempt", null);
        TestSupport.waitFor(() -> linkedIn.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(linkedIn.getString(R.string.ERROR_CHECK_CONNECTION), ShadowToast.getTextOfLatestToast());

        web = providerDialog(linkedIn, "LinkedIn", "LINKEDIN");
        login = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // This time the state is copied from the new login URL, so the code is accepted and
        // registration follows.
        web.getWebViewClient().onPageStarted(web, redirect + "?code=li-code-2&state=" + login.getQueryParameter("state"), null);
        TestSupport.waitFor(() -> linkedIn.findViewById(R.id.submit) != null);
        type(linkedIn, R.id.first_name, "Lin");
        type(linkedIn, R.id.last_name, "Kedin");
        linkedIn.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> linkedIn.isFinishing());
        assertEquals("linkedin2", CurrentUserAccountsState.getInstance(linkedIn).getData().get(0).getProvider());
    }

    /**
     * "My profile" from the main menu shows the user; the editor takes a new name,
     * a picked avatar (no crop app: the picture is scaled down instead) and a picked cover cut by
     * a crop app.
     * Mistakes: an emptied first name, a save while the server can't be reached.
     */
    @Test
    public void myProfileShowsUserAndEditsNameAndImages() throws Exception {
        MainActivity main = signedInMain("edit.profile@example.com", "Edith", "Profile");
        SettingsActivity settings = openFromMenu(main, R.id.account, SettingsActivity.class);
        assertEquals("Edith", ((TextView) settings.findViewById(R.id.first_name)).getText().toString());
        assertEquals(settings.getString(R.string.account_gender_female), ((TextView) settings.findViewById(R.id.gender)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.account_change_password).getVisibility());

        settings.findViewById(R.id.account_edit_profile).performClick();
        EditProfileActivity edit = startedForResult(settings, EditProfileActivity.class);
        assertEquals("Edith", text(edit, R.id.first_name));
        // A name made only of whitespace is refused like an empty one, and the editor stays open.
        type(edit, R.id.first_name, " ");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertEquals(edit.getString(R.string.FULL_NAME_REQUIRED), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());

        // The avatar is picked before any crop app is registered, so no crop request is made for
        // it; the picture is scaled down instead.
        pickPhoto(edit, R.id.avatar_selector, 300, 300);
        installCropApp(edit);
        pickPhoto(edit, R.id.cover_selector, 1600, 900);
        // Once the crop app is registered, picking the cover starts a crop request aimed at that
        // app's component.
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.example.crop.CropActivity", cropRequest.getComponent().getClassName());
        assertEquals(760, cropRequest.getIntExtra("outputY", 0));
        // Acts as the crop app by writing a PNG to the file named in EXTRA_OUTPUT.
        writePng(new File(((Uri) cropRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1280, 760);
        shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, new Intent().putExtra("cropped", true));
        type(edit, R.id.first_name, "Edwina");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        final CurrentUserState user = CurrentUserState.getInstance(edit);
        // The avatar URL is polled because the upload finishes after the editor has closed.
        TestSupport.waitFor(() -> user.getData().getAvatarUrl().startsWith("//"));
        assertEquals("Edwina", user.getData().getFirstName());
        assertTrue(user.getData().getCoverUrl().contains("/ua/v1/image/"));
        // The settings screen that is still open shows the new name without being reopened.
        assertEquals("Edwina", ((TextView) settings.findViewById(R.id.first_name)).getText().toString());

        // A save that can't reach the server does not stay: once it answers again, the saved name is back.
        settings.findViewById(R.id.account_edit_profile).performClick();
        EditProfileActivity offline = startedForResult(settings, EditProfileActivity.class);
        type(offline, R.id.first_name, "Edna");
        // With the server stopped, the save can only fail. The wait ends once something is logged
        // under the EditProfileSave tag.
        TestSupport.server().stop();
        try {
            shadowOf(offline).clickMenuItem(R.id.save);
            TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("EditProfileSave").isEmpty());
        } finally {
            // Restarted in finally so the following wait, and later tests in this JVM, have a
            // server even if the wait above throws.
            TestSupport.server().start(TestSupport.dataDir(), StubServer.DEFAULT_PORT);
        }
        // After the failed save, the user's data returns to the last name the server accepted.
        TestSupport.waitFor(() -> "Edwina".equals(user.getData().getFirstName()));
    }

    /**
     * A crop app that writes the picture to the requested output file may answer OK with no
     * result intent: the cropped avatar is still taken and uploaded.
     */
    @Test
    public void avatarCroppedByAppThatAnswersWithoutIntent() throws Exception {
        MainActivity main = signedInMain("crop.avatar@example.com", "Cropper", "Avatar");
        SettingsActivity settings = openFromMenu(main, R.id.account, SettingsActivity.class);
        settings.findViewById(R.id.account_edit_profile).performClick();
        EditProfileActivity edit = startedForResult(settings, EditProfileActivity.class);
        installCropApp(edit);
        pickPhoto(edit, R.id.avatar_selector, 300, 300);
        Intent cropRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        writePng(new File(((Uri) cropRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 200);
        // A null result intent is delivered, with only the output file written, as the scenario
        // requires.
        shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, null);
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        final CurrentUserState user = CurrentUserState.getInstance(edit);
        TestSupport.waitFor(() -> user.getData().getAvatarUrl() != null && user.getData().getAvatarUrl().contains("/ua/v1/image/"));
    }

    /**
     * Change the password from "My profile", then sign in with the new one. Mistakes: a
     * confirmation that differs, a wrong current password.
     */
    @Test
    public void changePasswordThenSignInWithTheNewOne() throws Exception {
        MainActivity main = signedInMain("change.password@example.com", "Chad", "Word");
        SettingsActivity settings = openFromMenu(main, R.id.account, SettingsActivity.class);
        settings.findViewById(R.id.account_change_password).performClick();
        final ChangePasswordActivity change = started(settings, ChangePasswordActivity.class);

        type(change, R.id.password, "secret123");
        type(change, R.id.newPassword, "better456");
        type(change, R.id.confirmPassword, "better457");
        change.findViewById(R.id.saveButton).performClick();
        // The mismatch is caught before any request is made, so the toast is checked immediately.
        assertEquals(change.getString(R.string.PLEASE_CONFIRM_PASSWORD), ShadowToast.getTextOfLatestToast());

        type(change, R.id.password, "secret999");
        // The confirmation now matches, so the only thing wrong is the current password, which the
        // server refuses.
        type(change, R.id.confirmPassword, "better456");
        change.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(() -> change.getString(R.string.INVALID_CREDENTIALS).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!change.isFinishing());

        type(change, R.id.password, "secret123");
        change.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(() -> change.isFinishing());
        assertEquals(change.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());

        // Signing out from settings also closes settings.
        shadowOf(settings).clickMenuItem(R.id.logout);
        assertTrue(settings.isFinishing());
        final SignInActivity signIn = openSignIn(main);
        type(signIn, R.id.email, "change.password@example.com");
        type(signIn, R.id.password, "better456");
        signIn.findViewById(R.id.signin).performClick();
        TestSupport.waitFor(() -> signIn.isFinishing());
        assertEquals("Chad", CurrentUserState.getInstance(signIn).getData().getFirstName());
    }

    /**
     * Delete the profile from the profile editor; "My profile" closes, the user is signed
     * out and the account is gone. Mistake: the first confirmation is cancelled.
     */
    @Test
    public void deleteProfile() throws Exception {
        MainActivity main = signedInMain("delete.me@example.com", "Del", "Ete");
        SettingsActivity settings = openFromMenu(main, R.id.account, SettingsActivity.class);
        settings.findViewById(R.id.account_edit_profile).performClick();
        // The intent is peeked rather than taken, because startedForResult takes it next. It is
        // still needed at the end to deliver the editor's result to settings.
        Intent editIntent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        final EditProfileActivity edit = startedForResult(settings, EditProfileActivity.class);

        shadowOf(edit).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted work so that a cancelled confirmation is shown to leave the session in
        // place.
        shadowOf(edit.getMainLooper()).idle();
        assertNotNull(SessionState.getInstance(edit).getData());

        shadowOf(edit).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> edit.isFinishing());
        assertNull(SessionState.getInstance(edit).getData());
        // Forwards the editor's result to settings by hand. On a deleted profile, settings then
        // finishes.
        shadowOf(settings).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(settings.isFinishing());

        final SignInActivity signIn = openSignIn(main);
        type(signIn, R.id.email, "delete.me@example.com");
        type(signIn, R.id.password, "secret123");
        signIn.findViewById(R.id.signin).performClick();
        // The deleted account's credentials, the same ones signedInMain used, are now refused.
        TestSupport.waitFor(() -> signIn.getString(R.string.INCORRECT_CREDENTIALS).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Link Twitter and LinkedIn to an email account from "My profile", then unlink
     * Twitter. Mistake: the Twitter dialog is closed the first time.
     */
    @Test
    public void linkAndUnlinkAccounts() throws Exception {
        MainActivity main = signedInMain("link.accounts@example.com", "Lincoln", "Links");
        SettingsActivity settings = openFromMenu(main, R.id.account, SettingsActivity.class);
        settings.findViewById(R.id.account_link_account).performClick();
        LinkAccountActivity link = started(settings, LinkAccountActivity.class);
        WebView web = providerDialog(link, "Twitter", "TWITTER");
        ((DialogFragment) link.getSupportFragmentManager().findFragmentByTag("TWITTER")).getDialog().cancel();
        // Runs the posted work from the cancel; the link screen must stay open.
        shadowOf(link.getMainLooper()).idle();
        assertTrue(!link.isFinishing());
        web = providerDialog(link, "Twitter", "TWITTER");
        web.getWebViewClient().onPageStarted(web, authorize(shadowOf(web).getLastLoadedUrl() + "&screen_name=lincoln_tw"), null);
        final LinkAccountActivity linkTwitter = link;
        TestSupport.waitFor(() -> linkTwitter.isFinishing());

        settings.findViewById(R.id.account_link_account).performClick();
        final LinkAccountActivity linkLinkedIn = started(settings, LinkAccountActivity.class);
        // Once Twitter is linked, its provider row is no longer offered on the link screen.
        assertEquals(null, findRow(linkLinkedIn.getWindow().getDecorView(), "Twitter"));
        web = providerDialog(linkLinkedIn, "LinkedIn", "LINKEDIN");
        Uri login = Uri.parse(shadowOf(web).getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(web, login.getQueryParameter("redirect_uri") + "?code=lincoln-li&state="
                + login.getQueryParameter("state"), null);
        TestSupport.waitFor(() -> linkLinkedIn.isFinishing());

        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.account_providers);
        // Counts only visible rows, so rows that are kept but hidden do not count as linked
        // accounts.
        assertEquals(2, visibleRows(rows));
        View twitterRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The Twitter row is recognised by the screen name the stub provider was given.
            if ("lincoln_tw".equals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                twitterRow = rows.getChildAt(i);
            }
        }
        twitterRow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> visibleRows(rows) == 1);
        // After unlinking, the last row in the container shows the remaining LinkedIn account.
        assertEquals("lincoln-li", ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.name)).getText().toString());
        final String gbst = SessionState.getInstance(settings).getData();
        // The server's profile no longer lists the Twitter screen name once the unlink has been
        // sent.
        TestSupport.waitFor(() -> !serverGet("/ua/v1/profile/?gbst=" + gbst).contains("lincoln_tw"));
        List<ProviderAccount> left = new ProviderAccountsPersistence(settings).getAccounts();
        // Two stored accounts remain, and none of them is for twitter.
        assertEquals(2, left.size());
        assertNull(Util.findProviderAccount("twitter", left));
    }

    /**
     * At start-up the app subscribes this device (its stand-in GCM registration id) to the
     * app channel; signing in adds the user's channel and signing out takes it away again.
     */
    @Test
    public void pushSubscribesAppAndUserChannels() throws Exception {
        MainActivity main = signedInMain("push.user@example.com", "Pushy", "Person");
        final String userChannel = "user:" + CurrentUserState.getUserId(main);
        // Reads Push's private context field through reflection, to open the same shared
        // preferences that Push writes to.
        Field context = Push.class.getDeclaredField("context");
        context.setAccessible(true);
        final SharedPreferences prefs = ((Context) context.get(Push.get(main))).getSharedPreferences("PUSH", 0);
        // Waits for both the stored registration id and the server's subscription record for the
        // user channel, since each arrives separately.
        TestSupport.waitFor(() -> prefs.getString("REGISTRATION_ID", null) != null
                && serverGet("/ua/v1/push/?token=" + prefs.getString("REGISTRATION_ID", null)).contains(userChannel));
        final String channels = "/ua/v1/push/?token=" + prefs.getString("REGISTRATION_ID", null);
        assertTrue(serverGet(channels).contains("\"app\""));

        main.onMenuItemSelected(R.id.logout);
        // Sign-out removes only the user channel; the app channel stays subscribed.
        TestSupport.waitFor(() -> !serverGet(channels).contains(userChannel));
        assertTrue(serverGet(channels).contains("\"app\""));
    }

    /**
     * "My cards" from the main menu: create two cards (each with a field from the field
     * chooser), edit one, delete the other. Mistakes: a card with no title or company, a card with
     * no contact field.
     */
    @Test
    public void manageOwnCards() throws Exception {
        MainActivity main = signedInMain("card.owner@example.com", "Carl", "Cards");
        final ManageCardsActivity cards = openFromMenu(main, R.id.cards, ManageCardsActivity.class);
        // The tutorial start is taken first, so the next recorded start is the card editor.
        shadowOf(cards).getNextStartedActivity(); // the card tutorial, shown once
        cards.findViewById(R.id.add).performClick();
        EditCardActivity edit = started(cards, EditCardActivity.class);
        shadowOf(edit).clickMenuItem(R.id.save_button);
        // A card with no title is refused before the contact-field check runs.
        assertEquals(edit.getString(R.string.INVALID_CARD_INPUT), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.titlePrimary, "Engineer");
        shadowOf(edit).clickMenuItem(R.id.save_button);
        assertEquals(edit.getString(R.string.NO_CONTACT_INFO), ShadowToast.getTextOfLatestToast());
        addField(edit, "email", "carl@example.com");
        type(edit, R.id.titleSecondary, "Acme");
        shadowOf(edit).clickMenuItem(R.id.save_button);
        assertTrue(edit.isFinishing());

        // The second card is added through R.id.add_button, not the R.id.add used for the first
        // one.
        cards.findViewById(R.id.add_button).performClick();
        edit = started(cards, EditCardActivity.class);
        type(edit, R.id.titlePrimary, "Speaker");
        addField(edit, "phone", "5551234");
        shadowOf(edit).clickMenuItem(R.id.save_button);

        final GridView grid = (GridView) cards.findViewById(R.id.gridView);
        final CurrentUserCardsState state = CurrentUserCardsState.getInstance(cards);
        // Both cards must have left the pending state, meaning the server has stored them, before
        // the server profile is read.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2 && !state.getData().get(0).isPending()
                && !state.getData().get(1).isPending());
        final String gbst = SessionState.getInstance(cards).getData();
        assertTrue(serverGet("/ua/v1/profile/?gbst=" + gbst).contains("carl@example.com"));

        // The card is found by its title rather than by a fixed grid position.
        shadowOf(grid).performItemClick(positionOf(grid, "Engineer"));
        edit = started(cards, EditCardActivity.class);
        assertEquals("Engineer", text(edit, R.id.titlePrimary));
        type(edit, R.id.titlePrimary, "Chief Engineer");
        shadowOf(edit).clickMenuItem(R.id.save_button);

        shadowOf(grid).performItemClick(positionOf(grid, "Speaker"));
        edit = started(cards, EditCardActivity.class);
        shadowOf(edit).clickMenuItem(R.id.delete);
        // Deleting the card removes it from the grid before the server's profile is checked.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        TestSupport.waitFor(() -> serverGet("/ua/v1/profile/?gbst=" + gbst).contains("Chief Engineer")
                && !serverGet("/ua/v1/profile/?gbst=" + gbst).contains("Speaker"));
    }

    /** Taps "add field", picks the field in the chooser and types its value into the new row. */
    private static void addField(EditCardActivity edit, String field, String value) {
        edit.findViewById(R.id.addFieldButton).performClick();
        // Takes the chooser request, then builds the chooser activity from that same intent.
        Intent chooserIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ChooseFieldActivity chooser = Robolectric.buildActivity(ChooseFieldActivity.class, chooserIntent).setup().get();
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        int position = -1;
        // Finds the chooser row whose field name matches; position stays -1 when no row does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (field.equals(((ChooseFieldAdapter.ItemField) list.getAdapter().getItem(i)).name)) {
                position = i;
            }
        }
        shadowOf(list).performItemClick(position);
        // Forwards the chooser's result to the editor, which appends a new field row.
        shadowOf(edit).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The new row is the container's last child, and its first EditText takes the value.
        ViewGroup fields = (ViewGroup) edit.findViewById(R.id.fieldsContainer);
        ((EditText) firstOf(fields.getChildAt(fields.getChildCount() - 1), EditText.class)).setText(value);
    }

    private static int positionOf(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((Card) grid.getAdapter().getItem(i)).getTitlePrimary())) {
                return i;
            }
        }
        // Throws an AssertionError naming the missing title, so the test fails clearly instead of
        // clicking a wrong position.
        throw new AssertionError("no card " + title);
    }

    private static int visibleRows(ViewGroup rows) {
        int n = 0;
        // Counts only VISIBLE children; GONE and INVISIBLE rows are excluded.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    /** Taps a photo selector and answers the picker with a new picture of that size. */
    private static void pickPhoto(Activity activity, int selector, int width, int height) throws Exception {
        activity.findViewById(selector).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picture goes to a temp file in the cache directory, and its file Uri is returned as
        // the picker's data.
        File photo = File.createTempFile("photo", ".png", activity.getCacheDir());
        writePng(photo, width, height);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Lets the editor finish handling the picked picture, including starting a crop request
        // when a crop app exists.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Makes a crop app answer the crop action. */
    private static void installCropApp(Activity activity) {
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "com.example.crop";
        cropApp.activityInfo.name = "com.example.crop.CropActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), cropApp);
    }

    private static void writePng(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Writes a blank ARGB_8888 picture of the requested size; PNG compression is lossless, so
        // the quality argument has no effect.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A new user signed up by email, on the main screen. */
    private static MainActivity signedInMain(String email, String first, String last) throws Exception {
        // Registers with the same steps as the first test. The password is always secret123 and
        // the gender female, which later tests rely on.
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SignInActivity signIn = openSignIn(main);
        type(signIn, R.id.email, email);
        type(signIn, R.id.password, "secret123");
        signIn.findViewById(R.id.account_register).performClick();
        shadowOf(signIn.getMainLooper()).idle();
        type(signIn, R.id.first_name, first);
        type(signIn, R.id.last_name, last);
        ((RadioButton) signIn.findViewById(R.id.radioButtonFemale)).setChecked(true);
        signIn.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> signIn.isFinishing());
        return main;
    }

    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) {
        // Takes the next start-for-result recorded on the given activity, checks its target class,
        // and builds that activity from the same intent.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the provider's row and waits for its sign-in dialog; returns the dialog's web view. */
    private static WebView providerDialog(final FragmentActivity activity, String title, final String tag) throws Exception {
        clickProvider(activity, title);
        // The dialog counts as ready only when the fragment exists, has a view containing a
        // WebView, and that WebView has loaded a URL.
        TestSupport.waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && webView(f.getView()) != null && shadowOf(webView(f.getView())).getLastLoadedUrl() != null;
        });
        return webView(activity.getSupportFragmentManager().findFragmentByTag(tag).getView());
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView found, or null when there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickProvider(Activity activity, String title) {
        // Searches the whole window of the activity, so rows in any part of the layout are found.
        View row = findRow(activity.getWindow().getDecorView(), title);
        if (row == null) {
            throw new AssertionError("no provider " + title);
        }
        row.performClick();
    }

    /** The provider row whose title reads the given text. */
    private static View findRow(View view, String title) {
        if (view instanceof ViewGroup) {
            View t = view.findViewById(R.id.title);
            // findViewById returns the first R.id.title at or below this group. The group is the
            // row only when the title's grandparent is the group itself; otherwise the search
            // moves down to the children.
            if (t instanceof TextView && title.equals(((TextView) t).getText().toString()) && t.getParent().getParent() == view) {
                return view;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the stub Twitter's authorize page answers: the redirect to the app's callback. */
    private static String authorize(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With redirects left unfollowed, the stub's Location header can be read directly.
        // getHeaderField sends the request.
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        c.disconnect();
        assertNotNull(location);
        return location;
    }

    private static SignInActivity openSignIn(MainActivity main) {
        main.onMenuItemSelected(R.id.login);
        // The sign-in start is recorded on the application's shadow, not on the main activity's
        // shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SignInActivity.class, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
