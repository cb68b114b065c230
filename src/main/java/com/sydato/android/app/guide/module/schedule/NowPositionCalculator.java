/*
 * Finds the list position to scroll to for the current time. It walks the items in order, skipping
 * all-day ones, collecting items happening now and stopping at the first item that happens later.
 * The result is the happening-now item that started most recently, else the first later item, else
 * 0; an empty list gives -1. The scratch fields are reset after each run, so one instance can be
 * reused.
 */
package com.sydato.android.app.guide.module.schedule;

import com.sydato.android.app.guide.module.schedule.item.ScheduleItem;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;

public class NowPositionCalculator {
    private final Set<NowCandidate> happeningNowPositions = new TreeSet<NowCandidate>();
    private Integer happeningLaterPosition;
    /**
     * Kept by reference, so changes to the caller's list are seen on later calls.
     */
    private final List<ScheduleItem> items;

    public NowPositionCalculator(List<ScheduleItem> items) {
        this.items = items;
    }

    public int calculate() {
        return (items.isEmpty()) ? -1 : doCalculation();
    }

    private int doCalculation() {
        DateTime now = DateTime.now();

        for (int position = 0; position < items.size(); position++) {
            ScheduleItem item = items.get(position);

            if (!item.isAllDay()) {
                if (item.isHappeningNow(now)) {
                    // The TreeSet sorts by start, latest first; candidates with equal starts
                    // compare as 0, so only the first one added is kept. Example: at 9:45, items
                    // starting 9:00 at position 2 and 9:30 at position 4 give position 4.
                    happeningNowPositions.add(new NowCandidate(position, item.getStart()));
                } else if (item.isHappeningLater(now)) {
                    happeningLaterPosition = position;
                    // Scanning stops at the first later item, so items after it are never checked.
                    break;
                }
            }
        }

        return consumeNowPosition();
    }

    private int consumeNowPosition() {
        int nowPosition;
        if (happeningNowPositions.isEmpty()) {
            // With nothing current or upcoming, such as when every timed item has ended, the top
            // of the list is used.
            nowPosition = (happeningLaterPosition == null) ? 0 : happeningLaterPosition;
        } else {
            nowPosition = happeningNowPositions.iterator().next().position;
        }

        happeningNowPositions.clear();
        happeningLaterPosition = null;

        return nowPosition;
    }

    // Orders candidates so the one that started most recently comes first.
    private static class NowCandidate implements Comparable<NowCandidate> {
        private final int position;
        private final DateTime startTime;

        private NowCandidate(int position, DateTime startTime) {
            this.position = position;
            this.startTime = startTime;
        }

        @Override
        public int compareTo(NowCandidate another) {
            return another.startTime.compareTo(this.startTime);
        }
    }
}
