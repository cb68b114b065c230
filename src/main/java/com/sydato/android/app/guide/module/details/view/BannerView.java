/*
 * Shows the banner image from the view model's URI, and hides the image view when there is no URI.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.View;
import android.widget.ImageView;

import com.sydato.android.app.guide.module.details.viewmodel.BannerViewModel;
import com.sydato.android.app.mvvm.SmartObserver;
import com.squareup.picasso.Picasso;

public class BannerView implements SmartObserver<BannerViewModel> {

    private final ImageView imageView;

    @Override
    public void update(BannerViewModel data) {
        if (data.getUri() == null) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            // Picasso gets the application context rather than the view's context, and loads the
            // image into the view asynchronously.
            Picasso.with(imageView.getContext().getApplicationContext()).load(data.getUri()).into(imageView);
        }
    }

    public BannerView(View view) {
        imageView = (ImageView) view;
    }

}
