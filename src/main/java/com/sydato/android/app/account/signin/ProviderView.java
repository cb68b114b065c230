/*
 * Binds one Provider to an inflated row. The static add method inflates the row and appends it to
 * the container. The constructor fills the row from the provider, and a tap anywhere on the row is
 * passed on as the provider to the listener set afterwards.
 */
package com.sydato.android.app.account.signin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * One provider button: its icon, title and description, in a row added to a container.
 */
public class ProviderView implements View.OnClickListener {

    public interface Listener {
        void onClick(Provider provider);
    }

    private final Provider provider;
    private Listener listener;

    /**
     * Inflates a row for the provider and appends it to the container.
     */
    public static ProviderView add(Provider provider, LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the container's layout params apply and the row is
        // added explicitly on the next line.
        final View view = inflater.inflate(R.layout.item_provider, container, false);
        container.addView(view);
        return new ProviderView(provider, view);
    }

    private ProviderView(Provider provider, View view) {
        this.provider = provider;

        // The provider sets its own icon, since each one chooses its image.
        provider.setIcon((ImageView) view.findViewById(R.id.icon));
        ((TextView) view.findViewById(R.id.title)).setText(provider.getTitle());
        ((TextView) view.findViewById(R.id.description)).setText(provider.getDescriptionString(view.getContext()));
        // The whole row is the touch target, not just the title.
        view.setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps before setListener is called are dropped.
        if (listener != null) {
            listener.onClick(provider);
        }
    }
}
