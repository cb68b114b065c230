/*
 * Reports which tagged section holds the first visible row, calling a SectionListener when that
 * changes. Callers map adapter positions to tag objects through tagSection or tagSections, and the
 * view keeps them in a sorted map. init makes the view its own scroll listener, so each onScroll
 * recomputes the section before passing the event to the client listener stored by the overridden
 * setOnScrollListener. Restoring saved state recomputes the section as well.
 */
package com.sydato.android.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Pass in an array of "tags" or labels for each section. Get a callback when user scrolls
 * into a new section.
 */
public class SectionListView extends ListView implements AbsListView.OnScrollListener {
    public interface SectionListener {
        public void onSectionChanged(int sectionPosition, Object tag);
    }

    /**
     * Live key-set view of sectionTags, in ascending order because the map is a TreeMap. It stays
     * null until the first tagSection call, and getSectionPosition reads null as having no
     * sections.
     */
    private Set<Integer> sectionPositions;
    private final Map<Integer, Object> sectionTags = Collections.synchronizedMap(new TreeMap<Integer, Object>());

    private OnScrollListener onScrollListener;
    private SectionListener sectionListener;
    /**
     * Section start last reported. -1 means none yet, or that the first visible row lies before
     * every tagged position.
     */
    private int currentSectionPosition = -1;

    public SectionListView(Context context) {
        super(context);
        init();
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        super.setOnScrollListener(this);
    }

    public void setSectionListener(SectionListener sectionListener) {
        this.sectionListener = sectionListener;
        // A listener set after a section is already known is told the current one at once, rather
        // than waiting for the next change.
        if (currentSectionPosition != -1) {
            sectionListener.onSectionChanged(currentSectionPosition, sectionTags.get(currentSectionPosition));
        }
    }

    public void tagSections(SparseArray<Object> tags) {
        if (tags == null) return;

        for (int i = 0; i < tags.size(); i++) {
            int key = tags.keyAt(i);
            tagSection(key, tags.get(key));
        }
    }

    public void tagSection(int sectionPosition, Object tag) {
        sectionTags.put(sectionPosition, tag);
        sectionPositions = sectionTags.keySet();
    }

    public void clearTags() {
        sectionTags.clear();
    }

    /**
     * Returns the greatest tagged position that is not above position, or -1 when position comes
     * before every tag. With keys {0, 5, 10} and position 7, the loop keeps 0, then 5, and stops
     * at 10, returning 5. Position 10 returns 10.
     */
    private int getSectionPosition(int position) {
        if (sectionPositions == null) return -1;

        int sectionPosition = -1;
        for (int nextSectionPosition : sectionPositions) {
            if (position <= nextSectionPosition) {
                if (position == nextSectionPosition) {
                    sectionPosition = nextSectionPosition;
                }
                break;
            }
            sectionPosition = nextSectionPosition;
        }
        return sectionPosition;
    }

    private void updateSection() {
        updateSection(getFirstVisiblePosition());
    }

    private void updateSection(int firstVisiblePosition) {
        int thisSectionPosition = getSectionPosition(firstVisiblePosition);
        // The callback fires only on a change, so scrolling inside one section stays silent.
        if (thisSectionPosition != currentSectionPosition) {
            currentSectionPosition =  thisSectionPosition;
            if (sectionListener != null) {
                sectionListener.onSectionChanged(thisSectionPosition, sectionTags.get(thisSectionPosition));
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleItemCount, int totalItemCount) {
        updateSection(firstVisible);
        if (onScrollListener != null) {
            onScrollListener.onScroll(absListView, firstVisible, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        updateSection();
    }
}
