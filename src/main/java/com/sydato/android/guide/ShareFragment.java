/*
 * Shows share buttons for a guide, or for one object inside it, and turns each tap into an
 * outgoing intent. onActivityCreated reads the fragment arguments once. It picks either an object
 * share, where the module, link, hash and object name are all supplied, or a whole-guide share
 * whose link is built from the short name. It then hands those strings to one listener per button
 * through setVars. The Twitter, email and text listeners choose their wording by matching the
 * module name case-insensitively. The Facebook path logs in first and opens a feed dialog only
 * after login succeeds, so login results must be passed back through authorizeFacebook while it is
 * pending.
 */
package com.sydato.android.guide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.sydato.android.R;
import com.sydato.android.app.guide.module.twitter.PostTweetActivity;
import com.sydato.android.build.Build;

import java.lang.reflect.Method;

/**
 * Display share options for the guide/activity/poi/etc
 */
public class ShareFragment extends Fragment {

    /**
     * Built anew on each Facebook button tap and null until the first one, so authorizeFacebook
     * does nothing before any tap.
     */
    Facebook mFacebook;
    /**
     * Passed as the app id to every Facebook session that FacebookListener creates.
     */
    private String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Module name that selects the message wording; set to guide when the arguments carry no
     * shareModule key.
     */
    private String shareMod = "";
    private String url;
    /**
     * Read from the arguments in both branches and handed only to TwitterListener.
     */
    private String hash = "";
    /**
     * Boxed so that null can mean not yet checked; hasTelephony() fills it in and returns the
     * stored value on later calls.
     */
    private Boolean hasTelephony;
    /**
     * True from the moment a Facebook login starts until LoginDialogListener.onComplete runs;
     * authorizeFacebook forwards activity results only while it is set.
     */
    private boolean authorizingFacebook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The share layout's root must be a RelativeLayout, or this cast throws
        // ClassCastException.
        RelativeLayout list = (RelativeLayout) inflater.inflate(R.layout.share, container, false);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Non-null here because onCreateView has already returned the inflated layout.
        View root = getView();
        // Fragment arguments must be set before the fragment is attached; without a bundle this
        // line throws NullPointerException.
        String guideName = getArguments().getString("name");
        TextView desc = (TextView) root.findViewById(R.id.introText);
        // Both branches below overwrite this text, each with its own wording.
        desc.setText(Build.getStringShareDesc(guideName, getActivity()));

        Bundle extras = getArguments();
        String sharedObj = "";
        // Object share: the caller supplies module, link, hash and object name, and the intro
        // switches to the object-specific description.
        if (extras.containsKey("shareModule")) {
            shareMod = extras.getString("shareModule");
            url = extras.getString("shareUrl");
            hash = extras.getString("hash");
            sharedObj = extras.getString("sharedObjName");
            desc.setText(Build.getStringShareGBObj(sharedObj, getActivity()));
        } else {
            // Whole-guide share: the module is forced to guide and sharedObj stays empty, so every
            // listener takes its guide branch.
            hash = extras.getString("hash");
            shareMod = "guide";
            String shortName = extras.getString("shortName");
            // TextUtils.isEmpty treats null and empty the same, so either one falls back to the
            // fixed generic link.
            if(!TextUtils.isEmpty(shortName))
                url = "http://short.example/" + shortName;
            else
                url =  "http://short.example/getit";
            desc.setText(Build.getStringShareDesc(guideName,getActivity()));
        }

        Button twButton = (Button) root.findViewById(R.id.shareTwitterButton);
        TwitterListener tl = new TwitterListener();
        // Each listener stores its own references to these strings, so a later reassignment of the
        // fragment fields does not reach it.
        tl.setVars(guideName, sharedObj, shareMod, url, hash);
        twButton.setOnClickListener(tl);

