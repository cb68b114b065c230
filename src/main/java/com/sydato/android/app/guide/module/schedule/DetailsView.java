/*
 * Controls the details line of a schedule row: a description text, an alarm text with its icon,
 * and a bullet between them. The constructor looks up the child views once. setDetails then
 * chooses one of three layouts from which texts are non-empty, setting the visibility of each part
 * it uses on every call, so a reused row does not keep stale parts.
 */
package com.sydato.android.app.guide.module.schedule;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;

public class DetailsView {
    private final TextView description;
    private final TextView alertText;
    private final View bullet;
    private final View alertImage;
    private final View detailsContainer;

    public DetailsView(View view) {
        description = (TextView)view.findViewById(R.id.eventEndTime);
        alertText = (TextView)view.findViewById(R.id.alarmTextLabel);
        bullet = view.findViewById(R.id.bullet);
        alertImage = view.findViewById(R.id.myAlertImage);
        detailsContainer = view.findViewById(R.id.eventRowDetails);
    }

    public void setDetails(String descriptionText, String alarmText) {
        // TextUtils.isEmpty treats null and "" alike. With both texts, the alarm, description and
        // bullet show. With the alarm alone, the description and bullet are hidden. With the
        // description alone, the alarm and bullet are hidden. With neither, the whole container is
        // hidden.
        boolean hasAlarm = !TextUtils.isEmpty(alarmText);
        boolean hasDescription = !TextUtils.isEmpty(descriptionText);

        if(hasAlarm) {
            showContainer();
            showAlarm(alarmText);

            if(hasDescription) {
                showDescription(descriptionText);
                showBullet();
            } else {
                hideDescription();
                hideBullet();
            }
        } else if(hasDescription) {
            showContainer();
            showDescription(descriptionText);

            hideAlarm();
            hideBullet();
        } else {
            hideContainer();
        }
    }

    private void showContainer() {
        detailsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the alarm icon along with the container.
     */
    private void hideContainer() {
        detailsContainer.setVisibility(View.GONE);
        alertImage.setVisibility(View.GONE);
    }

    private void showDescription(String descriptionText) {
        description.setVisibility(View.VISIBLE);
        description.setText(descriptionText);
    }

    private void hideDescription() {
        description.setVisibility(View.GONE);
    }

    private void showAlarm(String alarmText) {
        alertImage.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(alarmText);
    }

    private void hideAlarm() {
        alertImage.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);
    }

    private void showBullet() {
        bullet.setVisibility(View.VISIBLE);
    }

    private void hideBullet() {
        bullet.setVisibility(View.GONE);
    }
}
