/*
 * Shows a zoomable map image with tappable rectangular regions, each keyed by a tag, and a single
 * pin marking the current selection. The required call order is setBitmap, then display, then
 * initOverlays (attach rejects a view without a drawable), and only then addTarget. Taps reach the
 * target overlay, whose listener calls onHit or onMiss. Those methods and setSelection share the
 * selected field, move the pin overlay, and report changes to the Listener.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sydato.android.util.ViewUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MapView<V extends Serializable> extends OverlayView {
    
    private PinOverlay<V> pinOverlay;
    private TargetOverlay<Region<V>> targetOverlay;
    /**
     * A tag may own several regions; setSelection looks them up here by tag.
     */
    private final Map<V,List<Region<V>>> regions = new HashMap<V,List<Region<V>>>();

    private Bitmap imageBitmap;

    /**
     * Tag of the current selection, or null when nothing is selected.
     */
    private V selected;
    private Listener<V> listener;

    private float imagePadding;
    private float imagePaddingScale;

    private final TargetOverlay.TargetListener<Region<V>> targetListener = new TargetOverlay.TargetListener<Region<V>>(){
        @Override public void onHit(Region<V> target) {
            MapView.this.onHit(target);
        }
        // When several targets are hit at once, only the first in the list becomes the selection.
        @Override public void onMultiHit(List<Region<V>> targets) {
            MapView.this.onHit(targets.get(0));
        }
        @Override public void onMiss() {
            MapView.this.onMiss();
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract Drawable getSelectedPinDrawable();

    public void setSelection(List<V> selected) {
        
        List<Region<V>> targets = new ArrayList<Region<V>>();
        List<PointF> pins = new ArrayList<PointF>();

        // Collect all targets for the selected tags.
        for (V tag: selected) {
            if (regions.containsKey(tag)) {
                targets.addAll(regions.get(tag));
            }
        }
        
        // Generate pins from the centers of targets.
        for (Region<V> target: targets) {
            pins.add(new PointF(target.centerX(), target.centerY()));
        }
        
        targetOverlay.setHit(targets);
        
        // Only the first target's tag and centre are used, even if several tags were passed; with
        // no matching targets, the previous selection and pin are left untouched. Unlike onHit,
        // this reports onSelected even when something was already selected.
        if (!pins.isEmpty()) {

            this.selected = targets.get(0).value;

            pinOverlay.setSelected(pins.get(0), this.selected);

            if (hasListener()) {
                listener.onSelected(this.selected);
            }
        }
    }
    /**
     * Returns true only when a selection existed and a listener was told of its removal.
     */
    public boolean clearSelection() {
        return onMiss();
    }

    public Region<V> addTarget(V tag, float x, float y, float width, float height) {
        // Maps a position into the padded frame, e.g. padding 0.1 gives scale 0.8, so x 0 becomes
        // 0.1 and x 0.5 stays 0.5; width and height are scaled but not offset.
        x *= this.imagePaddingScale;
        x += this.imagePadding;
        y *= this.imagePaddingScale;
        y += this.imagePadding;
        width *= this.imagePaddingScale;
        height *= this.imagePaddingScale;

        Region<V> region = new Region<V>(tag, x, y, x + width, y + height);
        targetOverlay.addTarget(region);
        addRegion(tag, region);
        return region;
    }

    public void setBitmap(String bitmapPath, int sampleSize, float imagePadding) throws BitmapTooLargeException {
        // Scaling by 1 - 2 * padding leaves a margin of one padding on each side.
        float scale = 1 - (imagePadding * 2f);

        try {

            // These values are stored before decoding, so they change even when the method then
            // throws.
            imagePaddingScale = scale;
            this.imagePadding = imagePadding;

            BitmapDecoder decoder = new BitmapDecoder(bitmapPath, sampleSize, imagePadding);

            // The size is checked from the header alone, so an oversized image fails before its
            // pixels are allocated; running out of memory during decode is reported the same way.
            if (!decoder.isValidTextureSize()) {
                throw new BitmapTooLargeException();
            }

            imageBitmap = decoder.decode();

        } catch (OutOfMemoryError e) {
            throw new BitmapTooLargeException();

        } catch (FileNotFoundException e) {
            // A file that cannot be opened during decode surfaces as an unchecked exception
            // wrapping the cause.
            throw new RuntimeException(e);
        }
    }
    /**
     * Throws unless a prior setBitmap succeeded.
     */
    public void display() {
        
        if (imageBitmap == null) {
            throw new RuntimeException("Bitmap is not set.");
        }
        
        setImageBitmap(imageBitmap);
        requestLayout();
        postInvalidate();
        ViewUtils.fadeViewIn(this);
    }

    /**
     * Attaching the target overlay first places it under the pin overlay when drawing, and after
     * it when taps are dispatched.
     */
    public void initOverlays() {
        
        pinOverlay = makePinOverlay();
        targetOverlay = makeTargetOverlay();
        
        attachOverlays();
        initListeners();
    }

    /**
     * Releases the zoom handler and both bitmaps; a new setBitmap is needed before display can be
     * called again.
     */
    public void recycle() {
        cleanup();
        
        if (imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        if (targetOverlay != null) {
            targetOverlay.recycleBitmap();
        }

        System.gc();
    }

    public void setListener(Listener<V> listener) {
        this.listener = listener;
    }
    
    private void addRegion(V tag, Region<V> region) {
        if (!regions.containsKey(tag)) {
            regions.put(tag, new ArrayList<Region<V>>());
        }

        List<Region<V>> tagTargets = regions.get(tag);
        tagTargets.add(region);
    }

    private void initListeners() {
        targetOverlay.setTargetListener(targetListener);
    }

    /**
     * Tapping the region that is already selected does nothing. Otherwise the listener hears
     * onSelectionChanged when a selection is being replaced, or onSelected when the map had none.
     */
    private void onHit(Region<V> target) {
        if (hasSelection() && selected.equals(target.value)) { return; }

        boolean previousSelection = hasSelection();

        selected = target.value;
        pinOverlay.setSelected(target.centerX(), target.centerY(), selected);

        if (hasListener()) {
            if (previousSelection) {
                listener.onSelectionChanged(selected);
            } else {
                listener.onSelected(target.value);
            }
        }
    }
    /**
     * The pin and the selection are cleared even without a listener; the return value is true only
     * when a listener was notified of a real deselection.
     */
    private boolean onMiss() {
        boolean hasSelection = hasSelection();
        
        selected = null;
        pinOverlay.clearSelected();
        
        if (!hasSelection || !hasListener()) { return false; }

        listener.onUnselected();
        
        return true;
    }

    private PinOverlay makePinOverlay() {
        PinOverlay overlay = new PinOverlay();
        overlay.setPinDrawable(PinOverlay.SELECTED, getSelectedPinDrawable());
        return overlay;
    }
    private TargetOverlay<Region<V>> makeTargetOverlay() {
        return new TargetOverlay<Region<V>>();
    }

    private void attachOverlays() {
        attach(targetOverlay);
        attach(pinOverlay);
    }

    private boolean hasSelection() {
        return selected != null;
    }
    private boolean hasListener() {
        return listener != null;
    }

    @Override public String toString() {
        return targetOverlay.toString();
    }


    /**
     * A rectangle in the frame produced by addTarget, carrying the tag it belongs to, so a hit can
     * be traced back to its tag.
     */
    public static class Region<V> extends RectF implements Serializable {
        protected final V value;

        public Region(V value, float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
            this.value = value;
        }
    }
    
    public interface Listener<L> {
        void onSelected(L tag);
        void onSelectionChanged(L tag);
        void onUnselected();
    }

    public static class BitmapTooLargeException extends Exception {};
}
