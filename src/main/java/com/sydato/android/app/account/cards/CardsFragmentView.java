/*
 * Base observer that feeds cards into a grid's adapter; subclasses must set adapter, because
 * refresh and update both go through it.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.sydato.android.Card;
import com.sydato.android.R;
import com.sydato.android.app.mvvm.SmartObserver;

import java.util.List;

public abstract class CardsFragmentView implements SmartObserver<List<Card>> {
  protected Context context;  
  protected GridView gridView;
  protected CardAdapter adapter;

  public CardsFragmentView(View mainView, Context context) {
    this.context = context;
    gridView = (GridView)mainView.findViewById(R.id.gridView);      
  }
  
  /**
   * Lets the adapter reload on its own, for example from the fragment's onResume, rather than
   * waiting for an observer update.
   */
  public void refresh() {
    adapter.refresh();
  }
  
  /**
   * Observer callback. The adapter sorts its own copy of this list.
   */
  @Override
  public void update(List<Card> cards) {
    adapter.refresh(cards);
  }
}
