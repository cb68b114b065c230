/*
 * Wraps a GuideSummary, built from another summary, JSON or a pull parser, with an optional
 * progress bar reference that setProgressBar fills and that starts as null.
 */
package com.sydato.android.xml.types;

import android.widget.ProgressBar;

import java.io.IOException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoreItem extends GuideSummary {
	
	public ProgressBar progressBarView = null;

	public StoreItem(GuideSummary con) {
		super(con);
	}

	public StoreItem(JSONObject json) throws IOException {
		super(json);
	}

	public StoreItem(XmlPullParser xpp) throws XmlPullParserException,  IOException  {
		super(xpp);
	}
	
	public void setProgressBar(ProgressBar progressBarView) {
		this.progressBarView = progressBarView;
	}

}
