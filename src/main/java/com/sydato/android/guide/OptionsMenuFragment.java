/*
 * Builds the options menu panel: onCreateView inflates the global_options layout and keeps the
 * inflater, then onActivityCreated wires the global rows (guide home, guide selector, planner
 * sync, update check), the share row and, for TwitterActivity hosts, a Twitter section.
 * setGlobalListeners sets the modActivity field, which the sync and update rows and
 * onActivityResult later read. The sync row starts MysSyncActivity for a result, and a
 * RESULT_FIRST_USER reply makes the host reload. Each listener casts the host activity to the type
 * it needs at setup or at click time.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.ModularActivity;
import com.sydato.android.ModularFragmentActivity;
import com.sydato.android.R;
import com.sydato.android.ServiceRequest;
import com.sydato.android.VersionCheckHandler;
import com.sydato.android.app.guide.module.twitter.PostTweetActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.build.Build;

public class OptionsMenuFragment extends Fragment {
    /**
     * Holds the host only when it is a ModularFragmentActivity; setGlobalListeners sets it to null
     * for any other host.
     */
    private ModularFragmentActivity modActivity;
    private LayoutInflater mInflater;
    /**
     * Request code for the sync screen, matched in onActivityResult to tell its reply apart from
     * other results.
     */
    private static final int REQUEST_MYS_SYNC = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_MYS_SYNC:
                // Only RESULT_FIRST_USER triggers a reload; OK or cancelled replies leave the
                // guide as it is.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    modActivity.reload();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so setTwitterListeners can inflate extra menu rows after the view exists.
        mInflater = inflater;
        // fetch the menu list
        RelativeLayout list = (RelativeLayout)inflater.inflate(R.layout.global_options,
                container, false);

        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final Activity mActivity = getActivity();

        getView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // Consumes clicks on the menu background.
            }
        });

        setGlobalListeners(mActivity);
        setShareListeners(mActivity);

        // Only TwitterActivity hosts get the contextual Twitter section; for other hosts the
        // contextual menu keeps its layout state.
        if (mActivity instanceof TwitterActivity) {
            setTwitterListeners();
        }
    }

    private void setGlobalListeners(final Activity mActivity) {
        LinearLayout globalHolder = (LinearLayout)this.getView().findViewById(R.id.globalMenu);

        RelativeLayout guideHome = (RelativeLayout)globalHolder.findViewById(R.id.guideHome);
        guideHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int guideId = Integer.parseInt(((ModularFragmentActivity) mActivity).mGuideSummary.id);
                String guideUrl = "gb://guide/" + guideId;
                UriLauncher.launch(guideUrl, mActivity);
            }
        });
        ((TextView)guideHome.findViewById(R.id.optionTitle)).setText(getString(R.string.GUIDE_HOME));
        ((ImageView)guideHome.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_home);

        RelativeLayout guideSelector = (RelativeLayout)globalHolder.findViewById(R.id.guideSelector);

        /*
         * Hide the Guide Selector button on the standalone build.
         */
        if (Build.isStandalone(getActivity())) {
            guideSelector.setVisibility(View.GONE);
        }

        guideSelector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Launches the bare scheme URI with no guide path.
                UriLauncher.launch("gb://", mActivity);
            }
        });
        ((TextView)guideSelector.findViewById(R.id.optionTitle)).setText(getString(R.string.CHANGE_GUIDE));
        ((ImageView)guideSelector.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_guide);

        // Stays null when the host is neither ModularActivity nor ModularFragmentActivity, and the
        // update row then formats that null into its URL.
        String productIdentifier = null;
        if(mActivity instanceof ModularActivity) {
            ModularActivity modularActivity = (ModularActivity) mActivity;
            productIdentifier =
                modularActivity.mGuideSummary.productIdentifier;
            modActivity = null;
        } else if (mActivity instanceof ModularFragmentActivity) {
            modActivity = (ModularFragmentActivity) mActivity;
            productIdentifier =
                modActivity.mGuideSummary.productIdentifier;
        } else {
            modActivity = null;
            Log.e("Guidebook", "mActivity is not ModularActivity OR ModularFragmentActivity");
        }

        RelativeLayout mysSync = (RelativeLayout) globalHolder.findViewById(R.id.mysSync);
        // Shown only for a ModularFragmentActivity host whose summary has mysSyncing set;
        // ModularActivity hosts always get the row hidden, because modActivity is null for them.
        if(modActivity != null && modActivity.mGuideSummary.mysSyncing) {
            mysSync.setVisibility(View.VISIBLE);
            mysSync.setOnClickListener(new MysSyncListener(productIdentifier));
            ((TextView)mysSync.findViewById(R.id.optionTitle)).setText(R.string.SYNC_MY_PLANNER);
            ((ImageView)mysSync.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_refresh);
        } else {
            mysSync.setVisibility(View.GONE);
        }

        RelativeLayout updateGuide = (RelativeLayout)globalHolder.findViewById(R.id.updateGuide);
        // Final copy so the anonymous click listener below can capture it.
        final String productId = productIdentifier;
        updateGuide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For product id "abc" this gives "/guides/abc/version/", and the request key
                // below becomes "versionabc".
                String url = String.format("/guides/%s/version/", productId);
                VersionCheckHandler vch = new VersionCheckHandler(mActivity, true);
                // The menu is hidden before the version request is sent; the VersionCheckHandler
                // receives the response.
                modActivity.hideMenu();
                Bundle params = new Bundle();
                new ServiceRequest(url, params, mActivity, "GET", "version" + productId, vch);
            }
        });
        ((TextView)updateGuide.findViewById(R.id.optionTitle)).setText(getString(R.string.GUIDE_OPTIONS_UPDATES));
        ((ImageView)updateGuide.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_refresh);
    }


    private void setShareListeners(final Activity mActivity) {
        LinearLayout shareHolder = (LinearLayout)this.getView().findViewById(R.id.shareMenu);
        // Defaults to false, so an unrecognised host loses the whole share section.
        boolean sharing = false;
        if(mActivity instanceof ModularActivity) {
            ModularActivity modularActivity = (ModularActivity) mActivity;
            sharing =
                modularActivity.mGuideSummary.sharing;
        } else if (mActivity instanceof ModularFragmentActivity) {
            ModularFragmentActivity modFragActivity =(ModularFragmentActivity) mActivity;
            sharing =
                modFragActivity.mGuideSummary.sharing;
        } else {
            Log.d("Guidebook", "mActivity is not ModularActivity OR ModularFragmentActivity. So no sharing");
        }

        if (sharing) {
            RelativeLayout shareGuide = (RelativeLayout)shareHolder.findViewById(R.id.shareGuide);
            ((TextView)shareGuide.findViewById(R.id.optionTitle)).setText(getString(R.string.SHARE_GUIDE));
            // The host is cast to ModularFragmentActivity when the row is clicked, not when the
            // listener is set.
            shareGuide.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ModularFragmentActivity)getActivity()).replaceMenuWithShare(false);
                }
            });
        } else {
            // Hides the whole share holder, not just the share row.
            shareHolder.setVisibility(View.GONE);
        }
    }


    private void setTwitterListeners()
    {
        // This local shadows the field and is cast unconditionally; callers only reach this method
        // when the host is a TwitterActivity.
        final ModularFragmentActivity modActivity =
                (ModularFragmentActivity)this.getActivity();

        LinearLayout contextualMenu = (LinearLayout)this.getView().findViewById(R.id.contextualMenu);
        TextView contextTitle = (TextView)contextualMenu.findViewById(R.id.contextualMenuTitle);
        contextTitle.setText(getString(R.string.GUIDE_OPTIONS_TWITTER_TITLE));
        contextualMenu.setVisibility(View.VISIBLE);

        // Inflated against contextualMenu for its layout params but not attached, so addView below
        // attaches it.
        RelativeLayout logout = (RelativeLayout)mInflater.inflate(R.layout.options_menu_row, contextualMenu, false);
        ((TextView)logout.findViewById(R.id.optionTitle)).setText(getString(R.string.TWITTER_LOGOUT));
        ((ImageView)logout.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_cancel);
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TwitterActivity mActivity = (TwitterActivity)modActivity;
                // After logging in or out, the row switches its title and icon to offer the
                // opposite action next time.
                if (mActivity.loggedIn()) {
                    mActivity.logout();
                    ((TextView)v.findViewById(R.id.optionTitle)).setText(getString(R.string.TWITTER_LOGIN));
                    ((ImageView)v.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_twitter);
                } else {
                    mActivity.login();
                    ((TextView)v.findViewById(R.id.optionTitle)).setText(getString(R.string.TWITTER_LOGOUT));
                    ((ImageView)v.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_cancel);
                }
                modActivity.hideMenu();
            }
        });
        // The logout row is added before the post row, so it sits ahead of it in contextualMenu's
        // children.
        contextualMenu.addView(logout);

        RelativeLayout post = (RelativeLayout)mInflater.inflate(R.layout.options_menu_row, contextualMenu, false);
        ((ImageView)post.findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_compose);
        ((TextView)post.findViewById(R.id.optionTitle)).setText(getString(R.string.TWITTER_POST));
        post.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                modActivity.hideMenu();
                // The tweet screen starts 400 ms after hideMenu, posted on a Handler bound to the
                // looper of the click thread.
                Runnable r = new Runnable() {
                  public void run() {
                      Intent i = new Intent(modActivity,
                              PostTweetActivity.class);
                      startActivity(i);
                  }
                };
                Handler h = new Handler();
                h.postDelayed(r, 400);
            }
        });
        contextualMenu.addView(post);
    }

    /**
     * Re-syncs the login row label with the current login state; it does nothing for hosts that
     * are not TwitterActivity. The row is looked up as child index 2 of contextualMenu, so any
     * change to the children ahead of it in the layout or in setTwitterListeners moves that index.
     */
    public void setTwitterOptionsText() {
        Activity activity = getActivity();
        if (activity instanceof TwitterActivity) {
            TwitterActivity mActivity = (TwitterActivity)getActivity();
            if (mActivity.loggedIn()) {
                LinearLayout contextualMenu = (LinearLayout)this.getView().findViewById(R.id.contextualMenu);
                ((TextView)contextualMenu.getChildAt(2).findViewById(R.id.optionTitle)).setText(getString(R.string.TWITTER_LOGOUT));
                ((ImageView)contextualMenu.getChildAt(2).findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_cancel);
            } else {
                LinearLayout contextualMenu = (LinearLayout)this.getView().findViewById(R.id.contextualMenu);
                ((TextView)contextualMenu.getChildAt(2).findViewById(R.id.optionTitle)).setText(getString(R.string.TWITTER_LOGIN));
                ((ImageView)contextualMenu.getChildAt(2).findViewById(R.id.optionIcon)).setImageResource(R.drawable.context_menu_icon_twitter);
            }
        }
    }

    /**
     * Carries the product identifier captured at setup; the time zone is read from modActivity
     * only when clicked.
     */
    private class MysSyncListener implements View.OnClickListener {
        private final String productIdentifier;

        private MysSyncListener(String productIdentifier) {
            this.productIdentifier = productIdentifier;
        }

        public void onClick(View view) {
            final Intent intent = new Intent(getActivity(), MysSyncActivity.class);
            intent.putExtra("productIdentifier", productIdentifier);
            intent.putExtra("timeZone", modActivity.mGuideSummary.timeZone);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under REQUEST_MYS_SYNC.
            startActivityForResult(intent, REQUEST_MYS_SYNC);
        }
    }
}
