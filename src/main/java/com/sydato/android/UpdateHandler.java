/*
 * Turns update-status Bundles into user feedback and events for one guide. handleMessage checks
 * keys in a fixed order, "noUpdates", then "updating" with "progress" and "max", then "finished"
 * equal to 1, then "error" equal to 1, and ignores anything else. The Context is held weakly, so
 * toasts and GuideSet re-initialization are skipped once it is gone, while progress and finish
 * events for guideId are posted regardless.
 */
package com.sydato.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.sydato.android.app.guide.update.GuideUpdateFinished;
import com.sydato.android.app.guide.update.GuideUpdateProgress;
import com.sydato.android.guide.GuideSet;

import java.lang.ref.WeakReference;

public class UpdateHandler extends Handler{
	private final WeakReference<Context> context;
	private final int guideId;

	public UpdateHandler(int guideId, Context c){
		super();
		this.guideId = guideId;
		this.context = new WeakReference<Context>(c);
	}
	public void handleMessage(android.os.Message msg) {
		Bundle b = msg.getData();
		// The order decides: a Bundle holding both "noUpdates" and "finished" only shows the
		// no-updates toast.
		if(b.containsKey("noUpdates")){
			// no updates available, show a message
			onNoUpdates();
		}else if(b.containsKey("updating")) {
			int max = b.getInt("max");
			int progress = b.getInt("progress");
			onProgress(progress, max);
		}else if(b.containsKey("finished") && b.getInt("finished") == 1){
			onFinished();
		}else if(b.containsKey("error") && b.getInt("error") == 1){
			onError();
		}
	}

	protected void onNoUpdates(){
		if(context.get() != null) {
			Toast.makeText(context.get(), R.string.UPDATES_NONE, Toast.LENGTH_SHORT).show();
		}
	}

	protected void onProgress(int progress, int total) {
		new GuideUpdateProgress(progress, total, guideId).post();
	}

	protected void onFinished() {
		if(context.get() != null) {
			GuideSet.initialize(context.get());
			Toast.makeText(context.get(), R.string.UPDATES_COMPLETE, Toast.LENGTH_SHORT).show();
		}
		new GuideUpdateFinished(guideId).post();
	}

	/**
	 * Posts the same GuideUpdateFinished event as onFinished, so error and success both post it.
	 */
	protected void onError() {
		if(context.get() != null) {
			Toast.makeText(context.get(), R.string.UPDATE_FAILED_MSG, Toast.LENGTH_SHORT).show();
		}
		new GuideUpdateFinished(guideId).post();
	}
}
