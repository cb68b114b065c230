/*
 * Abstract fading panel for entering a code, wiring the layout's code field, redeem button and
 * cancel button to onRedeem and onCancel. Subclasses supply both callbacks; enableRedeem and
 * disableRedeem toggle the redeem button.
 */
package com.sydato.android.app.guidepersistence;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.util.FadeView;

abstract public class RedeemView extends FadeView {

    /**
     * Cancel always fires onCancel, then hides the soft keyboard from the code field's window.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCancel();

            InputMethodManager imm = (InputMethodManager) codeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeView.getWindowToken(), 0);
        }

    };

    private final View.OnClickListener redeemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty or null text is ignored: there is no callback and the keyboard stays open.
            // Text made only of spaces still counts as a code.
            if (!TextUtils.isEmpty(codeView.getText())) {
                onRedeem(codeView.getText().toString());

                InputMethodManager imm = (InputMethodManager) codeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeView.getWindowToken(), 0);
            }
        }

    };

    private final EditText codeView;

    private final View redeemButton;

    public RedeemView(View container) {
        super(container);

        codeView = (EditText) container.findViewById(R.id.code);
        // Focus goes to the code field as soon as the panel is built.
        codeView.requestFocus();
        redeemButton = container.findViewById(R.id.redeem);
        redeemButton.setOnClickListener(redeemClickListener);
        container.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
    }

    abstract protected void onCancel();

    /**
     * Called with the field's text, which is never empty here.
     */
    abstract protected void onRedeem(String code);

    public void enableRedeem() {
        redeemButton.setEnabled(true);
    }

    public void disableRedeem() {
        redeemButton.setEnabled(false);
    }

}
