/*
 * Hosts the sign-in flow in one container. On a fresh start it shows LoginFragment; a request for
 * a new account replaces it with CreateUserFragment on the back stack. Each fragment registers
 * itself through its setter once its view exists, and the activity becomes its listener. The
 * activity also observes the session token and finishes as soon as one appears, whichever path
 * produced it.
 */
package com.sydato.android.app.account.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sydato.android.R;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.signin.createuser.CreateUserFragment;
import com.sydato.android.app.account.signin.login.CreateUserData;
import com.sydato.android.app.account.signin.login.LoginFragment;
import com.sydato.android.app.mvvm.SmartObserver;
import com.sydato.android.util.ToastUtil;

/**
 * The sign-in screen: the provider list (LoginFragment) and, when a new account is needed, the
 * sign-up form (CreateUserFragment) on top of it. It closes as soon as a session exists.
 */
public class SignInActivity extends SherlockFragmentActivity implements LoginFragment.Listener,
        CreateUserFragment.Listener, SmartObserver<String> {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SignInActivity.class));
    }

    /**
     * Set only through setCreateUserFragment; onNeedCreateUser relies on it being current.
     */
    private CreateUserFragment createUserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        setTitle(R.string.SIGN_IN);

        // After recreation, the fragment manager restores the fragments already shown, so adding
        // LoginFragment again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LoginFragment())
                    .commit();
        }
        // Paired with the removal in onDestroy, so the shared session state does not keep this
        // activity alive.
        SessionState.getInstance(this).addObserver(this);
    }

    @Override
    protected void onDestroy() {
        SessionState.getInstance(this).deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Called by LoginFragment once its view exists.
     */
    public void setLoginFragment(LoginFragment loginFragment) {
        loginFragment.setListener(this);
    }

    /**
     * Called by CreateUserFragment once its view exists.
     */
    public void setCreateUserFragment(CreateUserFragment createUserFragment) {
        this.createUserFragment = createUserFragment;
        createUserFragment.setListener(this);
    }

    @Override
    public void onNeedCreateUser(CreateUserData data) {
        final FragmentManager fm = getSupportFragmentManager();
        // On the back stack, so Back or popBackStack returns to the provider list.
        fm.beginTransaction()
                .replace(R.id.container, new CreateUserFragment())
                .addToBackStack(null)
                .commit();
        // The form's view must exist before it takes the data.
        fm.executePendingTransactions();
        // executePendingTransactions above runs the replace immediately, so the new fragment has
        // already called setCreateUserFragment by now; otherwise this field would be null or point
        // to an older form.
        createUserFragment.setData(data);
    }

    @Override
    public void onCreateUserError(String error) {
        // An empty message is taken as a connection problem and shown as the generic connection
        // hint.
        if (TextUtils.isEmpty(error)) {
            ToastUtil.showToastCenter(this, R.string.ERROR_CHECK_CONNECTION);
        } else {
            ToastUtil.showToastCenter(this, error);
        }
    }

    @Override
    public void onInvalidCredentials() {
        ToastUtil.showToastCenter(this, R.string.INCORRECT_CREDENTIALS);
        // Removes the sign-up form and goes back to the provider list, so the user can enter
        // credentials again.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Session token changes: a token means the user is signed in, so the screen is done.
     */
    @Override
    public void update(String gbst) {
        // A null token means signed out, and the screen stays open.
        if (gbst != null) {
            finish();
        }
    }
}
