/*
 * Binds the create-user layout and turns user input into a CreateUserRequest. showCredentialsField
 * decides whether email and password fields appear, and that choice picks which Listener.onSubmit
 * overload a submit click calls. A submit is sent only after the name check and, for email
 * sign-up, a local format check on email and password. Taps on the avatar and cover selectors are
 * forwarded to the ProfileImagesListener. The terms link opens a dialog that launches WebActivity
 * with the chosen page.
 */
package com.sydato.android.app.account.signin.createuser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.account.ProfileImagesListener;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.GuidebookCredentials;
import com.sydato.android.app.api.user.CreateUserRequest;
import com.sydato.android.app.guide.module.web.WebActivity;

import java.io.File;

public class CreateUserFragmentView implements View.OnClickListener {
  private final Context context;
  private final ImageView avatarView;
  private final ImageView coverView;
  private final EditText firstNameView;
  private final EditText lastNameView;
  private final AutoCompleteTextView emailView;
  private final EditText passwordView;
  private final RadioButton maleButton;
  private final RadioButton femaleButton;
  private final RadioButton notSpecifiedButton;
  private final View submit;
  private final ProgressBar progressBar;

  /**
   * Set only by showCredentialsField; decides whether submit sends credentials typed into the form
   * or leaves the fragment to use its own.
   */
  private boolean isGuidebookSignup = false;

  public interface Listener {
    /**
     * Called when the form has no credential fields, leaving the listener to supply credentials.
     */
    void onSubmit(CreateUserRequest req);
    void onSubmit(CreateUserRequest req, Credentials credentials);
  }

  private Listener listener;
  private Dialog dialog;
  private ProfileImagesListener profileImagesListener;

  /**
   * Every id looked up here must exist in the given layout; the click listeners are attached at
   * the end, so the form responds to taps once this constructor returns.
   */
  public CreateUserFragmentView(View view) {
    this.context = view.getContext();
    this.avatarView = (ImageView) view.findViewById(R.id.avatar);
    this.coverView = (ImageView) view.findViewById(R.id.cover);
    this.firstNameView = (EditText) view.findViewById(R.id.first_name);
    this.lastNameView = (EditText) view.findViewById(R.id.last_name);
    this.emailView = (AutoCompleteTextView) view.findViewById(R.id.email_field);
    Util.attachEmailAutoCompleter(this.emailView);
    this.passwordView = (EditText) view.findViewById(R.id.password_field);
    this.maleButton = (RadioButton) view.findViewById(R.id.radioButtonMale);
    this.femaleButton = (RadioButton) view.findViewById(R.id.radioButtonFemale);
    this.notSpecifiedButton = (RadioButton) view.findViewById(R.id.radioButtonNotSpecified);
    this.submit = view.findViewById(R.id.submit);
    this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    view.findViewById(R.id.avatar_selector).setOnClickListener(avatarListener);
    view.findViewById(R.id.cover_selector).setOnClickListener(coverListener);
    view.findViewById(R.id.terms).setOnClickListener(termsListener);
    submit.setOnClickListener(this);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void setProfileImagesListener(ProfileImagesListener listener) {
    this.profileImagesListener = listener;
  }

  @Override
  public void onClick(View v) {
    String firstname = firstNameView.getText().toString();
    String lastname = lastNameView.getText().toString();
    // Nothing is submitted unless Util.validateName accepts both names.
    if (Util.validateName(context, firstname, lastname)) {
      CreateUserRequest req = new CreateUserRequest();
      req.setFirstName(firstname);
      req.setLastName(lastname);

      // The buttons are checked in order; if none is checked, the request is sent with no gender
      // set.
      if (maleButton.isChecked()) {
        req.setGender("male");
      } else if (femaleButton.isChecked()) {
        req.setGender("female");
      } else if (notSpecifiedButton.isChecked()) {
        req.setGender("not_specified");
      }

      // For email sign-up the credentials are built from the current field text, so edits to the
      // prefilled values take effect; the request is sent only if the format check passes.
      if (listener != null && isGuidebookSignup) {
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        if (validateFormat(email, password)) {
          Credentials credentials = new GuidebookCredentials(email, password);
          listener.onSubmit(req, credentials);
        }
      } else {
        listener.onSubmit(req);
      }
    }
  }

  /**
   * The email is checked before the password, so at most one toast appears; the method returns
   * true only when both pass.
   */
  private boolean validateFormat(String email, String password) {
    boolean valid = false;
    if (!email.matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")) {
      Toast.makeText(context, context.getString(R.string.BAD_EMAIL_FORMAT), Toast.LENGTH_SHORT).show();
    } else if (! password.matches("^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$")) {
      Toast.makeText(context, context.getString(R.string.INVALID_PASSWORD), Toast.LENGTH_SHORT).show();
    } else {
      valid = true;
    }
    return valid;
  }

  /**
   * Email credentials also prefill both fields; null or any other credential type hides them.
   */
  public void showCredentialsField(Credentials credentials) {
    if (credentials instanceof GuidebookCredentials) {
      isGuidebookSignup = true;
      emailView.setVisibility(View.VISIBLE);
      passwordView.setVisibility(View.VISIBLE);
      emailView.setText(((GuidebookCredentials) credentials).getEmail());
      passwordView.setText(((GuidebookCredentials) credentials).getPassword());
      // When the email is already known, focus moves straight to the first name.
      if (!TextUtils.isEmpty(((GuidebookCredentials) credentials).getEmail())) {
        firstNameView.requestFocus();
      }
    }
    else {
      isGuidebookSignup = false;
      emailView.setVisibility(View.GONE);
      passwordView.setVisibility(View.GONE);
    }
  }

  public void setLoading(boolean loading) {
    // Disabling submit while a request runs stops a second click from starting another request.
    submit.setEnabled(!loading);
    if (loading) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }

  public void setAvatar(File file) {
    // This overload always passes "male" as the gender, while the URL overload takes the gender
    // from its caller.
    Util.setAvatar(context, avatarView, file, "male");
  }

  public void setCover(File file) {
    Util.setCover(context, coverView, file);
  }

  public void setAvatar(String url, String gender) {
    Util.setAvatar(context, avatarView, url, gender);
  }

  public void setCover(String url) {
    Util.setCover(context, coverView, url);
  }

  public void setFirstName(String firstName) {
    firstNameView.setText(firstName);
  }

  public void setLastName(String lastName) {
    lastNameView.setText(lastName);
  }

  public void setPhotosEnabled(boolean enabled) {
    // Called by the fragment to block image taps during a pick or crop.
    avatarView.setEnabled(enabled);
    coverView.setEnabled(enabled);
  }

  private final View.OnClickListener avatarListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (listener != null) {
        profileImagesListener.onAvatarClicked();
      }
    }
  };

  private final View.OnClickListener coverListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (listener != null) {
        profileImagesListener.onCoverClicked();
      }
    }
  };

  private final View.OnClickListener termsListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      TermsAdapter adapter = new TermsAdapter(context);
      // The dialog is kept in a field; each tap on the terms link builds a new dialog.
      dialog = new AlertDialog.Builder(context)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the terms URL; any other position opens the privacy URL.
                int urlRes = (which == 0) ? R.string.url_terms : R.string.url_privacy;
                Intent intent = new Intent(context, WebActivity.class);
                // WebActivity receives the page address as the "dataSource" extra.
                intent.putExtra("dataSource", context.getString(urlRes));
                context.startActivity(intent);
              }
            })
            .setNegativeButton(R.string.CANCEL, null)
            .show();
    }
  };
}
