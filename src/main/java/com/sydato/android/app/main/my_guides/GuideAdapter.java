/*
 * Adapts the shared GuideSet list to grid rows: each position maps to
 * GuideSet.get().get(position), and the position is also the item id. Rows are inflated once, keep
 * their views in a Row stored as the view's tag, and are rebound on reuse. A rebound row switches
 * between a downloading state with a progress bar and a downloaded state with cover, logo, date
 * and location, and each state sets the visibilities it depends on. GuideList reaches into Row
 * objects to update progress in place, and a row's delete button posts GuideDeleteRequested for
 * the guide last bound to it.
 */
package com.sydato.android.app.main.my_guides;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.bundle.GuideBundle;
import com.sydato.android.bundle.GuideBundleFactory;
import com.sydato.android.event.guide.GuideDeleteRequested;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDownloading;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.xml.types.DateUtil;
import com.sydato.android.xml.types.GuideSummary;
import com.squareup.picasso.Picasso;

public class GuideAdapter extends BaseAdapter {
	public GuideAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts are read live from GuideSet, so the adapter keeps no copy and needs
		// notifyDataSetChanged after the set changes.
		return GuideSet.get().size();
	}

	@Override
	public Guide getItem(int position) {
		return GuideSet.get().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View dest = convertView;
		// Only a new view is inflated; a recycled one already carries its Row tag.
		if (dest == null) {
			dest = newView();
		}

		Guide guide = getItem(position);
		GuideAdapter.Row row = (GuideAdapter.Row)dest.getTag();
		// Updated on every bind so that the delete button and GuideList refer to the guide shown
		// now, not the one the view was created for.
		row.guide = guide;

		bindView(row, guide);
		return dest;
	}

	private View newView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.guide_card_row, null);
		// The Row constructor stores itself as the view's tag, which is why the new Row need not
		// be kept here.
		GuideAdapter.Row.set(convertView, this);
		return convertView;
	}

	private void bindView(Row row, Guide guide) {
		// A null guide leaves the row's views as they were.
		if (guide != null) {
			row.title.setText(guide.getName());
			// The runtime type picks the state: GuideDownloading instances show progress, and
			// every other guide shows its downloaded summary.
			if (guide instanceof GuideDownloading) {
				showGuideDownloading((GuideDownloading)guide, row);
			} else {
				showDownloadedGuide(guide.getSummary(), row);
			}
		}
	}

	public void showDownloadedGuide(GuideSummary guideSummary, Row row) {
		// The bundle is looked up by product identifier and supplies the local files for the cover
		// and the logo.
		GuideBundle guideBundle = GuideBundleFactory.get(guideSummary.productIdentifier, context);
		// These visibilities undo what showGuideDownloading sets, because a recycled row may have
		// shown a download before.
		row.progress.setVisibility(View.GONE);
		row.date.setVisibility(View.VISIBLE);
		row.busyIndicator.setVisibility(View.INVISIBLE);
		setGuideCover(row.cover, guideBundle);
		setLogo(row.icon, guideBundle);

		if (guideSummary.hasStartDate()) {
			showDate(guideSummary, row);
		} else {
			hideDate(row);
		}

		if (guideSummary.location.hasCityOrState()) {
			showLocation(guideSummary, row);
		} else {
			hideLocation(row);
		}
	}

	private void showLocation(GuideSummary guideSummary, Row row) {
		row.locationHolder.setVisibility(View.VISIBLE);
		row.location.setText(guideSummary.location.getCityStateString());
	}

	private void showDate(GuideSummary guideSummary, Row row) {
		row.dateHolder.setVisibility(View.VISIBLE);
		row.date.setText(makeDateString(guideSummary));
	}

	private void hideLocation(Row row) {
		row.locationHolder.setVisibility(View.GONE);
	}

	private void hideDate(Row row) {
		row.dateHolder.setVisibility(View.GONE);
	}

	private String makeDateString(GuideSummary guideSummary) {
		// With an end date the text is a range from start to end; otherwise it is a single date
		// and time for the start.
		return guideSummary.hasEndDate()
				? DateUtil.formatDateRange(context.getApplicationContext(),
						guideSummary.startDate, guideSummary.endDate)
				: DateUtil.formatDateTime(context.getApplicationContext(),
						guideSummary.startDate);
	}

	public void showGuideDownloading(GuideDownloading guideDownloading, Row row) {
		row.progress.setVisibility(View.VISIBLE);
		row.busyIndicator.setVisibility(View.VISIBLE);
		// The cover is cleared so a recycled image does not linger, and the holders are made
		// INVISIBLE rather than GONE so the row keeps its size while downloading.
		row.cover.setImageDrawable(null);
		row.icon.setImageResource(R.drawable.convention_image_blank);
		row.dateHolder.setVisibility(View.INVISIBLE);
		row.locationHolder.setVisibility(View.INVISIBLE);
		// Max and progress come from the guide's size and downloaded count; later events handled
		// by GuideList update them without a rebind.
		row.progress.setMax(guideDownloading.getSize());
		row.progress.setProgress(guideDownloading.getDownloaded());
	}

	private void setGuideCover(ImageView guideCover, GuideBundle guideBundle) {
		// The cover loads with no placeholder, while the logo shows convention_image_blank until
		// its file loads.
		Picasso.with(context.getApplicationContext())
				.load(guideBundle.getFileUri("expo-main.png"))
				.placeholder(null)
				.into(guideCover);
	}

	private void setLogo(ImageView logo, GuideBundle guideBundle) {
		Picasso.with(context.getApplicationContext())
				.load(guideBundle.getFileUri("logo.png"))
				.placeholder(R.drawable.convention_image_blank)
				.into(logo);
	}

	/**
	 * Holds the views of one inflated row plus the guide bound to it; afterward it is reached only
	 * through the view's tag.
	 */
	public static class Row {
		public static void set(View row, GuideAdapter adapter) {
			new Row(row, adapter);
		}

		public final TextView title;
		public final View dateHolder;
		public final View locationHolder;
		public final TextView date;
		public final TextView location;
		public final ImageView icon;
		public final ImageView cover;
		public final ProgressBar progress;
		/**
		 * Mutable, unlike the view fields, because it changes each time the view is reused for
		 * another position.
		 */
		public Guide guide;
		public final View busyIndicator;

		private Row(View convertView, GuideAdapter adapter) {
			title = (TextView)convertView.findViewById(R.id.guideTitle);
			dateHolder = convertView.findViewById(R.id.date_holder);
			locationHolder = convertView.findViewById(R.id.location_holder);
			date = (TextView)convertView.findViewById(R.id.guideDate);
			location = (TextView)convertView.findViewById(R.id.guideLocation);
			icon = (ImageView)convertView.findViewById(R.id.guideImage);
			cover = (ImageView)convertView.findViewById(R.id.guide_cover);
			progress = (ProgressBar)convertView.findViewById(R.id.downloadProgress);
			busyIndicator = convertView.findViewById(R.id.busyIndicator);
			setupDeleteButton(convertView);

			convertView.setTag(this);
		}

		private void setupDeleteButton(View convertView) {
			View deleteView = convertView.findViewById(R.id.delete_guide);
			// The delete button's touch target is passed to Util.increaseTouchableArea with the
			// delete_button_expand_by dimension in pixels.
			Util.increaseTouchableArea(deleteView,
				convertView.getContext()
					.getResources().getDimensionPixelSize(R.dimen.delete_button_expand_by));
			setDeleteListener(deleteView);
		}

		private void setDeleteListener(View deleteView) {
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the guide field at click time, so the request names the guide bound
					// most recently, not the one present when the row was created.
					GuideDeleteRequested.post(guide);
				}
			});
		}
	}

	private final Context context;
}
