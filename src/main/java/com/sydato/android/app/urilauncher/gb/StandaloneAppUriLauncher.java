/*
 * Standalone-build variant of the app launcher. Validation also requires the
 * standalone_product_identifier string resource to be non-empty, and stores it. At launch that
 * identifier is looked up in GuideSet: a found guide opens ContainerActivity with its id as
 * extras, otherwise LaunchActivity opens.
 */
package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.LaunchActivity;
import com.sydato.android.R;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;

/**
 * <p>Intent to {@link ContainerActivity} with the standalone guide id if that guide is available,
 * otherwise to {@link LaunchActivity}.</p>
 * @see {@link EnterpriseAppUriLauncher}
 */
public class StandaloneAppUriLauncher extends AppUriLauncher {
    /**
     * Filled by validateInternal. getBaseIntent relies on it, and UriLauncher's validate-first
     * check ensures it is set by then.
     */
    private String productIdentifier;

    @Override
    public void validateInternal(String uriString, Context context) {
        super.validateInternal(uriString, context);

        // Read from resources through an overridable method, so a subclass can supply a different
        // identifier.
        productIdentifier = getProductIdentifier(context);
        if (TextUtils.isEmpty(productIdentifier)) {
            throw new ValidationException("Standalone product identifier is not set.");
        }
    }

    @Override
    protected Intent getBaseIntent(Void unused, Context context) {
        // The lookup happens at launch time, not during validation, so a guide that becomes
        // available after validation is picked up.
        final Guide launchGuide = getGuide(productIdentifier);

        final Intent intent;
        if (launchGuide == null) {
            // Guide not available, fall back to the launch screen.
            intent = new Intent(context, LaunchActivity.class);
        } else {
            // Pass the launch guide with the intent.
            intent = new Intent(context, ContainerActivity.class);
            new GuideParams(launchGuide.getGuideId())
                .setAsExtras(intent);
        }

        return intent;
    }

    protected String getProductIdentifier(Context context) {
        return context.getString(R.string.standalone_product_identifier);
    }

    protected StandaloneAppUriLauncher(String uriString) {
        super(uriString);
    }

    private static Guide getGuide(String productIdentifier) {
        return GuideSet.get()
            .get(productIdentifier);
    }
}
