package com.sydato.android.app.guide.container;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.guide.GuideFragment;
import com.sydato.android.app.guide.GuideParams;

/**
 * Shows a placeholder layout watermarked with a grayscale copy of the guide's logo. create stores
 * the guide id in the arguments through GuideParams. The grayscale bitmap is cached in a field, so
 * each later onCreateView on the same instance reuses it instead of converting again, and when the
 * guide has no logo the watermark view is left unchanged.
 */
public class PlaceholderFragment extends GuideFragment {
    public static PlaceholderFragment create(int guideId) {
        GuideParams params = new GuideParams(guideId);
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(params.toBundle());
        return fragment;
    }

    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        // A null result is not cached as a value, so a later onCreateView tries the conversion
        // again.
        if (bitmap == null) {
            bitmap = createWatermark();
        }
        if (bitmap != null) {
            View watermark = view.findViewById(R.id.watermark);
            ((ImageView) watermark).setImageBitmap(bitmap);
        }
        return view;
    }

    private Bitmap createWatermark() {
        // The logo is recycled right after conversion; only the grayscale result is kept and
        // returned.
        Bitmap logo = getGuide().getBundle().getBitmap("logo.png");
        Bitmap grayScale = logo == null
                ? null
                : Util.toGrayscale(logo);
        if (logo != null) {
            logo.recycle();
        }
        return grayScale;
    }
}
