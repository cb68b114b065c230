/*
 * Holds a fragment's two fading panels, the save progress panel and a loading panel, and shows at
 * most one of them. Progress events from EventBus reach the save panel only when they match its
 * guide. Every show and setSave call is posted to the root view, so they run on the UI thread in
 * call order.
 */
package com.sydato.android.app.guidepersistence;

import android.view.View;

import com.sydato.android.R;
import com.sydato.android.event.guide.download.GuideSaveProgress;
import com.sydato.android.event.guide.download.GuideSizeReceived;
import com.sydato.android.util.FadeView;

public class SaveGuideFragmentView {

    private final SaveView saveView;

    private final FadeView loadingView;

    private final View view;

    /**
     * The panel currently shown, or null before the first show; only ShowView changes it.
     */
    private FadeView showing;

    /**
     * EventBus calls this on the main thread; events for other guides are ignored.
     */
    public void onEventMainThread(GuideSizeReceived event) {
        if (saveView.matches(event)) {
            saveView.setSize(event.size);
        }
    }

    public void onEventMainThread(GuideSaveProgress event) {
        if (saveView.matches(event)) {
            saveView.setDownloaded(event.downloaded);
        }
    }

    public void setSave(GuideSaver.GuideSave save) {
        post(new SetSave(save));
    }

    public void showLoading() {
        postShow(loadingView);
    }

    public void showSaving() {
        postShow(saveView);
    }

    public SaveGuideFragmentView(View view, boolean saving) {
        this.view = view;

        saveView = initSaveView(view);
        loadingView = initLoading(view);

        // A view recreated during a running save shows the progress panel straight away.
        if (saving) {
            showSaving();
        }
    }

    public void setListener(SaveView.Listener listener) {
        saveView.setListener(listener);
    }

    protected void postShow(FadeView view) {
        post(new ShowView(view));
    }

    private SaveView initSaveView(View view) {
        SaveView saveView = new SaveView(view.findViewById(R.id.progress_container));

        return saveView;
    }

    private FadeView initLoading(View view) {
        return new FadeView(view.findViewById(R.id.loading));
    }

    private void post(Runnable runnable) {
        view.post(runnable);
    }

    private class ShowView implements Runnable {

        private final FadeView view;

        @Override
        public void run() {
            show(view);
        }

        /**
         * Fades out the current panel only when switching, and showing the same panel twice does
         * nothing. Example: with loading shown, show(saveView) fades loading out and saveView in.
         */
        private void show(FadeView view) {
            if (showing != null && showing != view) {
                showing.fadeOut();
            }

            if (showing == null || showing != view) {
                view.fadeIn();
            }

            showing = view;
        }

        private ShowView(FadeView view) {
            this.view = view;
        }

    }

    private class SetSave implements Runnable {

        private final GuideSaver.GuideSave save;

        @Override
        public void run() {
            saveView.setSave(save);
        }

        private SetSave(GuideSaver.GuideSave save) {
            this.save = save;
        }

    }

}
