/*
 * Turns a single-line text field into a search box that reports to one Listener. Every constructor
 * runs init, which sets up the keyboard action handler that passes the current text to onSearch.
 * onKeyPreIme catches the back key before the keyboard can use it and calls onBackPressed. With no
 * listener set, both keys fall through to the default handling.
 */
package com.sydato.android.app.main.browse.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The search field of the action bar. The keyboard's search or enter key runs the query, and
 * the back key (while the field has the keyboard) leaves the search.
 */
public class SearchBar extends EditText {

    public interface Listener {
        void onSearch(CharSequence query);
        void onBackPressed();
    }

    private Listener listener;

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Some keyboards send IME_ACTION_SEARCH and others an enter key event; only the
                // enter key-down counts, so one press searches only once.
                boolean isSearch = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN);
                // Returning true consumes the action; returning false lets the default editor
                // handling run.
                if (isSearch && listener != null) {
                    listener.onSearch(getText());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acting on key-up and returning true stops the keyboard from using the back key to hide
        // itself; without a listener the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onBackPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
