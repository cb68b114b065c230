/*
 * Dialog-style screen showing an optional title and description above a list filled through a
 * MultipleChoiceView, with a cancel button that closes it. onCreate inflates the layout and builds
 * the view helper. onPostCreate, which runs after a subclass's onCreate, reads the title and
 * description hooks and attaches the helper to the list. Subclasses override the hooks and add
 * sections through getMultipleChoiceView.
 */
package com.sydato.android.app.choice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;

public class MultipleChoiceActivity extends Activity {

    private TextView titleView;
    private TextView descriptionView;
    private ListView listView;

    private MultipleChoiceView multipleChoiceView;

    protected MultipleChoiceView getMultipleChoiceView() {
        return multipleChoiceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_choice);

        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description);
        listView = (ListView) findViewById(R.id.list);

        multipleChoiceView = new MultipleChoiceView(this);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Text and attachment wait until here so that hook overrides, and sections added in a
     * subclass's onCreate, are already in place.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String title = getDialogTitle();
        String description = getDialogDescription();

        setText(title, titleView);
        setText(description, descriptionView);
        multipleChoiceView.attach(listView);
    }

    /**
     * Null by default, which hides the title view; getDialogDescription does the same for the
     * description.
     */
    protected String getDialogTitle() {
        return null;
    }

    protected String getDialogDescription() {
        return null;
    }

    /**
     * A null text hides the view; a non-null text is set without changing the view's visibility.
     */
    private void setText(String text, TextView textView) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }
}
