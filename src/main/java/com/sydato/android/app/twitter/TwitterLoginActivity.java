/*
 * Runs the Twitter OAuth sign-in inside a WebView. RequestTask fetches a request token in the
 * background and loads its authentication URL. When a page load starts on the callback host,
 * loading stops and the oauth_verifier parameter goes to AuthTask, which trades it and the stored
 * request token for an access token. AuthTask always finishes the activity: it stores the token
 * and posts TwitterLoggedIn on success, or shows a toast on failure. onDestroy cancels both tasks
 * and clears the logging-in flag.
 */
package com.sydato.android.app.twitter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sydato.android.R;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity {
	
	/**
	 * Written by RequestTask and read by AuthTask, which starts only after a page loaded from this
	 * token redirects.
	 */
	private RequestToken requestToken;
	private WebView webview;
	private AuthTask authTask;
	private RequestTask requestTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webview = new WebView(this);
		
		webview.setWebViewClient(new WebViewClient() {

			// Only the first onPageStarted of each page load is inspected. onPageFinished resets
			// the flag.
			private boolean firstCall = true;
			
			@Override
			public void onPageStarted(WebView _view, String url, Bitmap favicon) {
				if (firstCall) {
					firstCall = false;
					Uri uri = Uri.parse(url);
					if (uri.getHost().contains("guidebook")) {
						_view.stopLoading();
						String verifier = uri.getQueryParameter("oauth_verifier");

						if (verifier != null) {
							authTask = new AuthTask();
							authTask.execute(verifier);
						}
						else {
							// Without a verifier the login is abandoned and the activity closes.
							finish();
						}
					}
				}
				super.onPageStarted(_view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view,String url) {
				firstCall = true;
			}
			
		});
		
		setContentView(webview);
		requestTask = new RequestTask();
		requestTask.execute();

	}
	
	@Override
	protected void onDestroy() {
		if (authTask != null) authTask.cancel(true);
		if (requestTask != null) requestTask.cancel(true);
		// Cleared on every exit, so that another login can be started later.
		TwitterClient.setLoggingIn(false);
		super.onDestroy();
	}
	
	class AuthTask extends AsyncTask<String, AccessToken, AccessToken> {

		@Override
		protected AccessToken doInBackground(String... params) {
			AccessToken accessToken = null;
			if (!isCancelled()) {
				try {
					accessToken = TwitterClient.getOAuthAccessToken(requestToken, params[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
					// An empty token marks a failed exchange, as opposed to null when the task was
					// cancelled before it ran. Both end with a toast.
					accessToken = new AccessToken("","", 0);
				}
			}
			
			return accessToken;
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			
			if (accessToken != null) {
				if (accessToken.getToken().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
					finish();
				} else {
					// The token is stored before TwitterLoggedIn is posted, so listeners can use
					// it when they receive the event.
					TwitterClient.setAccessToken(accessToken);
					(new TwitterLoggedIn()).post();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
			}
			finish();
			
		}
		
	}	
	
	class RequestTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = null;
			if (!isCancelled()) {
				try {
					requestToken = TwitterClient.getOAuthRequestToken();
					url = requestToken.getAuthenticationURL();
				} catch (Exception e) {
					e.printStackTrace();
					// An empty URL marks failure and closes the activity. A null URL leaves the
					// WebView blank.
					url = "";
				}
			}
			
			return url;
		}

		@Override
		protected void onPostExecute(String authUrl) {
			if (authUrl != null) {
				if (authUrl.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.COULD_NOT_CONNECT_TO_TWITTER, Toast.LENGTH_LONG).show();
					finish();
				} else {
					webview.loadUrl(authUrl);
				}
			}
		}		
	}
}
