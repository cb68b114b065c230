/*
 * Shows a dialog offering four ways to get a guide: redeem, scan, search and browse. The
 * constructor inflates the options layout, wraps it in an AlertDialog titled with the download
 * label, and wires each button to its own SelectListener subclass. A click never acts directly; it
 * posts a DoSelect runnable to the clicked view, which calls the subclass's doSelect to open the
 * matching screen and then dismisses the dialog. Callers construct it and then call show.
 */
package com.sydato.android.app.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.guidepersistence.download.DownloadGuideActivity;
import com.sydato.android.app.main.browse.initial.InitialActivity;
import com.sydato.android.app.main.browse.search.SearchActivity;
import com.sydato.android.guide.ScannerActivity;

public class DownloadGuideOptionsView {

    private final Context context;
    /**
     * Built once in the constructor; show and dismiss only forward to it.
     */
    private final Dialog  dialog;

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public DownloadGuideOptionsView(Context context) {
        this.context = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.view_download_guide_options, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.GUIDE_SELECTOR_DOWNLOAD_BUTTON);
        builder.setView(view);

        // The dialog must exist before the listeners are attached, because every listener ends by
        // calling dismiss on it.
        this.dialog = builder.create();

        view.findViewById(R.id.redeem).setOnClickListener(new RedeemListener());
        view.findViewById(R.id.scan).setOnClickListener(new ScanListener());
        view.findViewById(R.id.search).setOnClickListener(new SearchListener());
        view.findViewById(R.id.browse).setOnClickListener(new BrowseListener());
    }

    /**
     * Shared click handling: subclasses supply only doSelect, and onClick is final so every option
     * follows the same post-then-dismiss sequence.
     */
    private abstract class SelectListener implements View.OnClickListener {

        protected abstract void doSelect();

        @Override
        final public void onClick(View v) {
            // Posting defers the work until the click callback has returned, so navigation and
            // dismissal run on a later pass of the view's message queue rather than inside the
            // touch event.
            v.post(new DoSelect());
        }

        private class DoSelect implements Runnable {

            @Override
            public void run() {
                // The chosen screen is started first and the dialog is closed afterwards.
                doSelect();
                dismiss();
            }

        }
    }

    private class BrowseListener extends SelectListener {

        @Override
        public void doSelect() {
            InitialActivity.start(context);
        }

    }

    private class SearchListener extends SelectListener {

        @Override
        public void doSelect() {
            Intent searchActivityIntent = new Intent(context, SearchActivity.class);
            context.startActivity(searchActivityIntent);
        }
    }

    private class ScanListener extends SelectListener {

        @Override
        public void doSelect() {
            Intent scannerActivityIntent = new Intent(context, ScannerActivity.class);
            context.startActivity(scannerActivityIntent);
        }
    }

    private class RedeemListener extends SelectListener {

        @Override
        public void doSelect() {
            DownloadGuideActivity.showRedeem(context);
        }

    }

}
