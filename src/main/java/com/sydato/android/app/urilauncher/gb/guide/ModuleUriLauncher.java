/*
 * Launches the module named by the last path segment of a guide URI, building the Intent through
 * ModuleIntentFactory and reporting any failure as a validation error.
 */
package com.sydato.android.app.urilauncher.gb.guide;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.app.urilauncher.gb.guide.intentfactory.CouldNotCreateIntentException;
import com.sydato.android.app.urilauncher.gb.guide.intentfactory.ModuleIntentFactory;

public class ModuleUriLauncher extends GuideUriLauncher {

    private GuideUri.Segment module;

    public ModuleUriLauncher(String uriString) {
        super(uriString);
    }

    @Override
    protected void validateUri(GuideUri uri) {
        assertHasModules(uri);
        module = uri.modules[uri.modules.length - 1];
    }

    @Override
    protected Intent getBaseIntentGuideExists(GuideUri uri, Context context) {
        try {
            return ModuleIntentFactory.createIntent(uri, module.getName(), context);
        } catch (CouldNotCreateIntentException e) {
            // Wrapped the same way GuideUriLauncher wraps parse errors, so callers see one
            // exception type for every rejected URI.
            throw new UriLauncher.ValidationException(e);
        }
    }

    private void assertHasModules(GuideUri uri) {
        if(!uri.hasModules()) {
            throw new UriLauncher.ValidationException("No modules found in uri.");
        }
    }
}
