/*
 * Records whether guide bundles live on the SD card, and moves them between the internal and
 * external bundle directories when that choice changes. setGuidesSavedToSDCard compares the
 * requested location with the flag read by isGuidesSavedToSDCard, picks one of three AsyncTask
 * subclasses and runs it. The move itself happens in doInBackground through moveGuideBundles. Back
 * on the main thread, onPostExecute of a moving task writes the new flag to the shared preferences
 * and only then tells the listener of success or failure.
 */
package com.sydato.android.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;

/**
 * Offers APIs to help in choosing where guides (guide bundles) are stored. It determines whether or
 * not guides are currently stored on the SD card and moving guides to the internal and external
 * guide 'bundle' directories (see {@link com.sydato.android.bundle.GuideBundle}).
 */
public class GuideStorageOptions {
    /**
     * Used both as the preferences file name and as the boolean key inside that file.
     */
    private static final String GUIDES_SAVED_EXTERNAL = "SAVETOSD";
    private final SharedPreferences preferences;
    private final Context context;

    /**
     * Stands in when a caller passes a null listener, so onPostExecute can call its listener
     * without a null check.
     */
    private final MoveGuidesListener DEFAULT_LISTENER = new MoveGuidesListener() {
        @Override
        public void onMoveSuccessful() {
            // do nothing;
        }

        @Override
        public void onMoveFailed(final String errorMessage) {
            // do nothing
        }
    };

    public GuideStorageOptions(final Context context) {
        preferences = context.getSharedPreferences(GUIDES_SAVED_EXTERNAL, Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Returns at once, because the move runs asynchronously and the listener hears the outcome
     * later on the main thread. A null listener is allowed.
     */
    public void setGuidesSavedToSDCard(final boolean isSdCard, MoveGuidesListener listener) {
        getMoveGuidesTask(isSdCard, listener).execute();
    }

    /**
     * Gives false when the key has never been written, so guides count as internal until a move to
     * the SD card has finished.
     */
    public boolean isGuidesSavedToSDCard() {
        return preferences.contains(GUIDES_SAVED_EXTERNAL) &&
            preferences.getBoolean(GUIDES_SAVED_EXTERNAL, false);
    }

    private MoveGuidesTask getMoveGuidesTask(boolean isSdCard, MoveGuidesListener listener) {
        MoveGuidesTask task;

        // Asking for the location already recorded yields a task that moves nothing but still
        // reports success. For example, a stored flag of true with isSdCard true picks
        // DoNotMoveGuides.
        if (isSdCard == isGuidesSavedToSDCard()) {
            task = new DoNotMoveGuides(listener);
        } else if (isSdCard) {
            task = new MoveGuidesToSDCardTask(listener);
        } else {
            task = new MoveGuidesToInternalStorage(listener);
        }


        return task;
    }

    /**
     * Moves each top-level entry of the source into the destination, creating the destination if
     * it does not exist. When the destination already holds an entry of the same name, FileUtils
     * throws FileExistsException and the source copy is deleted instead, so the destination's
     * version is kept.
     */
    private void moveGuideBundles(final File sourceDirectory, File destinationDirectory) throws IOException {
        for (final File guideDirectory : sourceDirectory.listFiles()) {
            try {
                FileUtils.moveToDirectory(guideDirectory, destinationDirectory, true);
            } catch (FileExistsException e) {
                FileUtils.deleteDirectory(guideDirectory);
            }
        }
    }

    /**
     * Base for the three tasks. It holds the listener and an error message that doInBackground may
     * set, and it reports the outcome from onPostExecute.
     */
    private abstract class MoveGuidesTask extends AsyncTask<Void, Void, Void> {
        private MoveGuidesListener listener = DEFAULT_LISTENER;
        private String errorMessage;

        public MoveGuidesTask(MoveGuidesListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // A non-null message means doInBackground caught an IOException and passed its message
            // to setError.
            if (hasError()) {
                listener.onMoveFailed(errorMessage);
            } else {
                listener.onMoveSuccessful();
            }
        }

        protected boolean hasError() {
            return errorMessage != null;
        }

        protected void setError(String message) {
            errorMessage = message;
        }
    }

    private class DoNotMoveGuides extends MoveGuidesTask {
        public DoNotMoveGuides(MoveGuidesListener listener) {
            super(listener);
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            return null;
        }
    }

    private class MoveGuidesToInternalStorage extends MoveGuidesTask {
        public MoveGuidesToInternalStorage(MoveGuidesListener listener) {
            super(listener);
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            try {
                File internalBundlesDirectory = GuideBundle.getInternalGuideBundlesDirectory(
                    context);
                File externalBundlesDirectory = GuideBundle.getExternalGuideBundlesDirectory(
                    context);

                // Bundles flow from the external directory to the internal one. An IOException
                // from the directory lookups or from the move is recorded through setError.
                moveGuideBundles(externalBundlesDirectory, internalBundlesDirectory);
            } catch (IOException e) {
                e.printStackTrace();
                setError(e.getMessage());
            } finally {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // The flag is written as false on the main thread, before super.onPostExecute notifies
            // the listener.
            preferences.edit().putBoolean(GUIDES_SAVED_EXTERNAL, false).commit();
            super.onPostExecute(aVoid);
        }
    }

    private class MoveGuidesToSDCardTask extends MoveGuidesTask {
        public MoveGuidesToSDCardTask(MoveGuidesListener listener) {
            super(listener);
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            try {
                File internalBundlesDirectory = GuideBundle.getInternalGuideBundlesDirectory(
                    context);
                File externalBundlesDirectory = GuideBundle.getExternalGuideBundlesDirectory(
                    context);

                // Mirror of the internal move: internal bundles go to the external directory.
                moveGuideBundles(internalBundlesDirectory, externalBundlesDirectory);
            } catch (IOException e) {
                e.printStackTrace();
                setError(e.getMessage());
            } finally {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            // Records the SD card as the location, then lets the base class report to the
            // listener.
            preferences.edit().putBoolean(GUIDES_SAVED_EXTERNAL, true).commit();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the main thread.
     */
    public interface MoveGuidesListener {
        public void onMoveSuccessful();
        public void onMoveFailed(String errorMessage);
    }
}
