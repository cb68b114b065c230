/*
 * Fills two subtitle rows under the guide header from the guide summary's date and location, using
 * a stack so the last pushed lines are shown first.
 */
package com.sydato.android.app.guide.container.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.guide.Guide;
import com.sydato.android.xml.types.Location;

import java.util.Stack;

public class DescriptionView {

    private final Stack<String> description = new Stack<String>();
    private final Context context;
    private final TextView row1;
    private final TextView row2;

    public DescriptionView(TextView row1, TextView row2) {
        this.row1 = row1;
        this.row2 = row2;
        context = row1.getContext().getApplicationContext();
    }

    /**
     * Pushes date, then city/state, then street; trimming pops from the top, so with all three the
     * street is dropped, row1 gets city/state and row2 gets the date. With only a date, row1 shows
     * it and row2 is hidden.
     */
    public void setDescription(Guide guide) {
        description.clear();
        pushDate(guide);
        pushLocation(guide);

        while (description.size() > 2) {
            description.pop();
        }

        setDescription(row1);
        setDescription(row2);
    }

    /**
     * An empty stack hides the row; otherwise the top entry is popped, so row1 must be filled
     * before row2.
     */
    private void setDescription(TextView textView) {
        if (description.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(description.pop());
        }
    }

    private void pushDate(Guide guide) {
        String dateString = guide.getSummary().getDateString(context);

        if (!TextUtils.isEmpty(dateString)) {
            description.push(dateString);
        }
    }

    private void pushLocation(Guide guide) {
        Location location = guide.getSummary().location;

        if (location != null){
            if (location.hasCityOrState()) {
                description.push(location.getCityStateString());
            }

            if (location.hasStreet()){
                description.push(location.street);
            }
        }
    }
}
