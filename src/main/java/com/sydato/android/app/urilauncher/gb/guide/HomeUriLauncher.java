/*
 * Launches a guide's home screen. The URI must carry a guide id and no modules, and once the guide
 * is downloaded, ContainerActivity is opened with that guide id set as extras through GuideParams.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.urilauncher.UriLauncher;

public class HomeUriLauncher extends GuideUriLauncher {

    public HomeUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected void validateUri(GuideUri uri) {
        assertValidGuideId(uri);
        assertNoModules(uri);
    }

    @Override
    protected Intent getBaseIntentGuideExists(GuideUri uri, Context context) {
        Intent intent = new Intent(context, ContainerActivity.class);
        new GuideParams(uri.guideId).setAsExtras(intent);
        return intent;
    }

    private static void assertValidGuideId(GuideUri uri) {
        if(!uri.hasGuideId()) {
            throw new UriLauncher.ValidationException("No valid guide id found.");
        }
    }

    private static void assertNoModules(GuideUri uri) {
        if(uri.hasModules()) {
            throw new UriLauncher.ValidationException("Uri cannot contain modules.");
        }
    }
}
