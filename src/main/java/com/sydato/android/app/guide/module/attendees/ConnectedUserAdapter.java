/*
 * Renders a list of Connection rows and chooses each row's state icon, info line and action button
 * from the connection's state string and request status. PublicUserAdapter inflates the layout
 * named by getResource and wraps it in an ItemView through makeTag. It then calls bindUser, which
 * lets the base class set the avatar, name and button before this class adjusts the info line and
 * icon. setListener wraps the caller's three-method Listener in an ActionListener that turns
 * generic Action values into onAccept, onReject or onCancel.
 */
package com.sydato.android.app.guide.module.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.Card;
import com.sydato.android.Connection;
import com.sydato.android.R;

public class ConnectedUserAdapter extends PublicUserAdapter<Connection> {

    public interface Listener {

        void onAccept(Connection attendee);

        void onReject(Connection attendee);

        void onCancel(Connection attendee);

    }

    /**
     * Turns the base adapter's generic action callback into the three connection callbacks. Any
     * Action other than ACCEPT, REJECT or CANCEL falls through the switch and is dropped.
     */
    private static class ActionListener implements PublicUserAdapter.Listener<Connection> {

        private final Listener listener;

        private ActionListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAction(Action action, Connection attendee) {
            switch (action) {
                case ACCEPT:
                    listener.onAccept(attendee);
                    break;
                case REJECT:
                    listener.onReject(attendee);
                    break;
                case CANCEL:
                    listener.onCancel(attendee);
                    break;
            }
        }

    }

    /**
     * Row holder that adds an info line and a connection-state icon to the base row. Each state
     * method sets both visibility and content, so a recycled row cannot keep the previous row's
     * icon or text.
     */
    public static class ItemView extends PublicUserView {

        private final TextView infoView;
        private final ImageView connectionStateIcon;

        public void setInfo(String info) {
            infoView.setText(info);
        }

        public void setConnectionStateInbound(){
            connectionStateIcon.setVisibility(View.VISIBLE);
            connectionStateIcon.setImageResource(R.drawable.ic_connection_inbound);
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(R.string.WANTS_TO_CONNECT);
        }

        public void setConnectionStateOutbound(){
            connectionStateIcon.setVisibility(View.VISIBLE);
            connectionStateIcon.setImageResource(R.drawable.ic_connection_outbound);
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(R.string.AWAITING_RESPONSE);
        }

        /**
         * Hides the icon and shows the text view, but does not set its text; bindUser calls
         * setInfo right after.
         */
        public void showOnlyInfoView(){
            infoView.setVisibility(View.VISIBLE);
            connectionStateIcon.setVisibility(View.GONE);
        }

        public void hide(){
            infoView.setVisibility(View.GONE);
            connectionStateIcon.setVisibility(View.GONE);
        }

        public ItemView(View view) {
            super(view);
            infoView = (TextView) view.findViewById(R.id.info);
            connectionStateIcon = (ImageView) view.findViewById(R.id.connectionStateIcon);
        }

    }

    public ConnectedUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getResource() {
        return R.layout.view_connected_attendee;
    }

    @Override
    protected IPublicUserView makeTag(View view) {
        return new ItemView(view);
    }

    /**
     * This is an overload rather than an override, because it takes this class's own Listener
     * type. The fully qualified name keeps it apart from PublicUserAdapter.Listener, which the
     * wrapper passed to the base setter implements.
     */
    public void setListener(com.sydato.android.app.guide.module.attendees.ConnectedUserAdapter.Listener listener) {
        setListener(new ConnectedUserAdapter.ActionListener(listener));
    }

    /**
     * An info string wins over the state icon. For example, an inbound connection with request
     * status 0 gets "PENDING" text and no inbound icon. Only a null info string leads to the
     * inbound, outbound or hidden choice.
     */
    @Override
    protected void bindUser(Connection attendee, IPublicUserView view) {
        super.bindUser(attendee, view);
        ItemView itemView = (ItemView) view;
        String info = getInfoText(attendee);
        if (info == null){
            if ("inbound".equals(attendee.getState()) && attendee.isStatusSuccess()){
                itemView.setConnectionStateInbound();
            } else if ("outbound".equals(attendee.getState()) && attendee.isStatusSuccess()) {
                itemView.setConnectionStateOutbound();
            } else {
                itemView.hide();
            }
        } else {
            itemView.showOnlyInfoView();
            itemView.setInfo(info);
        }
        // This must run after super.bindUser, which has just shown the action button. Running it
        // earlier would let the base bind show the button again for active, successful
        // connections.
        if ("active".equals(attendee.getState()) && attendee.isStatusSuccess()){
            view.hideActionButton();
        }
    }

    /**
     * Maps the state string to a button state. Any other string, including null, yields null.
     */
    @Override
    protected ActionButtonState getActionButtonState(Connection attendee) {
        String state = attendee.getState();
        return "inbound".equals(state) ? ActionButtonState.INBOUND :
                "outbound".equals(state) ? ActionButtonState.OUTBOUND :
                "active".equals(state) ? ActionButtonState.ACTIVE : null;
    }

    /**
     * An active, successful connection with at least one card shows its first card's titles.
     * Otherwise a request status of 0 gives PENDING and -1 gives FAILED_TAP. Any other status, or
     * null, returns null, which makes bindUser fall back to the state icon.
     */
    private String getInfoText(Connection attendee) {
        Integer requestStatus = attendee.getRequestStatus();
        String state = attendee.getState();
        String info = null;

        if ("active".equals(state) && attendee.getCardList() != null && !attendee.getCardList().isEmpty() &&
            attendee.isStatusSuccess()){
            Card card = attendee.getCardList().get(0);
            info = getTitleCompanyString(card);
        } else if (requestStatus != null) {
            if (requestStatus == 0) {
                info = context.getString(R.string.PENDING);
            } else if (requestStatus == -1) {
                info = context.getString(R.string.FAILED_TAP);
            }
        }

        return info;

    }

    /**
     * The separator is added only when both titles are non-empty. For example, "Engineer" and
     * "Acme" give "Engineer, Acme", "" and "Acme" give "Acme", and two empty titles give "".
     */
    private static String getTitleCompanyString(Card card) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(card.getTitlePrimary())){
            stringBuilder.append(card.getTitlePrimary());
        }
        if ((!TextUtils.isEmpty(card.getTitlePrimary())) && (!TextUtils.isEmpty(card.getTitleSecondary()))){
            stringBuilder.append(", ");
        }
        if (!TextUtils.isEmpty(card.getTitleSecondary())){
            stringBuilder.append(card.getTitleSecondary());
        }
        return stringBuilder.toString();
    }

}
