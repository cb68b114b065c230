/*
 * Shows the user's guides in a grid through GuideList and handles the actions around them. While
 * its view exists, both it and its GuideList are registered on the app Bus. NeedRedeem opens
 * RedeemActivity for a result, and GuideDeleteRequested opens a confirm dialog that queues a
 * DeleteGuide task. A redeem result either queues a DownloadGuide, when the guide is not yet in
 * GuideSet, or posts RedeemCancelled. Tapping a finished guide opens ContainerActivity, and the
 * download button opens the browse start screen.
 */
package com.sydato.android.app.main.my_guides;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sydato.android.R;
import com.sydato.android.RedeemActivity;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.container.ContainerActivity;
import com.sydato.android.app.main.browse.initial.InitialActivity;
import com.sydato.android.bus.Bus;
import com.sydato.android.event.guide.GuideDeleteRequested;
import com.sydato.android.event.guide.NeedRedeem;
import com.sydato.android.event.guide.RedeemCancelled;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDownloading;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.DeleteGuide;
import com.sydato.android.task.DownloadGuide;
import com.sydato.android.util.ViewUtils;

public class MyGuidesFragment extends Fragment {
	/**
	 * Request code matched in onActivityResult for the RedeemActivity result.
	 */
	private final int REDEEM_GUIDE = 0;

	public MyGuidesFragment() {
		// The listeners are built in the constructor but read guideList only when clicked, and by
		// then initializeView has set it.
		clickGuideListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					Guide guide = guideList.getItem(position);
					// Guides that are still downloading are not opened, so taps on them do
					// nothing.
					if (!(guide instanceof GuideDownloading)) {
						showGuideHome(guide);
					}
			}
		};
		downloadClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InitialActivity.start(v.getContext());
			}
		};
	}

	public void onEvent(NeedRedeem event) {
		startActivityForResult(new Intent(getActivity(), RedeemActivity.class),
				REDEEM_GUIDE);
	}

	public void onEvent(GuideDeleteRequested event) {
		showDeleteDialog(event.guide);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered before the view is built; onDestroyView unregisters both this fragment and
		// the GuideList registered in initializeView.
		Bus.register(this);
		View view = inflater.inflate(R.layout.fragment_my_guides, container, false);
		initializeView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		Bus.unregister(this);
		Bus.unregister(guideList);
		super.onDestroyView();
	}

	private void initializeView(View view) {
		GridView list = (GridView)view.findViewById(R.id.guide_list);
		list.setEmptyView(view.findViewById(R.id.empty));
		// The empty view is made visible here, and the grid, as its AdapterView, then shows or
		// hides it according to whether the adapter has guides.
		view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		guideList = new GuideList(list);
		guideList.setOnItemClickListener(clickGuideListener);
		view.findViewById(R.id.download).setOnClickListener(downloadClickListener);
		Bus.register(guideList);
		ViewUtils.fadeViewIn(view.findViewById(R.id.guide_list));
	}

	private String getData() {
		String dataString = null;
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				dataString = data.toString();
			}
		}
		return dataString;
	}

	private void showGuideHome(final Guide guide) {
		showHomeActivity(guide);
	}

	private void showHomeActivity(Guide guide) {
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		// GuideParams carries only the guide id into the intent extras for ContainerActivity.
		new GuideParams(guide.getGuideId()).setAsExtras(intent);
		startActivity(intent);
	}

	private void showDeleteDialog(Guide guide) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(guide.getName());
		builder.setMessage(getString(R.string.GUIDE_SELECTOR_DELETE_GUIDE));
		builder.setNegativeButton(R.string.CANCEL, null);
		// Cancel dismisses the dialog with no action; confirming queues deletion of this guide by
		// product identifier and id.
		builder.setPositiveButton(R.string.DELETE_GUIDE, new ClickConfirmDeleteGuideListener(guide));
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case REDEEM_GUIDE:
				if (resultCode == getActivity().RESULT_OK) {
					// -1 stands for a missing extra; the download is queued only when GuideSet
					// does not already hold that id, so redeeming a guide already owned starts no
					// second download.
					int guideId = intent.getIntExtra("guideId", -1);
					if (!GuideSet.get().contains(guideId)) {
						new DownloadGuide(intent.getStringExtra("prodIdent"), intent.getIntExtra("guideId", -1),
								intent.getStringExtra("name"), getActivity()).queue();
					}
				} else {
					// For any other result code, listeners are told the redeem was cancelled and
					// the activity intent's data URI is set to null.
					new RedeemCancelled().post();
					getActivity().getIntent().setData(null);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	private class ClickConfirmDeleteGuideListener implements DialogInterface.OnClickListener {
		/**
		 * Captured when the dialog is built, so the confirm click deletes the guide the dialog was
		 * shown for.
		 */
		final Guide guide;

		ClickConfirmDeleteGuideListener(Guide guide) {
			this.guide = guide;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			new DeleteGuide(guide.getProductIdentifier(), guide.getGuideId(), getActivity()).queue();
		}
	}

	private final AdapterView.OnItemClickListener clickGuideListener;
	private final View.OnClickListener downloadClickListener;
	private GuideList guideList;
}
