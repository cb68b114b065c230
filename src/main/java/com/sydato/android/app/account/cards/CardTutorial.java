/*
 * Shows a three-page swipe tutorial about cards, only when the current user has no stored card and
 * Util.doOnce allows the CARD_TUTORIAL key. start does that check and launches the activity.
 * onCreate wires the pager to an underline indicator and to a done button that closes the
 * activity. The create button on the last page opens the card editor and closes the tutorial.
 */
package com.sydato.android.app.account.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.Card;
import com.sydato.android.CardDao;
import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.account.CurrentUserState;
import com.sydato.android.database.GuidebookDatabase;
import com.sydato.android.views.SimpleViewPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

public class CardTutorial extends Activity {

  public static void start(Context c) {
    String userId = CurrentUserState.getUserId(c);
    CardDao cardDao = new GuidebookDatabase(c).newGearsSession().getCardDao();
    // Fetching at most one card is enough to know whether this user has any.
    List<Card> cards = cardDao.queryBuilder().where(CardDao.Properties.UserId.eq(userId)).limit(1).list();
    boolean hasCards = !cards.isEmpty();
    //constrain to only show once
    if(!hasCards && Util.doOnce("CARD_TUTORIAL", c)) {
      Intent i = new Intent(c, CardTutorial.class);
      c.startActivity(i);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_tutorial);

    ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
    pager.setAdapter(new TutorialAdapter(this));

    UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
    indicator.setFades(false);
    indicator.setViewPager(pager);

    findViewById(R.id.done).setOnClickListener(new DoneListener());
  }

  private class DoneListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      finish();
    }
  }

  private class TutorialAdapter extends SimpleViewPagerAdapter {
    private TutorialAdapter(Context c) {
      super(c);
      add(R.layout.view_card_tutorial_1);
      add(R.layout.view_card_tutorial_2);
      add(R.layout.view_card_tutorial_3);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
      View view = super.instantiateItem(container, position);

      // Position 2 is the third layout added above, the one holding the create button; reordering
      // the add calls means changing this index.
      if (position == 2) {
        view.findViewById(R.id.create).setOnClickListener(new CreateCardListener());
      }

      return view;
    }
  }

  private class CreateCardListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Passes null as the card, the same call CardsActivity makes when adding a new card.
      EditCardActivity.start(v.getContext(), null);
      finish();
    }
  }
}
