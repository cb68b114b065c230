/*
 * List adapter for items of mixed kinds, each tagged with an integer type that selects a
 * registered TypeView. The TypeView supplies the layout resource, view tag, binding, click
 * handling and enabled state for its items. As a result, getView, onItemClick and isEnabled all
 * resolve item to type to TypeView. Items keep insertion order in a list, while a per-type set
 * lets a whole type be removed at once. A TypeView must be registered with addType before items of
 * its type are shown, clicked or checked, or getTypeView throws.
 */
package com.sydato.android.app.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmartAdapterBase<I extends SmartAdapterBase.Item, T extends SmartAdapterBase.TypeView> extends BaseAdapter implements AdapterView.OnItemClickListener {

    // LayoutInflater can be used by subclasses.
    protected final LayoutInflater inflater;

    private final List<I> items = new ArrayList<I>();
    /**
     * Maps each type to its items and is kept in step with the items list by addItem and
     * clearType.
     */
    private final Map<Integer, Set<I>> typeMap = new HashMap<Integer, Set<I>>();
    private final Map<Integer, T> typeViews = new HashMap<Integer, T>();

    protected SmartAdapterBase(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Remove all items of the specified types. The TypeViews will
     * still be set, so you can add new items (via add()) after
     * this.
     */
    public void clearTypes(int... types) {
        for (int type : types) {
            clearType(type);
        }
    }

    /**
     * Remove all items of the specified type. The TypeView will
     * still be set, so you can add new items (via add()) after
     * this.
     */
    public void clearType(int type) {
        // Removes the type's set, then each of its items from the list. A type with no items, or
        // one never added, changes nothing.
        synchronized (items) {
            final Set<I> itemSet = typeMap.remove(type);
            if (itemSet != null) {
                for (I i : itemSet) {
                    items.remove(i);
                }
            }
        }
    }

    /**
     * Each type can be registered only once. A second call for the same type throws instead of
     * replacing the TypeView.
     */
    public void addType(int type, T t) {
        if (typeViews.containsKey(type)) {
            throw new RuntimeException("Type already exists.");
        }
        typeViews.put(type, t);
    }

    public T getTypeView(int type) {
        if (!typeViews.containsKey(type)) {
            throw new RuntimeException("No TypeView set for type: " + type);
        }
        return typeViews.get(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unchecked because Item and TypeView are used as raw types here, so the stored Object is
        // passed on as is.
        I i = getItem(position);
        T t = getTypeView(i.type);
        t.onClick(i.item, view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isEnabled(int position) {
        I i = getItem(position);
        T t = getTypeView(i.type);
        return t.isEnabled();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public I getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        I i = getItem(position);
        T t = getTypeView(i.type);

        // A recycled view is reused as is. ListView only passes back a view of the same
        // getItemViewType, so its layout and tag already fit this TypeView.
        View view = convertView;
        if (view == null) {
            view = createView(t, parent);
        }
        t.bind(i.item, view);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The type itself is the view-type index, which Android expects in 0 to
        // getViewTypeCount()-1. For example, with two TypeViews registered, the types must be 0
        // and 1.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Counts registered TypeViews, not the types that currently have items.
        return typeViews.size();
    }

    protected void addItem(final I item) {
        synchronized (items) {
            // The set and the list change together under the items lock, the same lock clearType
            // takes.
            getItemSet(item.type).add(item);
            items.add(item);
        }
    }

    private Set<I> getItemSet(int type) {
        Set<I> itemSet;
        if (typeMap.containsKey(type)) {
            itemSet = typeMap.get(type);
        } else {
            itemSet = new HashSet<I>();
            typeMap.put(type, itemSet);
        }
        return itemSet;
    }

    private View createView(TypeView t, ViewGroup parent) {
        View view = inflater.inflate(t.getResource(), parent, false);

        // getTag runs once per newly inflated view. A null result leaves the view untagged, while
        // later bind calls reuse whatever was stored.
        final Object tag = t.getTag(view);
        if (tag != null) {
            view.setTag(tag);
        }
        return view;
    }

    /**
     * The value is stored as Object although the constructor takes T, so TypeViews receive it
     * untyped.
     */
    public static class Item<T> {

        protected final Object item;
        protected final int type;

        public Item(final T item, final int type) {
            this.item = item;
            this.type = type;
        }
    }

    public interface TypeView<T> {

        public int getResource();

        public boolean isEnabled();

        public void bind(T obj, View view);

        public Object getTag(View view);

        public void onClick(T obj, View view);

    }
}
