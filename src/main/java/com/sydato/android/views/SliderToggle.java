/*
 * Lets the user drag a child view vertically and reports a hit when it is released high enough.
 * The child's id comes from styled attribute index 1, and the pixel cutoff from index 0. A state
 * machine routes touches: IDLE waits for a press on the slider, DRAGGING moves it with the finger,
 * and SETTLING ignores input while an animation carries it to the top padding (then calling
 * Listener.onTargetHit) or back home. While idle, a faded copy of the slider drawn over the
 * children keeps gliding upward as a hint.
 */
package com.sydato.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SliderToggle extends RelativeLayout {

    public interface Listener {
        void onTargetHit();
    }

    private final int sliderId;
    private View sliderView;
    private Shadow shadow;
    private float basePosition;
    private float dragStart;
    private STATE state = STATE.IDLE;
    private Listener listener;
    private ShadowAnimation shadowAnimation;
    private final int threshold;

    private Proxy proxy;

    private enum STATE {
        IDLE,
        DRAGGING,
        SETTLING,
    }

    public SliderToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SliderToggle);
        sliderId = styledAttrs.getResourceId(1, 0);
        // Without the attribute the cutoff is Integer.MAX_VALUE, so any release with y below it
        // counts as a hit.
        threshold = styledAttrs.getDimensionPixelSize(0, Integer.MAX_VALUE);
    }

    public View getSlider() {
        return sliderView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sliderView = findViewById(sliderId);
        // Set non-clickable so the slider does not consume touches and they reach this layout's
        // onTouchEvent. The view named by sliderId must exist among this layout's descendants,
        // since the following calls use it directly.
        sliderView.setClickable(false);
        sliderView.buildDrawingCache();
        shadow = new Shadow(sliderView);
        proxy = Proxy.wrap(sliderView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // SETTLING returns true for every event, so no new drag can start while an animation runs.
        switch (state) {
            case IDLE:
                result = idleTouch(event);
                break;
            case DRAGGING:
                result = dragTouch(event);
                break;
            case SETTLING:
                result = settlingTouch(event);
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        animateShadow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The hint restarts on the next layout pass after the view is attached again.
        stopAnimateShadow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        shadow.draw(canvas);
    }

    private boolean idleTouch(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(event);
                Rect hitRect = new Rect();
                sliderView.getHitRect(hitRect);
                // The hit rectangle is in this layout's coordinates, the same space as the event's
                // x and y, so only a press on the slider starts a drag.
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    basePosition = proxy.getY();
                    dragStart = event.getY();
                    state = STATE.DRAGGING;

                    // mimic the button click visually
                    Drawable background = sliderView.getBackground();
                    if (background != null) {
                        background.setState(new int[]{android.R.attr.state_pressed});
                    }
                    stopAnimateShadow();
                    // Consuming the down event is what makes the following move and up events
                    // arrive. A press beside the slider returns false, and the rest of that
                    // gesture is not delivered here.
                    handled = true;
                }
                break;
            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    private boolean dragTouch(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Every move updates the slider. Example: base 300, drag start 400 and
                // finger at 250 give a y of 150. A duration of 0 applies the value at once.
                ObjectAnimator.ofFloat(sliderView, "y", basePosition + event.getY() - dragStart).setDuration(0).start();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any lift or cancel ends the drag the same way, choosing target or home from the
                // current y.
                release();
                super.onTouchEvent(event);
                break;
            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    private boolean settlingTouch(MotionEvent event) {
        return true;
    }

    private void release() {
        Drawable d = sliderView.getBackground();
        if (d != null) {
            d.setState(new int[] {});
        }
        if (passedThreshold()) {
            animateToTarget();
        } else {
            animateToHome();
        }
    }

    private boolean passedThreshold() {
        // Smaller y means higher in the layout, so y 40 with a cutoff of 60 is a hit.
        return proxy.getY() < threshold;
    }

    private void animateShadow() {
        // The null check keeps repeated layout passes from starting a second hint loop.
        if (shadowAnimation == null) {
            shadowAnimation = new ShadowAnimation();
            shadowAnimation.start();
        }
    }

    private void stopAnimateShadow() {
        if (shadowAnimation != null) {
            shadowAnimation.stop();
            // Clearing the field lets the next animateShadow build a fresh animation from the
            // slider's current top.
            shadowAnimation = null;
        }
    }


    private void animateToHome() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(sliderView, "y", basePosition);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new HomeListener());
        animator.start();
    }

    private void animateToTarget() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(sliderView, "y", getPaddingTop());
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new TargetListener());
        animator.start();
    }

    private class SettlingListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            // State follows the settle animation, so touches are ignored for its whole run.
            state = STATE.SETTLING;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            state = STATE.IDLE;
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}

    }

    private class HomeListener extends SettlingListener {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animateShadow();
        }
    }

    private class TargetListener extends SettlingListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (listener != null) listener.onTargetHit();
        }
    }

    private class Shadow {
        private Bitmap shadow;
        private final Paint paint = new Paint() {{ setAlpha(100);}};
        private float top = 0;
        private final View view;

        private Shadow(View view) {
            this.view = view;
        }

        /**
         * ShadowAnimation's ObjectAnimators drive these setters through the property names alpha
         * and top. invalidate is the enclosing layout's, so each change redraws it through
         * dispatchDraw.
         */
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidate();
        }

        public void setTop(float top) {
            if (this.top != top) {
                invalidate();
            }
            this.top = top;
        }

        public void buildShadow() {
            // Rebuilding the cache first makes the copy match the slider's current look, and
            // copying gives the shadow a bitmap of its own, apart from the view's cache.
            view.destroyDrawingCache();
            view.buildDrawingCache();
            Bitmap b = view.getDrawingCache();
            shadow = b.copy(Bitmap.Config.ARGB_8888, false);
        }

        public void draw(Canvas canvas) {
            if (shadow == null) buildShadow();
            canvas.drawBitmap(shadow, view.getLeft(), top, paint);
        }
    }

    private class ShadowAnimation implements Animator.AnimatorListener {

        private final AnimatorSet set = new AnimatorSet();
        private boolean running = true;

        public ShadowAnimation() {
            final float start = sliderView.getTop();
            final float end = start;

            // Start and end are equal, so this first animator only holds the shadow in place for
            // 2000 ms before it moves.
            ObjectAnimator pause = ObjectAnimator.ofFloat(shadow, "top", start, end);
            pause.setDuration(2000);

            // The shadow then rises from the slider's top to the layout's top in 600 ms, and
            // afterwards fades from alpha 100 to 0.
            ObjectAnimator move = ObjectAnimator.ofFloat(shadow, "top", start, 0f);
            move.setDuration(600);
            move.setInterpolator(new AccelerateDecelerateInterpolator());

            ObjectAnimator fade = ObjectAnimator.ofInt(shadow, "alpha", 100, 0);
            set.playSequentially(pause, move, fade);
            set.addListener(this);
        }

        public void start() {
            set.start();
        }

        public void stop() {
            // running is cleared before cancel, so an end callback from the cancel cannot restart
            // the loop; alpha 0 hides the shadow meanwhile.
            running = false;
            set.cancel();
            shadow.setAlpha(0);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Each cycle re-captures the slider and resets the alpha that the fade left at 0.
            shadow.buildShadow();
            shadow.setAlpha(100);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Restarting from the end callback loops the hint until stop clears running.
            if (running) {
                set.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };
}
