/*
 * Observable holder for one nullable added flag. Setting it stores the value and notifies
 * registered observers, and the model registers itself as its own observable data.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import com.sydato.android.app.mvvm.SmartObservable;

public class ActionViewViewModel extends SmartObservable<ActionViewViewModel> {
    private Boolean isAdded;

    public Boolean getAdded() { return isAdded; }

    public void setAdded(Boolean added) {
        this.isAdded = added;
        notifyObservers();
    }

    public ActionViewViewModel() {
        super();
        setData(this);
    }
}
