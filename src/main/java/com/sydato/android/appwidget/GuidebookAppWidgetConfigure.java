/*
 * Runs as the configuration screen shown when a home-screen widget is placed. It lists each guide
 * from GuideSet as a radio button with a scaled logo. On save it writes the chosen guide's title,
 * id and logo URI into shared preferences under keys built from the widget id, asks
 * GuidebookAppWidgetProvider to redraw that widget, and returns RESULT_OK with the id. The static
 * load methods let the provider read those same keys back, so key formats in both classes must
 * stay in step; a missing key falls back to "Guidebook".
 */
package com.sydato.android.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.xml.types.GuideSummary;

import java.util.HashMap;
import java.util.Map;

public class GuidebookAppWidgetConfigure extends Activity {
    static final String TAG = "GuidebookAppWidgetConfigure";

    private static final String PREFS_NAME = "com.sydato.android.appwidget.GuidebookAppWidgetProvider";
    private static final String PREF_PREFIX_KEY = "prefix_";

    private static final Map<Integer, Integer> WIDGET_RADIO_BUTTON_THEME_MAP = makeWidgetRadioButtonThemeMap();

    private static Map<Integer, Integer> makeWidgetRadioButtonThemeMap() {
        Map<Integer, Integer> themeMap = new HashMap<Integer, Integer>();

        themeMap.put(14, R.string.base_white);
        themeMap.put(16, R.string.base_white);
        themeMap.put(15, R.string.base_white);
        themeMap.put(17, R.string.base_black);

        return themeMap;
    }

    RadioGroup downloadedGuidesGroup;

    /**
     * Stays INVALID_APPWIDGET_ID until read from the launching intent; it keys every preference
     * the save writes.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set first so that leaving the screen, or the early finish for a missing widget id,
        // reports cancellation and the host discards the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.appwidget_configure);

        downloadedGuidesGroup = (RadioGroup) findViewById(R.id.guides_radio_group);
        Resources r = getResources();

        // Each button's tag holds its GuideSummary, which the save listener reads back from the
        // checked button.
        for (Guide guide : GuideSet.get()) {
            GuideSummary cs = guide.getSummary();
            RadioButton rb = new RadioButton(this);
            rb.setPadding(rb.getTotalPaddingLeft() + 5, 7, 5, 7);
            GuideBundle guideBundle = GuideBundleFactory.get(cs.productIdentifier, this);
            
            // Returns null when the bundle has no decodable logo.png, which leaves the button
            // without an icon.
            Drawable d = Drawable.createFromPath(guideBundle.makeFullPath("logo.png"));

            // The logo is scaled to the size of the icon_schedule resource, with that pixel size
            // treated as dip; for example, a 48-pixel-wide icon on a density-2.0 screen gives a
            // width of 96 pixels.
            Bitmap emptyLogo = BitmapFactory.decodeResource(r, R.drawable.icon_schedule);
            int width = emptyLogo.getWidth();
            int widthPX = (int) TypedValue.applyDimension(
            		TypedValue.COMPLEX_UNIT_DIP, width, r.getDisplayMetrics());
            int heightPX = (int) TypedValue.applyDimension(
            		TypedValue.COMPLEX_UNIT_DIP, emptyLogo.getHeight(), r.getDisplayMetrics());
            // A guide without a logo gets no icon
            Drawable newD = d == null ? null : new BitmapDrawable(Bitmap.createScaledBitmap(
            		((BitmapDrawable)d).getBitmap(), widthPX, heightPX, true));
            if (d != null) {
                Log.d("Guidebook", "We have a drawable  --GuidebookAppWidgetConfig");
            }
            rb.setCompoundDrawablesWithIntrinsicBounds(newD, null, null, null);
            rb.setCompoundDrawablePadding(10);

            rb.setText(cs.name);
            rb.setTextColor(r.getColor(R.color.row_header_color));
            rb.setTag(cs);
            downloadedGuidesGroup.addView(rb);
        }

        findViewById(R.id.save_button).setOnClickListener(mOnClickListener);

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the id stays INVALID_APPWIDGET_ID and the activity finishes below.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = GuidebookAppWidgetConfigure.this;
            // getCheckedRadioButtonId returns -1 when nothing is checked, findViewById finds no
            // view for it, and that null case shows a toast instead of saving.
            RadioButton rb = (RadioButton)findViewById(downloadedGuidesGroup.getCheckedRadioButtonId());
            if (rb == null) {
                Toast.makeText(GuidebookAppWidgetConfigure.this, getString(R.string.APP_WIDGET_SELECT_A_GUIDE), Toast.LENGTH_SHORT).show();
            } else {

                GuideSummary cs = (GuideSummary) rb.getTag();

                String titlePrefix;
                // Uses the name field when set, otherwise falls back to getName().
                if (cs.name != null) {
                	titlePrefix = cs.name;
                } else {
                	titlePrefix = cs.getName();
                }

                // For widget id 42 the three values go under prefix_42, prefix_PID42 and
                // prefix_Image42. Each commit writes synchronously, so the values are stored
                // before the update broadcast below makes the provider read them.
                GuidebookAppWidgetConfigure.saveTitlePref(context, mAppWidgetId, titlePrefix);

                GuidebookAppWidgetConfigure.saveGuideIdPref(context, "PID" + mAppWidgetId, cs.id);

                GuideBundle guideBundle = GuideBundleFactory.get(cs.productIdentifier, context);
                Uri logoURI = guideBundle.getFileUri("logo.png");
                GuidebookAppWidgetConfigure.saveImagePref(context, "Image" + mAppWidgetId , logoURI);

                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The provider redraws from the preferences saved above; the titlePrefix passed
                // here is only logged.
                GuidebookAppWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId, titlePrefix);

                // The widget host expects the result to carry the same widget id.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        }
    };


    /**
     * The title key is the prefix plus the bare numeric id, while the other two savers take a full
     * suffix such as PID42.
     */
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.commit();
    }

    static void saveGuideIdPref(Context context, String keySuffix, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(PREF_PREFIX_KEY + keySuffix, text);
        prefs.commit();
    }

    static void saveImagePref(Context context, String keySuffix, Uri logo) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // Stored as the URI string, which loadImagePref returns for the provider to parse back.
        prefs.putString(PREF_PREFIX_KEY + keySuffix, logo.toString());
        prefs.commit();
    }

    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A widget that was never configured has no title key and shows "Guidebook".
        String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (prefix != null) {
            return prefix;
        } else {
            return "Guidebook";
        }
    }
    
    static String loadGuideIdPref(Context context, String keySuffix) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String prefix = prefs.getString(PREF_PREFIX_KEY + keySuffix, null);
        // The "Guidebook" default is not an integer, so the provider opens the guide list instead
        // of one guide.
        if (prefix != null) {
            return prefix;
        } else {
            return "Guidebook";
        }
    }

    static String loadImagePref(Context context, String keySuffix) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String prefix = prefs.getString(PREF_PREFIX_KEY + keySuffix, null);
        // With the "Guidebook" default the provider's bitmap decode yields null, and the layout's
        // own image stays.
        if (prefix != null) {
            return prefix;
        } else {
            return "Guidebook";
        }
    }
}
