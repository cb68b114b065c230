package com.sydato.android.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sydato.android.R;

/**
 * Popup that wraps the given content view in the overlaymenu layout and places it below or above
 * the anchor, pointing at it with one of two arrows.
 */
public class OverlayMenu {

	private static int LEFT = 1;
	private static int CENTER = 2;
	private static int RIGHT = 3;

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
	private final View toDisplay;

	public OverlayMenu(View anchor, View viewContent) {
		this.anchor = anchor;
		this.toDisplay = viewContent;
		
		setWindow(new PopupWindow(anchor.getContext()));
		getWindow().setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches left of the content view's left edge also dismiss. Returning true
				// consumes the touch, so the window does not handle it as well.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE || toDisplay.getLeft() > event.getX()) {
					getWindow().dismiss();
					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) anchor.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		root = (RelativeLayout) inflater.inflate(R.layout.overlaymenu, null);
		RelativeLayout container = (RelativeLayout) root.findViewById(R.id.container);
		// Adding a view that already has a parent throws IllegalStateException, so the content
		// view must be detached when passed in.
		container.addView(toDisplay);
		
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
				// Overshoots, then settles: t=0 gives -0.01, the peak of 1.2 is near t=0.71, and
				// t=1 gives about 0.9975.
				return 1.2f - inner * inner;
			}
		});
		
		/*
		 * The result should be y=1.2-(1.55x-1.1)^2
		 */

	}

	/**
	 * Show the popup next to the anchor view.
	 */
	public void show () {
		// preShow() measures root, and the measured sizes below depend on it.
		preShow();
		int yPos;
		boolean onTop = false;

		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// compute the bounding rect of anchor
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// get the container dimensions
		int rootHeight = root.getMeasuredHeight();
		int rootWidth = root.getMeasuredWidth();

		// measure the arrow's width without its padding
		arrowUp.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int arrowWidth = arrowUp.getMeasuredWidth();
		int arrowPaddingRight = arrowUp.getPaddingRight();
		int arrowPaddingLeft = arrowUp.getPaddingLeft();
		// Width of the visible arrow only. For example, a 40 px arrow with 8 px padding on each
		// side gives 24, so arrowLen is 12.
		int arrowShift = arrowWidth - arrowPaddingRight - arrowPaddingLeft;
		
		int arrowLen = arrowShift / 2;
		
		// set the popup window height if not enough space exists below the anchor view
		if (screenHeight - anchorRect.bottom < rootHeight && screenHeight - anchorRect.bottom >= anchorRect.bottom) {
			getWindow().setHeight(screenHeight - anchorRect.bottom);
		}

		// The popup overlaps the anchor's bottom edge by 15 px.
		yPos = anchorRect.bottom - 15;//positioning of popup

		// if there is not enough room at the bottom of the anchor,
		// set the popup above the anchor if there is space
		if (screenHeight - anchorRect.bottom < rootHeight && screenHeight - anchorRect.bottom < anchorRect.bottom) {
			yPos = screenHeight - anchorRect.top;
			onTop = true;

			// Limits the height to the space above the anchor.
			if (anchorRect.top < rootHeight) {
				getWindow().setHeight(anchorRect.top);
			}
		}

		// show the appropriate arrow, as well as set the animation style
		showArrow((onTop) ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX());
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// determine if popup is in center, left, or right
		int popupLoc = CENTER;
		// Splits the screen into thirds by the anchor's centre. On a 720 px screen, above 480 is
		// RIGHT and below 240 is LEFT. Both tests cannot hold at once.
		if (anchorRect.centerX() > screenWidth*2/3)
			popupLoc = RIGHT;
		if (anchorRect.centerX() < screenWidth/3)
			popupLoc =LEFT;

		// show the popup menu
		if (popupLoc==LEFT) { // center at the bottom of anchor or slightly shifted to the left
			// Puts the visible arrow under the anchor's centre. The arrow is aligned to the
			// container's left edge, so its left padding and half its visible width are
			// subtracted.
			int xPos = anchorRect.left + (anchor.getWidth()/2) - arrowPaddingLeft - arrowLen;

			// Keeps a 10 px margin from the screen edge, but only when the popup is narrower than
			// the screen minus 20.
			if (xPos <= 0 && rootWidth < screenWidth-20)
				xPos = 10;//not far enough to the left
			else if (xPos + rootWidth >= screenWidth && rootWidth < screenWidth -20) {
				xPos = screenWidth - rootWidth -10; //extends off the right edge
			}

			if (onTop)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowDown.getLayoutParams();
				// Left alignment of the arrow is what the xPos formula above assumes.
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.container);
				arrowDown.setLayoutParams(params);
				// With Gravity.BOTTOM | LEFT, x counts from the left edge and y counts up from the
				// bottom.
				getWindow().showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xPos, yPos);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowUp.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.container);
				arrowUp.setLayoutParams(params);
				getWindow().showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xPos, yPos);
			}	
		} else if (popupLoc == RIGHT) {// center on arrow at far right, or shift left from that position to not go off screen
			// With Gravity.RIGHT, xPos is the distance from the screen's right edge. Screen 720
			// with anchor 600–680 gives 40 + 40 = 80, before the padding and arrowLen are
			// subtracted.
			int xPos = screenWidth - anchorRect.right + (anchor.getWidth()/2) - arrowPaddingRight - arrowLen;
			if (xPos >= screenWidth  && rootWidth < screenWidth-20) {
				xPos = screenWidth - 10;
			} else if (xPos + rootWidth >= screenWidth && rootWidth < screenWidth -20) {
				xPos = screenWidth - rootWidth -10; //extends off the right edge
			}
			
			if (onTop) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowDown.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.container);
				arrowDown.setLayoutParams(params);
				getWindow().showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, xPos, yPos);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowUp.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.container);
				arrowUp.setLayoutParams(params);
				getWindow().showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, xPos, yPos);
			}
		} else {// center directly above the anchor if room
			
			// Centres the popup under the anchor. An anchor from 300 to 400 with root 200 gives
			// 250.
			int xPos = anchorRect.left + (anchor.getWidth()/2) - (rootWidth/2);

			if (xPos <= 0 && rootWidth < screenWidth-20) {
				xPos = 10;//not far enough to the left
			} else if (xPos + rootWidth >= screenWidth && rootWidth < screenWidth -20) {
				xPos = screenWidth - rootWidth -10; //extends off the right edge
			}

			if (onTop)
			{
				// shift to center, set at the bottom of the screen
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowDown.getLayoutParams();
				// The arrow is centred in the popup, matching the centred xPos.
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				arrowDown.setLayoutParams(params);
				getWindow().showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xPos, yPos);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arrowUp.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				arrowUp.setLayoutParams(params);
				getWindow().showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xPos, yPos);
			}
		}
	}

	/**
	 * Pre-show setup, actions. Done before showing.
	 */
	protected void preShow() {
		if(root==null)
			throw new IllegalStateException("setContentView was not called with a view to display.");

		if(background==null) {
			// An empty drawable still gives the window a background, which PopupWindow uses for
			// outside-touch and back-key dismissal.
			getWindow().setBackgroundDrawable(new BitmapDrawable());
			Log.d("Guidebook", "Overlay background is null");
		} else
			getWindow().setBackgroundDrawable(background);


		toDisplay.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		WindowManager wm = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int pixels = metrics.widthPixels;
		Log.d("Guidebook", "pixels " + pixels);
		root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);


		// Fixes the window width to the measured root width, so the xPos edge checks in show()
		// match what is drawn.
		getWindow().setWidth(root.getMeasuredWidth());
		getWindow().setHeight(LayoutParams.WRAP_CONTENT);

		getWindow().setTouchable(true);
		getWindow().setFocusable(true);
		getWindow().setOutsideTouchable(true);

		// Sets the content view again after root's layout params were replaced.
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
		// Uses the same thirds as show(), so the animation side matches the chosen placement.
		if (xDistance > screenWidth*2/3) { //on the right
			getWindow().setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Right: R.style.Animations_PopDownMenu_Right));
		} else if (xDistance < screenWidth/3){//on the left
			getWindow().setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Left: R.style.Animations_PopDownMenu_Left));
		} else { //center
			getWindow().setAnimationStyle((onTop ? R.style.Animations_PopUpMenu_Center: R.style.Animations_PopDownMenu_Center));
		}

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

		showArrow.setVisibility(View.VISIBLE);

		// GONE removes the other arrow from layout, so it takes no space.
		hideArrow.setVisibility(View.GONE);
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
