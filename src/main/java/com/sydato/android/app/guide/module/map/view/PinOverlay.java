/*
 * Draws marker drawables for two kinds of pins, selected and matched, at positions given as
 * fractions of the image's intrinsic size, and reports taps on them to a PinListener. Drawables
 * are looked up by pin type. Each draw sets a drawable's bounds through the image matrix, and tap
 * tests reuse those bounds, so hit detection follows where a pin was last drawn. Pins are
 * serializable with their point written by hand; the drawables and the listener are transient.
 */
package com.sydato.android.app.guide.module.map.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinOverlay<V> extends OverlayView.Overlay implements Serializable {
    
    /**
     * Pin type constants, also used as keys into pinDrawables.
     */
    public static final int SELECTED = 0;
    public static final int MATCHED = 1;
    
    private transient PinListener pinListener;
    
    private final transient Map<Integer,Drawable> pinDrawables = new HashMap<Integer,Drawable>();
    private final List<SelectedPin> selectedPins = new ArrayList<SelectedPin>();
    private final List<MatchedPin<V>> matchedPins = new ArrayList<MatchedPin<V>>();
    
    private static abstract class Pin<V> implements Serializable {

        /**
         * The point is transient and is instead written in writeObject and read back in the same
         * x, y order in readObject.
         */
        private transient PointF point;
        private final V value;
        private final int type;

        public Pin(float x, float y, V value, int type) {
            this.point = new PointF(x, y);
            this.value = value;
            this.type = type;
        }

        /**
         * Hit box is the drawable's bounds as last drawn on screen. The tap is truncated
         * to whole units before testing.
         */
        private boolean isHit(float x, float y, Rect bounds) {
            RectF boundsF = new RectF(bounds);
            return boundsF.contains((int) x, (int) y);
        }

        protected abstract void notifyHit(Pin<V> pin, PinListener<V> pinListener);


        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(point.x);
            out.writeFloat(point.y);
        }

        private void readObject(ObjectInputStream in) throws IOException {
            try {
                in.defaultReadObject();
                point = new PointF(in.readFloat(), in.readFloat());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    public static class SelectedPin<V> extends Pin<V> {

        public SelectedPin(float x, float y, V value) {
            super(x, y, value, SELECTED);
        }
        
        @Override protected void notifyHit(Pin<V> pin, PinListener<V> pinListener) {
            pinListener.onSelectedHit(pin.value);
        }
    }
    
    public static class MatchedPin<V> extends Pin<V> {

        public MatchedPin(float x, float y, V value) {
            super(x, y, value, MATCHED);
        }

        @Override protected void notifyHit(Pin<V> pin, PinListener<V> pinListener) {
            pinListener.onMatchedHit(pin.value);
        }
    }
    
    /**
     * Replaces any existing selected pins with exactly one, then requests a redraw.
     */
    public void setSelected(float x, float y, V value) {
        selectedPins.clear();
        selectedPins.add(new SelectedPin(x, y, value));
        invalidate();
    }
    
    public void setSelected(PointF point, V value) {
        setSelected(point.x, point.y, value);
    }
    
    /**
     * Every point gets its own pin with the same value; an empty list clears the selected pins.
     */
    public void setSelected(List<PointF> points, V value) {
        selectedPins.clear();
        for (PointF point: points) {
            selectedPins.add(new SelectedPin(point.x, point.y, value));
        }
        invalidate();
    }


    /**
     * No redraw is requested here, so a new matched pin shows up at the next redraw.
     */
    public void addMatched(float x, float y, V value) {
        matchedPins.add(new MatchedPin(x, y, value));
    }
    
    /**
     * Matched pins are always cleared; the result reports only whether any selected pins were
     * removed.
     */
    public boolean clearPins() {
        clearMatched();
        return clearSelected();
    }
    
    /**
     * A redraw is requested only when something was actually removed.
     */
    public boolean clearSelected() {
        boolean selected = false;
        
        if (selectedPins.size() > 0) {
            selected = true;
            selectedPins.clear();
            invalidate();
        }
        
        return selected;
    }
    
    public void clearMatched() {
        matchedPins.clear();
        invalidate();
    }
    
    public void setPinDrawable(int type, Drawable drawable) {
        pinDrawables.put(type, drawable);
        invalidate();
    }

    public void setPinListener(PinListener pinListener) {
        this.pinListener = pinListener;
    }

    /**
     * Selected pins are drawn first, so matched pins appear on top where they overlap.
     */
    @Override public void onDraw(Matrix matrix, Canvas canvas) {
        for (SelectedPin pin: selectedPins) {
            drawPin(pin, matrix, canvas);
        }
        for (MatchedPin pin: matchedPins) {
            drawPin(pin, matrix, canvas);
        }
    }

    /**
     * Every pin is tested without stopping at the first hit, so overlapping pins can each notify.
     * A true result stops the tap from reaching overlays attached earlier. Without a listener,
     * nothing counts as a hit.
     */
    @Override protected boolean onViewTap(View view, float x, float y) {
        boolean hit = false;

        for (SelectedPin pin: selectedPins) {
            hit |= checkHit(x, y, pin);
        }
        for (MatchedPin pin: matchedPins) {
            hit |= checkHit(x, y, pin);
        }

        return hit;
    }

    private void drawPin(Pin pin, Matrix matrix, Canvas canvas) {
        Drawable drawable = getDrawable(pin);
        setBounds(drawable, pin, matrix);
        drawable.draw(canvas);
    }
    
    private boolean checkHit(float x, float y, Pin pin) {
        if (pin.isHit(x, y, getBounds(pin)) && pinListener != null) {
            pin.notifyHit(pin, pinListener);
            return true;
        }
        return false;
    }

    /**
     * Places the drawable so its bottom centre sits on the pin, e.g. a point of (0.5, 0.25) on a
     * 1000x800 image maps to (500, 200); under an identity matrix a 40x60 drawable then gets left
     * 480, top 140, right 520, bottom 200.
     */
    private void setBounds(Drawable drawable, Pin pin, Matrix matrix) {
        
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        
        float[] point = new float[]{
                pin.point.x * getWidth(),
                pin.point.y * getHeight()
        };
        
        float[] translatedPoint = new float[2];
        matrix.mapPoints(translatedPoint, point);
        
        int left = (int) (translatedPoint[0] - (width / 2));
        int top = (int) (translatedPoint[1] - height);
        int right = left + width;
        int bottom = (int) (translatedPoint[1]);
        
        drawable.setBounds(left, top, right, bottom);
    }

    /**
     * Returns the bounds from the last drawPin call for this pin's drawable.
     */
    private Rect getBounds(Pin pin) {
        return getDrawable(pin).getBounds();
    }
    private Drawable getDrawable(Pin pin) {
        return pinDrawables.get(pin.type);
    }
    
    public interface PinListener<V> {
        boolean onSelectedHit(V value);
        boolean onMatchedHit(V value);
    }
}
