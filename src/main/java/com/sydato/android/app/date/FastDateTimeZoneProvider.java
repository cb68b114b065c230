/*
 * Joda-time zone provider built on the platform's java.util.TimeZone. initialize installs it as
 * Joda's global provider, so it serves the zones looked up from then on. getZone maps an id to a
 * cached JavaDateTimeZone. That zone reads offsets from the platform zone and finds transitions by
 * searching for the instant where the offset changes.
 */
package com.sydato.android.app.date;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * A joda-time zone provider that takes its zones from the platform's java.util.TimeZone, so joda
 * does not have to load its own copy of the time zone data.
 */
public class FastDateTimeZoneProvider implements Provider {

    /**
     * The platform ids plus UTC, fixed when the class loads and unmodifiable, so getAvailableIDs
     * can hand out the set directly.
     */
    private static final Set<String> AVAILABLE_IDS;

    static {
        Set<String> ids = new HashSet<String>();
        Collections.addAll(ids, TimeZone.getAvailableIDs());
        ids.add("UTC");
        AVAILABLE_IDS = Collections.unmodifiableSet(ids);
    }

    /**
     * Filled lazily and used only inside the synchronized getZone, which guards it.
     */
    private final Map<String, DateTimeZone> zones = new HashMap<String, DateTimeZone>();

    public static void initialize() {
        DateTimeZone.setProvider(new FastDateTimeZoneProvider());
    }

    @Override
    public synchronized DateTimeZone getZone(String id) {
        // Both a null id and UTC give Joda's own UTC zone rather than a platform-backed one.
        if (id == null) {
            return DateTimeZone.UTC;
        }
        if ("UTC".equals(id)) {
            return DateTimeZone.UTC;
        }
        // An unknown id yields null, which a Joda provider returns for a zone it does not have.
        if (!AVAILABLE_IDS.contains(id)) {
            return null;
        }
        DateTimeZone zone = zones.get(id);
        if (zone == null) {
            // Created once per id. Later calls get the same instance.
            zone = new JavaDateTimeZone(TimeZone.getTimeZone(id));
            zones.put(id, zone);
        }
        return zone;
    }

    @Override
    public Set<String> getAvailableIDs() {
        return AVAILABLE_IDS;
    }

    /**
     * A joda zone backed by a java.util.TimeZone. Transitions are found by stepping a week at a
     * time, up to a year, and then narrowing down to the millisecond.
     */
    private static class JavaDateTimeZone extends DateTimeZone {

        /**
         * One week in milliseconds: 604,800,000.
         */
        private static final long STEP = 7L * 24 * 60 * 60 * 1000;
        /**
         * 53 weeks is 371 days, just over a year, so a change that recurs every year lies within
         * reach of the search.
         */
        private static final int MAX_STEPS = 53;

        private final TimeZone timeZone;

        private JavaDateTimeZone(TimeZone timeZone) {
            super(timeZone.getID());
            this.timeZone = timeZone;
        }

        @Override
        public String getNameKey(long instant) {
            // The short name follows the daylight flag at that instant, so a summer instant gets
            // the zone's daylight name.
            return timeZone.getDisplayName(timeZone.inDaylightTime(new java.util.Date(instant)), TimeZone.SHORT);
        }

        @Override
        public int getOffset(long instant) {
            return timeZone.getOffset(instant);
        }

        @Override
        public int getStandardOffset(long instant) {
            // The standard offset is the total offset minus the DST savings while in daylight
            // time. For example, an offset of 7,200,000 with savings of 3,600,000 gives 3,600,000.
            return timeZone.getOffset(instant) - (timeZone.inDaylightTime(new java.util.Date(instant)) ? timeZone.getDSTSavings() : 0);
        }

        @Override
        public boolean isFixed() {
            // Never reported as fixed, since the offset is read from the platform zone for each
            // instant.
            return false;
        }

        @Override
        public long nextTransition(long instant) {
            // Steps forward a week at a time until the offset differs, then halves the interval.
            // Example: with a change 10 days ahead, the first step still matches and the second
            // differs. The search then narrows day 7 to day 14 down to the first millisecond with
            // the new offset, and returns it.
            int offset = getOffset(instant);
            long from = instant;
            for (int i = 0; i < MAX_STEPS; i++) {
                long to = from + STEP;
                // Adding a week overflowed past Long.MAX_VALUE, so there is no later instant to
                // test.
                if (to < from) {
                    return instant;
                }
                if (getOffset(to) != offset) {
                    // The change lies in (from, to]: narrow it down.
                    while (to - from > 1) {
                        long mid = from + (to - from) / 2;
                        if (getOffset(mid) == offset) {
                            from = mid;
                        } else {
                            to = mid;
                        }
                    }
                    return to;
                }
                from = to;
            }
            // If the offset does not change within 53 weeks, the instant itself is returned, which
            // Joda reads as no transition.
            return instant;
        }

        @Override
        public long previousTransition(long instant) {
            // Mirror of nextTransition that walks backwards. The result is the last millisecond
            // that still has the earlier offset, one before the change.
            int offset = getOffset(instant);
            long to = instant;
            for (int i = 0; i < MAX_STEPS; i++) {
                long from = to - STEP;
                // Subtracting a week underflowed past Long.MIN_VALUE.
                if (from > to) {
                    return instant;
                }
                if (getOffset(from) != offset) {
                    // The last instant with the old offset lies in [from, to).
                    while (to - from > 1) {
                        long mid = from + (to - from) / 2;
                        if (getOffset(mid) == offset) {
                            to = mid;
                        } else {
                            from = mid;
                        }
                    }
                    return from;
                }
                to = from;
            }
            return instant;
        }

        @Override
        public boolean equals(Object object) {
            // Equality and hashing go by id alone, matching the per-id cache in getZone.
            return object instanceof JavaDateTimeZone && getID().equals(((JavaDateTimeZone) object).getID());
        }

        @Override
        public int hashCode() {
            return getID().hashCode();
        }
    }
}
