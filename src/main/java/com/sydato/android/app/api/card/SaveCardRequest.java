/*
 * One-shot Api request that creates or updates a card, sending id, title, company and details as
 * form values along with the session token and timestamp. Which Api call is made depends only on
 * whether a card id was ever set. The factory and the card constructor fill the fields from a
 * Card, while the token-only constructor expects the setters to be called.
 */
package com.sydato.android.app.api.card;

import android.content.Context;

import com.sydato.android.Card;
import com.sydato.android.app.account.SessionState;
import com.sydato.android.app.api.Api;
import com.sydato.android.app.api.ApiRequestImpl;

import retrofit.mime.TypedString;

@Deprecated
public class SaveCardRequest extends ApiRequestImpl<CardResponse> {

    private TypedString cardId;
    private TypedString title;
    private TypedString company;
    private TypedString details;

    private final String gbst;

    /**
     * Stays 0 when the token-only constructor is used.
     */
    private long timestamp;

    public static SaveCardRequest makeSaveRequest(Context context, Card card) {

        String gbst = SessionState.getInstance(context).getData();

        final SaveCardRequest request = new SaveCardRequest(gbst, card);

        return request;
    }

    /**
     * Each setter turns null into "", so a field that was set is always sent, possibly empty,
     * while a field never set stays null.
     */
    public void setCardId(String aCardId) {

        if (aCardId == null) {
            aCardId = "";
        }

        cardId = new TypedString(aCardId);
    }

    public void setTitle(String aTitle) {

        if (aTitle == null) {
            aTitle = "";
        }

        title = new TypedString(aTitle);
    }

    public void setCompany(String aCompany) {

        if (aCompany == null) {
            aCompany = "";
        }

        company = new TypedString(aCompany);
    }

    public void setDetails(String aDetails) {

        if (aDetails == null) {
            aDetails = "";
        }

        details = new TypedString(aDetails);
    }

    /**
     * Leaves all form values null and timestamp 0; the setters must supply any fields to send.
     */
    public SaveCardRequest(String aGbst) {
        gbst = aGbst;
    }

    public SaveCardRequest(String aGbst, Card card) {
        gbst = aGbst;

        timestamp = card.getTimestamp();

        // Null card fields are skipped rather than passed to the setters. For example, a card with
        // no id leaves cardId null, so executeRequest calls createCard.
        if (card.getId() != null) {
            setCardId(card.getId());
        }

        if (card.getTitlePrimary() != null) {
            setTitle(card.getTitlePrimary());
        }

        if (card.getTitleSecondary() != null) {
            setCompany(card.getTitleSecondary());
        }

        if (card.getDetails() != null) {
            setDetails(card.getDetails());
        }

    }

    @Override
    protected CardResponse executeRequest(Api api) {

        // cardId is null only if setCardId was never called; setCardId(null) stores "" and so
        // selects createOrUpdateCard.
        if (cardId == null) { // must be a creation
            return api.createCard(gbst, timestamp, title, company, details);
        } else { // create or update
            return api.createOrUpdateCard(gbst, timestamp, cardId, title, company, details);
        }

    }

}
