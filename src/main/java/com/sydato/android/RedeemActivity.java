/*
 * Takes a redemption code from a text field, sends it as a GET to the "/redeem/" service path
 * through ServiceRequest, and handles the reply in RedeemHandler on the main thread. The Enter key
 * and the redeem button start the same request, and redeemRequest stays non-null while one is in
 * flight, with the wait dialog showing. A reply that is not JSON with an "error" key is parsed as
 * XML into a StoreItem, whose identifiers go back to the caller as an OK result before the
 * activity closes. The destroyed flag makes a late reply do nothing once onDestroy has run.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.build.Build;
import com.sydato.android.xml.types.StoreItem;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RedeemActivity extends ModularActivity {
	private EditText codeText;
	/**
	 * Optional "uri" extra from the starting intent, handed back unchanged in the result when it
	 * is non-empty.
	 */
	private String intentUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeemdialog);

		findViewById(R.id.close).setOnClickListener(onCloseClickedListener);

		// Both -1 values equal MATCH_PARENT, so the window fills the screen in width and height.
		getWindow().setLayout(-1, -1);

		Bundle b = getIntent().getExtras();
		if(b != null) {
			if(b.containsKey("title")) {
				this.setTitle(b.getString("title"));
			}

			if(b.containsKey("uri")){
				intentUri = b.getString("uri");
			}
		}

		// The button listeners only look views up by id, so this can run before codeText is
		// assigned below.
		setButtonsAndListeners();

		codeText = (EditText)findViewById(R.id.redemptionCode);
		codeText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
		        	switch(keyCode) {
		        	case KeyEvent.KEYCODE_ENTER:
		        		startRedeemRequest();
		        		return true;
		        	}
		        }
		        return false;
		    }


				// Repeats the redeem button's click steps; wait, curRedemptionCode and
				// redeemRequest must be set together so RedeemHandler finds a dialog to dismiss.
				private void startRedeemRequest() {
					String redemptionCode = codeText.getText().toString();
					Button myBtn = (Button) findViewById(R.id.redeem);
					myBtn.requestFocus();

					// A non-null redeemRequest means a request is in flight. Only RedeemHandler
					// clears it, so presses while waiting do nothing.
					if(redeemRequest == null){

						wait = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);

						Handler rh = new RedeemHandler();
						String url = "/redeem/";

						curRedemptionCode = redemptionCode;
						// Detaches the button while waiting; RedeemHandler calls
						// setButtonsAndListeners to attach a fresh listener when the reply
						// arrives.
						myBtn.setOnClickListener(null);
						Bundle params = new Bundle();
						params.putString("code", redemptionCode);
						// The constructor starts the network thread at once. RedeemHandler is
						// created here on the main thread, so replies are handled there. With code
						// "AB12" the request goes to the service base URL plus
						// "/redeem/?code=AB12".
						redeemRequest = new ServiceRequest(url, params, getApplicationContext(), "GET", "redeem"+redemptionCode, rh);
					}

					Log.w("Guidebook", "Enter key is pressed:");
				}
		});
		onCreated();
	}
		
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeText.getWindowToken(), 0);
	}

	/**
	 * Called from onCreate and again from RedeemHandler after every reply, re-arming the redeem
	 * button that a started request detached.
	 */
	private void setButtonsAndListeners() {
		final Button myBtn = (Button)findViewById(R.id.redeem);
		Button cancel = (Button)findViewById(R.id.cancelRedeem);

		myBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeKeyboard();
				TextView text = (TextView) findViewById(R.id.redemptionCode);
				String redemptionCode = text.getText().toString();

				if(redeemRequest == null){

					wait = ProgressDialog.show(getActivity(), "", getString(R.string.LOADING), true);

					Handler rh = new RedeemHandler();
					String url = "/redeem/";

					curRedemptionCode = redemptionCode;
					myBtn.setOnClickListener(null);
					Bundle params = new Bundle();
					params.putString("code", redemptionCode);
					redeemRequest = new ServiceRequest(url, params, getApplicationContext(), "GET", "redeem"+redemptionCode, rh);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RedeemActivity.this.finish();
			}
		});
	}

	/**
	 * Display the dialog regarding an error during redemption. 
	 * Use an error message if available (coming from the json object containing the response),
	 * otherwise, we're showing default 'bad code' message.
	 */
	private void displayDialog(String errorMsg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(getString(R.string.REDEEM_ERROR));
		if(errorMsg != null){
			alertbox.setMessage(errorMsg);
		}else{
			alertbox.setMessage(getString(R.string.REDEEM_BAD_CODE));
		}
		alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity; destroyed then
		// makes RedeemHandler ignore a reply that comes later.
		if(wait != null) wait.dismiss();
		destroyed = true;
		super.onDestroy();
	}

	ProgressDialog wait;
	private boolean destroyed;

	private View.OnClickListener onCloseClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public Activity getActivity() {
		return this;
	}
	String curRedemptionCode;
	ServiceRequest redeemRequest;
	
	/**
	 * Reads the Bundle ServiceRequest posts: "Stream" holds the response body, "finished" is 1 or
	 * -1, and "error" may hold a message text.
	 */
	public class RedeemHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			if(destroyed) return;
			wait.dismiss();
			wait = null;
			String s = msg.getData().getString("Stream");
			int result = msg.getData().getInt("finished");
			// Clearing redeemRequest allows the next request to start.
			redeemRequest = null;

			// reset button state
			setButtonsAndListeners();

			// Replies with finished -1 take the else branch and show the bundle's "error" text, or
			// the default bad-code message when none was set.
			if(s != "" && result != -1) {
				if(s == null){
					Toast.makeText(getActivity(), getString(R.string.REDEEM_NO_CONNECTION), Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(s);
						Log.d("Guidebook", "Redeem message json:  " + jsonObject.getString("error"));

						// getString throws JSONException when the key is missing, so a JSON reply
						// without "error" falls through to the XML path, as does any body that is
						// not JSON.
						String errorMsg = jsonObject.getString("error");
						displayDialog(errorMsg);

					} catch (JSONException e) {
						Log.d("Guidebook", "Redeem code from XML");
						redeemFromXML(s);
					}
				}
			} else {
				String errorMsg = null;
				if(msg.getData().containsKey("error")){
					errorMsg = msg.getData().getString("error");
				}
				displayDialog(errorMsg);
			}
		}
	}

	/**
	 * Any parse failure shows the default bad-code dialog and leaves the activity open for another
	 * try.
	 */
	private void redeemFromXML(String s) {
		StoreItem si;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(s));
			si = new StoreItem(xpp);
		} catch (XmlPullParserException e) {
			Log.e("Guidebook", "Parse exception: " + e.getLocalizedMessage());
			displayDialog(null);
			return;
		} catch (IOException e) {
			Log.e("Guidebook", "Parse exception: " + e.getLocalizedMessage());
			displayDialog(null);
			return;
		}
		if(si == null){
			displayDialog(null);
		}else{
			Log.d("Guidebook", "Guide prodident: " + si.productIdentifier);

			checkVersion(si);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("prodIdent", si.productIdentifier);
			// si.id must hold a decimal integer; Integer.parseInt throws NumberFormatException
			// otherwise, and nothing here catches it.
			returnIntent.putExtra("guideId", Integer.parseInt(si.id));
			returnIntent.putExtra("name", si.name);

			if(!TextUtils.isEmpty(intentUri)){
				returnIntent.putExtra("uri", intentUri);
			}

			// The starting activity receives prodIdent, guideId, name and optionally uri through
			// its result callback.
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * Only warns: with gb_version 40 and minAppVersion 42 the update toast appears, but
	 * redeemFromXML still returns the result and finishes.
	 */
	private void checkVersion(StoreItem si) {
		int version = getResources().getInteger(R.integer.gb_version);
		Log.d("Guidebook", "The users version is " + version + " the conventions version is " + si.minAppVersion);
		if(version < si.minAppVersion){
			Toast.makeText(getActivity(), Build.getStringUpdateNeeded(this), Toast.LENGTH_LONG).show();
		}
	}
}
