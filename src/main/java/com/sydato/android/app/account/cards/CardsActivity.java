/*
 * Base activity for card screens. It hides the home icon, lets subclasses set the title and may
 * launch the card tutorial on creation. The add item that subclasses place with addNewCardMenu
 * opens EditCardActivity with no card.
 */
package com.sydato.android.app.account.cards;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.SingleFragmentActivity;

public abstract class CardsActivity extends SingleFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    setTitle();
    //Displaying the tutorial
    CardTutorial.start(this);
  }

  protected abstract void setTitle();

  protected void addNewCardMenu(Menu menu) {
      // R.id.add_card is the id that onOptionsItemSelected matches; the group 100 is not read
      // anywhere in this class.
      MenuItem item = menu.add(100, R.id.add_card, Menu.NONE, getString(R.string.ADD_NEW));
      item.setIcon(R.drawable.action_bar_add);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.add_card:
        return addNewCard();
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  protected boolean addNewCard() {
    EditCardActivity.start(this, null);
    return true;
  }
  
}
