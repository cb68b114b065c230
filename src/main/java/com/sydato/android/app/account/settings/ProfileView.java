/*
 * Base for views that display a user profile. It finds the avatar, cover, name and gender views by
 * id in a given layout and fills them from a CurrentUser in showUser. Images are loaded through
 * Util, and how gender is displayed is left to each subclass.
 */
package com.sydato.android.app.account.settings;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.account.Util;

public abstract class ProfileView {

    protected final ImageView avatarView;
    protected final ImageView coverView;
    protected final TextView firstNameView;
    protected final TextView lastNameView;
    protected final TextView genderView;

    /**
     * Taken from the given view, so it is the context that inflated the layout.
     */
    protected final Context context;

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

    public abstract void setGender(String gender);

    public ProfileView(View view) {
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        coverView = (ImageView) view.findViewById(R.id.cover);
        firstNameView = (TextView) view.findViewById(R.id.first_name);
        lastNameView = (TextView) view.findViewById(R.id.last_name);
        genderView = (TextView) view.findViewById(R.id.gender);
        context = view.getContext();
        // setLayerType exists only from API 11, so older versions skip it. Only the two image
        // views get software layers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            avatarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            coverView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Dereferences user directly, so callers must pass a non-null CurrentUser. setGender runs
     * last, after the images and names are set.
     */
    protected void showUser(CurrentUser user) {
        setAvatar(user.getAvatarUrl(), user.getGender());
        setCover(user.getCoverUrl());
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setGender(user.getGender());
    }
}
