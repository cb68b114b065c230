/*
 * An ImageView with pinch zoom and pan from PhotoViewAttacher that hosts an ordered list of
 * overlays. After the image is drawn, each overlay is drawn in attach order with the current image
 * matrix, and each is told of size changes. Taps go to the overlays in reverse order, so the most
 * recently attached overlay sees a tap first and consumes it by returning true. An overlay belongs
 * to one view at a time.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class OverlayView extends ImageView {
    
    private final PhotoViewAttacher attacher;
    private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
    
    /**
     * PhotoViewAttacher reports photo taps as fractions of the drawable's width and height, so
     * these coordinates do not depend on the zoom.
     */
    private final PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override public void onPhotoTap(View view, float x, float y) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                if (overlay.onPhotoTap(x, y)) { break; }
            }
        }
    };
    /**
     * View taps arrive in view pixels, the same space in which overlays set the bounds they draw.
     */
    private final PhotoViewAttacher.OnViewTapListener viewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override public void onViewTap(View view, float x, float y) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = overlays.get(i);
                if (overlay.onViewTap(view, x, y)) { break; }
            }
        }
    };

    public static abstract class Overlay implements Serializable {
        
        /**
         * The link to the view is not serialized, so a deserialized overlay reports itself as
         * detached until it is attached again.
         */
        private transient OverlayView view;
        
        protected boolean onPhotoTap(float x, float y) { return false; }
        protected boolean onViewTap(View view, float x, float y) { return false; }
        protected void onDraw(Matrix matrix, Canvas canvas) {};
        protected void onSizeChanged(int w, int h) {};
        protected void onAttached() {};
        
        /**
         * Measures the image's intrinsic size rather than the view's; it needs the overlay to be
         * attached to a view that has a drawable.
         */
        protected int getWidth() {
            return view.getDrawable().getIntrinsicWidth();
        }
        protected int getHeight() {
            return view.getDrawable().getIntrinsicHeight();
        }
        protected void invalidate() {
            if (view != null) {
                view.invalidate();
            }
        }
        protected boolean isAttached() {
            return (view != null);
        }
    }

    public OverlayView(Context context) {
        super(context);
        this.attacher = initAttacher();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attacher = initAttacher();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attacher = initAttacher();
    }

    public void attach(Overlay overlay) {
        
        if (getDrawable() == null) {
            throw new RuntimeException("View must have drawable before attaching overlays.");
        }
        
        // Attaching to the same view again is a no-op, so an overlay is never listed twice.
        if (overlay.view == this) { return; }
        
        // Removing the overlay from its old view's list keeps it in only one list.
        if (overlay.view != null) {
            overlay.view.overlays.remove(overlay);
        }
        
        overlays.add(overlay);

        overlay.view = this;
        overlay.onAttached();
    }

    protected void cleanup() {
        attacher.cleanup();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Overlay overlay: overlays) {
            overlay.onSizeChanged(w, h);
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay: overlays) {
            overlay.onDraw(getImageMatrix(), canvas);
        }
    }
    
    @Override protected void onDetachedFromWindow() {
        attacher.cleanup();
        super.onDetachedFromWindow();
    }

    private PhotoViewAttacher initAttacher() {

        PhotoViewAttacher attacher = new PhotoViewAttacher(this);
        attacher.setOnPhotoTapListener(photoTapListener);
        attacher.setOnViewTapListener(viewTapListener);
        // Allows zooming in up to ten times.
        attacher.setMaxScale(10.0f);

        return attacher;
    }
}
