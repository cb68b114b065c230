/*
 * Finds the list of fragment_todo once and links its empty view, so the empty view shows whenever
 * the adapter has no items.
 */
package com.sydato.android.app.guide.module.todo;

import android.view.View;
import android.widget.ListView;

/**
 * The to-do list of fragment_todo: a list (android:id/list) with its empty view
 * (android:id/empty).
 */
public class TodoFragmentView {

    private final ListView listView;

    public TodoFragmentView(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
    }

    public void setAdapter(TodoAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
