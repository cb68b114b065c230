/*
 * Fragment that runs one guide save and drives its progress screen. save creates a GuideSaver,
 * shows the saving view and blocks until the copy ends, then launches the guide or shows a toast,
 * and finishes the activity. Because the fragment is retained across configuration changes, it
 * reattaches the running save and listener to each new view. That view stays registered with
 * EventBus while it exists.
 */
package com.sydato.android.app.guidepersistence;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.event.guide.download.GuideSaveFailed;

import de.greenrobot.event.EventBus;

abstract public class SaveGuideFragment extends Fragment {

    /**
     * Cleared by runInBackground; when false, a finished save shows a toast instead of launching
     * the guide.
     */
    private boolean launchOnComplete = true;

    private SaveGuideFragmentView view;

    private Handler uiHandler;

    private GuideSaver.GuideSave save;

    private GuideSaver saver;

    private SaveView.Listener listener;

    abstract protected int getLayout();

    abstract protected SaveGuideFragmentView getView(View container, boolean saving);

    /**
     * Sets the copier's cancel flag if a save is running, which makes the running save end with
     * CancelException. It then shows a toast and closes the activity either way.
     */
    public void cancel() {
        if (isSaving()) {
            saver.cancel();
        }

        toast(getResources().getString(R.string.GUIDE_DOWNLOAD_CANCELLED));

        getActivity().finish();
    }

    public void runInBackground() {
        launchOnComplete = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // Created on the thread running onCreate, the main thread, so posted toasts and launches
        // run there.
        uiHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);

        this.view = initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(view);

        super.onDestroyView();
    }

    /**
     * Runs the entire save on the calling thread and returns only when it ends. save and saver are
     * set first so isSaving is true for the whole run, which cancel and initView rely on; finally
     * clears both on every outcome.
     */
    protected void save(GuideSaver.GuideSave save, final String launchString) {
        this.save = save;
        this.saver = new GuideSaver(save);

        view.showSaving();
        view.setSave(save);

        view.setListener(listener = new SaveView.Listener() {

            @Override
            public void onDeleteClicked() {
                cancel();
            }

            @Override
            public void onCancelClicked() {
                cancel();
            }

            @Override
            public void onContinueClicked() {
                getActivity().finish();
            }

        });

        try {
            saver.save(getActivity());

            // getActivity can be null if the fragment was detached while the copy ran, so the
            // toast and finish check for it. launch defers its getActivity call to the posted
            // runnable.
            if (launchOnComplete) {
                launch(launchString);
            } else if (getActivity() != null) {
                toast(getActivity().getString(R.string.GUIDE_DOWNLOADED_MESSAGE));
            }

            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (StreamCopier.CancelException e) {
            // Each of these three catches posts a failure event and returns without finishing the
            // activity.
            new GuideSaveFailed(save.guideInfo.productIdentifier, save.guideInfo.guideId).post();

            return;
        } catch (GuideSaver.GuideSaveError e) {
            new GuideSaveFailed(save.guideInfo.productIdentifier, save.guideInfo.guideId).post();

            return;
        } catch (NullPointerException e) {
            new GuideSaveFailed(save.guideInfo.productIdentifier, save.guideInfo.guideId).post();

            return;
        } finally {
            this.save = null;
            this.saver = null;
        }
    }

    protected void launch(final String launchString) {
        post(new Runnable() {

            @Override
            public void run() {
                UriLauncher.launch(launchString, getActivity());
            }

        });
    }

    protected void post(Runnable runnable) {
        uiHandler.post(runnable);
    }

    protected void postDelayed(Runnable runnable, long delay) {
        uiHandler.postDelayed(runnable, delay);
    }

    protected void toast(String message) {
        post(new ShowToast(message));
    }

    protected SaveGuideFragmentView getFragmentView() {
        return view;
    }

    private SaveGuideFragmentView initView(View container) {
        SaveGuideFragmentView view = getView(container, isSaving());

        if (isSaving()) {
            view.setSave(save);
            view.setListener(listener);
        }

        EventBus.getDefault().register(view);

        return view;
    }

    private boolean isSaving() {
        return save != null;
    }

    private class ShowToast implements Runnable {

        private final String message;

        @Override
        public void run() {
            // The toast runs later, so the fragment may be detached by then; in that case it is
            // dropped.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }

        private ShowToast(String message) {
            this.message = message;
        }

    }

}
