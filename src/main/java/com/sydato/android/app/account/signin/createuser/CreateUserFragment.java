/*
 * Collects the profile details for a new account and sends the create-user request. setData
 * supplies the credentials, provider and prefilled profile values, which are copied into
 * CreateUserFragmentView. Images picked through ProfileImagesEditor are kept as files and override
 * the prefilled image URLs. On submit, the view's request gets the images, provider, credentials
 * and package name and runs asynchronously in CreateUser, which toggles the loading state and then
 * either signs the user in or reports the error. The instance is retained, so the fields survive
 * re-creation while the view object is rebuilt in onCreateView.
 */
package com.sydato.android.app.account.signin.createuser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.account.ProfileImagesEditor;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.account.signin.Credentials;
import com.sydato.android.app.account.signin.GuidebookCredentials;
import com.sydato.android.app.account.signin.Provider;
import com.sydato.android.app.account.signin.SignInActivity;
import com.sydato.android.app.account.signin.login.CreateUserData;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequest;
import com.sydato.android.app.api.ApiRequestAsync;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.user.CreateUserRequest;
import com.sydato.android.app.api.user.UserSignInResponse;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;

import java.io.File;

public class CreateUserFragment extends Fragment implements CreateUserFragmentView.Listener, ProfileImagesEditor.Listener {
  private Credentials credentials;
  /**
   * Prefilled profile values; while null, updateView shows blank names, an empty image URL and a
   * male default avatar.
   */
  private ErrorResponse.ErrorDoesNotExistData.InitialData data;
  private Provider provider;
  /**
   * Files chosen through the editor; they take precedence over the prefilled URLs in updateView
   * and are attached to the request on submit.
   */
  private File avatar;
  private File cover;
  private Api api;
  private CreateUserFragmentView view;
  private ProfileImagesEditor profileImagesEditor;
  /**
   * Kept on the fragment rather than the view so a rebuilt view can be put back into the right
   * state by updateLoading.
   */
  private boolean loading = false;

  public CreateUserFragment() {
    // A retained instance keeps api, the picked files, the editor and the loading flag across
    // configuration changes; only the view is recreated.
    setRetainInstance(true);
  }

  public interface Listener {
    void onCreateUserError(String error);
    void onInvalidCredentials();
  }

  private Listener listener;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * The view is used directly here, so this must only be called after onCreateView has run.
   */
  public void setData(CreateUserData data) {
    this.credentials = data.getCredentials();
    this.provider = data.getProvider();
    this.data = data.getInitialData();
    view.showCredentialsField(this.credentials);
    updateView();
  }

  /**
   * Below are all callbacks coming from ProfileImagesEditor
   * (when a picture is being set as avatar or cover image for the new user)
   */
  @Override
  public void onPickStarted() {
    // Photo views stay disabled from the start of a pick or crop until the matching Done callback
    // re-enables them.
    view.setPhotosEnabled(false);
  }

  @Override
  public void onPickDone() {
    view.setPhotosEnabled(true);
  }

  @Override
  public void onCropStarted() {
    view.setPhotosEnabled(false);
  }

  @Override
  public void onCropDone() {
    view.setPhotosEnabled(true);
  }

  @Override
  public void onAvatarSet(File file) {
    this.avatar = file;
    view.setAvatar(file);
    // The file path is also written into data as the avatar URL.
    data.setAvatarUrl(file.getAbsolutePath());
  }

  @Override
  public void onCoverSet(File file) {
    this.cover = file;
    view.setCover(file);
    data.setCoverUrl(file.getAbsolutePath());
  }


  /**
   * A callback from CreateUserFragmentView
   */
  @Override
  public void onSubmit(CreateUserRequest req) {
    // Used when the form shows no email and password fields, so the credentials from setData are
    // sent.
    onSubmit(req, this.credentials);
  }

  @Override
  public void onSubmit(CreateUserRequest req, Credentials credentials) {
    // Only images actually picked are attached; otherwise the request carries none.
    if (avatar != null) {
      req.setAvatar(avatar);
    }

    if (cover != null) {
      req.setCover(cover);
    }

    req.setProvider(provider.getProvider());
    // Credentials are sent in their query form, and the package name is sent as the bundle id.
    req.setCredentials(credentials.toQuery());
    req.setBundleId(getActivity().getPackageName());

    // Runs asynchronously against the api created in onAttach; the outcome arrives in the
    // CreateUser callbacks.
    new CreateUser(req).execute(this.api);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Created once and reused, since the retained fragment is attached again after each activity
    // re-creation.
    if (api == null) {
      api = ApiUtil.newApi(activity);
    }
  }

