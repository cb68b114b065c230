/*
 * Offers one screen for sharing either the whole guide or a single event, POI or photo through
 * Twitter, Facebook, email or SMS. onCreate reads the intent extras to choose the share mode, link
 * and description, then passes these values to the button listeners through setVars. Each listener
 * picks its message strings by share mode, ignoring case, and uses a generic guide message when
 * the mode string is empty. Facebook sharing either opens the mobile sharer page in a browser on
 * old platform versions, or authorizes through the Facebook SDK and then opens a feed dialog, with
 * onActivityResult forwarding the login result to the SDK.
 */
package com.sydato.android.guide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.sydato.android.ModularActivity;
import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.module.twitter.PostTweetActivity;
import com.sydato.android.build.Build;

public class ShareActivity extends ModularActivity {
  	
	
	/**
	 * Created on each Facebook button press and kept in a field so onActivityResult and
	 * LoginDialogListener reach the same object.
	 */
	Facebook mFacebook;
	
    private String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    
    /**
     * Holds the shareModule extra, or "guide" when that extra is absent; listeners compare it,
     * ignoring case, against event, poi and photo.
     */
    private String shareMod = "";
    /**
     * Link placed in the messages; it comes from shareUrl in module mode and is otherwise built
     * from shortName.
     */
    private String url;
    /**
     * Hashtag for tweets; it is taken from the guide summary when one is loaded and stays empty
     * otherwise.
     */
    private String hash = "";
 
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.share);
		
		// Assumes the intent carries extras; the guide name is read first because every branch and
		// listener uses it.
		String guideName = getIntent().getExtras().getString("name");
        Bundle extras = getIntent().getExtras();
		TextView desc = (TextView) findViewById(R.id.introText);
        String sharedObj = "";
		// Only the presence of shareModule, not its value, selects single-object sharing over
		// whole-guide sharing.
		if (extras.containsKey("shareModule")) {
        	this.shareMod = extras.getString("shareModule");
        	this.url  = extras.getString("shareUrl");
        	
        	sharedObj = extras.getString("sharedObjName");
        	
        	desc.setText(com.sydato.android.build.Build.getStringShareGBObj(sharedObj, this));
        	
        }
        else {	        	
        	shareMod = "guide";
			String shortName = extras.getString("shortName");

			// A shortName such as "abc" becomes the last path segment of the link; without one a
			// fixed fallback path is used.
			if(shortName != null) {
				url = "http://short.example/"+shortName;
			} else { //shortName is not set yet
				url = "http://short.example/getit";
			}

            desc.setText(com.sydato.android.build.Build.getStringShareDesc(guideName, this));

        }

        // The summary may be null here, in which case the hash stays empty.
        if (mGuideSummary != null) {
            hash = mGuideSummary.twitterHash;
        }
		/**
		 * Used to share to twitter
		 */
		
		Button twButton = (Button) findViewById(R.id.shareTwitterButton);
        
    	// The values are handed over at creation, so later changes to the activity's fields do not
    	// reach this listener.
    	TwitterListener tl = new TwitterListener();
        tl.setVars(guideName, sharedObj, shareMod, url, hash);
    	twButton.setOnClickListener(tl);

        
		/**
		 * Used to share to Facebook
		 */
		
		
		//post to facebook
        if(android.os.Build.VERSION.SDK_INT < 8)
		    {
		    	// Below API level 8 the SDK login is skipped, and the button opens the mobile
		    	// sharer page in a browser with the link as its u parameter.
		    	Button fbButton = (Button) findViewById(R.id.shareFacebookButton);
			    fbButton.setOnClickListener(new View.OnClickListener()
				{@Override public void onClick(View arg0) 
					{
					Intent browserIntent = new Intent("android.intent.action.VIEW", 
					Uri.parse("http://m.facebook.com/sharer.php?u="+ShareActivity.this.url));
				    startActivity(browserIntent);

				    }
			    });
			    
		    }
		    else
		    {
		    	Button fbButton = (Button) findViewById(R.id.shareFacebookButton);

		    	// The link is fixed now; each later press starts authorization with it.
		    	FacebookListener fbListener = new FacebookListener();
		    	fbListener.setVars(url);        	
		    	fbButton.setOnClickListener(fbListener);

		    }
        
        
		/**
		 * Used to share via email
		 */
		
		
		Button emailButton = (Button) findViewById(R.id.shareEmailButton);

        
    	EmailListener el = new EmailListener();
    	el.setVars(guideName, sharedObj, shareMod, url);
        
    	emailButton.setOnClickListener(el);
    	
		/**
		 * Used to share via text
		 */
	
	Button textButton = (Button) findViewById(R.id.shareTextButton);
    
    	// On devices without telephony the text button is hidden instead of wired, so no SMS
    	// intent is ever sent from them.
    	if (Util.hasTelephony(this)) {
    		Log.d("Guidebook","shareActivity text button is visible");
    		    		
        	TextListener textListener = new TextListener();
        	textListener.setVars(guideName, sharedObj, shareMod, url);
            
        	textButton.setOnClickListener(textListener);
        	
    	}
    	else {
    		Log.d("Guidebook","shareActivity text button is visible");
    		textButton.setVisibility(Button.GONE);
    		
    	}
    	
		this.onCreated();

    
	}//onCreate
    
    
    /**
     * Builds an ACTION_SEND intent and shows a chooser titled with the send-mail string. The event
     * and poi strings receive object name, guide name and link, photo receives only guide name and
     * link, and an empty mode uses the generic title plus Build.getShareMessage.
     */
    public class EmailListener implements View.OnClickListener {

    	private String guideName;
    	private String link;
    	private String objName;
    	private String shareMod;
    	
    	public void setVars(String guideName, String objName, String shareMod, String url) {
    		this.link = url;
    		this.guideName = guideName;
    		this.objName = objName;
    		this.shareMod = shareMod;
    	}
    	
		@Override
		public void onClick(View v) {
			//start as email intent
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    
		    emailIntent.setType("plain/text");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});
		    
		    if (!TextUtils.isEmpty(shareMod)) {
				if (shareMod.equalsIgnoreCase("event")) {
		        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, ShareActivity.this.getString(
					R.string.SHARE_MESSAGE_EVENT_EMAIL_SUBJECT, objName, guideName));
			        
			        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareActivity.this.getString(
					  R.string.SHARE_MESSAGE_EVENT_EMAIL, 
					  objName, guideName, link));					
		        }
		        else if (shareMod.equalsIgnoreCase("poi")) {
		        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, ShareActivity.this.getString(
					R.string.SHARE_MESSAGE_POI_EMAIL_SUBJECT, objName, guideName));
			        
			        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareActivity.this.getString(
			        		R.string.SHARE_MESSAGE_POI_EMAIL,
					  objName, guideName, link));					
		        }
		        else if (shareMod.equalsIgnoreCase("photo")) {
		        	
		        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(
		        			R.string.SHARE_MESSAGE_PHOTO_EMAIL_SUBJECT, guideName));
		        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(
		        			R.string.SHARE_MESSAGE_PHOTO_EMAIL, guideName, link));				
				}
		        
			}
			else {
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, ShareActivity.this.getString(R.string.SHARE_MSG_TITLE, guideName));
		        
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Build.getShareMessage(guideName, link, ShareActivity.this));
			}

		    ShareActivity.this.startActivity(Intent.createChooser(emailIntent, ShareActivity.this.getString(
					R.string.SHARE_SEND_MAIL)));
			
		}
    	
    }//EmailListener
    /**
     * Checks first for an active or connecting network and shows a short toast otherwise. With a
     * network it starts PostTweetActivity with a message extra chosen by mode; the event case
     * reuses the event email body string.
     */
    public class TwitterListener implements View.OnClickListener {

    	private String guideName;
    	private String link;
    	private String objName;
    	private String shareMod;
        private String hash;
    	
    	public void setVars(String guideName, String objName, String shareMod, String url, String hash) {
    		this.link = url;
    		this.guideName = guideName;
    		this.objName = objName;
    		this.shareMod = shareMod;
            this.hash = hash;
    	}
    	
		@Override
		public void onClick(View view) {
			// getActiveNetworkInfo can return null when no network is active, so the null check
			// comes before isConnectedOrConnecting.
			ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting())
				{
					try {
									    
					    Intent intent = new Intent(view.getContext(), PostTweetActivity.class);
					    
					    if (!TextUtils.isEmpty(shareMod)) {
							if (shareMod.equalsIgnoreCase("event")) {
							    intent.putExtra("message", ShareActivity.this.getString(
								R.string.SHARE_MESSAGE_EVENT_EMAIL, objName, guideName, link));						
					        }
							else if (shareMod.equalsIgnoreCase("poi")) {
								
							    intent.putExtra("message", ShareActivity.this.getString(
									R.string.SHARE_MESSAGE_POI, objName, guideName, link));
						    						
					        }
							else if (shareMod.equalsIgnoreCase("photo")) {
							
							    intent.putExtra("message", ShareActivity.this.getString(R.string.SHARE_MESSAGE_PHOTO, guideName, link));						
							}
					    	
						}
					    else
							intent.putExtra("message", com.sydato.android.build.Build.getShareMessage(guideName, link, ShareActivity.this));

						startActivity(intent);
					    
					} catch (ActivityNotFoundException e) {
						Log.i("twitter","no twitter native", e);
						
					}	
				} else
				{
					Toast t = Toast.makeText(ShareActivity.this, ShareActivity.this.getString(
		                    R.string.NO_DATA_CONNECTION), Toast.LENGTH_SHORT);
			        t.show();
				}
			
		}
    	
    }//TwitterListener
 /**
  * Opens an SMS composer through ACTION_SENDTO on an smsto: URI with no recipient and puts the
  * text in the sms_body extra. Unlike email, all three mode strings here receive object name,
  * guide name and link.
  */
 public class TextListener implements View.OnClickListener {

    	private String guideName;
    	private String link;
    	private String objName;
    	private String shareMod;
    	
    	public void setVars(String guideName, String objName, String shareMod, String link) {
    		this.link = link;
    		this.guideName = guideName;
    		this.objName = objName;
    		this.shareMod = shareMod;
    	}
    	
		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse("smsto:");
			// Create the intent.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			if (!TextUtils.isEmpty(shareMod)) {
				if (shareMod.equalsIgnoreCase("event")) {	        	
			        it.putExtra("sms_body", ShareActivity.this.getString(R.string.SHARE_MESSAGE_EVENT_SMS, 
					  objName, guideName, link));					
		        }
		        else if (shareMod.equalsIgnoreCase("poi")) {
			        it.putExtra("sms_body", ShareActivity.this.getString(R.string.SHARE_MESSAGE_POI_SMS,
					  objName, guideName, link));					
		        }
		        else if (shareMod.equalsIgnoreCase("photo")) {
		        	it.putExtra("sms_body", ShareActivity.this.getString(R.string.SHARE_MESSAGE_PHOTO_SMS, 
		        			objName, guideName, link));
				}
		        
			}
			else
				it.putExtra("sms_body", com.sydato.android.build.Build.getShareMessage(guideName, link, ShareActivity.this));
		    
			// Started directly, without a chooser.
			ShareActivity.this.startActivity(it);
			
		}
    	
    }//TextListener


	
	/**
	 * The Facebook login returns through this activity result; it is forwarded only after a button
	 * press has created mFacebook.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mFacebook !=null)
		    mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

	    /**
	     * Each press with a network creates a new Facebook object from the app id and starts
	     * authorization with a LoginDialogListener that holds the link. Without a network, a short
	     * toast is shown and nothing else happens.
	     */
	    public class FacebookListener implements View.OnClickListener {
	    	private String link;
	    	
	    	public void setVars(String link) {
	    		this.link = link;

	    	}
	    	
			@Override
			public void onClick(View w) {
				Log.d("Guidebook", "Facebook button pressed!");
				
				
				ConnectivityManager cm =
		        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting())
				{
					//authorize app
					final String appID = FACEBOOK_APP_ID;
				    mFacebook = new Facebook(appID);
				    
				    LoginDialogListener loginListener = new LoginDialogListener();
				    loginListener.setVars(link);
				    
				    mFacebook.authorize(ShareActivity.this, loginListener);						
				} else
				{
					Toast t = Toast.makeText(ShareActivity.this, ShareActivity.this.getString(
		                    R.string.NO_DATA_CONNECTION), Toast.LENGTH_SHORT);
			        t.show();
				}				
			}
	    	
	    }//FacebookListener
	    
	    	/**
	    	 * After a successful login, opens the SDK's feed dialog with the link as its only
	    	 * parameter; errors and cancel are only logged, so the user gets no message.
	    	 */
	    	class LoginDialogListener implements Facebook.DialogListener {
	    		
	    		private String link;

	    		public void setVars(String link) {
	    			this.link = link;
	    		}
	    		
				@Override
				public void onComplete(Bundle values) {
					Log.d("Guidebook", "Posting to wall");
			        
			        final FBListener listener = new FBListener();
			        
			        Bundle parameters = new Bundle();
			        parameters.putString("link", link);
			        // mFacebook is read when the login completes, and the dialog's outcome goes to
			        // a new FBListener.
			        mFacebook.dialog(ShareActivity.this, "feed", parameters, listener);
			        
				}

				@Override
				public void onFacebookError(FacebookError error) {
					Log.e("Guidebook", "LoginListener FBError" + error);
				}

				@Override
				public void onError(DialogError error) {
					Log.e("Guidebook", "LoginListener error" + error);
				}

				@Override
				public void onCancel() {
					Log.e("Guidebook", "AuthListener cancel");
				}
	    	}//LoginDialogListener
	    	
	    	
	    	/**
	    	 * Final callback for the feed dialog; every outcome, including success, is only
	    	 * logged.
	    	 */
	    	public class FBListener implements Facebook.DialogListener {

				@Override
				public void onComplete(Bundle values) {
					Log.d("Guidebook", "FBListener complete");
				}

				@Override
				public void onFacebookError(FacebookError e) {
					Log.e("Guidebook", "FBListener FBError" + e);
				}

				@Override
				public void onError(DialogError e) {
					Log.e("Guidebook", "FBListener Error" + e);
				}

				@Override
				public void onCancel() {
					Log.e("Guidebook", "FBListener cancel");
				}
	    		
	    	}
	    	 
	    
	}//ShareActivity
