/*
 * Fading progress card for one guide save, with a title, a progress bar and delete, cancel and
 * continue controls. setSave fills the title and the bar maximum from the save; setSize and
 * setDownloaded move the bar. Clicks go to a Listener that is set separately, and they are ignored
 * while none is set.
 */
package com.sydato.android.app.guidepersistence;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.event.guide.download.GuideSaveEvent;
import com.sydato.android.util.FadeView;

public class SaveView extends FadeView {

    public interface Listener {

        void onDeleteClicked();

        void onCancelClicked();

        void onContinueClicked();

    }

    private final View continueView;

    private final View cancelView;

    private final ProgressBar progress;

    private final TextView title;

    /**
     * Null until setSave; until then matches is false for every event.
     */
    private GuideSaver.GuideSave save;

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Compares product identifiers, so events for other guides leave the bar alone.
     */
    public boolean matches(GuideSaveEvent event) {
        return save != null && save.guideInfo.productIdentifier.equals(event.productIdentifier);
    }

    public void setSize(int size) {
        progress.setMax(size);
    }

    public void setDownloaded(int downloaded) {
        progress.setProgress(downloaded);
    }

    /**
     * Requires a non-null save. The bar maximum is the expected byte count, and setDownloaded
     * later receives bytes written so far. Example: size 2000 with 500 written shows a
     * quarter-full bar.
     */
    public void setSave(GuideSaver.GuideSave save) {
        this.save = save;

        progress.setMax(save.copyInfo.size);
        title.setText(save.guideInfo.name);
    }

    public SaveView(View container) {
        super(container);

        View card = container.findViewById(R.id.card);

        title = (TextView) card.findViewById(R.id.guideTitle);
        progress = (ProgressBar) card.findViewById(R.id.downloadProgress);
        cancelView = initCancelView(container);
        continueView = initContinueView(container);

        initDelete(card);
    }

    private void initDelete(View card) {
        View delete = card.findViewById(R.id.delete_guide);
        // Widens the small delete control's touch area through Util before wiring its click.
        Util.increaseTouchableArea(delete, 50);

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check covers clicks that come before the fragment has set a listener.
                if (listener != null) {
                    listener.onDeleteClicked();
                }
            }

        });
    }

    private View initCancelView(View container) {
        View view = container.findViewById(R.id.cancel_download);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClicked();
                }
            }

        });

        return view;
    }

    private View initContinueView(View container) {
        View view = container.findViewById(R.id.continue_browsing);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinueClicked();
                }
            }

        });

        return view;
    }

}
