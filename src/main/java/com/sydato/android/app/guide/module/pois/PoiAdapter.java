/*
 * List adapter for POI rows that supports checking items. It keeps two counters, one for checked
 * items that already have a task and one for those that do not, and the action-mode menu reads
 * them to decide which buttons to show. allItems holds the full set and items the displayed
 * subset: search rebuilds items from allItems, and refresh reloads both. Rows are recycled through
 * a view holder kept in each view's tag.
 */
package com.sydato.android.app.guide.module.pois;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.checkable.CheckableAdapter;
import com.sydato.android.views.RelativeLayoutWithCheckedState;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends CheckableAdapter<PoiItem> {

    private final LayoutInflater inflater;
    /**
     * taskToRemove counts checked items already added and taskToAdd counts checked items not yet
     * added. check and uncheck keep them in step, and clearChecked resets both. For example,
     * checking two added items and one new item gives taskToRemove 2 and taskToAdd 1.
     */
    public int taskToRemove = 0;
    public int taskToAdd = 0;

    public PoiAdapter(Context context, List<PoiItem> list) {
        super();
        inflater = LayoutInflater.from(context);
        loadItems(list);
    }

    @Override
    public void check(int position) {
        super.check(position);
        if (getItem(position).isAdded()) {
            taskToRemove++;
        } else {
            taskToAdd++;
        }
    }

    @Override
    public void uncheck(int position) {
        super.uncheck(position);
        if (getItem(position).isAdded()) {
            taskToRemove--;
        } else {
            taskToAdd--;
        }
    }

    @Override
    public void clearChecked() {
        super.clearChecked();
        taskToAdd = 0;
        taskToRemove = 0;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the POI id, which the fragment passes on when opening the detail screen.
        return getItem(position).getPoiId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views already carry their ItemView tag, so only new rows are inflated.
        if (view == null) {
            view = createView(parent);
        }
        bindView(getItem(position), (ItemView) view.getTag());
        return view;
    }

    public void refresh(List<PoiItem> list) {
        clear();
        loadItems(list);
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.pois_row, parent, false);
        // The ItemView constructor stores itself as the view's tag, which is why its instance is
        // not kept here.
        new ItemView(view);
        return view;
    }

    private void bindView(PoiItem item, ItemView view) {
        view.title.setText(item.getPoiName());
        setCheckedAttribute(item, view);
        setCheckmarkVisibility(item, view);
        setLabel(item, view);
    }

    private void setCheckedAttribute(PoiItem item, ItemView view) {
        if (item.isChecked()) {
            view.row.setStateChecked(true);
        } else {
            view.row.setStateChecked(false);
        }
    }
    
    private void setCheckmarkVisibility(PoiItem item, ItemView view) {
        if (item.isAdded()) {
            view.checkmark.setVisibility(View.VISIBLE);
        } else {
            view.checkmark.setVisibility(View.GONE);
        }
    }

    private void setLabel(PoiItem item, ItemView view) {
        // A null or empty label hides the label view.
        boolean showLabel = !TextUtils.isEmpty(item.getPoiLabel());
        view.label.setVisibility(showLabel ? View.VISIBLE : View.GONE);
        view.label.setText(item.getPoiLabel());
    }

    private void loadItems(List<PoiItem> list) {
        // allItems is appended to, while items gets a fresh copy so that search can clear it
        // without emptying allItems.
        allItems.addAll(list);
        items = new ArrayList<PoiItem>(allItems);
        notifyDataSetChanged();
    }

    public void search(String search) {
        // Matching is case-insensitive on name or label, so "hall" matches a label such as "Hall
        // 3". A null or empty search restores the full list.
        if (!TextUtils.isEmpty(search)) {
            items.clear();
            for (PoiItem i : allItems) {
                if (i.getPoiName().toLowerCase().contains(search.toLowerCase())
                        || i.getPoiLabel().toLowerCase().contains(search.toLowerCase())) {
                    items.add(i);
                }
            }
        } else {
            items = new ArrayList<PoiItem>(allItems);
        }
        notifyDataSetChanged();
    }

    private static class ItemView {
        private final TextView title;
        private final TextView label;
        private final RelativeLayoutWithCheckedState row;
        private final ImageView checkmark;

        private ItemView(View view) {
            title = (TextView) view.findViewById(R.id.exhibitorTitle);
            label = (TextView) view.findViewById(R.id.exhibitorBooth);
            row = (RelativeLayoutWithCheckedState) view.findViewById(R.id.poiRow);
            checkmark = (ImageView) view.findViewById(R.id.myAlertImage);
            view.setTag(this);
        }
    }
}
