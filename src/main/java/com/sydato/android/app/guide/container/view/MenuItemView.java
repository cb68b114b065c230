/*
 * Base holder for menu rows with an icon, a name and a selection view whose look subclasses
 * define. setIcon first treats the name as a drawable resource and, when none exists, loads the
 * scaled bitmap file the guide bundle gives for that name.
 */
package com.sydato.android.app.guide.container.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.bundle.GuideBundle;
import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class MenuItemView {

    private final TextView nameView;
    private final ImageView iconView;
    protected final View selectionView;
    private final GuideBundle bundle;

    public MenuItemView(View view, GuideBundle bundle) {
        iconView = (ImageView) view.findViewById(R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        selectionView = view.findViewById(R.id.select);
        this.bundle = bundle;
    }

    public void setIcon(String iconName) {
        Context context = iconView.getContext().getApplicationContext();
        if (!setIconResource(iconName, context)) {
            setIconFile(iconName, context);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * A drawable id of 0 means no resource by that name, which sends setIcon on to the file path.
     */
    private boolean setIconResource(String iconName, Context context) {
        boolean success = false;
        int resource = Util.getDrawableId(iconName, context);

        if (resource != 0) {
            iconView.setImageResource(resource);
            success = true;
        }

        return success;
    }

    /**
     * A missing file clears the image, and the null placeholder does the same while Picasso loads,
     * so a reused row does not keep its previous icon.
     */
    private void setIconFile(String iconName, Context context) {
        File file = this.bundle.makeScaledBitmapFile(iconName);

        if (!file.exists()) {
            iconView.setImageDrawable(null);
        } else {
            Picasso.with(context)
                    .load(file)
                    .placeholder(null)
                    .into(iconView);
        }
    }

    public abstract void setSelected(boolean isSelected);
}
