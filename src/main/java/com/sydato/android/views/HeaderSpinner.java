/*
 * Keeps a list of named items behind an IcsSpinner and reports a chosen item to one listener. An
 * inner adapter shows each item's name in the platform's standard spinner layouts. A tap by the
 * user and a call to setSelection both go through notifySelected, which remembers the last
 * position it reported so one choice reaches the listener once. Replacing or clearing the items
 * forgets that position.
 */
package com.sydato.android.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the spinner at the top of a screen: it lists items by name and tells the listener which
 * item was chosen, whether by the user or by setSelection.
 */
public class HeaderSpinner<T extends HeaderSpinner.Item> {

    public interface Item {
        String getName();
    }

    public interface ItemConverter<O, T> {
        T convert(O object);
    }

    public interface Listener<T> {
        void onItemClicked(T item);
    }

    private final IcsSpinner spinner;
    private final List<T> items = new ArrayList<T>();
    private final ItemAdapter adapter = new ItemAdapter();
    private Listener<T> listener;
    /**
     * -1 means nothing has been reported yet. Any change that replaces the list sets it back, so
     * the first selection in a new list is reported even at the same index.
     */
    private int notifiedPosition = -1;

    /**
     * The container must hold an IcsSpinner with the id R.id.spinner.
     */
    public HeaderSpinner(View container) {
        this((IcsSpinner) container.findViewById(R.id.spinner));
    }

    public HeaderSpinner(IcsSpinner spinner) {
        this.spinner = spinner;
        spinner.setAdapter((SpinnerAdapter) adapter);
        spinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
                // When this callback repeats a position that setSelection already reported,
                // notifySelected ignores it.
                notifySelected(position);
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {
            }
        });
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void addItem(T item) {
        // Appending keeps notifiedPosition, since the item already reported keeps its position.
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public <O> void setItems(List<O> objects, ItemConverter<O, T> converter) {
        items.clear();
        notifiedPosition = -1;
        // Each object is converted in list order, so spinner positions match the order of objects.
        for (O object : objects) {
            items.add(converter.convert(object));
        }
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<T> newItems) {
        items.clear();
        notifiedPosition = -1;
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifiedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void setSelection(int position) {
        // Out-of-range positions are ignored, including the -1 that setSelectedItem passes for an
        // absent item.
        if (position < 0 || position >= items.size()) {
            return;
        }
        spinner.setSelection(position);
        // Reported here directly rather than waiting for the spinner's callback; the repeat from
        // that callback is then skipped.
        notifySelected(position);
    }

    /**
     * Selects the first item equal to the one given; does nothing when there is none.
     */
    public void setSelectedItem(T item) {
        setSelection(items.indexOf(item));
    }

    private void notifySelected(int position) {
        // Skips a repeat of the last reported position and any position outside the list.
        if (position == notifiedPosition || position < 0 || position >= items.size()) {
            return;
        }
        notifiedPosition = position;
        if (listener != null) {
            listener.onItemClicked(items.get(position));
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since items have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
        }

        private View bind(int position, View convertView, ViewGroup parent, int layout) {
            View view = convertView;
            // A recycled row is reused; both framework layouts hold a TextView with id text1 that
            // takes the name.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
            return view;
        }
    }
}
