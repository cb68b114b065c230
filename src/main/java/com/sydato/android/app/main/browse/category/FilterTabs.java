/*
 * Builds one equal-width, clickable tab for each filter string. Each tab's id is its index in the
 * list, so a selected id can be compared directly with a pager position. Calling setFilters again
 * discards the old tabs. A null list leaves the group empty, and a non-empty list selects the
 * first tab.
 */
package com.sydato.android.app.main.browse.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.views.TabGroup;

import java.util.List;

public class FilterTabs extends TabGroup {

    public FilterTabs(Context context) {
        super(context);
    }

    public FilterTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFilters(List<String> filters) {
        removeAllViews();
        if (filters == null)
            return;
        for (int i = 0; i < filters.size(); i++) {
            String filter = filters.get(i);
            TextView filterView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_filter, this, false);
            filterView.setClickable(true);
            // A width of 0 with weight 1 splits the row equally, so three filters each get a third
            // of the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            filterView.setLayoutParams(params);
            filterView.setText(filter);
            // Using the index as the id lets FilterPager treat getSelectedId and setSelectedId
            // values as page positions.
            filterView.setId(i);
            filterView.setTag("tab");
            addView(filterView);
        }
        if ( filters.size() > 0 ) {
            // Selects the first tab by default; an empty list selects nothing.
            setSelectedId(0);
        }
    }
}
