/*
 * Base activity for guide screens. It loads the guide's summary and bundle from the "prodIdent"
 * extra, and builds a sliding options menu that appears when the event view slides left. It counts
 * screens pushed over that menu so that back and the hide strip return to the options list. It
 * reference-counts a loading animation on the divider rows and feeds guide-update messages into a
 * header progress bar. When an update finishes, it sets a static flag and restarts itself, so the
 * new onCreate re-checks saved alerts. Views are wired only when onCreated is called, which
 * nothing in this class does, so it must run once the layout exists.
 */
package com.sydato.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.guide.MyAlertsDBAdapter;
import com.sydato.android.guide.OptionsMenuFragment;
import com.sydato.android.guide.SearchableActivity;
import com.sydato.android.guide.ShareFragment;
import com.sydato.android.guide.UpdateController;
import com.sydato.android.xml.types.DateUtil;
import com.sydato.android.xml.types.Event;
import com.sydato.android.xml.types.GuideSummary;
import com.sydato.android.xml.types.Theme;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

public class ModularFragmentActivity extends FragmentActivity{
	
	/**
	 * Number of screens pushed over the options list in menuHolder. replaceMenuWithShare adds one,
	 * back and the hide strip each pop one, and showMenu resets it to 0.
	 */
	private int pushedMenuScreens = 0;
	private GuideBundle guideBundle;
	
	public GuideSummary mGuideSummary;
	
	protected GuidebookDBAdapter mAdapter;
	
	private int screenWidth;
	
	private boolean menuVisible = false;
	
	private ViewGroup menuContainer;
	/**
	 * Static so the flag survives the finish-and-restart in reload(). The update handler sets it
	 * and the next onCreate consumes it.
	 */
	private static boolean reload;
	private UpdateProgressBarHandler updateGuideHandler;
	protected ShareFragment mShareFragment;
	/**
	 * Once set, it is never cleared here. onCreated then skips adding the options fragment,
	 * because committing a transaction after state is saved throws IllegalStateException.
	 */
	private boolean onSaveInstanceStateCalled = false;
	
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	Bundle extras = getIntent().getExtras();
        
        if(extras != null){
        	if(extras.containsKey("prodIdent")){
        		// The handler construction below dereferences mGuideSummary unconditionally, so
        		// this extra is in effect required.
        		mGuideSummary = GuideSet.get().get(extras.getString("prodIdent")).getSummary();
        		
        		/* Need to know if we have to check for updated event info */
        		if(reload)
        			checkForChangeAlerts();
        			
        		// Cleared right after the check, so alerts are compared only on the first create
        		// after an update-triggered restart.
        		reload = false;
        		guideBundle = GuideBundleFactory.get(mGuideSummary.productIdentifier, this);
        	}
        }
        // Defaults to the header image. setLogoTitle may swap it for the title text, and the
        // update handler hides or shows whichever view it holds.
        header = findViewById(R.id.headerImage);
        // The summary id is a string. A non-numeric id makes parseInt throw NumberFormatException
        // here.
        updateGuideHandler = new UpdateProgressBarHandler(Integer.parseInt(mGuideSummary.id), this);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean handled;
    	
