/*
 * Renders statuses into twitter_row views for a list. Each new row gets a StatusView holder that
 * stores itself as the view's tag, so getView can rebind recycled rows without looking the views
 * up again. Binding fills in the name, the text and a relative date. It then sets the profile
 * picture from ImageCache, or clears it and queues a download.
 */
package com.sydato.android.app.guide.module.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.cache.ImageCache;
import com.sydato.android.task.DownloadBitmap;

import java.util.Date;

import twitter4j.Status;

public class StatusAdapter extends ArrayAdapter<Status> {

    private final LayoutInflater inflater;

    public StatusAdapter(Context context) {
        // No row resource is passed because getView inflates twitter_row itself.
        super(context, -1);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = createView(parent);
        }

        // The tag is the StatusView set when the row was created; a reused view still carries that
        // same holder.
        bindView(getItem(position), (StatusView) convertView.getTag());

        return convertView;
    }

    private View createView(ViewGroup parent) {
        final View result = inflater.inflate(R.layout.twitter_row, parent, false);
        new StatusView(result);
        return result;
    }

    private void bindView(Status status,
                         StatusView statusView) {

        statusView.name.setText(status.getUser().getName());

        statusView.text.setText(status.getText());

        statusView.date.setText(getDateString(status));

        bindImage(status.getUser().getProfileImageURL(), statusView.image);

    }

    /**
     * Gives the time relative to now at second resolution in abbreviated form. The text only
     * changes when the row is bound again.
     */
    private static String getDateString(Status status) {
        return DateUtils.getRelativeTimeSpanString(
                status.getCreatedAt().getTime(),
                new Date().getTime(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString();
    }

    private void bindImage(String imageURL, ImageView imageView) {
        Bitmap bitmap = ImageCache.getCached(imageURL);

        if (bitmap == null) {
            // Clearing first keeps a recycled row from showing the previous user's picture while
            // the download runs.
            imageView.setImageDrawable(null);
            // image will be pushed to this view when downloaded and added to the cache
            // with its URL as the key
            new DownloadBitmap(imageURL, null).queue();
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Holder for one row's four views; building it registers it as the row's tag.
     */
    public static class StatusView {

        public final ImageView image;
        public final TextView name;
        public final TextView text;
        public final TextView date;

        public StatusView(View v) {
            this.image = ((ImageView) v.findViewById(R.id.tweet_image));
            this.name = ((TextView) v.findViewById(R.id.tweet_name));
            this.text = ((TextView) v.findViewById(R.id.tweet_text));
            this.date = ((TextView) v.findViewById(R.id.tweet_date));

            v.setTag(this);
        }
    }
}
