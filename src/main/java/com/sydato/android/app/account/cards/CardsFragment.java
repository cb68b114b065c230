/*
 * Base fragment that keeps a CardsFragmentView subscribed to the current user's cards state while
 * its view exists. Subclasses must set view and then call finishSetUp, which stores the
 * application context and subscribes. onResume reloads through the view, and onDestroyView
 * unsubscribes.
 */
package com.sydato.android.app.account.cards;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sydato.android.app.account.CurrentUserCardsState;
import com.sydato.android.app.account.CurrentUserState;

public abstract class CardsFragment extends Fragment {
  
  protected Context appContext;
  protected CardsFragmentView view;
  
  public CardsFragment() {
    // Retained across configuration changes, so its fields survive activity recreation.
    setRetainInstance(true);
  }
 
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    stopObservingCards();
  }

  @Override
  public void onResume() {
    super.onResume();
    view.refresh();
  }
  
  protected void finishSetUp() {
    appContext = getActivity().getApplicationContext();
    observeCards();
  }
  
  protected void observeCards(){
    CurrentUserCardsState.getInstance(CurrentUserState.getUserId(appContext), appContext).addObserver(view);
  }
  
  protected void stopObservingCards(){
    CurrentUserCardsState.getInstance(CurrentUserState.getUserId(appContext), appContext).deleteObserver(view);
  }
}
