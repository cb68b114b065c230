/*
 * Carries a guide id between components as a Bundle int under "guideId". It resolves the id to a
 * downloaded guide only when asked.
 */
package com.sydato.android.app.guide;

import android.os.Bundle;

import com.sydato.android.Util;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.util.Params;

public class GuideParams extends Params {

    public static final String PARAM_GUIDE_ID = "guideId";

    private final int guideId;

    public Guide getGuide() {
        // Looks the guide up in GuideSet's downloaded guides on every call; nothing is cached in
        // this object.
        return GuideSet.get().getDownloadedWithId(guideId);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_GUIDE_ID, guideId);
        return bundle;
    }

    public GuideParams(int guideId) {
        this.guideId = guideId;
    }

    public GuideParams(Bundle arguments) {
        guideId = Util.getInt(PARAM_GUIDE_ID, arguments);
    }


}
