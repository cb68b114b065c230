/*
 * List adapter that offers the card fields not yet used. At construction it walks the keys of
 * EditCardField's display-name map, skips those in usedFields, and pairs each remaining key with
 * its display name. It keeps its own list and overrides count, item lookup and getView. Rows are
 * inflated once, tagged with a holder and reused.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseFieldAdapter extends ArrayAdapter<ChooseFieldAdapter.ItemField>{

  public class ItemField {
    public String name;
    public String displayName;
    public ItemField(String name, String displayName) {
      this.name = name;
      this.displayName = displayName;
    }
  }

  protected List<ItemField> items = new ArrayList<ItemField>();
  private final LayoutInflater inflater;

  /**
   * usedFields must not be null, and any key it contains is left out of the choices.
   */
  public ChooseFieldAdapter(Context context, List<String> usedFields) {
    // The -1 resource is never inflated, because getView here inflates item_choose_field itself.
    super(context, -1);
    inflater = LayoutInflater.from(context);
    // Choices appear in the iteration order of that key set.
    for(String field : EditCardField.getDisplayNameMapKeySet()) {
      if(!usedFields.contains(field)) {
        items.add(new ItemField(field, EditCardField.getDisplayName(field, context)));
      }
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public ChooseFieldAdapter.ItemField getItem(int position) {
    return items.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      view = createView(parent);
    } else {
      view = convertView;
    }
    ItemView itemView = (ItemView) view.getTag();
    bindView(getItem(position), itemView);
    return view;
  }

  private void bindView(ItemField field, ItemView itemView) {
    itemView.title.setText(field.displayName);
  }

  private View createView(ViewGroup parent) {
    View view = inflater.inflate(R.layout.item_choose_field, parent, false);
    // the constructor attaches itself to the view as its tag
    new ItemView(view);
    return view;
  }

  /**
   * Static, so it holds no reference to the adapter; it caches the title view so rebinding a
   * reused row skips findViewById.
   */
  private static class ItemView {
    private final TextView title;

    private ItemView(View view) {
      this.title = (TextView) view.findViewById(R.id.title);
      view.setTag(this);
    }
  }
}
