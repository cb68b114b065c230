/*
 * Handles the reply to a version check. The message bundle carries the raw response under
 * "Stream", a "finished" flag and an optional "error". The handler compares the server's bundle
 * and guide versions with those of the GuideSummary copied at construction. When they differ and
 * no update for this product is running, it either asks the user in an AlertDialog or starts the
 * update at once. Starting the update means sending a ServiceRequest for the product's bundle
 * manifest, with an UpdateController's begin-update handler receiving the reply.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sydato.android.guide.UpdateController;
import com.sydato.android.xml.types.GuideSummary;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckHandler extends Handler
{
    /**
     * True when the user asked for the check; only then are errors shown as a toast and a
     * no-update result reported.
     */
    private boolean requestUpdate = false;
    private int bundleVersion;
    private int guideVersion;

    /**
     * Dialog currently on screen, shared by all instances; set to null when a button is pressed.
     */
    public static AlertDialog updateAlertDialog;

    private Context appContext;
    private String productIdentifier;

    /**
     * Takes the versions from the activity's GuideSummary when it is a ModularActivity or
     * ModularFragmentActivity. For any other activity init does not run, so the versions stay 0
     * and the context stays null.
     */
    public VersionCheckHandler(Activity mActivity, boolean updateRequested)
    {
        requestUpdate = updateRequested;
        if ( mActivity instanceof ModularActivity) {
            ModularActivity modularActivity = (ModularActivity) mActivity;
            init(modularActivity.mGuideSummary, mActivity);
        }
        if ( mActivity instanceof ModularFragmentActivity) {
            ModularFragmentActivity modularFragmentActivity = (ModularFragmentActivity) mActivity;
            init(modularFragmentActivity.mGuideSummary, mActivity);
        }
    }

    public VersionCheckHandler(GuideSummary guideSummary, boolean updateRequested, Context context)
    {
        requestUpdate = updateRequested;
        init(guideSummary, context);
    }

    /**
     * Copies the two version numbers, so later changes to the summary do not affect the
     * comparison; the context is kept for the update request.
     */
    private void init(GuideSummary guideSummary, Context context) {
        bundleVersion = guideSummary.bundleVersion;
        guideVersion = guideSummary.guideVersion;
        appContext = context;
        productIdentifier = guideSummary.productIdentifier;
    }

    public void handleMessage(Message msg)
    {
        JSONObject responseJSON;

        String responseString = msg.getData().getString("Stream");
        // A finished value of -1 marks a failed request, and no versions are compared.
        if (msg.getData().getInt("finished") == -1)
        {
            if (requestUpdate && msg.getData().containsKey("error"))
            {
                Toast.makeText(UpdateController.getCurrentActivity(), msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            try
            {
                responseJSON = new JSONObject(responseString);

                Integer myBundleVersion = bundleVersion;
                Integer myGuideVersion = guideVersion;

                // Both versions arrive as JSON strings and are parsed, while mandatory must be a
                // JSON boolean.
                Integer newBundleVersion = Integer.parseInt((String)responseJSON.get("bundleVersion"));
                Integer newGuideVersion = Integer.parseInt((String)responseJSON.get("guideVersion"));
                boolean mandatory = (Boolean)responseJSON.get("mandatory");

                // && binds tighter than ||, so there is no prompt when both versions match, or
                // when this product is already updating whatever the versions are. For example,
                // local 3/7 against server "3"/"8" goes to the else branch.
                if (newBundleVersion.equals(myBundleVersion) && newGuideVersion.equals(myGuideVersion) || UpdateController.isGuideUpdating(productIdentifier))
                {
                    if (requestUpdate)
                        UpdateController.noUpdatesAvailable();
                }
                else
                {
                    // A missing "message" throws JSONException, which is caught below and only
                    // logged.
                    String message = responseJSON.getString("message");

                    Activity activity = UpdateController.getCurrentActivity();

                    if (!TextUtils.isEmpty(message)) {
                        if (activity != null) {
                            final Activity fActivity = activity;
                            // An optional update gets the MENU_UPDATE text prepended; a mandatory
                            // one cannot be cancelled and has no negative button.
                            if (!mandatory) {
                                message = activity.getString(R.string.MENU_UPDATE) + "\n\n" + message;
                            }
                            AlertDialog.Builder updateAlert = new AlertDialog.Builder(activity);
                            updateAlert.setMessage(message);
                            updateAlert.setCancelable(!mandatory);
                            updateAlert.setPositiveButton(activity.getString(R.string.CONTINUE_STRING), new DialogInterface.OnClickListener() {
                                // Requests the manifest under the tag "version" plus the product
                                // id and routes the reply to a fresh UpdateController.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // start update
                                    String updateURI = String.format("/guides/%s/bundle/manifest.json", productIdentifier);
                                    UpdateController uc = new UpdateController(productIdentifier, appContext, requestUpdate);
                                    Bundle fetchBundle = new Bundle();
                                    new ServiceRequest(updateURI, fetchBundle, appContext, "GET", "version" + productIdentifier, uc.getBeginUpdateHandler());
                                    updateAlertDialog = null;
                                }
                            });
                            if (!mandatory) {
                                updateAlert.setNegativeButton(activity.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        updateAlertDialog = null;
                                    }
                                });
                            }
                            if (activity == fActivity) {
                                updateAlertDialog = updateAlert.create();
                                updateAlertDialog.show();
                            }
                        }
                    }
                    else {
                        // start update immediately
                        String updateURI = String.format("/guides/%s/bundle/manifest.json", productIdentifier);
                        // An empty message skips the dialog and issues the same manifest request
                        // as the Continue button.
                        UpdateController uc = new UpdateController(productIdentifier, appContext, requestUpdate);
                        Bundle fetchBundle = new Bundle();
                        new ServiceRequest(updateURI, fetchBundle, appContext, "GET", "version" + productIdentifier, uc.getBeginUpdateHandler());
                    }
                }

            }
            catch (JSONException e)
            {
                Log.e("EventApp", "Exception parsing JSON response for version check: " + responseString);
            }
            // in some cases the response can be null
            catch (NullPointerException e)
            {
                Log.e("EventApp", "NPE while parsing JSON response for version check: " + responseString);
            }
        }
    }

}
