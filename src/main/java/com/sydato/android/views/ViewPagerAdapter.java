/*
 * Backs a pager with a list of Page objects. instantiateItem inflates the page at a position, adds
 * it to the container and returns that same View as the page's key. That is why isViewFromObject
 * compares by identity and destroyItem casts the key back to View to remove it.
 */
package com.sydato.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T extends Page> extends PagerAdapter {

    private final LayoutInflater inflater;
    private List<T> pages = new ArrayList<T>();

    public ViewPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public T getItem(int position) {
        return pages.get(position);
    }

    public void setPages(List<T> pages) {
        if (pages == null) {
            throw new NullPointerException();
        }

        // Keeps the caller's list rather than a copy, so a later addPage appends to that same
        // list. Notifying makes the pager re-read getCount and its pages.
        this.pages = pages;
        notifyDataSetChanged();

    }

    public void addPage(T page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).inflate(inflater, container);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
