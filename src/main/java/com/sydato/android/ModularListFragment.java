/*
 * ListFragment base with the same reference-counted loading animation over the two divider rows of
 * the fragment's view. setHeaderAnimations loads the animation only while attached, and it must
 * run before startLoadingAnimation uses bar.
 */
package com.sydato.android;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ModularListFragment extends ListFragment{
	protected Animation bar;
	private int barCounter;
	
    protected void setHeaderAnimations(){
    	barCounter = 0;
    	if(getActivity()!=null)
    		bar = AnimationUtils.loadAnimation(getActivity(), R.anim.header_anim); 	
    	
    }
    
    public void startLoadingAnimation(){
    	
    	// Only the first outstanding call animates. Nested calls just count.
    	if(barCounter == 0){
    		View v = getView();
    		if(v == null){
    			return;
    		}
    		
	    	LinearLayout dividerLayout = (LinearLayout) v.findViewById(R.id.divider);
	    	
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
    	if(barCounter <= 1){
    		View v = getView();
    		// Returns before decrementing when the view is gone, so the count stays unchanged.
    		if(v == null){
    			return;
    		}
    		
    		LinearLayout dividerLayout = (LinearLayout) v.findViewById(R.id.divider);
        	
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
}
