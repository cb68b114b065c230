/*
 * A dialog that collects a screen name and password and exchanges them for an OAuth token on a
 * background thread. The Login button checks that both fields are filled, then starts a
 * LoginRunnable with a LoginHandler created on the UI thread. On success the runnable messages the
 * handler to dismiss the spinner, passes the authenticated client to TwitterApp.processLogin and
 * cancels the dialog. On failure it logs, shows a prepared toast and leaves the dialog open for
 * another try. Every attempt builds a new client from the consumer key and secret passed in by
 * TwitterApp.
 */
package com.sydato.android.app.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.BasicAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterDialog extends Dialog {
    private TwitterApp twitterApp;
    private String consumerKey;
    private String secretKey;
    private ProgressDialog mSpinner;
    /**
     * Built once in onCreate so the worker thread only has to show it.
     */
    private Toast badLoginToast;

    public TwitterDialog(final Context context, String consumerKey,
                         String secretKey, final TwitterApp twitterApp) {
        super(context, R.style.GBDialog);
        this.consumerKey = consumerKey;
        this.secretKey = secretKey;
        this.twitterApp = twitterApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitterlogin);

        badLoginToast = Toast.makeText(getContext(), "This screen name/password combination seems to be invalid", Toast.LENGTH_SHORT);

        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView username = (TextView) findViewById(R.id.twitterUsername);
                TextView password = (TextView) findViewById(R.id.twitterPassword);

                String un = username.getText().toString();
                String pw = password.getText().toString();

                if (TextUtils.isEmpty(un) || TextUtils.isEmpty(pw)) {
                    Toast.makeText(getContext(), "Please enter a username and a password", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Created inside the click callback on the UI thread, so handleMessage runs on the
                // main looper.
                LoginHandler lh = new LoginHandler();
                // Each tap starts its own thread, and taps are not blocked while one is running,
                // so several attempts can be in flight at once.
                Thread t = new Thread(new LoginRunnable(un, pw, lh));

                t.start();
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the listener set in
                // TwitterApp.showLoginDialog runs.
                cancel();
            }
        });

        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");

        // Full width, with height fitted to the content.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private class LoginHandler extends Handler {

        public void handleMessage(Message m) {
            // Null after onStop, so a result that arrives late leaves the spinner alone.
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
        }
    }

    private class LoginRunnable implements Runnable {
        String username;
        String password;
        Handler handler;

        public LoginRunnable(String un, String pw, Handler h) {
            this.password = pw;
            this.username = un;
            this.handler = h;
        }

        @Override
        public void run() {
            Configuration configuration = new ConfigurationBuilder()
                    .setOAuthConsumerKey(consumerKey)
                    .setOAuthConsumerSecret(secretKey)
                    .build();
            // Joins the app's consumer keys with the typed credentials. The no-argument
            // getOAuthAccessToken below obtains a token held inside this client, and processLogin
            // reads it back with the same call.
            Twitter twitter = new TwitterFactory(configuration)
                    .getInstance(new BasicAuthorization(username, password));

            try {
                twitter.getOAuthAccessToken();
            } catch (TwitterException e) {
                Log.e("Guidebook", "Twitter Login exception! : " + e.toString());
                badLoginToast.show();
                // Returns without messaging the handler, so the dialog stays open for another
                // attempt.
                return;
            }
            Message m = new Message();

            Bundle b = new Bundle();
            // The handler ignores this bundle; any message dismisses the spinner.
            b.putInt("finished", 1);
            m.setData(b);

            handler.sendMessage(m);

            // Runs on this worker thread, so the screen-name lookup in processLogin stays off the
            // UI thread.
            twitterApp.processLogin(twitter);
            // The cancel listener also fires here, so it cannot tell a successful login from a
            // user cancel.
            cancel();
        }
    }

    @Override
    protected void onStop() {
        // Cleared so LoginHandler skips the spinner once the dialog has stopped.
        mSpinner = null;
        super.onStop();
    }
}
