/*
 * Drives the card editor form: title and company inputs, contact rows and social network
 * checkboxes. On construction it resolves the card, either a fresh Card when no id is given or the
 * current user's stored card. It then builds the rows from a saved EditCardViewState or from the
 * card's details. Rows are added through addField and removed through DeleteFieldButtonListener,
 * and both show or hide the add button by comparing the row count with the number of known fields.
 * save checks the inputs, writes them into the card and queues a create or update request; delete
 * queues a delete only for a stored card.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydato.android.Card;
import com.sydato.android.R;
import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.app.api.RequestQueue;
import com.sydato.android.app.api.card.CardRequest;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class EditCardFragmentView {

    private static final String TAG = "EditCardFragmentView";

    private Context appContext;
    private LayoutInflater inflater;
    private Activity activity;

    private EditText title;
    private EditText company;
    private LinearLayout fieldsContainer;
    private LinearLayout snsCheckboxContainer;
    private Button addFieldButton;

    private Card card;
    private boolean newCard;
    /**
     * Rows in screen order; their count is compared with the known-field total to decide whether
     * the add button shows.
     */
    private List<EditCardField> cardFields = new ArrayList<EditCardField>();
    private List<SocialNetworkCheckBox> snsCheckBoxes = new ArrayList<SocialNetworkCheckBox>();

    private class DeleteFieldButtonListener implements EditCardField.Listener {
        @Override
        public void onClick(EditCardField editCardField) {
            fieldsContainer.removeView(editCardField.getView());
            cardFields.remove(editCardField);

            // Dropping below the known-field count of three makes adding possible again.
            if (cardFields.size() < EditCardField.getDisplayNameMapKeySet().size()) {
                addFieldButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public EditCardFragmentView(View view, Activity activity, String cardId, EditCardViewState state) {
        appContext = activity.getApplicationContext();
        this.activity = activity;
        this.inflater = LayoutInflater.from(view.getContext());
        findViews(view);
        setUpCard(cardId, state);
        setAddFieldListener();
    }

    private void findViews(View view) {
        title = (EditText) view.findViewById(R.id.titlePrimary);
        company = (EditText) view.findViewById(R.id.titleSecondary);
        fieldsContainer = (LinearLayout) view.findViewById(R.id.fieldsContainer);
        snsCheckboxContainer = (LinearLayout) view.findViewById(R.id.snsCheckboxes);
        addFieldButton = (Button) view.findViewById(R.id.addFieldButton);
    }

    private void setUpCard(String cardId, EditCardViewState state) {
        if (TextUtils.isEmpty(cardId)) {
            newCard = true;
            card = new Card();
            // A new card starts with request status and type 0 and no id; save assigns the id.
            card.setRequestStatus(0);
            card.setRequestType(0);
        } else {
            newCard = false;
            card = CurrentUserCardsState.getInstance(CurrentUserState.getUserId(appContext), appContext).getCard(cardId);
            // A missing stored card closes the editor: card stays null and no rows are built,
            // though the constructor still sets the add button listener.
            if (card == null) {
                Log.e(TAG, "Card not found. Id: " + cardId);
                Toast.makeText(appContext, appContext.getString(R.string.CARD_NOT_FOUND), Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
        }

        // A saved state takes priority over the card's stored data, so edits survive view
        // recreation.
        if (state != null) setState(state);
        else {
            fillInFields();
            snsCheckBoxes = SocialNetworkCheckBox.addSocialNetworkCheckBoxes(appContext, inflater, snsCheckboxContainer, card.getDetails());
        }
    }

    private void fillInFields() {
        if (!newCard) {
            title.setText(card.getTitlePrimary());
            company.setText(card.getTitleSecondary());

            CardDetails cardDetails = new CardDetails(card.getDetails());
            Iterator<String> keys = cardDetails.getKeys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = cardDetails.get(key);
                // Only string-valued detail entries become rows, each added as a new row filled
                // with its stored text.
                if (value instanceof String) {
                    addField(key, cardDetails.getString(key), -1);
                }
            }
        }
    }

    public void setState(EditCardViewState state) {
        if (state != null) {
            // Clearing both containers first keeps rows from being doubled if the containers
            // already hold views.
            fieldsContainer.removeAllViews();
            snsCheckboxContainer.removeAllViews();

            for (EditCardViewState.CardFieldState cardFieldState : state.cardFieldStates) {
                // Rows come back with their saved ids and no value, so their text is not set here.
                addField(cardFieldState.field, null, cardFieldState.id);
            }

            for (EditCardViewState.CheckBoxState snsCheckBoxState : state.snsCheckBoxStates) {
                SocialNetworkCheckBox temp = SocialNetworkCheckBox.makeSNSCheckBox(inflater, 
                    snsCheckboxContainer, false, snsCheckBoxState.account, snsCheckBoxState.id);
                snsCheckBoxes.add(temp);
            }
        }
    }

    public EditCardViewState getState() {
        // Snapshot of the current rows and checkboxes, taken by EditCardFragment when its view is
        // destroyed.
        return new EditCardViewState(cardFields, snsCheckBoxes);
    }

    public void addField(String field, String value, int id) {
        EditCardField cardField = EditCardField.add(field, value, inflater, fieldsContainer, id);
        cardField.setListener(new DeleteFieldButtonListener());
        cardFields.add(cardField);

        // Reaching the known-field count hides the add button; for example, with email, phone and
        // website rows present, 3 equals 3.
        if (cardFields.size() == EditCardField.getDisplayNameMapKeySet().size()) {
            addFieldButton.setVisibility(View.GONE);
        }
    }

    public boolean save() {
        boolean returnValue = false;
        String cardTitle = title.getText().toString();
        String cardCompany = company.getText().toString();

        // Title or company must be non-blank. For example, a title of "  " and an empty company
        // both trim to empty, so a toast shows and returning false keeps the editor open.
        if (TextUtils.isEmpty(cardTitle.trim()) && TextUtils.isEmpty(cardCompany.trim())) {
            ToastUtil.showToastCenter(appContext, appContext.getString(R.string.INVALID_CARD_INPUT));
            return false;
        }

        CardDetails cardDetails = new CardDetails();
        for (EditCardField field : cardFields) {
            // Each row's key and current text go into the details, including rows whose text is
            // empty.
            cardDetails.putString(field.getField(), field.getValue());
        }

        for (SocialNetworkCheckBox snsCheckBox : snsCheckBoxes) {
            if (snsCheckBox.getCheckboxState()) cardDetails.addSocialNetwork(snsCheckBox.getProviderAccount());
        }

        // Valid titles are not enough: if the details report a length of zero, nothing is written
        // or queued and false is returned.
        if (cardDetails.length() > 0) {
            returnValue = true;
            // The id is generated only once, so repeated saves of a new card keep the same id.
            if (card.getId() == null) {
                card.setId(UUID.randomUUID().toString());
            }
            card.setTitlePrimary(cardTitle);
            card.setTitleSecondary(cardCompany);
            card.setUserId(CurrentUserState.getUserId(appContext));
            card.setDetails(cardDetails.toString());

            CardRequest.Save requestCard;
            // newCard is fixed by whether an id was passed in, so a new card is always sent as a
            // create.
            if (newCard) {
                requestCard = new CardRequest.Create(appContext, card);
            } else {
                requestCard = new CardRequest.Update(appContext, card);
            }
            // The request is only queued; save returns true before any server result, so the
            // activity closes right away.
            RequestQueue.getInstance().queue(requestCard);
        } else {
            ToastUtil.showToastCenter(appContext, appContext.getString(R.string.NO_CONTACT_INFO));
        }

        return returnValue;
    }

    public void delete() {
        // A new card has nothing stored yet, so no request is queued and the caller just closes
        // the screen.
        if (!newCard && (card.getId() != null)) {
            CardRequest.Delete request = new CardRequest.Delete(appContext, card);
            RequestQueue.getInstance().queue(request);
        }
    }

    private void setAddFieldListener() {
        addFieldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the cap, the chooser is not opened; otherwise the keys already in use are
                // sent along as usedFields.
                if (cardFields.size() == EditCardField.getDisplayNameMapKeySet().size()) {
                    Toast.makeText(appContext, appContext.getString(R.string.NO_MORE_FIELDS), Toast.LENGTH_LONG).show();
                } else {
                    ArrayList<String> cardFieldsStrings = new ArrayList<String>();
                    for (EditCardField c : cardFields) {
                        cardFieldsStrings.add(c.getField());
                    }

                    Intent i = new Intent(activity, ChooseFieldActivity.class);
                    i.putStringArrayListExtra("usedFields", cardFieldsStrings);
                    // Started on the activity so the result reaches
                    // EditCardActivity.onActivityResult, which calls back into addField.
                    activity.startActivityForResult(i, EditCardActivity.ADD_FIELD_REQUEST_CODE);
                }
            }
        });
    }

}
