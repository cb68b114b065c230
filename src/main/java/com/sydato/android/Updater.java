/*
 * Asks the service for a guide's version with a GET to "/guides/<product identifier>/version/" and
 * no parameters, handing the reply to a VersionCheckHandler; update returns at once since
 * ServiceRequest starts its own thread.
 */
package com.sydato.android;

import android.content.Context;
import android.os.Bundle;

import com.sydato.android.guide.Guide;

public class Updater {
	
	private final Guide guide;
	private final Context context;
	
	public void update(boolean explicit) {
		final VersionCheckHandler versionHandler = new VersionCheckHandler(guide.getSummary(), explicit, context);
		final String url = String.format("/guides/%s/version/", guide.getProductIdentifier());
		final Bundle b = new Bundle();
		new ServiceRequest(url, b,
				context, "GET",
				"version"+guide.getProductIdentifier(), versionHandler);
		
	}

	public Updater(Guide guide, Context context) {
		super();
		this.guide = guide;
		this.context = context;
	}
	
}