        int sdk = android.os.Build.VERSION.SDK_INT;
        // Below FROYO (API 8) the Facebook button only opens the mobile sharer page in a browser
        // with the link appended. From FROYO on, it goes through the SDK login and feed dialog.
        if (sdk < android.os.Build.VERSION_CODES.FROYO) {
            Button fbButton = (Button) root.findViewById(R.id.shareFacebookButton);
            fbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://m.facebook.com/sharer.php?u=" + url));
                    startActivity(browserIntent);
                }
            });

        } else {
            Button fbButton = (Button) root.findViewById(R.id.shareFacebookButton);
            FacebookListener fbListener = new FacebookListener();
            fbListener.setVars(url);
            fbButton.setOnClickListener(fbListener);
        }

        Button emailButton = (Button) root.findViewById(R.id.shareEmailButton);
        EmailListener el = new EmailListener();
        el.setVars(guideName, sharedObj, shareMod, url);
        emailButton.setOnClickListener(el);

        Button textButton = (Button) root.findViewById(R.id.shareTextButton);
        // On devices without telephony the text button is hidden entirely instead of offering an
        // SMS share.
        if (hasTelephony()) {
            Log.d("Guidebook", "shareActivity text button is visible");
            TextListener textListener = new TextListener();
            textListener.setVars(guideName, sharedObj, shareMod, url);
            textButton.setOnClickListener(textListener);
        } else {
            Log.d("Guidebook", "shareActivity text button is visible");
            textButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order. A missing TelephonyManager means false. API levels before ECLAIR (API
     * 5) are taken to have telephony. Otherwise PackageManager.hasSystemFeature is asked about the
     * telephony feature. The answer is stored in the hasTelephony field.
     */
    private boolean hasTelephony() {
        if (hasTelephony == null)
        {
            TelephonyManager tm = (TelephonyManager) getView().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                hasTelephony = false;
                return hasTelephony;
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
                hasTelephony = true;
                return hasTelephony;
            }
            PackageManager pm = getView().getContext().getPackageManager();
            // Returns false without storing it, so a later call repeats the whole lookup.
            if (pm == null)
                return false;

            // Look up hasSystemFeature by reflection
            try {
                Class[] parameters = { String.class };
                // If the method cannot be found or invoked, the exception reaches the catch below
                // and the answer becomes false; a non-Boolean result also counts as false.
                Method method = pm.getClass().getMethod("hasSystemFeature", parameters);
                Object[] parm = { new String("android.hardware.telephony") };
                Object retValue = method.invoke(pm, parm);
                if (retValue instanceof Boolean)
                    hasTelephony = ((Boolean) retValue).booleanValue();
                else
                    hasTelephony = false;
            } catch (Exception e) {
                hasTelephony = false;
            }
        }
        return hasTelephony;
    }

    /**
     * Forwards the request code, result code and intent to the current Facebook session only while
     * a login started by FacebookListener is pending. Before any tap, or once login has completed,
     * it does nothing.
     */
    public void authorizeFacebook(int requestCode, int resultCode, Intent data) {
        if (mFacebook != null && authorizingFacebook) {
            mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Login callback. On success it clears the pending-login flag and opens the SDK feed dialog
     * prefilled with the share link. Errors and cancels are only logged and leave
     * authorizingFacebook set, so later activity results are still forwarded.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        private String link;

        public void setVars(String link) {
            this.link = link;
        }

        @Override
        public void onComplete(Bundle values) {
            authorizingFacebook = false;
            Log.d("Guidebook", "Posting to wall");
            FBListener listener = new FBListener();
            Bundle parameters = new Bundle();
            parameters.putString("link", link);
            // mFacebook was assigned in FacebookListener.onClick before authorize was called, so
            // it is non-null by the time this callback runs.
            mFacebook.dialog(getActivity(), "feed", parameters, listener);
        }

        @Override
        public void onFacebookError(FacebookError error) {
            Log.e("Guidebook", "LoginListener FBError" + error);
        }

        @Override
        public void onError(DialogError error) {
            Log.e("Guidebook", "LoginListener error" + error);
        }

        @Override
        public void onCancel() {
            Log.e("Guidebook", "AuthListener cancel");
        }
    }

    /**
     * Result handler for the feed dialog. Every outcome is only logged, so the user sees nothing
     * extra whether the post succeeds, fails or is cancelled.
     */
    public static class FBListener implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {
            Log.d("Guidebook", "FBListener complete");
        }

        @Override
        public void onFacebookError(FacebookError e) {
            Log.e("Guidebook", "FBListener FBError" + e);

        }

        @Override
        public void onError(DialogError e) {
            Log.e("Guidebook", "FBListener Error" + e);

        }

        @Override
        public void onCancel() {
            Log.e("Guidebook", "FBListener cancel");

        }

    }

    /**
     * Starts a Facebook login on tap when a network is active or connecting; otherwise it shows a
     * short no-connection toast.
     */
    public class FacebookListener implements View.OnClickListener {

        private String link;

        public void setVars(String link) {
            this.link = link;

        }

        public void onClick(View v) {

            Log.d("Guidebook", "Facebook button pressed!");
            ConnectivityManager cm = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so that is checked
            // before isConnectedOrConnecting is called.
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                String appID = FACEBOOK_APP_ID;
                // Each tap replaces any earlier session, so authorizeFacebook forwards to the
                // session of the latest tap.
                mFacebook = new Facebook(appID);
                LoginDialogListener loginListener = new LoginDialogListener();
                loginListener.setVars(link);
                // Set before authorize so that a result arriving during login is forwarded by
                // authorizeFacebook.
                authorizingFacebook = true;
                mFacebook.authorize(ShareFragment.this.getActivity(), loginListener);
            } else {
                Toast t = Toast.makeText(v.getContext(), getString(R.string.NO_DATA_CONNECTION), Toast.LENGTH_SHORT);
                t.show();
            }
        }
    }

    /**
     * Opens PostTweetActivity with a prefilled message chosen by module. Like the Facebook path,
     * it needs an active or connecting network and shows a toast otherwise.
     */
    public class TwitterListener implements View.OnClickListener {

        private String link, guideName, shareMod, hash, objName;

        public void setVars(String guideName, String objName, String shareMod, String link, String hash) {
            this.link = link;
            this.guideName = guideName;
            this.objName = objName;
            this.shareMod = shareMod;
            this.hash = hash;
        }

        @Override
        public void onClick(View view) {

            ConnectivityManager cm = (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                try {
                    Intent intent = new Intent(view.getContext(), PostTweetActivity.class);

                    if (hash == null)
                        hash = "";
                    // Modules are compared case-insensitively. Event, poi and map messages take
                    // the object name, guide name and link, while photo and album take only the
                    // guide name and link. A module outside these six names gets no message extra,
                    // and the activity still starts.
                    if (!shareMod.equalsIgnoreCase("guide")) {
                        if (shareMod.equalsIgnoreCase("event")) {
                            intent.putExtra("message", getString(R.string.SHARE_MESSAGE_EVENT_EMAIL, objName, guideName, link));
                        } else if (shareMod.equalsIgnoreCase("poi")) {
                            intent.putExtra("message", getString(R.string.SHARE_MESSAGE_POI, objName, guideName, link));
                        } else if (shareMod.equalsIgnoreCase("photo")) {
                            intent.putExtra("message", getString(R.string.SHARE_MESSAGE_PHOTO, guideName, link));
                        } else if (shareMod.equalsIgnoreCase("album")) {
                            intent.putExtra("message", getString(R.string.SHARE_MESSAGE_ALBUM, guideName, link));
                        } else if (shareMod.equalsIgnoreCase("map")) {
                            intent.putExtra("message", getString(R.string.SHARE_MESSAGE_MAP, objName, guideName, link));
                        }

                    } else {
                        intent.putExtra("message", Build.getShareMessage(guideName, link, getActivity()));
                    }

                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Log.i("twitter", "no twitter native", e);
                }

            } else {
                Toast t = Toast.makeText(view.getContext(), getString(R.string.NO_DATA_CONNECTION), Toast.LENGTH_SHORT);
                t.show();
            }
        }
    }

    /**
     * Builds an email share whose subject and body are chosen by module, then always goes through
     * a chooser.
     */
    public class EmailListener implements View.OnClickListener {

        private String link, guideName, shareMod, objName;

        public void setVars(String guideName, String objName, String shareMod, String link) {
            this.link = link;
            this.guideName = guideName;
            this.objName = objName;
            this.shareMod = shareMod;
        }

        @Override
        public void onClick(View v) {

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The apps offered in the chooser depend on this declared MIME type.
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
            // Each known module sets both a subject and a body; an unknown module sends the intent
            // with neither.
            if (!shareMod.equalsIgnoreCase("guide")) {
                if (shareMod.equalsIgnoreCase("event")) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.SHARE_MESSAGE_EVENT_EMAIL_SUBJECT, objName, guideName));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.SHARE_MESSAGE_EVENT_EMAIL, objName, guideName, link));
                } else if (shareMod.equalsIgnoreCase("poi")) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.SHARE_MESSAGE_POI_EMAIL_SUBJECT, objName, guideName));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.SHARE_MESSAGE_POI_EMAIL, objName, guideName, link));
                } else if (shareMod.equalsIgnoreCase("photo")) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL_SUBJECT, guideName));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL, guideName, link));
                } else if (shareMod.equalsIgnoreCase("album")) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.SHARE_MESSAGE_ALBUM_EMAIL_SUBJECT, guideName));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.SHARE_MESSAGE_ALBUM_EMAIL, guideName, link));
                } else if (shareMod.equalsIgnoreCase("map")) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.SHARE_MESSAGE_MAP_EMAIL_SUBJECT, objName, guideName));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.SHARE_MESSAGE_MAP_EMAIL, objName, guideName, link));
                }
            } else {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.SHARE_MSG_TITLE, guideName));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Build.getShareMessage(guideName, link, getActivity()));
            }
            // createChooser makes the user pick a mail app on every share instead of using a
            // remembered default.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.SHARE_SEND_MAIL)));

        }

    }

    /**
     * Opens the SMS composer with a prefilled body; it is attached only when hasTelephony() is
     * true.
     */
    public class TextListener implements View.OnClickListener {

        private String link, guideName, shareMod, objName;

        public void setVars(String guideName, String objName, String shareMod, String link) {
            this.link = link;
            this.guideName = guideName;
            this.objName = objName;
            this.shareMod = shareMod;
        }

        @Override
        public void onClick(View v) {

            // smsto: with no number opens the composer and leaves the recipient to the user; the
            // text goes in the sms_body extra.
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            // Uses the same module dispatch as the other listeners but with the SMS text
            // resources; an unknown module opens the composer with no body.
            if (!shareMod.equalsIgnoreCase("guide")) {
                if (shareMod.equalsIgnoreCase("event")) {
                    it.putExtra("sms_body", getString(R.string.SHARE_MESSAGE_EVENT_SMS, objName, guideName, link));
                } else if (shareMod.equalsIgnoreCase("poi")) {
                    it.putExtra("sms_body", getString(R.string.SHARE_MESSAGE_POI_SMS, objName, guideName, link));
                } else if (shareMod.equalsIgnoreCase("photo")) {
                    it.putExtra("sms_body", getString(R.string.SHARE_MESSAGE_PHOTO_SMS, guideName, link));
                } else if (shareMod.equalsIgnoreCase("album")) {
                    it.putExtra("sms_body", getString(R.string.SHARE_MESSAGE_ALBUM_SMS, guideName, link));
                } else if (shareMod.equalsIgnoreCase("map")) {
                    it.putExtra("sms_body", getString(R.string.SHARE_MESSAGE_MAP_SMS, objName, guideName, link));
                }
            } else
                it.putExtra("sms_body", Build.getShareMessage(guideName, link, getActivity()));
            startActivity(it);

        }

    }

}
