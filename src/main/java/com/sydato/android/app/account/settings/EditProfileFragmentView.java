/*
 * Edit form for the current user's profile, extending ProfileView with listeners that record what
 * the user changes. Text watchers and the radio group copy the names and gender into fields, and
 * avatar and cover clicks are forwarded to a ProfileImagesListener. save validates the names, runs
 * an UpdateProfileRequest through the async Save task, and writes the same values into the cached
 * CurrentUser at once. Save's callbacks then either store the server's profile data or queue a
 * fresh profile fetch on error.
 */
package com.sydato.android.app.account.settings;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.GetMyProfileRequest;
import com.sydato.android.app.account.ProfileImagesListener;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.account.Util;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequest;
import com.sydato.android.app.api.ApiRequestAsync;
import com.sydato.android.app.api.ApiUtil;
import com.sydato.android.app.api.ErrorResponse;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.user.UpdateProfileRequest;
import com.sydato.android.app.api.user.UpdateProfileResponse;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.SimpleTextWatcher;

import java.io.File;

public class EditProfileFragmentView extends ProfileView {

    /**
     * Each of these three fields stays null until its watcher or listener fires, and a null field
     * is left out of both the request and the cache update.
     */
    private String firstName;
    private String lastName;
    private String gender;
    private ProfileImagesListener profileImagesListener;

    private final View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (profileImagesListener != null) {
                profileImagesListener.onAvatarClicked();
            }
        }
    };

    private final View.OnClickListener coverListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (profileImagesListener != null) {
                profileImagesListener.onCoverClicked();
            }
        }
    };

    private final SimpleTextWatcher firstNameListener = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            firstName = editable.toString();
        }
    };

    private final SimpleTextWatcher lastNameListener = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            lastName = editable.toString();
        }
    };

    /**
     * Any id other than the female and male buttons maps to "not_specified", including the
     * not-specified button and -1 when the group is cleared.
     */
    private final RadioGroup.OnCheckedChangeListener genderListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            if (checkedId == R.id.radioButtonFemale) {
                gender = "female";
            } else if (checkedId == R.id.radioButtonMale) {
                gender = "male";
            } else {
                gender = "not_specified";
            }
        }
    };

    private final Api api;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioButton notSpecifiedButton;
    private RadioGroup radioGroup;

    public EditProfileFragmentView(View view) {
        super(view);
        api = ApiUtil.newApi(context);

        // Listeners are attached before showUser runs. Filling the views from the cached user
        // therefore already sets firstName, lastName and, for a known gender, gender, so save also
        // sends values the user left untouched.
        firstNameView.addTextChangedListener(firstNameListener);
        lastNameView.addTextChangedListener(lastNameListener);

        maleButton = (RadioButton) view.findViewById(R.id.radioButtonMale);
        femaleButton = (RadioButton) view.findViewById(R.id.radioButtonFemale);
        notSpecifiedButton = (RadioButton) view.findViewById(R.id.radioButtonNotSpecified);
        radioGroup = (RadioGroup) view.findViewById(R.id.genderRadioGroup);
        radioGroup.setOnCheckedChangeListener(genderListener);

        view.findViewById(R.id.avatar_selector).setOnClickListener(avatarListener);
        view.findViewById(R.id.cover_selector).setOnClickListener(coverListener);

        CurrentUser user = CurrentUserState.getInstance(context).getData();
        showUser(user);
    }

    public void setAvatar(File avatar) {
        // Passes the currently selected gender to Util.setAvatar together with the file.
        Util.setAvatar(context, avatarView, avatar, gender);
    }

    public void setCover(File cover) {
        Util.setCover(context, coverView, cover);
    }

    @Override
    public void setGender(String gender) {
        // A null or unrecognised gender checks no button, so the gender field stays null and is
        // not sent.
        if ("male".equals(gender)) {
            maleButton.setChecked(true);
        } else if ("female".equals(gender)) {
            femaleButton.setChecked(true);
        } else if ("not_specified".equals(gender)) {
            notSpecifiedButton.setChecked(true);
        }
    }

    public boolean save(File avatar, File cover) {
        // Invalid names return false before any request or cache write, so the activity keeps the
        // screen open.
        boolean namesValid = Util.validateName(context, firstName, lastName);
        if (!namesValid) {
            return false;
        }

        UpdateProfileRequest request = makeSaveRequest(avatar, cover);
        // Save is a static class that holds only the application context, so it keeps no reference
        // to this view or its activity while the request runs.
        Save save = new Save(request, context.getApplicationContext());
        save.execute(api);

        // The cache is updated right after the request is started, without waiting for the
        // response. On success the server data is written through Util.setUserProfile. On error
        // the profile is fetched again, so the cache goes back to what the server holds.
        updateUserCache(avatar, cover);

        return true;
    }

    public void setPhotosEnabled(boolean enabled) {
        avatarView.setEnabled(enabled);
        coverView.setEnabled(enabled);
    }

    public void setProfileImagesListener(ProfileImagesListener profileImagesListener) {
        this.profileImagesListener = profileImagesListener;
    }

    private UpdateProfileRequest makeSaveRequest(File avatar, File cover) {

        // The session value is the only required argument, and each optional field is set only
        // when non-null.
        String gbst = SessionState.getInstance(context).getData();
        UpdateProfileRequest request = new UpdateProfileRequest(gbst);
        if (avatar != null) {
            request.setAvatar(avatar);
        }
        if (cover != null) {
            request.setCover(cover);
        }
        if (firstName != null) {
            request.setFirstName(firstName);
        }
        if (lastName != null) {
            request.setLastName(lastName);
        }
        if (gender != null) {
            request.setGender(gender);
        }
        return request;
    }

    private void updateUserCache(File avatar, File cover) {
        CurrentUserState state = CurrentUserState.getInstance(context);
        CurrentUser user = state.getData();

        // Update the cached user with the local changes before the server responds.
        if (avatar != null) {
            // Until onSuccess writes the server data, the cached URLs are file: URIs built from
            // the local files.
            user.setAvatarUrl(Uri.fromFile(avatar).toString());
        }
        if (cover != null) {
            user.setCoverUrl(Uri.fromFile(cover).toString());
        }
        if (firstName != null) {
            user.setFirstName(firstName);
        }
        if (lastName != null) {
            user.setLastName(lastName);
        }
        if (gender != null) {
            user.setGender(gender);
        }
        // Observers of CurrentUserState see the edited profile before any response arrives.
        state.notifyObservers();
    }

    private static class Save extends ApiRequestAsync<UpdateProfileResponse> {
        private final UpdateProfileRequest request;
        private final Context context;

        private Save(UpdateProfileRequest request, Context context) {
            this.request = request;
            this.context = context;
        }

        @Override
        protected ApiRequest<UpdateProfileResponse> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(UpdateProfileResponse response) {
            UpdateProfileResponse.Data data = response.getData();

            // Replaces the cached profile values written by updateUserCache with the server's
            // response data.
            Util.setUserProfile(data, context);
        }

        @Override
        protected void onError(ErrorResponse error) {
            LogUtil.e("EditProfileSave", error);
            // Refetching the profile replaces the values written by updateUserCache with the
            // server's copy.
            RequestQueue.getInstance().queue(new GetMyProfileRequest(context));
        }

        @Override
        protected void onCancel() {
        }
    }
}
