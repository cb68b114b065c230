/*
 * Launches a single guide packaged with the app. The constructor reads the product identifier and
 * guide id from resources. initializeBuild extracts the guide bundle from assets when its
 * directory is missing and initializes GuideSet; launchApp then either opens the guide in
 * ContainerActivity or shows a failure toast. launchApp relies on the state initializeBuild sets,
 * so the two must be called in that order.
 */
package com.sydato.android.build;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.bundle.InvalidGuideBundle;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSet;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class StandaloneBuild extends Build {

    /**
     * Null until initializeBuild runs; an InvalidGuideBundle when extraction from assets failed.
     */
    private GuideBundle guideBundle;
    private final String productIdentifier;
    private final int    guideId;

    @Override
    public void initializeBuild() {
        guideBundle = GuideBundleFactory.getExistingOrCreateFromAssets(productIdentifier, getContext());
        GuideSet.initialize(getContext());
    }

    @Override
    public void launchApp() {
        if(guideBundle instanceof InvalidGuideBundle) {
            showErrorMessage();
        } else {
            Guide guide = GuideSet.get().get(productIdentifier);
            // The files exist but GuideSet has no guide under this identifier, so the directory is
            // removed; a later initializeBuild then finds no directory and unzips the asset again.
            if(guide == null) {
                File guideBundleDirectory = GuideBundle.getGuideBundleRootDirectory(productIdentifier, getContext());
                FileUtils.deleteQuietly(guideBundleDirectory);
                showErrorMessage();
            } else {
                startGuideHomeActivity();
            }
        }
    }

    public GuideBundle getGuideBundle() {
        return guideBundle;
    }

    public StandaloneBuild(Context context) {
        super(context);

        productIdentifier = context.getString(R.string.standalone_product_identifier);
        guideId = context.getResources().getInteger(R.integer.standalone_guide_id);
    }

    private void startGuideHomeActivity() {
         Intent startGuideIntent = new Intent(getContext(), ContainerActivity.class);
        (new GuideParams(guideId)).setAsExtras(startGuideIntent);
        getContext().startActivity(startGuideIntent);
    }

    private void showErrorMessage() {
        Toast.makeText(getContext(), R.string.STANDALONE_LAUNCH_FAILED, Toast.LENGTH_LONG).show();
    }
}