    	if(keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		// Lazy setup shared with the search button listener, done on first use because
    		// getLeft() is 0 until layout. The hide strip covers what stays visible of the slid
    		// view, e.g. screen 480, search left 400 gives an 80 px strip.
    		if(menuContainer==null){
	        	//Set padding of invisible button for slide in event detail
	    		View search =  findViewById(R.id.menuSearchButton);
	    		menuContainer =  (ViewGroup) findViewById(R.id.menuContainer);
	        	View hideButtonPadding = findViewById(R.id.invisibleMenuHideButton);
	        	hideButtonPadding.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - search.getLeft(),RelativeLayout.LayoutParams.FILL_PARENT));
	        	Log.d("Guidebook","search left: " + search.getLeft());
	        }
    		
    		
    		if(menuVisible)
    			hideMenu();
    		else 
    			showMenu();
    		
    		// The menu key is always consumed here, so super never sees it.
    		handled = true;
    	}
    	else{
    		handled = super.onKeyDown(keyCode,event);
    	}
    	
    	return handled;
    }
    
    /**
     * Restarts with the same intent and extras. Calling overridePendingTransition(0, 0) around
     * finish suppresses both the exit and the enter animation.
     */
    public void reload(){
    	Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    
    protected GuideBundle getGuideBundle(){
    	return guideBundle;
    }
    
    /**
     * For each saved alert of this guide, looks the event up in the guide database. It deletes the
     * alert if the event is gone and rewrites the stored start and end if the start moved. If any
     * alert moved, it shows one dialog.
     */
    private void checkForChangeAlerts(){
        MyAlertsDBAdapter myAlerts = new MyAlertsDBAdapter(this);
        Cursor alerts = null;
        
        try{
        	myAlerts.open(); 
        	alerts = myAlerts.getAllMyAlerts(mGuideSummary.productIdentifier);
        	Log.d("Guidebook","No Exception!!!!");
        } catch(SQLException e){
    		Log.e("Guidebook", "Error opening databases" + e);
    		Log.e("OnBootAlarmSetup", "Error opening databases" + e);
    		myAlerts.close();
    		if(alerts != null)
    			alerts.close();
    	}
    	
    	if(alerts != null){
    		// moveToFirst on an empty cursor returns false. The getCount check keeps the do-while
    		// from reading a nonexistent row.
    		alerts.moveToFirst();
    		boolean didEventAlertsChange = false;
			
    		// An existing adapter is reused, but it is closed at the end either way, so later
    		// users must reopen it.
    		if(mAdapter == null)
	    		mAdapter = openGuidebookDBAdapter(mGuideSummary.productIdentifier);
	    	
    		if(alerts.getCount() != 0){
				do{
					String eventId = alerts.getString(alerts.getColumnIndex("eventId"));
					String eventStart = alerts.getString(alerts.getColumnIndex("eventstart"));
					Event e;
					
					// The stored start is parsed in the device's default time zone, while the
					// event is built with the guide's time zone.
					Date oldStart = DateUtil.iso8601WithT_ToDate(eventStart, TimeZone.getDefault());
					e = mAdapter.createEvent(mGuideSummary.timeZone,eventId);
					
					// When e is null, the comparison below also throws NullPointerException. The
					// catch then deletes the same alert a second time.
					if(e == null || e.startDate == null) //Occurs if event for alert no longer exists
						myAlerts.deleteAlert(mGuideSummary.productIdentifier, eventId);
					
					try{
						// Date.equals compares instants. For example, a stored start of 10:00
						// against an event now at 10:30 rewrites both times and raises the flag.
						if(!oldStart.equals(e.startDate)){ //Event start for alert has changed
							didEventAlertsChange = true;
							myAlerts.updateAlertTime(mGuideSummary.productIdentifier,eventId,DateUtil.dateToIso8601String(e.startDate),DateUtil.dateToIso8601String(e.endDate));
							Log.d("Guidebook","Updated event start time: " + eventId);
						}
					}catch(NullPointerException x){ //Occurs if event for alert no longer exists
						myAlerts.deleteAlert(mGuideSummary.productIdentifier, eventId);
					}
				}while(alerts.moveToNext());
			}
    		
    		mAdapter.close();
			myAlerts.close();
			alerts.close();
			
			//Show dialog if event times were updated
			if(didEventAlertsChange){
				// Kept in the alert field so onPause can dismiss it. Pressing Continue clears that
				// field again.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.UPDATES_SCHEDULES_CHANGED_BODY));
		    	builder.setPositiveButton(getString(R.string.CONTINUE_STRING), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						alert = null;
					}
		    	});
		    	
		    	alert = builder.create();
		    	alert.show();
			}
    	}
    }

    private Dialog alert;
    
    /**
     * Shows the theme's title image from the guide bundle in headerImage. A missing image name or
     * view leaves the header untouched.
     */
    public void applyTheme(Theme t){
    	Bitmap bm = null;
    	String titleImageName = t.getTitleImageName();
    	
    	if(titleImageName != null){
	    	ImageView titleImageView = (ImageView) findViewById(R.id.headerImage);
	
	    	if(titleImageView !=null){
	    		File tmpImg = guideBundle.getFile(titleImageName);
	    		
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        // Marks the decoded bitmap as 320 dpi, so drawing scales it to the screen density,
		        // e.g. half size on a 160 dpi screen.
		        options.inDensity=320;
		        
			    // An OutOfMemoryError is swallowed, leaving the previous header image in place.
			    try{
				    bm = BitmapFactory.decodeFile(tmpImg.getPath(), options);
			        titleImageView.setImageBitmap(bm);
			    }catch(OutOfMemoryError e){
			    	
			    }
			    
	    		
	    	}
    	}
        
    }
    
    /**
     * The view hidden while update progress is shown: the header image, or the title text after
     * setLogoTitle.
     */
    private View header;
    protected Animation bar;
    
    /**
     * Replaces the logo with a text title and points header at the text, so update progress hides
     * the title instead.
     */
    protected void setLogoTitle(String title){
    	View header = findViewById(R.id.header_layout);
    	
    	if(header != null){
    		
    		TextView tv = (TextView) header.findViewById(R.id.menuTitle);
    		tv.setText(title);
    		tv.setVisibility(View.VISIBLE);
    		this.header = tv;
    		
    		ImageView logo = (ImageView) findViewById(R.id.headerImage);
    		logo.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Count of outstanding startLoadingAnimation calls. The animation runs while it is above 0.
     */
    protected int barCounter;
    
    protected void setHeaderAnimations(){
    	barCounter = 0;
    	bar = AnimationUtils.loadAnimation(this, R.anim.header_anim); 	
    	
    }
    
    /**
     * Only the first call (counter 0) starts the animation on every child of both divider rows.
     * Nested calls just count. For start, start, stop, the bars keep running, and the second stop
     * clears them.
     */
    public void startLoadingAnimation(){
    	if(bar == null){
    		setHeaderAnimations();
    	}
    	
    	if(barCounter == 0){
	    	LinearLayout dividerLayout = (LinearLayout) findViewById(R.id.divider);
	    	
	    	if(dividerLayout == null){
	    		// Without the divider layout, the method returns before incrementing, so the
	    		// counter stays 0.
	    		return;
	    	}
	    	
	        LinearLayout divider1Layout = (LinearLayout) dividerLayout.findViewById(R.id.divider1);
	        LinearLayout divider2Layout = (LinearLayout) dividerLayout.findViewById(R.id.divider2);
	        
	        
	        for(int i = 0;i<divider1Layout.getChildCount();i++){
	        	divider1Layout.getChildAt(i).startAnimation(bar);
	        }
	        
	        for(int i = 0;i<divider2Layout.getChildCount();i++){
	        	divider2Layout.getChildAt(i).startAnimation(bar);
	        }
    	}
        
        barCounter+=1;
    }
    
    public void stopLoadingAnimation(){
    	// Clears on the last outstanding call (counter 1) or on a stray call at 0. The counter
    	// never drops below 0.
    	if(barCounter <= 1){
    		LinearLayout dividerLayout = (LinearLayout) findViewById(R.id.divider);
        	
        	if(dividerLayout == null){
        		// Reset when the layout is missing, since nothing can be animating.
        		barCounter = 0;
        		return;
        	}
        	
	        LinearLayout divider1Layout = (LinearLayout) dividerLayout.findViewById(R.id.divider1);
	        LinearLayout divider2Layout = (LinearLayout) dividerLayout.findViewById(R.id.divider2);
	        
	        
	        for(int i = 0;i<divider1Layout.getChildCount();i++){
	        	divider1Layout.getChildAt(i).clearAnimation();
	        	divider1Layout.invalidate();
	        }
	        
	        for(int i = 0;i<divider2Layout.getChildCount();i++){
	        	divider2Layout.getChildAt(i).clearAnimation();
	        	divider2Layout.invalidate();
	        }
    	}
        
        if(barCounter!=0){
        	barCounter-=1;
        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Results come in through the activity, so they are forwarded to the share fragment kept
    	// by replaceMenuWithShare.
    	if(mShareFragment != null){
    		mShareFragment.authorizeFacebook(requestCode, resultCode, data);
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        
        // A configuration change always leaves the menu closed.
        hideMenu();
    }
    
    public boolean isMenuVisible(){
    	return menuVisible;
    }
    
    /* Handles Menu Button functionality */
    public void onCreated(){
    	// Applies the theme, then records the screen width in pixels used to size the hide strip.
    	if(mGuideSummary != null && mGuideSummary.hasTheme){
    		applyTheme(mGuideSummary.getTheme(this));
    	}
    	
    	final Display display = getWindowManager().getDefaultDisplay();
    	screenWidth = display.getWidth();
    	
    	ImageButton search = (ImageButton) findViewById(R.id.menuSearchButton);
    	
    	if(search != null){
	        // Toggles the menu exactly like the menu key, including the lazy hide-strip sizing.
	        search.setOnClickListener(new View.OnClickListener(){
	        	
	        	public void onClick(View v){
	        		if(menuContainer==null){
	        			//Set padding of invisible button for slide in event detail
	            		View search =  findViewById(R.id.menuSearchButton);
	            		menuContainer =  (ViewGroup) findViewById(R.id.menuContainer);
	            		View hideButtonPadding = findViewById(R.id.invisibleMenuHideButton);
	                	hideButtonPadding.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - search.getLeft(),RelativeLayout.LayoutParams.FILL_PARENT));
	                	Log.d("Guidebook","search left: " + search.getLeft());
	                }
	        		if(menuVisible)
	        			hideMenu();
	        		else 
	        			showMenu();	        		
	        	}
	        });
    	}
    	
    	View hideButtonPadding = findViewById(R.id.invisibleMenuHideButton);
    	
    	if(hideButtonPadding != null){
    		// One tap on the strip can do two things. It closes an open menu, and if a screen is
    		// pushed, it also pops one back to a fresh options list.
    		hideButtonPadding.setOnClickListener(new View.OnClickListener(){
    			
    			public void onClick(View v){
    				if(menuVisible)
    					hideMenu();
    				
    				if(!menuVisible && pushedMenuScreens > 0){
    					pushedMenuScreens--;
    		        	FragmentManager fm = getSupportFragmentManager();
    					FragmentTransaction fragTrans = fm.beginTransaction();
    			        
    			        fragTrans.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
    					OptionsMenuFragment fragment = new OptionsMenuFragment();
    					fragTrans.replace(R.id.menuHolder, fragment);
    					fragTrans.commit();
    		        }
    			}
    		});
    	}
    	
        View optionsLayout =  findViewById(R.id.menuHolder);
        
        // After recreation the FragmentManager restores the existing fragment, so findFragmentById
        // is non-null and none is added twice.
        if(optionsLayout != null && !onSaveInstanceStateCalled){
        	FragmentManager fm = getSupportFragmentManager();
        	
        	Fragment f = fm.findFragmentById(R.id.menuHolder);
        	
        	if(f == null){
        		FragmentTransaction fragTrans = fm.beginTransaction();
		        
				OptionsMenuFragment fragment = new OptionsMenuFragment();
				fragTrans.add(R.id.menuHolder, fragment);
				fragTrans.commit();
        	}
		}
        
        TextView searchBar = (TextView) findViewById(R.id.menuSearchBar);
    	
    	if(searchBar != null){
    		// Opens search over all schedules with request code 1, so its result comes back
    		// through onActivityResult.
    		searchBar.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				
    				Bundle appData = new Bundle();
    				appData.putString("searchingActivity","Menu");
    				appData.putString("scheduleType","all");
    				
    				Intent i = new Intent(v.getContext(), SearchableActivity.class);
    				i.putExtra("extras", appData);
    				i.putExtra("prodIdent", mGuideSummary.productIdentifier);
    				startActivityForResult(i, 1);
    		    }
    		});
    		
    		View eventLayout = findViewById(R.id.slidingView);
    		
    		if(eventLayout != null){
    			// Puts the event view above the menu so it covers the menu at start.
    			eventLayout.bringToFront();
            	eventLayout.requestFocus();
    		}
    	}
    }
    
    public UpdateProgressBarHandler getUpdateGuideHandler(){
    	return updateGuideHandler;
    }
    
    public void onResume(){
    	super.onResume();
    	if(mGuideSummary != null){
    		// Hands this activity to UpdateController for this guide. onPause hands it null
    		// instead.
    		UpdateController.setUpdateProgressBar(this, mGuideSummary.productIdentifier);
    	}
    }
    
    
    protected void onSaveInstanceState (Bundle outState){
    	super.onSaveInstanceState(outState);
    	onSaveInstanceStateCalled = true;
    }
    
  //Stops progress bar if activity is paused
    public void onPause(){
    	super.onPause();
    	
    	// Dialogs shown over this activity are dismissed whenever it pauses.
    	if(VersionCheckHandler.updateAlertDialog != null){
			VersionCheckHandler.updateAlertDialog.dismiss();
		}
    	
    	if(mGuideSummary != null){
    		UpdateController.setUpdateProgressBar(null, mGuideSummary.productIdentifier);
    	}
    	
    	if(alert != null){
			alert.dismiss();
		}
    }
    
    /**
     * Reacts to update messages by bundle key. "updating" shows the progress bar in place of the
     * header. "finished" and "error" set the status text. "removeMessage" restores the header and
     * restarts the activity with the reload flag set.
     */
    public class UpdateProgressBarHandler extends UpdateHandler {
    	
    	public UpdateProgressBarHandler(int guideId, Context context) {
    		super(guideId, context);
    	}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle b = msg.getData();
			
			View progressContainer = findViewById(R.id.guideUpdateProgressContainer);
			
			if(progressContainer != null){
				ProgressBar pb = (ProgressBar) progressContainer.findViewById(R.id.guideUpdatePB);
				
				// Keys are tested in this order. A bundle carrying several keys is handled only by
				// the first match.
				if(b.containsKey("updating")){
					int max = b.getInt("max");
					int progress =b.getInt("progress");
					
					if(header!=null){
						header.setVisibility(View.GONE);
					}
					else{
						// Falls back to the header image when header is null.
						header = findViewById(R.id.headerImage);
						header.setVisibility(View.GONE);
					}
					
					progressContainer.setVisibility(View.VISIBLE);
					findViewById(R.id.guideUpdatePB).setVisibility(View.VISIBLE);
					findViewById(R.id.guideUpdateText).setVisibility(View.VISIBLE);
					
			        pb.setMax(max);
			        pb.setProgress(progress);
				}
				else if(b.containsKey("finished")){
					if(b.getInt("finished") == 1){
						TextView updateText = (TextView) findViewById(R.id.guideUpdateText);
						updateText.setText(getString(R.string.UPDATES_COMPLETE));
					}
				}
				else if(b.containsKey("error")){
					if(b.getInt("error") == 1){
						TextView updateText = (TextView) findViewById(R.id.guideUpdateText);
						updateText.setText("Update has failed.  Please try again later.");
					}
				}
				else if(b.containsKey("removeMessage")){
					// Acts only while progress is visible, so a repeated "removeMessage" does not
					// restart twice.
					if(progressContainer.getVisibility() == View.VISIBLE){
						
						if(header!=null)
							header.setVisibility(View.VISIBLE);
						else{
							header = findViewById(R.id.headerImage);
							header.setVisibility(View.VISIBLE);
						}
						
						progressContainer.setVisibility(View.GONE);
						TextView updateText = (TextView) findViewById(R.id.guideUpdateText);
						updateText.setText(getString(R.string.UPDATING_GUIDE));
						
						// Set before reload() so the new instance's onCreate sees it and runs
						// checkForChangeAlerts.
						reload = true;
						reload();
					}
				}
			}
		}
	}
    
    
    
    /**
     * Slides the event view back from minus the search button's left edge to 0 and gives it focus
     * again.
     */
    public void hideMenu(){
    	if(menuVisible){
    		menuVisible = false;
    		
    		
    		View eventLayout = findViewById(R.id.slidingView);
    		eventLayout.bringToFront();
        	eventLayout.requestFocus();
    		
    		eventLayout.startAnimation(inFromLeftAnimation());
    	}
    }
    
    
    
    /**
     * Slides the event view left by the search button's left edge. When the slide ends, the menu
     * container comes to the front to take input.
     */
    protected void showMenu(){
    	if(!menuVisible){
    		
    		menuVisible = true;
    		View eventLayout = findViewById(R.id.slidingView);
    		Animation outAnim = outToLeftAnimation();
    		
    		outAnim.setAnimationListener(new Animation.AnimationListener(){
        		public void onAnimationStart(Animation animation){
        			
        		}
        		
    			public void onAnimationEnd(Animation animation){
        			findViewById(R.id.menuContainer).bringToFront();
        			findViewById(R.id.menuContainer).requestFocus();
    			}
    			
    			public void onAnimationRepeat(Animation animation){
    				
    			}
    		});
    		
    		eventLayout.startAnimation(outAnim);

        	FragmentManager fm = getSupportFragmentManager();
			
			Fragment frag = fm.findFragmentById(R.id.menuHolder);
			
			// Any pushed screen is dropped, so opening the menu always shows the options list and
			// pushedMenuScreens restarts at 0.
			if(!(frag instanceof OptionsMenuFragment)){
				pushedMenuScreens = 0;
				FragmentTransaction fragTrans = fm.beginTransaction();
		        
				fragTrans.setCustomAnimations(0, 0);
				OptionsMenuFragment fragment = new OptionsMenuFragment();
				fragTrans.replace(R.id.menuHolder, fragment);
				fragTrans.commit();
				frag = fragment;
			}
			
			// Runs on either the existing options fragment or the one just committed.
			if(frag!=null && frag instanceof OptionsMenuFragment)
				((OptionsMenuFragment)frag).setTwitterOptionsText();
    	}
    }
    
    /**
     * With the menu open and nothing pushed, back closes the menu. With a screen pushed, it pops
     * to a new options list. With the menu closed, it does the default, with IllegalStateException
     * logged rather than thrown.
     */
    public void onBackPressed(){
    	if(menuVisible && pushedMenuScreens == 0)
    		hideMenu();
    	else if(menuVisible && pushedMenuScreens > 0){
    		pushedMenuScreens--;
    		
    		FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragTrans = fm.beginTransaction();
	        
	        fragTrans.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			OptionsMenuFragment fragment = new OptionsMenuFragment();
			fragTrans.replace(R.id.menuHolder, fragment);
			fragTrans.commit();
    	}
    	else{
    		try{
				super.onBackPressed();
    		}catch(IllegalStateException e){
    			Log.e("Guidebook","Tried to push back too many times!");
    		}
    	}
    }
    
    /**
     * Starts padding pixels left, e.g. search left 400 gives -400 to 0 over 250 ms. fillAfter
     * keeps the end position.
     */
    private Animation inFromLeftAnimation() {
		ImageButton search = (ImageButton) findViewById(R.id.menuSearchButton);
		int padding = search.getLeft();
		
        Animation inFromLeft = new TranslateAnimation(-padding, 0, 0, 0);
        inFromLeft.setFillEnabled(true);
        inFromLeft.setFillAfter(true);
        inFromLeft.setDuration(250);
        inFromLeft.setInterpolator(new LinearInterpolator());
        return inFromLeft;
    }
    
    /**
     * Mirror of inFromLeftAnimation. fillAfter keeps the view shifted left after the slide,
     * leaving the strip that the hide button covers.
     */
    private Animation outToLeftAnimation() {
		ImageButton search = (ImageButton) findViewById(R.id.menuSearchButton); 
		int padding = search.getLeft();
		
        Animation outtoLeft = new TranslateAnimation(
        		0, -padding, 0, 0);
        outtoLeft.setFillEnabled(true);
        outtoLeft.setFillAfter(true);
        outtoLeft.setDuration(250);
        outtoLeft.setInterpolator(new LinearInterpolator());
        return outtoLeft;
    }
    
    /**
     * Pushes the share screen over the menu and counts it in pushedMenuScreens for back handling. The
     * fragment is kept so activity results can reach it.
     */
    public void replaceMenuWithShare(boolean shareItem){
    	
    	Log.d("Guidebook","We are replacing the menu with share!!!!");

    	FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction fragTrans = fm.beginTransaction();
    	// Slides in from the right, the opposite direction of the slide_right pair used when
    	// popping back.
    	fragTrans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
    	
    	mShareFragment = new ShareFragment();
    	
    	Bundle args = new Bundle();
    	args.putString("name", mGuideSummary.name);
    	args.putString("shortName", mGuideSummary.shortName);
    	args.putString("hash", mGuideSummary.twitterHash);
    	
    	mShareFragment.setArguments(args);
    	
    	fragTrans.replace(R.id.menuHolder, mShareFragment);
		fragTrans.commit();

		pushedMenuScreens++;
    }
    
	/*
	 * Opens an instance of the GuidebookDBAdapter
	 */
	protected GuidebookDBAdapter openGuidebookDBAdapter(String productIdentifier) {
		// This local shadows the field, so the caller decides where the adapter is stored.
		GuidebookDBAdapter mAdapter = new GuidebookDBAdapter(this, productIdentifier);
		try {
			mAdapter.open();
		} catch (SQLException e) {
			// On SQLException the activity finishes, yet the unopened adapter is still returned.
			finish();
		}
		return mAdapter;
	}
}
