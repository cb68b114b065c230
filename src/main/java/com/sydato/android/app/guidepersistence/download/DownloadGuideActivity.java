/*
 * Gets one guide saved, through one of three intents: showRedeem shows the code form,
 * makeIntent(code) redeems the code at once, and makeIntent(guideId, uri) looks the guide up by
 * id. The activity adds DownloadFragment only once, with the intent extras as its arguments. The
 * fragment runs start a single time. The redeem path goes through onRedeemed, and the id path
 * through onGuideFetched, and both end in startSave. startSave opens an already downloaded guide
 * at once, and otherwise saves it on a background thread.
 */
package com.sydato.android.app.guidepersistence.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.ServiceRequest;
import com.sydato.android.app.guidepersistence.GuideSaver;
import com.sydato.android.app.guidepersistence.RedeemView;
import com.sydato.android.app.guidepersistence.SaveGuideFragment;
import com.sydato.android.app.guidepersistence.SaveGuideFragmentView;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.event.guide.download.GuideSaveFailed;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.DownloadGuide;
import com.sydato.android.xml.types.GuideSummary;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Gets one guide onto the device, showing its progress: after a redeem code (typed in, or from a
 * gb://redeem link), or for a guide link whose guide is not downloaded yet. When the guide is
 * saved it opens it, or the link that asked for it.
 */
public class DownloadGuideActivity extends FragmentActivity {

    /**
     * These keys are written by the factory methods and read back in start from the fragment's
     * arguments, which are these same extras.
     */
    private static final String EXTRA_REDEEM = "redeem";
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_GUIDE_ID = "guideId";
    private static final String EXTRA_URI = "uri";
    private static final String FRAGMENT_TAG = "DOWNLOAD_GUIDE_FRAGMENT";

    /**
     * There is no code, so start shows the redeem form.
     */
    public static void showRedeem(Context context) {
        Intent intent = new Intent(context, DownloadGuideActivity.class);
        intent.putExtra(EXTRA_REDEEM, true);
        context.startActivity(intent);
    }

    /**
     * With a code present, start redeems it at once, without showing the form.
     */
    public static Intent makeIntent(String code, Context context) {
        Intent intent = new Intent(context, DownloadGuideActivity.class);
        intent.putExtra(EXTRA_REDEEM, true);
        intent.putExtra(EXTRA_CODE, code);
        return intent;
    }

    /**
     * The uri is launched once the guide is saved, or at once if the guide is already downloaded.
     */
    public static Intent makeIntent(int guideId, String uri, Context context) {
        Intent intent = new Intent(context, DownloadGuideActivity.class);
        intent.putExtra(EXTRA_GUIDE_ID, guideId);
        intent.putExtra(EXTRA_URI, uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation, the FragmentManager restores the tagged fragment, so a second one is not
        // added.
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            DownloadFragment fragment = new DownloadFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commit();
        }
    }

    public static class DownloadFragment extends SaveGuideFragment {

        private RedeemView redeemView;
        /**
         * Guards start so that it runs at most once for each fragment instance, even if the view
         * is built again.
         */
        private boolean started = false;

        @Override
        protected int getLayout() {
            return R.layout.fragment_download_guide;
        }

        @Override
        protected SaveGuideFragmentView getView(View container, boolean saving) {
            // Rebuilt each time the view is built. Cancel closes the activity, and a typed code
            // goes to redeem.
            redeemView = new RedeemView(container.findViewById(R.id.redeem_container)) {
                @Override
                protected void onCancel() {
                    getActivity().finish();
                }

                @Override
                protected void onRedeem(String code) {
                    redeem(code);
                }
            };
            SaveGuideFragmentView view = new SaveGuideFragmentView(container, saving);
            // When saving is true, start is not run.
            if (!saving && !started) {
                started = true;
                // Posted: the fragment view is set only once this method has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                });
            }
            return view;
        }

        @Override
        public void onDestroy() {
            // A save still running after the screen is left finishes in the background.
            runInBackground();
            super.onDestroy();
        }

        private void start() {
            Bundle args = getArguments();
            String code = args.getString(EXTRA_CODE);
            // A redeem intent with no code, or an empty one, shows the form; any other intent
            // needs EXTRA_GUIDE_ID.
            if (args.getBoolean(EXTRA_REDEEM)) {
                if (TextUtils.isEmpty(code)) {
                    redeemView.fadeIn();
                } else {
                    redeem(code);
                }
            } else {
                // A missing guide id reads as 0.
                fetchGuide(args.getInt(EXTRA_GUIDE_ID), args.getString(EXTRA_URI));
            }
        }

        /**
         * GET <serviceURL>/redeem/?code=: a JSON object with "error" refuses the code, otherwise
         * the body is the guide's summary as XML.
         */
        private void redeem(String code) {
            // Disabled while the request is pending; onRedeemed enables it again on failure.
            redeemView.disableRedeem();
            Bundle params = new Bundle();
            params.putString("code", code);
            // The Handler is created on the thread calling redeem, so onRedeemed runs on that
            // thread.
            new ServiceRequest("/redeem/", params, getActivity().getApplicationContext(), "GET", "redeem" + code,
                    new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            onRedeemed(msg.getData());
                        }
                    });
        }

        private void onRedeemed(Bundle result) {
            // A reply that arrives after the fragment has left its activity is ignored.
            if (getActivity() == null) {
                return;
            }
            String body = result.getString("Stream");
            String error = null;
            GuideSummary summary = null;
            // JSON with an "error" field is a refusal. Any body that makes this throw
            // JSONException, whether it is non-JSON or JSON without "error", is tried as XML, and
            // if that yields no summary the refusal path runs.
            if (result.getInt("finished") == 1 && !TextUtils.isEmpty(body)) {
                try {
                    error = new JSONObject(body).getString("error");
                } catch (JSONException e) {
                    summary = parseXml(body);
                }
            } else {
                error = result.getString("error");
            }

            // A refusal shows the server's error or, failing that, the generic bad-code text, and
            // lets the user try again.
            if (summary == null) {
                redeemView.enableRedeem();
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.REDEEM_ERROR))
                        .setMessage(error != null ? error : getString(R.string.REDEEM_BAD_CODE))
                        .setNeutralButton(getString(R.string.OK), null)
                        .show();
            } else {
                redeemView.fadeOut();
                getFragmentView().showLoading();
                int guideId = Integer.parseInt(summary.id);
                startSave(summary.productIdentifier, guideId, summary.getName(), "gb://guide/" + guideId);
            }
        }

        private static GuideSummary parseXml(String body) {
            try {
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(new StringReader(body));
                return new GuideSummary(xpp);
            } catch (XmlPullParserException e) {
                // Either parse error gives null, which onRedeemed treats as a refused code.
                return null;
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * GET <serviceURL>/guide/?id=: the guide's summary as a JSON object.
         */
        private void fetchGuide(final int guideId, final String uri) {
            getFragmentView().showLoading();
            Bundle params = new Bundle();
            params.putString("id", String.valueOf(guideId));
            new ServiceRequest("/guide/", params, getActivity().getApplicationContext(), "GET", "guide" + guideId,
                    new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            onGuideFetched(msg.getData(), uri);
                        }
                    });
        }

        private void onGuideFetched(Bundle result, String uri) {
            if (getActivity() == null) {
                return;
            }
            String body = result.getString("Stream");
            GuideSummary summary = null;
            // A failed request, an empty body or an unreadable summary ends the activity with the
            // cancelled toast.
            if (result.getInt("finished") == 1 && !TextUtils.isEmpty(body)) {
                try {
                    summary = new GuideSummary(new JSONObject(body));
                } catch (JSONException e) {
                    summary = null;
                } catch (IOException e) {
                    summary = null;
                }
            }
            if (summary == null) {
                toast(getString(R.string.GUIDE_DOWNLOAD_CANCELLED));
                getActivity().finish();
            } else {
                // Unlike redeem, this launches the uri from the intent, not the guide's own link.
                startSave(summary.productIdentifier, Integer.parseInt(summary.id), summary.getName(), uri);
            }
        }

        /**
         * Opens the guide's bundle from the service and saves it on a background thread; an
         * already downloaded guide is opened at once.
         */
        private void startSave(final String productIdentifier, final int guideId, final String name, final String launchString) {
            // An already downloaded guide is launched at once, and nothing is fetched.
            if (GuideSet.get().getDownloadedWithId(guideId) != null) {
                UriLauncher.launch(launchString, getActivity());
                getActivity().finish();
                return;
            }
            // Captured before the thread starts, because getActivity() may be null by the time the
            // thread runs.
            final Context context = getActivity().getApplicationContext();
            new Thread() {
                @Override
                public void run() {
                    GuideSaver.GuideSave save;
                    try {
                        save = DownloadGuide.openSave(productIdentifier, guideId, name, context);
                    } catch (IOException e) {
                        // On failure, the failure event is posted, the user is told, and the
                        // activity is closed if the fragment is still attached.
                        new GuideSaveFailed(productIdentifier, guideId).post();
                        toast(context.getString(R.string.GUIDE_DOWNLOAD_CANCELLED));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        return;
                    }
                    try {
                        save(save, launchString);
                    } finally {
                        // copyInfo is closed whether save returns or throws.
                        save.copyInfo.close();
                    }
                }
            }.start();
        }
    }
}
