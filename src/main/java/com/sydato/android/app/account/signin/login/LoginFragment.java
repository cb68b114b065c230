/*
 * Screen that lists the sign-in providers and drives login. A provider click sets the shared
 * loading flag and asks that provider for credentials. The credentials come back through
 * onCredentialsReceived and start a GetSession, whose callbacks either clear loading or pass a
 * create-user request up to this fragment's own Listener. LoginFragmentView observes the loading
 * SmartObservable and switches between content and spinner. onAttach creates the providers and the
 * Facebook lifecycle helper, so every later lifecycle method depends on it having run first.
 */
package com.sydato.android.app.account.signin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.UiLifecycleHelper;
import com.sydato.android.R;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.GuidebookCredentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.ProviderListener;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.account.signin.login.facebook.FacebookProvider;
import com.sydato.android.app.account.signin.login.guidebook.GuidebookProvider;
import com.sydato.android.app.account.signin.login.guidebook.GuidebookProviderView;
import com.sydato.android.app.account.signin.login.linkedin.LinkedInProvider;
import com.sydato.android.app.account.signin.login.twitter.TwitterProvider;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.mvvm.SmartObservable;
import com.sydato.android.util.ToastUtil;

public class LoginFragment extends Fragment implements LoginFragmentView.Listener, ProviderListener, GetSession.Listener, GuidebookProviderView.GBPVListener {
    private UiLifecycleHelper uiLifecycleHelper;

    public interface Listener {
        void onNeedCreateUser(CreateUserData data);
    }

    private WebViewBasedProvider.ActivityWrapper wrapper;
    private LoginFragmentView view;

    private Listener listener;
    /**
     * Starts false, so loading is off until a provider click or a sign-in sets it.
     */
    private final SmartObservable<Boolean> loading = new SmartObservable<Boolean>() {{
        setData(false);
    }};
    private FacebookProvider facebookProvider;
    private Api api;
    private GuidebookProvider guidebookProvider;
    private TwitterProvider twitterProvider;
    private LinkedInProvider linkedInProvider;

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        loading.setData(false);
    }

    @Override
    public void onNeedCreateUser(CreateUserData data) {
        loading.setData(false);
        if (listener != null) {
            listener.onNeedCreateUser(data);
        }
    }

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {
        final Context context = getActivity();
        if (context != null) {
            // The request is given the application context rather than the activity; when the
            // fragment is detached no request is made.
            new GetSession(credentials, provider, this, context.getApplicationContext()).execute(api);
        }
    }

    @Override
    public void onCancelled() {
        loading.setData(false);
    }

    @Override
    public void onError(ErrorResponse.TYPE errorType, String message) {
        loading.setData(false);
        // errorType can be null, because GetCredentials reports failures with no type. Only
        // NETWORK_ERROR shows a toast; other types just clear loading.
        if (errorType != null) {
            switch (errorType) {
                case NETWORK_ERROR:
                    ToastUtil.showToastCenter(getActivity(), R.string.ERROR_CHECK_CONNECTION);
                    break;
            }
        }
    }

    @Override
    public void onClick(Provider provider) {
        loading.setData(true);
        provider.getCredentials(this);
    }

    @Override
    public void onSigninClick(String email, String password) {
        loading.setData(true);

        // Email sign-in skips provider.getCredentials and goes straight to a session request with
        // the guidebook provider.
        onCredentialsReceived(guidebookProvider, new GuidebookCredentials(email, password));
    }

    @Override
    public void onRegisterclick(Credentials credentials) {
        // Registration makes no server call: it builds a create-user request with empty initial
        // data and forwards it through onNeedCreateUser, which also clears loading.
        CreateUserDataImpl data = new CreateUserDataImpl();
        data.setProvider(guidebookProvider);
        data.setData(new ErrorResponse.ErrorDoesNotExistData.InitialData());
        data.setCredentials(credentials);
        onNeedCreateUser(data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // api is kept across re-attaches, while the wrapper and all providers are rebuilt on every
        // attach.
        if (api == null) {
            api = ApiUtil.newApi(activity);
        }
        // Twitter and LinkedIn share this wrapper, which gives them the activity's fragment
        // manager and a destroyed flag.
        wrapper = new WebViewBasedProvider.ActivityWrapper(getActivity());

        guidebookProvider = new GuidebookProvider();
        facebookProvider = new FacebookProvider(this);
        twitterProvider = new TwitterProvider(wrapper);
        linkedInProvider = new LinkedInProvider(wrapper);

        // The Facebook provider owns the lifecycle helper; the lifecycle methods below forward to
        // it.
        uiLifecycleHelper = facebookProvider.getUiLifecycleHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        uiLifecycleHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        uiLifecycleHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The wrapper is marked destroyed first, so an Authenticate task that finishes later does
        // not show its dialog.
        wrapper.setDestroyed(true);

        uiLifecycleHelper.onDestroy();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_providers, container, false);

        this.view = new LoginFragmentView(getActivity(), view);
        // Only these three providers get buttons; the guidebook provider works through the email
        // form inside LoginFragmentView.
        this.view.addProvider(facebookProvider);
        this.view.addProvider(twitterProvider);
        this.view.addProvider(linkedInProvider);
        this.view.setGBListener(this);
        // setListener has to come after the addProvider calls, because it only reaches provider
        // views that were already added.
        this.view.setListener(this);
        loading.addObserver(this.view);

        ((SignInActivity) getActivity()).setLoginFragment(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops this view observing loading, so the view from the next onCreateView is the only
        // one updated.
        loading.deleteObserver(view);
        super.onDestroyView();
    }

}
