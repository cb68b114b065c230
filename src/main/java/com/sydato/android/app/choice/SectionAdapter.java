/*
 * Adapter that joins an ordered list of sections into one flat list. Every position-based call
 * goes through getSectionItem, which walks the sections, finds the one holding the position and
 * pairs it with the local index. That pair then creates, binds, types and enables the row by
 * asking the section about the item at that index. The filter required by Filterable leaves the
 * data unchanged, which lets the adapter back an auto-complete field.
 */
package com.sydato.android.app.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter<V> extends BaseAdapter implements Filterable {

    private final List<Section<? extends V>> sections = new ArrayList<>();

    public void addSection(Section<? extends V> section) {
        sections.add(section);
        notifyDataSetChanged();
    }

    public void clear() {
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new MockFilter();
    }

    /**
     * A recycled view is reused as is and only rebound; this relies on getItemViewType, so the
     * list passes back only a view of the same type.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SectionItem<V> sectionItem = getSectionItem(position);

        if (view == null) {
            view = sectionItem.createView(parent);
        }
        sectionItem.bindView(view);

        return view;
    }

    @Override
    public V getItem(int position) {
        return getSectionItem(position).getItem();
    }

    /**
     * Sections with a count of zero or less add nothing.
     */
    @Override
    public int getCount() {
        int count = 0;

        for (Section<? extends V> section : sections) {
            if (section.getCount() > 0) {
                count += section.getCount();
            }
        }

        return count;
    }

    /**
     * Ids are flat positions, so an item's id changes when rows are added before it.
     */
    @Override
    public long getItemId(int position) {
        return position; // position in entirety of list
    }

    @Override
    public int getItemViewType(int position) {
        return getSectionItem(position).getType();
    }

    /**
     * One type per section, with a minimum of one; every value a section's getType returns must be
     * below this count.
     */
    @Override
    public int getViewTypeCount() {
        int sectionCount = sections.size();
        return sectionCount != 0 ? sectionCount : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getSectionItem(position).isEnabled();
    }

    /**
     * Walks running totals. With section counts 1, 3 and 1, position 4 passes the first section
     * (ends at 1) and the second (ends at 4, which is not greater than 4), so it lands in the
     * third section at local index 0. Positions past the total throw; with no sections the result
     * is null.
     */
    protected SectionItem<V> getSectionItem(int position) {
        if (sections.size() != 0) {
            int currentPosition = 0;

            for (Section<? extends V> section : sections) {
                int nextSection = currentPosition + section.getCount();
                if (nextSection > position) {
                    return new SectionItem<>((Section<V>) section, position - currentPosition);
                }
                currentPosition = nextSection;
            }

            throw new IndexOutOfBoundsException(
                    String.format("Expected position p : 0<=p<=%d. Found p=%d",
                            currentPosition - 1,
                            position
                    ));
        }

        return null;
    }

    /**
     * performFiltering reports one result and publishResults does nothing, so filtering never
     * changes what the adapter shows.
     */
    private static class MockFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            return new FilterResults() {
                {
                    count = 1;
                }
            };
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

        }
    }

    /**
     * Pairs a section with a position local to it; each accessor fetches the item again from the
     * section.
     */
    protected static class SectionItem<V> {

        private final Section<V> section;
        private final int position;

        private View createView(ViewGroup parent) {
            return section.createView(parent);
        }

        protected V getItem() {
            return section.getItem(position);
        }

        protected Section<V> getSection() { return section; }

        private void bindView(View view) {
            section.bindView(view, getItem());
        }

        private boolean isEnabled() {
            return section.isEnabled(getItem());
        }

        private int getType() {
            return section.getType(getItem());
        }

        private SectionItem(Section<V> section, int position) {
            this.section = section;
            this.position = position;
        }
    }

    public interface Section<V> extends SectionData<V>, SectionView<V> {}

    public static interface SectionData<V> {

        int getCount();

        V getItem(int position);

    }

    public static interface SectionView<V> {

        void bindView(View view, V value);

        View createView(ViewGroup parent);

        int getType(V value);

        boolean isEnabled(V value);

    }
}
