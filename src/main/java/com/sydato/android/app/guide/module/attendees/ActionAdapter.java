/*
 * List adapter over Action objects. setActions copies the given list into the adapter's own list
 * and notifies the list view, so later changes to the caller's list do not show. Rows use the
 * platform one-line layout and show only each action's name.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an ActionMenu: one line per action, showing the action's label.
 */
public class ActionAdapter extends BaseAdapter {

    private final List<Action> actions = new ArrayList<Action>();
    private final LayoutInflater inflater;

    public ActionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clearing first makes this a full replacement; an empty list leaves the adapter with no rows.
     */
    public void setActions(List<Action> actions) {
        this.actions.clear();
        this.actions.addAll(actions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Action getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an action when setActions reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and only rebinds its text.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(getItem(position).getName());
        return convertView;
    }
}
