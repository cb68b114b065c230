/*
 * Adapts an IcsSpinner into a HeaderSpinner whose entries each wrap one GuideMap and are labelled
 * with that map's name.
 */
package com.sydato.android.app.guide.module.map;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.sydato.android.guide.GuideMap;
import com.sydato.android.views.HeaderSpinner;

public class MapSpinner extends HeaderSpinner<MapSpinner.MapSpinnerItem> {
    public MapSpinner(IcsSpinner spinner) {
        super(spinner);
    }

    /**
     * Spinner entry holding one GuideMap; getName reads the name straight from the map each time
     * it is called.
     */
    public static class MapSpinnerItem implements HeaderSpinner.Item {
        private final GuideMap map;

        public GuideMap getMap() {
            return map;
        }

        @Override
        public String getName() {
            return map.getName();
        }

        public MapSpinnerItem(GuideMap map) {
            this.map = map;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }

            if (this == o) {
                return true;
            }

            if (!(o instanceof MapSpinnerItem)) {
                return false;
            }

            MapSpinnerItem other = (MapSpinnerItem)o;
            // Two entries are equal when both hold null or their maps are equal by
            // GuideMap.equals, so separate wrapper objects for the same map compare equal.
            return map == null ?
                    other.map == null :
                    map.equals(other.getMap());
        }
    }
}
