/*
 * Draws each home-screen widget from the preferences GuidebookAppWidgetConfigure saved: the stored
 * title, the logo decoded from the stored URI, and a click that opens the app at the stored guide.
 * Without a numeric guide id the click opens the guide list instead. updateAppWidget triggers that
 * redraw for one widget by broadcasting an update to this provider, which AppWidgetProvider routes
 * to onUpdate.
 */
package com.sydato.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.sydato.android.R;

/**
 * The controller of the java side of our widget.  This is the class that extends AppWidgetProvider
 */

public class GuidebookAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            CharSequence text = GuidebookAppWidgetConfigure.loadTitlePref(context, appWidgetId);
            CharSequence guideId = GuidebookAppWidgetConfigure.loadGuideIdPref(context, "PID" + appWidgetId);
            String imageUri =  GuidebookAppWidgetConfigure.loadImagePref(context, "Image" + appWidgetId);
            
            // decodeFile returns null when the path cannot be decoded, including the "Guidebook"
            // default, and the image is then left unset.
            Bitmap b = BitmapFactory.decodeFile(Uri.parse(imageUri).getPath());
            
            if (b != null) {
            	Log.d("Guidebook", "We have a bitmap!  --GuidebookAppWidgetProvider");
            }
            
            //If we don't have a valid guide identifier make the intent empty so we load the list of gudies
            boolean validGuideId = isInt(guideId.toString());

            //Setup the intent to launch the application      
            Uri uri = Uri.parse("http://" + context.getString(R.string.app_host_http) + "/guide/" + (validGuideId ? guideId.toString() : ""));
            Intent intent = new Intent();
            intent.setData(uri);
			intent.setPackage(context.getPackageName());
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Using the widget id as request code gives each widget its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes it with the new data on each update.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);          
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.guidebook_appwidget);
            views.setOnClickPendingIntent(R.id.appWidget, pendingIntent);
            
            //Set the Guide Name
            views.setTextViewText(R.id.appWidgetTitle, text);
            
            //Set the Image
            if(b != null) {
	            views.setImageViewBitmap(R.id.appWidgetImage, b);
            }
            
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}

	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, String titlePrefix) {
        Log.d("Guidebook", "updateAppWidget appWidgetId=" + appWidgetId + " titlePrefix=" + titlePrefix);

        // An explicit update broadcast for one id runs onUpdate, which reads the title from
        // preferences.
        Intent updateWidget = new Intent(context, GuidebookAppWidgetProvider.class);
        updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idArray = {appWidgetId};
        updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idArray);
        context.sendBroadcast(updateWidget);
    }
	
    /**
     * Returns true only when Integer.parseInt accepts the whole string: "12" passes, while "",
     * "12a" and "3000000000" (beyond int range) fail.
     */
    private static boolean isInt(String s) {
        boolean result = false;

        try {
            Integer.parseInt(s);
            result = true;
        } catch(NumberFormatException e) {
            // No need to do anything
        }

        return result;
    }
    
}
