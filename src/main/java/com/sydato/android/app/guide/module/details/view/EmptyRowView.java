package com.sydato.android.app.guide.module.details.view;

import android.view.View;

import com.sydato.android.app.guide.module.details.viewmodel.InteractionBarViewModel;
import com.sydato.android.app.mvvm.SmartObserver;

public class EmptyRowView implements SmartObserver<InteractionBarViewModel> {

    @Override
    public void update(InteractionBarViewModel data) {
        //Empty row needs to remain empty, so we do not define any behavior here.
    }

    /**
     * The view is not kept, because nothing is ever drawn into it.
     */
    public EmptyRowView(View view) {
    }

}
