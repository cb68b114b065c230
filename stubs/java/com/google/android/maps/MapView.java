/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on (not served by any
 * registry). The map view is a stand-in: it fetches no map tiles, it draws a plain graticule in the
 * Web Mercator projection the real map uses and draws its overlays over it at the right places;
 * it pans by dragging and passes taps on to the overlays. Only the members GmapsActivity uses.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final int TILE_SIZE = 256;
    private static final int MAX_ZOOM = 21;

    private final String apiKey;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Paint gridPaint = new Paint();
    private final int touchSlop;

    private int zoom = 2;
    /** Centre in world pixels at the current zoom. */
    private double centerX = worldSize(2) / 2.0;
    private double centerY = worldSize(2) / 2.0;
    private GeoPoint pendingSpan;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) out = new Point();
            double size = worldSize(zoom);
            out.x = (int) Math.round(lonToX(in.getLongitudeE6() / 1E6, size) - centerX + getWidth() / 2.0);
            out.y = (int) Math.round(latToY(in.getLatitudeE6() / 1E6, size) - centerY + getHeight() / 2.0);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double size = worldSize(zoom);
            double wx = x - getWidth() / 2.0 + centerX;
            double wy = y - getHeight() / 2.0 + centerY;
            return new GeoPoint((int) (yToLat(wy, size) * 1E6), (int) (xToLon(wx, size) * 1E6));
        }
    };

    public MapView(Context context, String apiKey) {
        super(context);
        // The key is kept but never sent anywhere, so any string works here; the add-on's MapView
        // needs a valid Maps key to show its tiles.
        this.apiKey = apiKey;
        gridPaint.setColor(Color.rgb(200, 200, 200));
        gridPaint.setStrokeWidth(1);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
        setBackgroundColor(Color.rgb(235, 232, 225));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return projection.fromPixels(getWidth() / 2, getHeight() / 2);
    }

    void setCenter(GeoPoint point) {
        double size = worldSize(zoom);
        centerX = lonToX(point.getLongitudeE6() / 1E6, size);
        centerY = latToY(point.getLatitudeE6() / 1E6, size);
        invalidate();
    }

    int setZoom(int zoomLevel) {
        int newZoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
        double factor = Math.pow(2, newZoom - zoom);
        centerX *= factor;
        centerY *= factor;
        zoom = newZoom;
        invalidate();
        return zoom;
    }

    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: done once the size is known.
            pendingSpan = new GeoPoint(latSpanE6, lonSpanE6);
            return;
        }
        GeoPoint center = getMapCenter();
        int level = MAX_ZOOM;
        while (level > 1) {
            double size = worldSize(level);
            double lat = center.getLatitudeE6() / 1E6;
            double spanX = lonSpanE6 / 1E6 / 360.0 * size;
            double spanY = Math.abs(latToY(lat + latSpanE6 / 2E6, size) - latToY(lat - latSpanE6 / 2E6, size));
            if (spanX <= getWidth() && spanY <= getHeight()) break;
            level--;
        }
        setZoom(level);
        setCenter(center);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingSpan != null && w > 0 && h > 0) {
            GeoPoint span = pendingSpan;
            pendingSpan = null;
            zoomToSpan(span.getLatitudeE6(), span.getLongitudeE6());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraticule(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    centerX -= event.getX() - lastX;
                    centerY -= event.getY() - lastY;
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = overlays.size() - 1; i >= 0; i--) {
                        if (overlays.get(i).onTap(point, this)) break;
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drawGraticule(Canvas canvas) {
        // A line every 10 degrees (every degree from zoom 6 on).
        int step = zoom >= 6 ? 1 : 10;
        double size = worldSize(zoom);
        Point p = new Point();
        for (int lon = -180; lon <= 180; lon += step) {
            projection.toPixels(new GeoPoint(0, lon * 1000000), p);
            if (p.x >= 0 && p.x <= getWidth()) canvas.drawLine(p.x, 0, p.x, getHeight(), gridPaint);
        }
        for (int lat = -80; lat <= 80; lat += step) {
            float y = (float) (latToY(lat, size) - centerY + getHeight() / 2.0);
            if (y >= 0 && y <= getHeight()) canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    private static double worldSize(int zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private static double lonToX(double lon, double size) {
        return (lon + 180.0) / 360.0 * size;
    }

    private static double xToLon(double x, double size) {
        return x / size * 360.0 - 180.0;
    }

    private static double latToY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    private static double yToLat(double y, double size) {
        double n = Math.PI - 2.0 * Math.PI * y / size;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
