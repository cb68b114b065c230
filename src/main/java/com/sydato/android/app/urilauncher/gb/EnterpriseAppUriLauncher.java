/*
 * Enterprise-build variant of the app launcher: once AppUriLauncher's scheme, host and path checks
 * pass, it opens MainActivity, with the package pinned by InternalUriLauncher.
 */
package com.sydato.android.app.urilauncher.gb;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.main.MainActivity;

/**
 * <p>
 *     Provides {@link Intent} that launches {@link MainActivity}.
 * </p>
 */
public class EnterpriseAppUriLauncher extends AppUriLauncher {
    @Override
    protected Intent getBaseIntent(Void unused, Context context) {
        return new Intent(context, MainActivity.class);
    }

    protected EnterpriseAppUriLauncher(String uriString) {
        super(uriString);
    }
}
