/*
 * Inflates the email and password form and puts it first in the root's container. The form wires
 * two buttons to a listener: sign-in passes the raw email and password, and register wraps the
 * same values in GuidebookCredentials.
 */
package com.sydato.android.app.account.signin.login.guidebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.GuidebookCredentials;

/**
 * The email and password form of the sign-in screen, put at the top of the provider list.
 */
public class GuidebookProviderView {

    public interface GBPVListener {
        void onSigninClick(String email, String password);

        void onRegisterclick(Credentials credentials);
    }

    private final EditText email;
    private final EditText password;
    private final Button signinButton;
    private GBPVListener listener;

    public GuidebookProviderView(Context context, ViewGroup root) {
        final ViewGroup container = (ViewGroup) root.findViewById(R.id.container);
        final View view = LayoutInflater.from(context).inflate(R.layout.view_guidebook_provider, container, false);
        // Index 0 places the form above any provider rows already in the container.
        container.addView(view, 0);

        email = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);
        signinButton = (Button) view.findViewById(R.id.signin);

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener is called are ignored.
                if (listener != null) {
                    // Only the email is trimmed; spaces in the password are kept as typed.
                    listener.onSigninClick(email.getText().toString().trim(), password.getText().toString());
                }
            }
        });
        view.findViewById(R.id.account_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Register sends what was typed so far, possibly empty, to start sign-up with
                    // those values.
                    listener.onRegisterclick(new GuidebookCredentials(email.getText().toString().trim(), password.getText().toString()));
                }
            }
        });
    }

    public void setListener(GBPVListener listener) {
        this.listener = listener;
    }

    /**
     * The view itself never disables the button; the owner toggles it through this method.
     */
    public void setSigninButtonEnabled(boolean enabled) {
        signinButton.setEnabled(enabled);
    }
}
