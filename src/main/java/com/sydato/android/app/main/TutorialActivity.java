/*
 * Runs a swipeable tutorial of adapter pages with an underline page indicator, a close button, a
 * sign-in button and a Done button. Done starts transparent and disabled, and onPageSelected fades
 * it in only on the last page and out elsewhere. An instruction dialog appears only for the first
 * instance created in the process, tracked by a static flag. A SessionState observer, registered
 * in onCreate and removed in onDestroy, shows the sign-in button while the session value is null
 * and hides it otherwise.
 */
package com.sydato.android.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.mvvm.SmartObserver;
import com.nineoldandroids.animation.ObjectAnimator;
import com.viewpagerindicator.UnderlinePageIndicator;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it outlives each activity instance; once set, later instances in the same process
     * skip the instruction dialog.
     */
    private static boolean shown = false;

    private Dialog                         instructionDialog;
    private View                           doneButton;
    private View                           signInButton;
    private TutorialAdapter                adapter;
    private TutorialActivity.SessionListener sessionListener = new TutorialActivity.SessionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        doneButton = findViewById(R.id.done);
        signInButton = findViewById(R.id.signin);
        // Done and the close button share the same behaviour: both just finish the activity.
        doneButton.setOnClickListener(new FinishListener());
        findViewById(R.id.close).setOnClickListener(new FinishListener());
        findViewById(R.id.signin).setOnClickListener(new SignInListener());

        // Hidden before paging starts, so Done is unusable until the last page is reached.
        hideDoneButton();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        adapter = new TutorialAdapter(this);
        viewPager.setAdapter(adapter);

        final UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setFades(false);
        indicator.setViewPager(viewPager);
        // The listener is set on the indicator, which is bound to the pager and passes page
        // changes on to this activity.
        indicator.setOnPageChangeListener(this);

        if (!shown) {
            showDialog();
        }
        shown = true;
        SessionState.getInstance(this).addObserver(sessionListener);
    }

    @Override
    protected void onDestroy() {
        // Observer removal and dialog dismissal happen before the superclass teardown; dismissing
        // a still-open dialog here keeps it from outliving its window.
        SessionState.getInstance(this).deleteObserver(sessionListener);
        if (instructionDialog != null && instructionDialog.isShowing()) {
            instructionDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int index) {
        // With the four tutorial pages, only index 3 (count 4 minus 1) fades Done in; swiping back
        // to any earlier page fades it out.
        if (index == adapter.getCount() - 1) {
            fadeDoneIn();
        } else {
            fadeDoneOut();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void hideDoneButton() {
        // Disabling as well as hiding keeps the transparent button from taking clicks.
        doneButton.setEnabled(false);
        // A zero duration applies alpha 0 at once, with no visible fade when the screen opens.
        ObjectAnimator.ofFloat(doneButton, "alpha", 0).setDuration(0).start();
    }

    private void fadeDoneIn() {
        doneButton.setEnabled(true);
        ObjectAnimator.ofFloat(doneButton, "alpha", 1).start();
    }

    private void fadeDoneOut() {
        doneButton.setEnabled(false);
        ObjectAnimator.ofFloat(doneButton, "alpha", 0).start();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.INSTRUCTIONS);
        builder.setMessage(R.string.SWIPE_TO_CONTINUE);
        // A null listener on the positive button means pressing it only closes the dialog.
        builder.setPositiveButton(R.string.DONE, null);
        // Kept so onDestroy can close the dialog if it is still showing.
        instructionDialog = builder.show();
    }

    private class SignInListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SignInActivity.start(v.getContext());
        }

    }

    private class FinishListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    private class SessionListener implements SmartObserver<String> {

        @Override
        public void update(String data) {
            // A null session value is treated as signed out, so the sign-in button is shown; any
            // non-null value removes it from the layout.
            signInButton.setVisibility(data == null ? View.VISIBLE : View.GONE);
        }

    }

}