  @Override
  public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_create_user, container, false);
    this.view = new CreateUserFragmentView(view);
    this.view.setListener(this);
    // Credentials may still be null on first creation; null fails the instanceof check, so the
    // email and password fields are hidden.
    this.view.showCredentialsField(this.credentials);

    // The editor is created only once, but its listener is bound again each time the view is
    // built.
    if (this.profileImagesEditor == null) {
      this.profileImagesEditor = new ProfileImagesEditor(this);
    }

    this.profileImagesEditor.setListener(this);

    this.view.setProfileImagesListener(profileImagesEditor);

    // Restores the loading state and field values onto the fresh view.
    updateLoading();
    updateView();
    ((SignInActivity) getActivity()).setCreateUserFragment(this);

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The editor consumes the results of its own pick and crop requests; any other result goes to
    // the superclass.
    if (profileImagesEditor.onActivityResult(requestCode, resultCode, data)) {
      return;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Does nothing before a view exists; prefilled values are written first so that picked files can
   * then replace the image URLs.
   */
  private void updateView() {
    if (view != null) {
      boolean dataSet = data != null;
      view.setAvatar(
            dataSet ? data.getAvatarUrl() : "",
            dataSet ? data.getGender() : "male");
      view.setCover(
            dataSet ? data.getCoverUrl() : "");
      view.setFirstName(
            dataSet ? data.getFirstName() : "");
      view.setLastName(
            dataSet ? data.getLastName() : "");

      if (avatar != null) {
        view.setAvatar(avatar);
      }

      if (cover != null) {
        view.setCover(cover);
      }
    }
  }

  /**
   * Drives one create-user call: it sets loading on start and clears it on success, error or
   * cancel.
   */
  private class CreateUser extends ApiRequestAsync<UserSignInResponse> {
    private final CreateUserRequest request;

    private CreateUser(CreateUserRequest request) {
      this.request = request;
    }

    @Override
    protected ApiRequest<UserSignInResponse> getRequest() {
      return request;
    }

    @Override
    protected void onStart() {
      setLoading(true);
    }

    @Override
    protected void onSuccess(UserSignInResponse response) {
      setLoading(false);
      // The response data is passed to Util to mark the user as signed in.
      Util.setUserSignedIn(response.getData(), getActivity());
    }

    @Override
    protected void onError(ErrorResponse error) {
      setLoading(false);

      // Email sign-up errors are handled here with a toast. For other providers,
      // the listener gets invalid credentials as its own case and every other error as a message.
      if (CreateUserFragment.this.credentials instanceof GuidebookCredentials) {
        if (error.getType() == ErrorResponse.TYPE.ALREADY_EXISTS) {
          ToastUtil.showToastCenter(getActivity(), getString(R.string.USERNAME_ALREADY_EXISTS));
        } else if (error.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
          // A network error carries no message of its own.
          ToastUtil.showToastCenter(getActivity(), getString(R.string.ERROR_CHECK_CONNECTION));
        } else {
          // Invalid input is logged, and the server message is still shown as a toast.
          if (error.getType() == ErrorResponse.TYPE.INVALID_INPUT) {
            LogUtil.e("CreateUserFragment", "Invalid Input.");
          }
          ToastUtil.showToastCenter(getActivity(), error.getMessage());
        }
      } else {
        if (listener != null) {
          if (error.getType() == ErrorResponse.TYPE.INVALID_CREDENTIALS) {
            listener.onInvalidCredentials();
          } else {
            listener.onCreateUserError(error.getMessage());
          }
        }
      }
    }

    @Override
    protected void onCancel() {
      setLoading(false);
    }
  }

  private void setLoading(boolean loading) {
    // Only a real change is pushed to the view, so repeated calls with the same value do nothing.
    if (loading != this.loading) {
      this.loading = loading;
      updateLoading();
    }
  }

  private void updateLoading() {
    if (view != null) {
      view.setLoading(loading);
    }
  }
}
