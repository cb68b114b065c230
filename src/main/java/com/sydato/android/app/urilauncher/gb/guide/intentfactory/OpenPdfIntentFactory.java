/*
 * Opens OpenPdfActivity, storing the guide's product identifier under productIdentifier rather
 * than the inherited prodIdent key.
 */
package com.sydato.android.app.urilauncher.gb.guide.intentfactory;

import com.sydato.android.pdf.OpenPdfActivity;

public class OpenPdfIntentFactory extends ProductIdentifierIntentFactory {

    public OpenPdfIntentFactory() {
        super(OpenPdfActivity.class);
    }

    @Override
    protected String getProductIdentifierKey() {
        return "productIdentifier";
    }
}
