/*
 * Full-screen list of attendees without a connection, built on FullListFragment with its own hint,
 * title, OtherList data source, adapter and tap listener. The adapter's OtherUserListener is bound
 * to the guide id and to this fragment, and it gets first look at activity results.
 */
package com.sydato.android.app.guide.module.attendees.full;

import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.guide.module.attendees.ActionBarFilter;
import com.sydato.android.app.guide.module.attendees.OtherAdapter;
import com.sydato.android.app.guide.module.attendees.OtherListener;
import com.sydato.android.app.guide.module.attendees.OtherUserListener;
import com.sydato.android.app.guide.module.attendees.PublicUserAdapter;
import com.sydato.android.app.guide.module.attendees.UserListener;
import com.sydato.android.appguidedatabase.Attendee;

public class OtherListFragment extends FullListFragment<Attendee> {

    private OtherUserListener listener;

    @Override
    protected ActionBarFilter getActionBarFilter() {
        return new ActionBarFilter(R.string.SEARCH_OTHER_ATTENDEES_HINT);
    }

    @Override
    protected int getTitle() {
        return R.string.OTHER_ATTENDEES;
    }

    @Override
    protected FullUserList<Attendee> makeList() {
        return new OtherList(getGuide(), getActivity().getApplicationContext());
    }

    @Override
    protected PublicUserAdapter<Attendee> makeAdapter() {
        OtherAdapter adapter = new OtherAdapter(getActivity());

        // Created while FullListFragment.onCreate builds the adapter, so it is set before any
        // activity result can arrive.
        listener = new OtherUserListener(getGuide().getGuideId(),this);
        adapter.setListener(listener);

        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the listener reports as handled stop here; all others go to the default
        // handling.
        if (!listener.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected UserListener<Attendee> getUserListener() {
        return new OtherListener(getActivity());
    }
}
