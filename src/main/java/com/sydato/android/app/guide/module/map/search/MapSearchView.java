/*
 * Text field that searches the guide's map content as the user types. Its dropdown shows the
 * sections built by MapSearchResultsView. setDatabase must be called before the first text change,
 * since every change runs a search and fails without one. open and close run later on the view's
 * message queue; they show or hide the keyboard, reset the text and tell the Listener. Filtering
 * is forced on even for empty text, so focusing the field shows results at once.
 */
package com.sydato.android.app.guide.module.map.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.sydato.android.R;
import com.sydato.android.database.GuideDatabase;
import com.sydato.android.guide.Guide;

public class MapSearchView extends AutoCompleteTextView {

    public MapSearchView(Context context) {
        super(context);
        init();
    }

    public MapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Opens the view and shows search keyboard to the user.
     */
    public void open() {
        // Posted rather than run directly, so focus and the keyboard are requested from the UI
        // thread's queue.
        post(new Runnable() {
            @Override
            public void run() {
                requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(MapSearchView.this, 0);
                // Clearing the text fires the watcher, so opening runs a search with an empty
                // query.
                setText("");

                // Set before the listener runs, so onOpen sees isOpen() return true.
                isOpen = true;
                if (hasListener()) {
                    listener.onOpen();
                }
            }
        });
    }

    /**
     * Closes the view and hides search keyboard from the user.
     */
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                isOpen = false;
                // Passing false stops filtering, so closing does not run a search or show the
                // dropdown.
                setText("", false);

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                if (hasListener()) {
                    listener.onClose();
                }
            }
        });
    }

    public boolean isOpen() {
        return isOpen;
    }

    public interface Listener {

        void onOpen();

        void onClose();

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGuide(final Guide guide) {
        this.guide = guide;
    }

    /**
     * Each call makes a new results view and attaches it to this field.
     */
    public void setDatabase(final GuideDatabase db) {
            searchResultsView = new MapSearchResultsView(db, getContext());
            searchResultsView.attach(this);
    }

    /**
     * Handle back key.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean onKeyPreIme = super.onKeyPreIme(keyCode, event);
        // Back is handled before the IME sees it: the field closes and the key is reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            onKeyPreIme = true;
        }
        return super.onKeyPreIme(keyCode, event) || onKeyPreIme;
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Prevents autocompletion happening when clicking a search result.
     */
    @Override
    protected void replaceText(CharSequence text) {
    }

    private void init() {
        setDropDownVerticalOffset(0);
        setDropDownBackgroundResource(R.drawable.popup_background);
        addTextChangedListener(queryListener);
        setThreshold(0); // shows dropdown when search view is focused

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Setting the same text again fires the watcher, which reruns the search and
                    // brings the dropdown back on focus.
                    setText(getText());
                }
            }
        });
    }

    /**
     * Fails with a RuntimeException until setDatabase has been called.
     */
    private void search(String query, Guide guide) {
        if (searchResultsView == null) {
            throw new RuntimeException("Database not set.");
        }
        searchResultsView.search(query, guide);
    }

    private boolean hasListener() {
        return listener != null;
    }

    private final TextWatcher queryListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NOOP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every text change with whatever guide is set at that moment.
            search(s.toString(), guide);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // NOOP
        }

    };

    private Guide guide;
    private Listener listener;
    private MapSearchResultsView searchResultsView;

    /**
     * Only open and close change this, and only once their posted task has run, not when they are
     * called.
     */
    private boolean isOpen = false;

}
