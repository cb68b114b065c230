/*
 * Binds the confirm-card layout, whose root is a SliderToggle, and turns a completed slide into a
 * share. When the slider hits its target, the slider fades out, and only when that fade ends is
 * Listener.onShare called. The host activity's intent extras supply the card id, the greeting flag
 * and the sender's name, avatar and gender. The card's own name and avatar come from the current
 * user. The card itself is loaded from the local database.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.Card;
import com.sydato.android.CardDao;
import com.sydato.android.CurrentUser;
import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.account.Util;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.views.SliderToggle;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ConfirmCardFragmentView implements SliderToggle.Listener, Animator.AnimatorListener {

    private final SliderToggle toggle;
    private final CurrentUser user;
    private Listener listener;
    private final EditText editText;

    public interface Listener {
        public void onShare();
    }

    @Override public void onAnimationStart(Animator animator) {}

    /**
     * With no listener set, a finished fade does nothing.
     */
    @Override public void onAnimationEnd(Animator animator) {
        if(listener != null) {
            listener.onShare();
        }
    }

    @Override public void onAnimationCancel(Animator animator) {}

    @Override public void onAnimationRepeat(Animator animator) {}

    @Override public void onTargetHit() {
        // Animating alpha to 0 fades the slider out; this object listens for the end of the fade,
        // so onAnimationEnd triggers the share.
        ObjectAnimator animator = ObjectAnimator.ofFloat(toggle.getSlider(), "alpha", 0);
        animator.addListener(this);
        animator.start();
    }

    public String getGreeting() {
        return editText.getText().toString();
    }

    /**
     * Card view for this screen: it shows the current user's name and avatar on the card and hides
     * the edit button, so no edit entry appears here.
     */
    private class ConfirmCardItemView extends ItemView {

        protected final TextView nameView;
        protected final ImageView avatarView;
        protected final TextView editButton;

        @Override
        protected int getFieldLayout() {
            return R.layout.view_card_field_select;
        }

        @Override
        protected int getSNSLayout() {
            return R.layout.view_card_sns_select;
        }

        protected ConfirmCardItemView(View view) {
            super(false, view);
            nameView = (TextView) view.findViewById(R.id.name);
            String name = user.getName();
            nameView.setText(name);

            avatarView = (ImageView) view.findViewById(R.id.avatar);
            Util.setAvatar(avatarView.getContext(), avatarView, user.getAvatarUrl(), user.getGender());

            editButton = (TextView) view.findViewById(R.id.editButton);
            editButton.setVisibility(View.GONE);
        }

    }

    public ConfirmCardFragmentView(View view, Activity activity) {
        // The passed view is cast directly, so the fragment layout's root must be a SliderToggle.
        toggle = (SliderToggle)view;
        toggle.setListener(this);
        user = CurrentUserState.getInstance(activity).getData();
        Bundle extras = activity.getIntent().getExtras();
        // The greeting box keeps the visibility set in the layout unless the caller passed
        // getGreeting as true.
        boolean showGreeting = extras.getBoolean("getGreeting", false);
        editText = (EditText)view.findViewById(R.id.greeting);
        if(showGreeting) {
            editText.setVisibility(View.VISIBLE);
        }

        // The card is bound first. Then the name and avatar passed in the intent are set on the
        // views found under the toggle.
        DaoSession session = new GuidebookDatabase(activity).newGearsSession();
        bindCard(activity, session);
        bindUser(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void bindCard(Activity activity, DaoSession session) {
        // The card id comes from the intent, and the card is loaded through the session's CardDao
        // rather than from the in-memory card state.
        String cardId = activity.getIntent().getExtras().getString("cardId");
        CardDao dao = session.getCardDao();
        Card card = dao.load(cardId);
        View cardView = toggle.findViewById(R.id.card);
        ConfirmCardItemView itemView = new ConfirmCardItemView(cardView);
        itemView.bindView(card);
    }

    private void bindUser(Activity activity) {
        String avatarUrl = activity.getIntent().getExtras().getString("avatarUrl");
        String userName = activity.getIntent().getExtras().getString("userName");
        String gender = activity.getIntent().getExtras().getString("gender");
        ImageView avatarView = (ImageView)toggle.findViewById(R.id.avatar);
        TextView nameView = (TextView)toggle.findViewById(R.id.name);
        nameView.setText(userName);

        // Uses the application context for the avatar load, whereas the card view uses its own
        // view's context.
        Util.setAvatar(activity.getApplicationContext(), avatarView, avatarUrl, gender);
    }
}
