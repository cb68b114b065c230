/*
 * Abstract grid adapter for cards. Subclasses supply the item layout, build a holder for each
 * inflated view and decide how to reload. The base keeps a rank-sorted copy of the cards and binds
 * each position through the holder stored as the view's tag, inflating only when no recycled view
 * is given. The constructor calls refresh before any subclass constructor body or field
 * initializer runs, so a subclass refresh must not rely on its own fields.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydato.android.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CardAdapter extends BaseAdapter {
  protected LayoutInflater inflater;
  protected Context context;
  protected List<Card> items = new ArrayList<Card>();
  
  public CardAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    
    refresh();
  }
  
  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Card getItem(int position) {
    return items.get(position);
  }

  /**
   * Ids are positions, so they change whenever the list is re-sorted or replaced.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = createView(parent);
    } else {
      view = convertView;
    }
    // Recycled views were built by createView, so their tag is the holder that makeTag returned.
    ItemView holder = (ItemView)view.getTag();
    holder.bindView(getItem(position));

    
    return view;
  }
   
  protected abstract int getCardLayout();
  protected abstract ItemView makeTag(View view);
  public abstract void refresh();
  
  protected View createView(ViewGroup parent) {
    View view = inflater.inflate(getCardLayout(), parent, false);
    ItemView holder = makeTag(view);
    view.setTag(holder);
    return view;
  }
  
  /**
   * Overload used when a new card list is pushed in, for example by an observer; it only replaces
   * the items.
   */
  public void refresh(List<Card> cards) {
    setItems(cards);
  }
  
  public void setItems(List<Card> cards) {
    // The given list is copied and the copy is sorted, so the caller's list is left untouched.
    // A null list throws.
    items = new ArrayList<Card>(cards);
    Collections.sort(this.items, new CardComparator());
    notifyDataSetChanged();
  }
  
  /**
   * Captures its values when built and passes them to LinkLauncher on each tap.
   */
  public static class LinkOnClickListener implements View.OnClickListener {

    protected Context context;
    protected String name;
    protected String link;

    public LinkOnClickListener(Context c, String n, String l) {
      context = c;
      name = n;
      link = l;
    }

    @Override
    public void onClick(View v) {
      LinkLauncher.linkLaunch(context, name, link);
    }
  }

  /**
   * Same pattern as the link listener, with the extra values that LinkLauncher.socialNetworkLaunch
   * takes.
   */
  public static class SNSOnClickListener implements View.OnClickListener {

    protected Context context;
    protected String name;
    protected String uuid;
    protected String provider;

    protected String url;

    public SNSOnClickListener(Context context, String name, String uuid, String provider, String url) {
      this.context = context;
      this.name = name;
      this.uuid = uuid;
      this.provider = provider;
      this.url = url;
    }

    @Override
    public void onClick(View v) {
      LinkLauncher.socialNetworkLaunch(context, name, uuid, provider, url);
    }

  }

  /**
   * Orders by rank ascending: ranks 3, null, 1 sort to 1, 3, null. Two null ranks compare equal,
   * and a real rank of Integer.MAX_VALUE ties with null.
   */
  public class CardComparator implements Comparator<Card> {

    @Override
    public int compare(Card lhs, Card rhs) {
        // null ranks last
        Integer a = lhs.getRank() != null ? lhs.getRank() : Integer.MAX_VALUE;
        Integer b = rhs.getRank() != null ? rhs.getRank() : Integer.MAX_VALUE;
        return a.compareTo(b);
    }

  }

}
