/*
 * A toggle button driven by the added state in its view model. On update it is hidden when that
 * state is null; otherwise it shows the add or remove icon and label. A click calls onAdd or
 * onRemove on the listener, depending on the last state seen. Subclasses supply only the two
 * labels.
 */
package com.sydato.android.app.guide.module.details.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.details.viewmodel.ActionViewViewModel;
import com.sydato.android.app.mvvm.SmartObserver;

public abstract class ActionView implements SmartObserver<ActionViewViewModel>, View.OnClickListener {

    private final View container;
    private final ImageView image;
    private final TextView text;
    private Listener listener;
    /**
     * Mirrors the last non-null added value passed to update; false until then.
     */
    private boolean isAdded;

    @Override
    public void onClick(View v) {
        if (isAdded) {
            // The listener has to be set before the first click, as it is not null-checked here.
            listener.onRemove(v.getContext());
        }
        else {
            listener.onAdd(v);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void update(ActionViewViewModel viewModel) {
        // A null added state hides the whole button and leaves isAdded unchanged.
        if (viewModel.getAdded() == null) {
            container.setVisibility(View.GONE);
        }
        else {
            isAdded = viewModel.getAdded();
            container.setVisibility(View.VISIBLE);
            container.setSelected(isAdded);
            image.setImageResource(isAdded ? R.drawable.attending_check : R.drawable.button_icon_add);
            text.setText(isAdded ? getRemoveString(text.getContext()) : getAddString(text.getContext()));
        }
    }

    public ActionView(View view) {
        container = view;
        image = (ImageView) view.findViewById(R.id.image);
        text = (TextView) view.findViewById(R.id.text);
        // The container itself is the click target, not the image or the text.
        view.setOnClickListener(this);
    }

    protected abstract String getAddString(Context context);

    protected abstract String getRemoveString(Context context);

    public interface Listener {

        void onAdd(View view);

        void onRemove(Context context);

    }

}
