/*
 * Binds a GridView to a GuideAdapter and reacts to guide events once registered on the bus. A set
 * update refreshes the whole grid. Size and progress events for a download find the visible row
 * with the same product identifier and change only its progress bar.
 */
package com.sydato.android.app.main.my_guides;

import android.widget.AdapterView;
import android.widget.GridView;

import com.sydato.android.event.guide.download.GuideSaveEvent;
import com.sydato.android.event.guide.download.GuideSaveProgress;
import com.sydato.android.event.guide.download.GuideSizeReceived;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideSetUpdated;

public class GuideList {
    public GuideList(GridView list) {
        this.list = list;
        adapter = new GuideAdapter(list.getContext());
        list.setAdapter(adapter);
        list.setScrollingCacheEnabled(false);
    }

	public Guide getItem(int position) {
		return adapter.getItem(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void onEventMainThread(GuideSetUpdated event) {
        adapter.notifyDataSetChanged();
    }

	public void onEventMainThread(GuideSaveProgress event) {
		GuideAdapter.Row row = getMatchingRow(event);
		if (row != null) {
			row.progress.setProgress(event.downloaded);
		}
	}

	public void onEventMainThread(GuideSizeReceived event) {
		GuideAdapter.Row row = getMatchingRow(event);
		if (row != null) {
			row.progress.setMax(event.size);
		}
	}

	private GuideAdapter.Row getMatchingRow(GuideSaveEvent event) {
		// Only child views currently laid out are scanned; a guide scrolled out of view gets no
		// update here and takes its values from GuideDownloading when it is bound again.
		for (int i = 0; i < list.getChildCount(); ++i) {
			GuideAdapter.Row row = (GuideAdapter.Row)list.getChildAt(i).getTag();
			// The first row whose guide has the event's product identifier is returned; null means
			// no such row is visible.
			if (row.guide.getProductIdentifier().equals(event.productIdentifier)) {
				return row;
			}
		}
		return null;
	}

	private final GridView list;
    private final GuideAdapter adapter;
}
