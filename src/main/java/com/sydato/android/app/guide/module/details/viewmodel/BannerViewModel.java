/*
 * Banner row of the details list: it resolves an image name from the details into a file URI
 * inside the guide bundle and notifies observers when that URI changes. It gets a header object of
 * its own instead of the shared section header.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.app.guide.module.details.Details;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.guide.Guide;

public class BannerViewModel extends DetailsItemViewModel {

    private final GuideBundle bundle;

    private Uri uri;

    public BannerViewModel(Guide guide) {
        this.bundle = guide.getBundle();
        setData(this);
    }

    @Override
    public DetailsHeaderViewModel getHeader() {
        return new NoHeaderViewModel();
    }

    @Override
    public int getItemViewType() {
        return TYPE_BANNER;
    }

    /**
     * With no details a fixed bundle image name is used. A null or empty image name yields a null
     * URI, which the view has to handle.
     */
    public void setDetails(Details details) {
        String image;

        if (details == null) {
            image = "expo-main.png";
        } else {
            image = details.getImageString();
        }

        uri = TextUtils.isEmpty(image) ? null : bundle.getFileUri(image);

        notifyObservers();
    }

    public Uri getUri() {
        return uri;
    }
}
