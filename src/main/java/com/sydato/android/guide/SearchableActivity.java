/*
 * Provides an as-you-type search screen over a guide's database. Each edit of the search bar
 * passes the query to a GBSearchAdapter, which reports back through a SearchHandler message. The
 * handler sets the empty-view text, rebuilds section tags from the results and installs the
 * adapter's newSearchAdapter as the list adapter. Each result flagged as a title starts a section
 * tagged with a category or track title and, for events, a track color; the SectionListView hands
 * that tag back to setHeader as the user scrolls. The database adapter is opened in onCreate and
 * onRestart and closed in onStop, and tapping an event or POI result opens its detail screen.
 */
package com.sydato.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.ModularListActivity;
import com.sydato.android.R;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.database.GuidebookDBAdapter;
import com.sydato.android.views.SectionListView;
import com.sydato.android.xml.types.GBObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchableActivity extends ModularListActivity {	
		
	/**
	 * Opened in onCreate and onRestart, then closed and set to null in onStop, so it is null
	 * between onStop and the next onRestart.
	 */
	GuidebookDBAdapter mAdapter;
	private SectionListView sv;
	/**
	 * Runs the searches; SearchHandler reads its newSearchAdapter and getAllSearchResults() after
	 * each search message.
	 */
	public GBSearchAdapter gbSearch;	 
	/**
	 * Maps category id to title and is loaded once in onCreate; resetTags uses it when a result's
	 * category/track id has no track entry.
	 */
	private HashMap<String, String> categoryTitles;
	/**
	 * Holds (track id, (title, hex color)) entries loaded once in onCreate and scanned linearly by
	 * getTrackColor.
	 */
	private ArrayList<Pair<String,Pair<String,String>>> trackTitleColors;
	/**
	 * Pinned section header that setHeader fills; it stays hidden until a search returns results.
	 */
	View headerContainer;
	/**
	 * These are static, so their values outlive this instance and are shared by every
	 * SearchableActivity; searchingActivity changes only when a non-null value arrives from the
	 * intent extras or the saved state.
	 */
	static String prodIdent;
	static String searchingActivity;
	static String scheduleType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.searchresults);
	  
	  Log.d("Guidebook", "Searchable activity being created");
	  
	  // Used both by the list touch listener and at the end of onCreate to force the keyboard
	  // open.
	  final InputMethodManager imm = (InputMethodManager)this.getSystemService(
			  "input_method");
	  EditText searchBar = (EditText) findViewById(R.id.searchBar);
	  searchBar.findFocus();
	  
	  sv = (SectionListView) findViewById(android.R.id.list);
	  
	 // Touching the results list hides the keyboard; returning false lets the list still handle
	 // scrolling and clicks.
	 sv.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			imm.hideSoftInputFromWindow(sv.getWindowToken(), 0);
			return false;
		}
	});
	  
	 // When scrolling reaches a new section, the tag that resetTags stored for it is shown in the
	 // pinned header.
	 sv.setSectionListener(new SectionListView.SectionListener() {
			
			@Override
			public void onSectionChanged(int sectionPosition, Object sectionTag) {
				setHeader(sectionTag);
				
			}
		}); 
	 
	  Intent intent = getIntent();
	  
	  

	  	// Runs on every change, including deletions down to an empty string, which is still passed
	  	// to startSearch.
	  	searchBar.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }

	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
				Log.d("Guidebook", "ON TEXT HAS CHANGED!!!!");

	             startSearch(s.toString());
	        }           
	     });
	  
	  	// May be null; it is still passed to GBSearchAdapter, and only when it is present does it
	  	// update searchingActivity and scheduleType.
	  	Bundle extras = intent.getBundleExtra("extras");
		
	    prodIdent = mGuideSummary.productIdentifier;
	    
		if (extras != null) {
			String temp = extras.getString("searchingActivity");
			if (temp != null) {
				searchingActivity = temp;
	
			}
			// Unlike searchingActivity, scheduleType is overwritten even with null when the extras
			// lack the key.
			scheduleType = extras.getString("scheduleType");
			
		}
	    // Must be opened before the title and color lookups below and before gbSearch, which
	    // receives this adapter.
	    mAdapter = openGuidebookDBAdapter(mGuideSummary.productIdentifier);
	    
	    
	    categoryTitles = mAdapter.getCategoryTitles();
	    trackTitleColors = mAdapter.getTrackTitleColors();
	    
	  headerContainer = findViewById(R.id.searchDividerContainer);	
	  headerContainer.setVisibility(View.INVISIBLE);
	    
	  gbSearch = new GBSearchAdapter(this ,extras, prodIdent, mAdapter ,headerContainer);
	  GBSearchAdapter.setGuide(this.mGuideSummary);
	  
	  this.onCreated();
	  
	  if (imm != null) {
	  	// Forces the soft keyboard open so the user can type straight into the search bar.
	  	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	  }
	  
	};  
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String temp = savedInstanceState.getString("SearchingActivity");
			if (temp != null) {
				searchingActivity = temp;
			}
			
			scheduleType = savedInstanceState.getString("ScheduleType");
		}
	}	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		// These keys are capitalized, unlike the intent extras keys read in onCreate, and must
		// match the keys in onRestoreInstanceState.
		savedInstanceState.putString("SearchingActivity", this.searchingActivity);
		savedInstanceState.putString("ScheduleType", this.scheduleType);
		super.onSaveInstanceState(savedInstanceState);
		
		
	}
	    
	  
	  @Override
	  public void onRestart () {
	        super.onRestart();
	        if (mAdapter == null) {
	        	mAdapter = openGuidebookDBAdapter(mGuideSummary.productIdentifier);
	        }
	        else {
		        try { mAdapter.open();
		        }
		        catch (SQLException e) { finish(); }
	        }
	        
	        gbSearch.setAdapter(mAdapter);

	    }
	  
	  
	  @Override
	  public void onStop () {
		  super.onStop();
		  
		  
		  mAdapter.close();
		  mAdapter = null;


	  }
	  
	  @Override
	  public void onResume(){
		  super.onResume();
		  
	  }
	  	  
	  //main search function - does actual searching based on a query string
	  private void startSearch(String query) {
		  	        
	      //create, handler, fire off first bckgnd search with the given result/query
		  SearchHandler sh = new SearchHandler();	 	

		  // The empty view shows the searching text until SearchHandler replaces it.
		  TextView tv = (TextView) getListView().getEmptyView();
		  tv.setText(getString(R.string.SEARCHING));
		  
		  gbSearch.startSearch(query,sh, false);
		  
	  }
	  
	/**
	 * Created in startSearch, which runs from the text watcher on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	private class SearchHandler extends Handler {
		  
		  @Override
		  public void handleMessage(Message m) {			
			
			Bundle data = m.getData();
			// A null query key selects the start prompt; any non-null value first sets the
			// no-results text.
			String messageString = data.getString("query");
			
			if (messageString != null) {
				TextView tv = (TextView) getListView().getEmptyView();
				tv.setText(getString(R.string.GUIDE_DOWNLOAD_NO_RESULTS));
			}
			else {
			TextView tv = (TextView) getListView().getEmptyView();
			tv.setText(getString(R.string.SEARCH_START));
			}
			  
			// Tags are rebuilt from the same result list that the new adapter shows, so section
			// indexes match list positions.
			resetTags(gbSearch.getAllSearchResults());
			setListAdapter(gbSearch.newSearchAdapter);
			  
			  // For an empty result list the text is decided again: a message carrying "" also
			  // falls back to the start prompt rather than no-results.
			  if (gbSearch.getAllSearchResults().size() == 0) {
				  
				  headerContainer.setVisibility(View.INVISIBLE);	 	
				  
				  if (messageString != null && messageString.length() != 0)
					 ((TextView) getListView().getEmptyView()).setText(getString(R.string.GUIDE_DOWNLOAD_NO_RESULTS));
				  else
					  ((TextView) getListView().getEmptyView()).setText(getString(R.string.SEARCH_START));
				  
			  }
			  else
				  headerContainer.setVisibility(View.VISIBLE);
			  

		  }//end handlemessage
	  
	  }//end searchhandler
	  
	
	/**
	 * Returns the (title, hex color) pair for a track id, or null when the id is not a track,
	 * which resetTags then treats as a category id.
	 */
	private Pair<String,String> getTrackColor(String trackId) {
		
		for(Pair<String,Pair<String,String>> track : trackTitleColors) {
			if(track.first.equals(trackId)) {
				return track.second;
			}
		}
		
		return null;
		
	}
  
	/**
	 * Tag that resetTags stores per section and setHeader casts back; hexColor is null when no
	 * color bar should be shown.
	 */
	private class SearchHeaderInfo {
		public String title;
		public String hexColor;
		
		public SearchHeaderInfo(String title, String hexColor) {
			this.title = title;
			this.hexColor = hexColor;
		}
	}
	
	/**
	 * A null tag leaves the header unchanged.
	 */
	private void setHeader(Object sectionTag) {
		
		if(sectionTag != null) {
			SearchHeaderInfo headerInfo = (SearchHeaderInfo) sectionTag;

			TextView dividerTitle = (TextView) headerContainer.findViewById(R.id.searchDividerTitle);
			ImageView trackColor = (ImageView) headerContainer.findViewById(R.id.dividerSchedColor);
			View dividerOverlay = headerContainer.findViewById(R.id.dividerSchedColorOverlay);
			dividerTitle.setText(headerInfo.title);

            // Check whether there's a color, and show/hide the track color bar appropriately.
            if (headerInfo.hexColor != null) {
                dividerOverlay.setVisibility(View.VISIBLE);
                trackColor.setVisibility(View.VISIBLE);
				// Color.parseColor takes a string such as #RRGGBB, and MULTIPLY tints the bar
				// image with that color.
				trackColor.setColorFilter(Color.parseColor(headerInfo.hexColor), PorterDuff.Mode.MULTIPLY);
            } else {
                dividerOverlay.setVisibility(View.INVISIBLE);
                trackColor.setVisibility(View.INVISIBLE);
            }
		}
	}
	
	/**
	 * Each result whose title flag is set marks a section start at its list index. A track entry
	 * wins over a category: its title is used, and its color only for event results with a
	 * non-empty color; otherwise the title comes from categoryTitles and may be null. For example,
	 * an event header at index 0 whose track has color #FF0000 tags section 0 with that track
	 * title and color.
	 */
	public void resetTags(ArrayList<GBObject> searchResults) {
		// Old tags are dropped so positions from a previous result list do not remain.
		sv.clearTags();
		for (int i = 0; i < searchResults.size(); i++) {
			GBObject obj = searchResults.get(i);
			if(obj.title) {
				
				String title;
				String hexColor = null;
				Pair<String,String> titleColor = getTrackColor(obj.getCatTrack());
				if(titleColor == null) {
					title = categoryTitles.get(obj.getCatTrack());
				}
				else {
					title = titleColor.first;
					if(obj.getType().equals("event") && !TextUtils.isEmpty(titleColor.second)) {
						hexColor = titleColor.second;
					}
				}			
				
				SearchHeaderInfo searchHeaderInfo = new SearchHeaderInfo(title, hexColor);				
				sv.tagSection(i, searchHeaderInfo);
				
			}
		}
		
		
	}
	
	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
		 
		// The position indexes the adapter that SearchHandler installed; results of any other type
		// are ignored.
		GBObject obj = (GBObject) gbSearch.newSearchAdapter.getItem(position);
		if (obj.getType().equals("event")) {
			String eventId = obj.getIdString();
			super.onListItemClick(l, v, position, id);
			Intent eventDetailIntent = new Intent(v.getContext(), EventActivity.class);        	    	    
			(new GuideParams(Integer.parseInt(mGuideSummary.id))).setAsExtras(eventDetailIntent);
			eventDetailIntent.putExtra("id", eventId);
	        
			startActivity(eventDetailIntent);  
		}
		else if (obj.getType().equals("poi")) {
			String poiId = obj.getIdString();
			Intent exhibitorDetailIntent = new Intent(v.getContext(), PoiActivity.class);        	
			(new GuideParams(Integer.parseInt(mGuideSummary.id))).setAsExtras(exhibitorDetailIntent);
			exhibitorDetailIntent.putExtra("id", poiId);
	        startActivity(exhibitorDetailIntent);
		}
		
	}

	/**
	 * Returns this instance for callers that need an Activity reference.
	 */
	public Activity getActivity() {
		return this;
	}
		
}
