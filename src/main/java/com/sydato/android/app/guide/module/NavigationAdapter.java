/*
 * Supplies the rows of a navigation dropdown from a list of subtitle strings. The closed view
 * always shows the fixed title with the selected subtitle under it, while each dropdown row shows
 * only its subtitle. Both view types use the view-holder pattern: a holder is built when a row is
 * inflated and stored as the view's tag, so recycled views skip the findViewById lookups.
 */
package com.sydato.android.app.guide.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydato.android.R;

public class NavigationAdapter extends ArrayAdapter<String> {
    private final String title;

    public NavigationAdapter(String title, Context context) {
        // The -1 resource id is never inflated, because both getView overrides inflate their own
        // layouts.
        super(context, -1);
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }

        // The cast holds because every view made by createView() carries an Item tag. A recycled
        // view must come from this same view type.
        bindView((Item) convertView.getTag(), getItem(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createDropDownView(parent);
        }

        bindDropDownView((DropDownItem) convertView.getTag(), getItem(position));

        return convertView;
    }

    private View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_navigation, parent, false);
        // The constructor stores itself as the view's tag, so the returned reference is not
        // needed.
        new Item(view);
        return view;
    }

    private void bindView(Item item, String subTitle) {
        // The title is the same for every position. Only the subtitle changes with the selected
        // item.
        item.primary.setText(title);
        item.secondary.setText(subTitle);
    }

    private View createDropDownView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_navigation_drop_down, parent, false);
        new DropDownItem(view);
        return view;
    }

    private void bindDropDownView(DropDownItem item, String subTitle) {
        item.text.setText(subTitle);
    }

    private static class Item {
        private final TextView primary;
        private final TextView secondary;

        private Item(View base) {
            primary = (TextView) base.findViewById(R.id.primary);
            secondary = (TextView) base.findViewById(R.id.seconday);
            // Tagging the view here is what lets getView() find the holder again when the row is
            // recycled.
            base.setTag(this);
        }
    }

    private static class DropDownItem {
        private final TextView text;

        private DropDownItem(View base) {
            text = (TextView) base.findViewById(R.id.text);
            base.setTag(this);
        }
    }
}
