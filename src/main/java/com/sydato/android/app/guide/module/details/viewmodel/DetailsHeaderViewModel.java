/*
 * Observable header model. Every setter stores its value and then notifies observers, so a bound
 * view redraws on each change, once per field set. The short constructor starts hidden, with no
 * title or subtitle.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import com.sydato.android.app.mvvm.SmartObservable;

/**
 * Header shown above the detail rows: title, subtitle and whether it shows at all. The id tells
 * headers apart; rows with the same header share one.
 */
public class DetailsHeaderViewModel extends SmartObservable<DetailsHeaderViewModel> {
    private final int id;
    private String title;
    private String subtitle;
    private boolean visible;

    public DetailsHeaderViewModel(int id) {
        this(null, null, false, id);
    }

    public DetailsHeaderViewModel(String title, String subtitle, boolean visible, int id) {
        this.title = title;
        this.subtitle = subtitle;
        this.visible = visible;
        this.id = id;
        // Registers the header itself as the observable's data, so observers receive this object.
        setData(this);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyObservers();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyObservers();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyObservers();
    }
}
