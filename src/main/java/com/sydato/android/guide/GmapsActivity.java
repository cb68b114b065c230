/*
 * Shows a guide's places as pins on a map. onCreate finds the guide named by the intent extras. It
 * picks one source of places: a POI's locations, an event's locations, or the guide's venues. It
 * fills the shared markers list from that source. It then fits the map to those pins and attaches
 * MarkerOverlay, which reads the same list to draw each pin and to answer taps on it.
 */
package com.sydato.android.guide;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows places of a guide on Google Maps, each with a pin. Extras: "prodIdent", and which places:
 * "poi" (a POI id, or "geninfo" for the venue) or "event" (an event id) give the Google Maps
 * locations of that POI or event; anything else (the googleMaps module, which sends "id") gives
 * the guide's venues. Tapping a pin shows its name.
 */
public class GmapsActivity extends MapActivity {

    /**
     * Passed to the MapView constructor in onCreate.
     */
    private static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
    private static final String GENERAL_INFO = "geninfo";

    /**
     * Filled only in onCreate, before the MapView and overlay exist. The overlay reads it
     * afterwards, in list order when drawing and in reverse order when handling taps.
     */
    private final List<Marker> markers = new ArrayList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String productIdentifier = extras == null ? null : extras.getString("prodIdent");
        Guide guide = productIdentifier == null ? null : GuideSet.get().get(productIdentifier);
        // A guide still (re)downloading has no bundle to read places from.
        if (guide == null || guide instanceof GuideDownloading) {
            finish();
            return;
        }
        setTitle(guide.getName());

        DaoSession session = guide.getDatabase().getSession();
        String poi = extras.getString("poi");
        String event = extras.getString("event");
        // The POI id wins when both poi and event are given. A poi of "geninfo" falls through to
        // the event check, and then to the venues.
        if (poi != null && !GENERAL_INFO.equals(poi)) {
            addPoiMarkers(session, Long.valueOf(poi));
        } else if (event != null) {
            addEventMarkers(session, Long.valueOf(event));
        } else {
            addVenueMarkers(session);
        }

        // The overlay is added before showMarkers runs. With no pins, the map keeps its default
        // centre and zoom.
        MapView mapView = new MapView(this, MAPS_API_KEY);
        mapView.getOverlays().add(new MarkerOverlay(getResources().getDrawable(R.drawable.pin)));
        setContentView(mapView);
        showMarkers(mapView);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this method; the answer is false because no route is ever drawn
        // here.
        return false;
    }

    private void addPoiMarkers(DaoSession session, long poiId) {
        // Collects every link row for this POI and turns the location of each into a pin through
        // addLocation.
        List<GuidePoiLocation> links = session.getGuidePoiLocationDao().queryBuilder()
                .where(GuidePoiLocationDao.Properties.PoiId.eq(poiId)).list();
        for (GuidePoiLocation link : links) {
            addLocation(link.getLocation());
        }
    }

    private void addEventMarkers(DaoSession session, long eventId) {
        List<GuideEventLocation> links = session.getGuideEventLocationDao().queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(eventId)).list();
        for (GuideEventLocation link : links) {
            addLocation(link.getLocation());
        }
    }

    private void addLocation(GuideLocation location) {
        // Skips a link with no location, a location whose isGmaps() is false, or a location
        // missing either coordinate. Such a location adds no pin.
        if (location != null && location.isGmaps() && location.getLatitude() != null && location.getLongitude() != null) {
            markers.add(new Marker(location.getName(), location.getLatitude(), location.getLongitude()));
        }
    }

    private void addVenueMarkers(DaoSession session) {
        // A venue without both coordinates is left off the map.
        for (GuideVenue venue : session.getGuideVenueDao().loadAll()) {
            if (venue.getLatitude() != null && venue.getLongitude() != null) {
                markers.add(new Marker(venue.getName(), venue.getLatitude(), venue.getLongitude()));
            }
        }
    }

    /**
     * Centres on the pins and zooms so that all of them fit (a single pin at street level).
     */
    private void showMarkers(MapView mapView) {
        // With no pins there is no span to fit.
        if (markers.isEmpty()) return;
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (Marker marker : markers) {
            minLat = Math.min(minLat, marker.point.getLatitudeE6());
            maxLat = Math.max(maxLat, marker.point.getLatitudeE6());
            minLon = Math.min(minLon, marker.point.getLongitudeE6());
            maxLon = Math.max(maxLon, marker.point.getLongitudeE6());
        }
        // Centres on the midpoint of the bounding box in microdegrees. For pins at latitudes 48.1
        // and 48.3, the values 48100000 and 48300000 give a centre of 48200000 and a latitude span
        // of 200000. The sums stay within int range, because latitudes reach at most 90000000 and
        // longitudes at most 180000000.
        mapView.getController().setCenter(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
        if (markers.size() == 1) {
            // One pin gives a zero span, so a fixed zoom of 16 is used instead.
            mapView.getController().setZoom(16);
        } else {
            mapView.getController().zoomToSpan(maxLat - minLat, maxLon - minLon);
        }
    }

    private static class Marker {
        private final String name;
        private final GeoPoint point;

        private Marker(String name, float latitude, float longitude) {
            this.name = name;
            // Converts degrees to the integer microdegrees GeoPoint uses, truncating toward zero.
            // For example, 52.5 becomes 52500000.
            this.point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        }
    }

    /**
     * Draws a pin with its bottom centre on each place; a tap on a pin shows the place's name.
     */
    private class MarkerOverlay extends Overlay {

        private final Drawable pin;

        private MarkerOverlay(Drawable pin) {
            this.pin = pin;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Overlay.draw is called once with shadow true and once with false. Skipping the
            // shadow pass paints each pin only once per frame.
            if (shadow) return;
            // One Point is reused for every pin; toPixels overwrites it each time.
            Point p = new Point();
            for (Marker marker : markers) {
                mapView.getProjection().toPixels(marker.point, p);
                setBounds(p);
                pin.draw(canvas);
            }
        }

        @Override
        public boolean onTap(GeoPoint tapped, MapView mapView) {
            Point tap = mapView.getProjection().toPixels(tapped, null);
            Point p = new Point();
            // Pins are drawn in list order, so later ones are painted on top. Walking backwards
            // gives the tap to the topmost pin under the finger.
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                mapView.getProjection().toPixels(marker.point, p);
                setBounds(p);
                if (pin.getBounds().contains(tap.x, tap.y)) {
                    if (!TextUtils.isEmpty(marker.name)) {
                        Toast.makeText(GmapsActivity.this, marker.name, Toast.LENGTH_SHORT).show();
                    }
                    // The tap is consumed even when the name is empty and no toast is shown.
                    return true;
                }
            }
            return false;
        }

        private void setBounds(Point p) {
            int width = pin.getIntrinsicWidth();
            int height = pin.getIntrinsicHeight();
            // Anchors the pin's bottom centre at the point. For a 20×30 pin at (100, 200), the
            // bounds are (90, 170, 110, 200). With an odd width of 21, the integer halving gives
            // left 90 and right 111.
            pin.setBounds(p.x - width / 2, p.y - height, p.x - width / 2 + width, p.y);
        }
    }
}
