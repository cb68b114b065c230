/*
 * Loads the view model's HTML description into the web view, wrapped in a page with a transparent
 * background.
 */
package com.sydato.android.app.guide.module.details.view;

import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.DescriptionViewModel;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.views.GBWebView;

public class DescriptionView implements SmartObserver<DescriptionViewModel> {

    private final GBWebView webView;

    @Override
    public void update(DescriptionViewModel data) {
        // A null description leaves whatever the web view already shows.
        if (data.getDescription() != null) {
            String description = wrap(data.getDescription());
            webView.loadData(description, "text/html", "UTF-8", GBWebView.EVENTDETAIL);
        }
    }

    public DescriptionView(View view) {
        webView = (GBWebView) view.findViewById(R.id.webview);
    }

    private String wrap(String description) {
        // The transparent background is set both as CSS and as the bgcolor attribute, so the row's
        // own background shows through.
        return "<html><head></head><body style=\"background-color:transparent\" bgcolor=\"transparent\">" + description + "</body></html>";
    }

}
