/*
 * List fragment whose adapter is built once the host activity exists. A tap on a row ends the host
 * activity with RESULT_OK and that row's field name.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the card fields not yet used (argument "usedFields"). A tap returns the field's name in
 * the result extra "field".
 */
public class ChooseFieldFragment extends ListFragment {

  private ChooseFieldAdapter adapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The arguments must carry the "usedFields" list; the adapter receives it to decide which rows
    // to offer.
    adapter = new ChooseFieldAdapter(getActivity(), getArguments().getStringArrayList("usedFields"));
    setListAdapter(adapter);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Activity activity = getActivity();
    // The position indexes the same adapter that fills the list, so the returned name matches the
    // tapped row.
    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("field", adapter.getItem(position).name));
    activity.finish();
  }
}
