package com.sydato.android.util;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydato.android.R;

import java.util.ArrayList;

/**
 * Full-width popup listing the items given to addPopupMenuIcon(). Their views are built when
 * show() runs.
 */
public class PopupMenu {

	protected static final int ANIM_GROW_FROM_LEFT = 1;
	protected static final int ANIM_GROW_FROM_RIGHT = 2;
	protected static final int ANIM_GROW_FROM_CENTER = 3;
	protected static final int ANIM_AUTO = 4;

	/** The anchor view controlling the popup. */
	protected View anchor=null;

	private PopupWindow window=null;

	private View root=null;

	private Drawable background=null;

	/** The window manager. */
	protected WindowManager windowManager=null;

	/** ImageView for the upward arrow. */
	private ImageView arrowUp=null;

	private ImageView arrowDown=null;

	/** Rail effect for popup. */
	private Animation menuAnim=null;

	private LayoutInflater inflater=null;

	private ArrayList<PopupMenuItem> popupMenuIconList;

	private ViewGroup iconTrack;

	private int animStyle;

	private boolean animateTrack;

	/**
	 * Constructor.
	 * 
	 * @param anchor
	 *            {@link View} on where the popup window should be displayed
	 */
	public PopupMenu(View anchor, boolean animTrack) {
		this.anchor = anchor;

		setWindow(new PopupWindow(anchor.getContext()));
		getWindow().setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only touches outside the window dismiss it here.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					getWindow().dismiss();
					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		popupMenuIconList = new ArrayList<PopupMenuItem>();
		inflater = (LayoutInflater) anchor.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		root = (ViewGroup) inflater.inflate(R.layout.popupmenu, null);
		getWindow().setContentView(root);

		arrowDown = (ImageView) root.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) root.findViewById(R.id.arrow_up);

		menuAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);

		menuAnim.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				float inner = (t * 1.55f) - 1.1f;
				// Overshoot curve: about -0.01 at t=0, a peak of 1.2 near t=0.71, about 0.9975 at
				// t=1.
				return 1.2f - inner * inner;
			}
		});
		
		/*
		 * The result should be y=1.2-(1.55x-1.1)^2
		 */
		
		iconTrack = (ViewGroup) root.findViewById(R.id.tracks);
		
		animStyle = PopupMenu.ANIM_AUTO;
		animateTrack = animTrack;
	}

	public void dismiss() {
		getWindow().dismiss();
	}
	
	public void addPopupMenuIcon(PopupMenuItem item)
	{
		// Items are only stored here. Views are made from them in show().
		popupMenuIconList.add(item);
	}

	/**
	 * Build the menu items and show the popup below the anchor, or above it if there is no room below.
	 */
	public void show () {
		preShow();
		int yPos;
		boolean onTop = false;

		// compute the bounding rect of anchor
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		
		root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Items are added before measuring, so rootHeight and rootWidth include them.
		createPopupMenuIconList();
		root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// get the container dimensions
		int rootHeight = root.getMeasuredHeight();
		int rootWidth = root.getMeasuredWidth();


		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Centres horizontally. For example, screen 720 and root 600 give 60.
		int xPos = (screenWidth - rootWidth) / 2;
		yPos = anchorRect.bottom;
		onTop = false;

		// Goes above the anchor when the popup would pass the screen bottom. The +16 overlaps it
		// onto the anchor: top 500 and root 300 give 216.
		if (screenHeight - rootHeight < anchorRect.bottom) {
			yPos = (anchorRect.top - rootHeight) + 16;
			onTop = true; 
		}

		showArrow((onTop) ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX());
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// NO_GRAVITY makes x and y offsets from the screen's top-left corner.
		getWindow().showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		
		// The rail animation runs on the item track only, not on the whole window.
		if (animateTrack)
			iconTrack.startAnimation(menuAnim);
	}

	/**
	 * Pre-show setup, actions. Done before showing.
	 */
	protected void preShow() {
		if(root==null)
			throw new IllegalStateException("setContentView was not called with a view to display.");

		if(background==null)
			getWindow().setBackgroundDrawable(new BitmapDrawable());
		else
			getWindow().setBackgroundDrawable(background);

		// Fills the screen width, so xPos above is normally 0 or close to it.
		getWindow().setWidth(LayoutParams.FILL_PARENT);
		getWindow().setHeight(LayoutParams.WRAP_CONTENT);

		getWindow().setTouchable(true);
		getWindow().setFocusable(true);
		getWindow().setOutsideTouchable(true);

		getWindow().setContentView(root);
	}

	/**
	 * Set the animation style that will be used, based on the location of the popup on the screen.
	 * 
	 * @param screenWidth
	 *            The width of the screen.
	 * @param xDistance
	 *            The distance from the top-left of the screen.
	 * @param onTop
	 *            True if the popup was laid out on top of the anchor view, false if it is below.
	 */
	private void setAnimationStyle(int screenWidth, int xDistance, boolean onTop) {
		// Uses the arrow's left edge rather than the anchor centre, split into quarters. On a 720
		// px screen, 180 or less is left, below 540 is centre, and the rest is right.
		int arrowPos = xDistance - arrowUp.getMeasuredWidth()/2;

		if (arrowPos <= screenWidth/4) {
			getWindow().setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left));
		} else if (arrowPos > screenWidth/4 && arrowPos < (screenWidth/4 * 3)){
			getWindow().setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center));
		} else {
			getWindow().setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right));
		}
	}

	private void createPopupMenuIconList() 
	{
		iconTrack.removeAllViews();
		for(int i = 0; i < popupMenuIconList.size(); i++)
		{			
			String title = popupMenuIconList.get(i).getTitle();
			Drawable icon = popupMenuIconList.get(i).getIcon();
			View.OnClickListener listener = popupMenuIconList.get(i).getListener();
			
			View view = getPopupMenuItem(title, icon, listener);
			view.setFocusable(true);
			view.setClickable(true);

			iconTrack.addView(view);
		}
	}

	private View getPopupMenuItem(String title, Drawable icon, View.OnClickListener listener)
	{
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.popup_menu_icon, null);
		final ImageView img = (ImageView) container.findViewById(R.id.icon);
		TextView text = (TextView) container.findViewById(R.id.title);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		
		img.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				int motion = m.getAction();

				if (motion == MotionEvent.ACTION_DOWN) {
					// Multiplies each colour channel by 0x88 (about 53%) to dim the icon while it
					// is pressed. Returning false lets the click still fire.
					img.setColorFilter(new LightingColorFilter(0xFF888888, 0));
				} else if (motion == MotionEvent.ACTION_CANCEL || motion == MotionEvent.ACTION_UP || motion == MotionEvent.ACTION_OUTSIDE) {
					img.setColorFilter(null);
				}
				
				return false;
			}
		});
		
		img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ColorMatrix c = new ColorMatrix();
					c.setScale(0.9f, 1, 0.9f, 1);
					
					// Focus gets the same dimming as a press.
					img.setColorFilter(new LightingColorFilter(0xFF888888, 0));
				} else {
					img.setColorFilter(null);
				}
			}
		});
		
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		
		if (listener != null) {
			// Set on both the icon and the row, so a tap on either runs the listener. A null
			// listener leaves both without one.
			img.setOnClickListener(listener);
			container.setOnClickListener(listener);
		}

		return container;
	}
	
	/**
	 * Show arrow with x position
	 *
	 * @param whichArrow
	 *            The arrow to show
	 * @param requestedX
	 *            The x position of the anchor view
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;

		final int arrowWidth = arrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centres the arrow on requestedX. For example, 300 with a 40 px arrow gives a margin of
		// 280. This relies on root having been measured in show().
		param.leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE keeps the hidden arrow's space, so the layout height does not change between
		// above and below.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * @return the window
	 */
	public PopupWindow getWindow() {
		return window;
	}

	/**
	 * @param window the window to set
	 */
	public void setWindow(PopupWindow window) {
		this.window = window;
	}
}
