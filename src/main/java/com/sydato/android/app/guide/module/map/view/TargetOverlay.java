/*
 * Keeps a list of rectangular targets and a list of those last hit. A photo tap fills the hit list
 * with every target containing the point, redraws, and reports a miss, a single hit or a multi hit
 * to the listener. onDraw then fills each hit rectangle, scaled from fractions to view pixels and
 * mapped through the current image matrix. setHit changes the highlight from outside without
 * firing the listener.
 */
package com.sydato.android.app.guide.module.map.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Tappable rectangles over the image. Targets are fractions of the image (0..1), as are the photo
 * taps PhotoViewAttacher reports, so a tap is tested against them directly. The targets that are
 * hit are drawn highlighted.
 */
public class TargetOverlay<T extends RectF> extends OverlayView.Overlay {

    private static final int HIGHLIGHT_COLOR = Color.argb(80, 0, 120, 255);

    private final List<T> targets = new ArrayList<T>();
    /**
     * The subset of targets to highlight; a tap, setHit or recycleBitmap replaces it.
     */
    private final List<T> hit = new ArrayList<T>();
    private transient TargetListener<T> targetListener;
    private transient Paint paint;

    public void addTarget(T target) {
        targets.add(target);
    }

    /**
     * Replaces the highlighted targets. No listener is told.
     */
    public void setHit(List<T> targets) {
        hit.clear();
        hit.addAll(targets);
        invalidate();
    }

    public void setTargetListener(TargetListener<T> targetListener) {
        this.targetListener = targetListener;
    }

    /**
     * Drops the highlight, so nothing of the old image is drawn any more.
     */
    public void recycleBitmap() {
        hit.clear();
        paint = null;
    }

    /**
     * Every containing target is collected, so overlapping rectangles give a multi hit. Example: a
     * tap at (0.5, 0.5) inside one target spanning 0.4..0.6 and another spanning 0.0..1.0 finds
     * two and calls onMultiHit.
     */
    @Override protected boolean onPhotoTap(float x, float y) {
        List<T> found = new ArrayList<T>();
        for (T target : targets) {
            if (target.contains(x, y)) {
                found.add(target);
            }
        }

        hit.clear();
        hit.addAll(found);
        invalidate();

        // Without a listener, the tap counts as consumed only when something was hit; with a
        // listener it is always consumed, misses included.
        if (targetListener == null) { return !found.isEmpty(); }

        if (found.isEmpty()) {
            targetListener.onMiss();
        } else if (found.size() == 1) {
            targetListener.onHit(found.get(0));
        } else {
            targetListener.onMultiHit(found);
        }
        return true;
    }

    @Override protected void onDraw(Matrix matrix, Canvas canvas) {
        if (hit.isEmpty() || !isAttached()) { return; }
        // The paint is created lazily and recycleBitmap drops it, so it is rebuilt on the next
        // draw that has hits.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(HIGHLIGHT_COLOR);
            paint.setStyle(Paint.Style.FILL);
        }
        int width = getWidth();
        int height = getHeight();
        for (T target : hit) {
            // Example: in a 200 by 100 view, a target spanning 0.25..0.5 across and 0.1..0.2 down
            // becomes pixels 50..100 by 10..20, and then the matrix maps it onto the shown image.
            RectF rect = new RectF(target.left * width, target.top * height, target.right * width, target.bottom * height);
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
    }

    @Override public String toString() {
        return "TargetOverlay{targets=" + targets.size() + ", hit=" + hit.size() + "}";
    }

    public interface TargetListener<T> {
        void onHit(T target);
        void onMultiHit(List<T> targets);
        void onMiss();
    }
}
