/*
 * Reads a guide's theme options from guide.db in its bundle and serves the title logo. The
 * constructor scans guidebook_options once and closes the database; getTitleImage later loads the
 * named bitmap from the same bundle and caches the drawable.
 */
package com.sydato.android.xml.types;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;

public class Theme {
	
	private final GuideBundle guideBundle;
    private String productIdentifier;
    
	private int id;
	private String titleImageName;
	private Drawable titleImage;

	public Theme(Context context, String productIdentifier) {		
		this.guideBundle = GuideBundleFactory.get(productIdentifier, context);
		this.productIdentifier = productIdentifier;
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(guideBundle.getFilePath("guide.db"), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);		
		Cursor c = sql.query("guidebook_options", new String[] {"key", "value"}, null, new String[] {}, null, null, null);
		c.moveToFirst();
		int keyIdx = c.getColumnIndex("key");
		int valueIdx = c.getColumnIndex("value");
		String key;
		// The count check guards the empty table, where moveToFirst finds no row to read; if
		// several rows carry the logo key, the last one wins.
		if (c.getCount() > 0) {
			while (true) {
				// getColumnIndex returns -1 for a missing column, and then no row is read.
				if (keyIdx != -1) {
					key = c.getString(keyIdx);
					if (key.equalsIgnoreCase("theme-title-logo")) {
						titleImageName = c.getString(valueIdx);
					}
				}
				if (! c.moveToNext()) {
					break;
				}
			}
		}
		c.close();
		sql.close();		
		Log.d("Guidebook", "guide title image: " + titleImageName);
	}

	public String getTitleImageName() {
		return titleImageName;
	}

	public Drawable getTitleImage(Context context) {
		// Returns null when no logo option was found; otherwise the drawable is built once and
		// reused.
		if (titleImage == null && titleImageName != null) {
			Bitmap bitmap = guideBundle.getBitmap(titleImageName);
			// With DENSITY_LOW (120) the drawable is scaled by screen density over 120, for
			// example doubled on a 240 dpi screen.
			bitmap.setDensity(DisplayMetrics.DENSITY_LOW); // treat the title image as low density
			titleImage = new BitmapDrawable(context.getResources(), bitmap);
		}
		return titleImage;
	}
}
