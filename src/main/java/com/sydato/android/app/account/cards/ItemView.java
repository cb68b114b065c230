/*
 * Abstract view holder for one card cell. The constructor looks up the shared child views once and
 * stores the holder as the view's tag, and bindView fills those views from a Card. Subclasses
 * supply the layouts used for text-field rows and social-network rows. bindView clears both
 * containers, then addFields walks the card's details, turning String values into labelled text
 * rows and known social-network keys into provider rows. When link clicks are enabled, each row
 * gets a click listener from CardAdapter.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.Card;
import com.sydato.android.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemView {

    /**
     * When false, rows get no click listeners. Both subclasses in this package pass false.
     */
    private final boolean enableLinkClick;

    protected final ViewGroup container;
    protected final TextView title;
    protected final TextView company;
    protected final ProgressBar pending;
    protected final ImageView error;
    protected final LinearLayout fieldsContainer;
    protected final LinearLayout snsContainer;

    private final LayoutInflater inflater;
    private final Context context;


    protected ItemView(boolean enableLinkClick, View v) {
        this.enableLinkClick = enableLinkClick;

        container = (ViewGroup) v.findViewById(R.id.container);
        title = (TextView) v.findViewById(R.id.titlePrimary);
        company = (TextView) v.findViewById(R.id.titleSecondary);
        pending = (ProgressBar) v.findViewById(R.id.pending);
        error = (ImageView) v.findViewById(R.id.error);
        fieldsContainer = (LinearLayout) v.findViewById(R.id.fieldsContainer);
        snsContainer = (LinearLayout) v.findViewById(R.id.snsContainer);

        // Stores the holder on the view so it can be recovered later with getTag().
        v.setTag(this);

        context = v.getContext();
        inflater = LayoutInflater.from(context);
    }

    protected abstract int getFieldLayout();

    protected abstract int getSNSLayout();

    protected void bindView(Card card) {
        String titlePrimary = card.getTitlePrimary();
        String titleSecondary = card.getTitleSecondary();

        title.setText(titlePrimary);
        company.setText(titleSecondary);

        // Views are reused across cards, so the previous card's rows must be removed before this
        // card's rows are added.
        fieldsContainer.removeAllViews();
        snsContainer.removeAllViews();

        addFields(card);

        if (card.isPending()) {
            pending.setVisibility(View.VISIBLE);
        } else {
            pending.setVisibility(View.GONE);
        }

        if (card.hasError()) {
            error.setVisibility(View.VISIBLE);
        } else {
            error.setVisibility(View.GONE);
        }
    }


    protected void addFields(Card card) {
        CardDetails details = new CardDetails(card.getDetails());
        Iterator<String> keys = details.getKeys();
        while(keys.hasNext()){
            String key = keys.next();
            Object d = details.get(key);
            // String values become text rows. Any other value is shown only when its key is a
            // known social-network key, and it is then read as a JSON object. All other keys are
            // skipped.
            if (d instanceof String) {
                String value = (String) d;
                addTextField(key, value);
            } else if (SocialNetworkCheckBox.getDisplayNameMapKeySet().contains(key)) {
                JSONObject d2 = details.getJSONObject(key);
                addSNSField(key, d2);
            }
        }
    }

    protected void addTextField(String fieldTypeId, String fieldValue) {
        // A null or empty value adds no row, so blank fields leave no empty label behind.
        if (!TextUtils.isEmpty(fieldValue)) {
            View field = inflater.inflate(getFieldLayout(), fieldsContainer, false);
            fieldsContainer.addView(field);

            String displayName = EditCardField.getDisplayName(fieldTypeId, context);
            TextView label = (TextView) field.findViewById(R.id.fieldName);
            label.setText(displayName);

            TextView content = (TextView) field.findViewById(R.id.content);
            content.setText(fieldValue);

            if (enableLinkClick) {
                field.setOnClickListener(new CardAdapter.LinkOnClickListener(context, fieldTypeId, fieldValue));
            }
        }
    }

    private void addSNSField(String snsKey, JSONObject d2) {
        try {
            String providerName = d2.getString("name");
            String providerUuid = d2.getString("uuid");
            // url is optional and null when absent. name and uuid are required: if either is
            // missing, getString throws before anything is inflated, so no row is added and the
            // exception is only printed.
            String url = d2.optString("url", null);

            View field = inflater.inflate(getSNSLayout(), snsContainer, false);
            snsContainer.addView(field);

            TextView content = (TextView) field.findViewById(R.id.providerName);
            content.setText(providerName);

            ImageView icon = (ImageView) field.findViewById(R.id.icon);
            int drawableRes = SocialNetworkCheckBox.getSocialNetworkIcon(snsKey);
            // A negative resource id means there is no icon for this key, so the icon view is
            // hidden instead.
            if (drawableRes >= 0) {
                Drawable d = context.getResources().getDrawable(drawableRes);
                icon.setImageDrawable(d);
            } else {
                icon.setVisibility(View.GONE);
            }

            if (enableLinkClick) {
                field.setOnClickListener(new CardAdapter.SNSOnClickListener(context, providerName, providerUuid, snsKey, url));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
