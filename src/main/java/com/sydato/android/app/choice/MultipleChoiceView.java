/*
 * Builds a sectioned, clickable list. Each addSection puts a one-row header section and a content
 * section into a SectionAdapter, and attach connects that adapter and a click listener to a list
 * or auto-complete field. Content rows show an item's title and optional subtitle; header rows
 * show the section title and report themselves disabled. A click is mapped back through the
 * adapter to its section, and the content section forwards the item to its ContentData, which
 * supplies both the rows and the click handling.
 */
package com.sydato.android.app.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.sydato.android.R;

public class MultipleChoiceView<V extends MultipleChoiceView.Item> {

    /**
     * Row values shown by content sections; hasSubtitle decides whether the subtitle view is
     * shown.
     */
    public static interface Item {

        String getSubtitle();

        String getTitle();

        boolean hasSubtitle();
    }

    /**
     * Row view types: header and content rows use different layouts, so their recycled views must
     * not be swapped.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    private SectionAdapter<V> adapter = new SectionAdapter<>();
    private final LayoutInflater inflater;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MultipleChoiceView.this.onItemClick(position);
        }
    };

    public void attach(AdapterView view) {
        view.setAdapter(adapter);
        view.setOnItemClickListener(itemClickListener);
    }

    public void attach(AutoCompleteTextView view) {
        view.setAdapter(adapter);
        view.setOnItemClickListener(itemClickListener);
    }

    /**
     * Each call adds a header row before the items: a first section of 3 items takes row 0 for its
     * header and rows 1 to 3 for the items, so the next header lands on row 4. The adapter's view
     * type count equals its section count, so after the first call it is two, which covers both
     * type values.
     */
    public void addSection(String title, ContentData<? extends V> section) {
        adapter.addSection(new HeaderSection(title));
        adapter.addSection(new ContentSection(section));
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops all sections and signals both a change and an invalidation to attached views.
     */
    public void clear() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    public MultipleChoiceView(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The cast relies on clicks arriving only for content rows; header sections report isEnabled
     * as false.
     */
    private void onItemClick(int position) {
        SectionAdapter.SectionItem<V> sectionItem = adapter.getSectionItem(position);
        SectionAdapter.Section<V> section = sectionItem.getSection();

        ((ContentSection) section).onItemClick(sectionItem.getItem());
    }

    /**
     * Holder that finds the title view once and stores itself as the row's tag, so bindView can
     * fetch it instead of searching the view again.
     */
    private class TitleView {

        protected final TextView titleView;

        protected TitleView(View view) {
            this.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(this);
        }
    }

    private class TitleSubtitleView extends TitleView {

        private final TextView subtitleView;

        protected TitleSubtitleView(View view) {
            super(view);

            this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        }
    }

    /**
     * A single-row section whose item is null; the title comes from the section itself rather than
     * from the item.
     */
    private class HeaderSection implements SectionAdapter.Section {

        private final String title;

        private HeaderSection(String title) {
            this.title = title;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_map_search_header, parent, false);
            // the wrapper attaches itself to the view as its tag
            new TitleView(view);

            return view;
        }

        @Override
        public void bindView(View view, Object item) {
            TitleView wrapper = (TitleView) view.getTag();
            wrapper.titleView.setText(title);
        }

        @Override
        public int getType(Object item) {
            return TYPE_HEADER;
        }

        @Override
        public boolean isEnabled(Object item) {
            return false;
        }
    }

    public interface ClickListener<V> {
        void onItemClick(V value);
    }

    /**
     * One object both supplies a section's rows and receives the clicked value.
     */
    public interface ContentData<V> extends SectionAdapter.SectionData<V>, ClickListener<V> {}

    /**
     * Delegates count, items and clicks to its ContentData and binds each value into the title and
     * subtitle layout.
     */
    private class ContentSection<T extends V> implements SectionAdapter.Section<T> {

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_map_search, parent, false);
            new TitleSubtitleView(view);

            return view;
        }

        private final ContentData<T> contentData;

        @Override
        public void bindView(View view, T value) {
            TitleSubtitleView wrapper = (TitleSubtitleView) view.getTag();

            wrapper.titleView.setText(value.getTitle());

            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            if (value.hasSubtitle()) {
                wrapper.subtitleView.setVisibility(View.VISIBLE);
                wrapper.subtitleView.setText(value.getSubtitle());
            } else {
                wrapper.subtitleView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getType(T value) {
            return TYPE_CONTENT;
        }

        @Override
        public boolean isEnabled(T value) {
            return true;
        }

        public void onItemClick(T value) {
            contentData.onItemClick(value);
        }

        @Override
        public int getCount() {
            return contentData.getCount();
        }

        @Override
        public T getItem(int position) {
            return contentData.getItem(position);
        }

        public ContentSection(ContentData<T> contentData) {
            this.contentData = contentData;
        }
    }
}
