/*
 * Fills a GridView with two kinds of cells, categories and guides, each inflated from its own
 * layout and holding an Item view holder in its tag. getView inflates only when no recycled view
 * is passed, then bindView writes the title, description, download indicator and image. Images
 * come from ImageCache when present. Otherwise a placeholder is shown and a delayed runnable
 * queues a DownloadBitmap, but only if the row is still on screen after the delay. Item exposes
 * setIconIfMatch and refreshIndicator so code outside the adapter can update visible cells later.
 */
package com.sydato.android.app.main.browse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.cache.ImageCache;
import com.sydato.android.guide.Guide;
import com.sydato.android.guide.GuideDownloading;
import com.sydato.android.guide.GuideSet;
import com.sydato.android.task.DownloadBitmap;
import com.sydato.android.util.ViewUtils;
import com.sydato.android.xml.types.DateUtil;

public class BrowseAdapter extends ArrayAdapter<BrowseItem> {

    /**
     * View type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, so only 0 and 1 are valid.
     */
    private final static int GUIDE = 0;
    private final static int CATEGORY = 1;
    /**
     * Milliseconds to wait before requesting a missing image, so rows that scroll past quickly
     * never start a download.
     */
    private static final int LOAD_IMAGE_DELAY = 500;

    /**
     * Used for its Context, for posting delayed image requests and for finding which adapter
     * positions are currently on screen.
     */
    private final GridView grid;
    private final GuideSet guideSet = GuideSet.get();

    private int categoryItemLayoutResource = R.layout.item_category;
    private int guideItemLayoutResource = R.layout.item_guide;

    /**
     * Puts separators only between parts that are present. With date D, city C and state S the
     * result is "D • C, S". With only D and S it is "D • S". With only C it is "C". With none of
     * them it is an empty string.
     */
    private String makeDescriptionString(GuideItem guideItem) {

        String result = makeDateString(guideItem);

        if (!TextUtils.isEmpty(result) &&
                (!TextUtils.isEmpty(guideItem.venue.city) || !TextUtils.isEmpty(guideItem.venue.state))) {
            result = result + " \u2022 ";
        }

        if (!TextUtils.isEmpty(guideItem.venue.city)) {
            result = result + guideItem.venue.city;

            if (!TextUtils.isEmpty(guideItem.venue.state)) {
                result = result + ", ";
            }
        }

        if (!TextUtils.isEmpty(guideItem.venue.state)) {
            result = result + guideItem.venue.state;
        }

        return result;
    }

    /**
     * Empty when there is no start date, a single formatted date-time when there is no end date,
     * and a formatted range otherwise.
     */
    private String makeDateString(GuideItem guideItem) {

        return (guideItem.startDate == null)
                ? ""
                : (guideItem.endDate == null)
                    ? DateUtil.formatDateTime(grid.getContext(), guideItem.startDate)
                    : DateUtil.formatDateRange(grid.getContext(), guideItem.startDate, guideItem.endDate);

    }

    public BrowseAdapter(GridView grid) {
        // Passes -1 as the resource id because getView inflates its own layouts and never uses
        // ArrayAdapter's default view creation.
        super(grid.getContext(), -1);
        this.grid = grid;
    }

    public void setItems(BrowseList storeItems) {

        // Replaces the whole contents, so positions held by earlier delayed image requests may no
        // longer match; RequestImageDelayed re-checks the range before using them.
        clear();
        for (BrowseItem item : storeItems) {
            add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The framework recycles views per view type, so a non-null convertView already has the
        // layout for this position's type and only needs rebinding.
        if (convertView == null) {
            convertView = createView(position, null);
        }

        bindView((Item) convertView.getTag(), position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type string other than the category constant is treated as a guide.
        return getItem(position).type.equals(BrowseItem.TYPE_CATEGORY) ? CATEGORY : GUIDE;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give the grid separate recycle pools, so a guide cell is never handed back for
        // a category position.
        return 2;
    }

    protected void setCategoryItemLayoutResource(int resource) {
        this.categoryItemLayoutResource = resource;
    }

    /**
     * The category layout can be replaced through setCategoryItemLayoutResource, but cells already
     * inflated keep their old layout.
     */
    protected int getItemLayoutResource(int position) {
        return getItemViewType(position) == CATEGORY
                ? categoryItemLayoutResource
                : guideItemLayoutResource;
    }

    /**
     * Stores the item and position on the holder before binding. The position is read later by the
     * delayed image request, and the item by setIconIfMatch and refreshIndicator.
     */
    private void bindView(BrowseAdapter.Item item, int position) {
        item.browseItem = getItem(position);
        item.position = position;

        if (getItemViewType(position) == GUIDE) {
            bindView(item, (GuideItem) item.browseItem);
        } else {
            bindView(item, (CategoryItem) item.browseItem);
        }
    }

    private void bindView(BrowseAdapter.Item item, GuideItem guideItem) {

        item.guideTitle.setText(guideItem.name);
        item.guideDate.setText(makeDescriptionString(guideItem));

        refreshIndicator(item);
        setRowImage(item, guideItem.imageUrl, R.drawable.convention_image_blank);
    }

    private void bindView(BrowseAdapter.Item item, CategoryItem categoryItem) {

        item.guideTitle.setText(categoryItem.name);
        item.guideDate.setText(categoryItem.description);
        setRowImage(item, categoryItem.imageUrl, R.drawable.convention_image_blank);
    }

    /**
     * On a cache hit the bitmap is set at once. On a miss the default drawable is shown and a
     * request for this position is scheduled; a bitmap downloaded later reaches the cell through
     * Item.setIconIfMatch.
     */
    private void setRowImage(BrowseAdapter.Item item, String imageUrl, int defaultIconId) {

        Bitmap bitmap = ImageCache.getCached(imageUrl);
        if (bitmap != null) {
            item.guideImage.setImageBitmap(bitmap);
        } else {
            grid.postDelayed(new RequestImageDelayed(item.position), LOAD_IMAGE_DELAY);
            item.guideImage.setImageResource(defaultIconId);
        }
    }

    private View createView(int position, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(getItemLayoutResource(position), parent, false);
        return BrowseAdapter.Item.set(view);
    }

    private void refreshIndicator(BrowseAdapter.Item item) {
        item.refreshIndicator(guideSet);
    }

    /**
     * Runs on the grid's thread after the delay. It re-checks that the position is still visible
     * and within the adapter's range, since the grid may have scrolled or the list may have been
     * replaced. It does not queue a second download for a URL that is already queued.
     */
    private class RequestImageDelayed implements Runnable {

        private final int position;

        @Override
        public void run() {
            if (isVisible() && isValidPosition()) {
                BrowseItem item = getItem(position);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;

                if (!DownloadBitmap.isQueued(item.imageUrl)) {
                    new DownloadBitmap(item.imageUrl, options).queue();
                }
            }
        }

        private RequestImageDelayed(int position) {
            this.position = position;
        }

        /**
         * Visible positions run from the first child's adapter position for childCount entries. If
         * the first child is at position 10 and 6 children are attached, positions 10 through 15
         * qualify. An empty grid counts as nothing visible.
         */
        private boolean isVisible() {

            boolean result = false;
            final int count = grid.getChildCount();

            if (count != 0) {
                final View first = grid.getChildAt(0);
                final int firstPosition = grid.getPositionForView(first);
                result = position >= firstPosition && position < (firstPosition + count);
            }

            return result;
        }

        private boolean isValidPosition() {
            return position >= 0 && position < getCount();
        }
    }

    /**
     * View holder stored as the tag of every inflated cell. getView binds its fields, and
     * BrowseGrid's runnables read them back for the cells currently attached.
     */
    public static class Item {

        public BrowseItem browseItem = null;
        public int position = -1;

        public final TextView guideTitle;
        public final TextView guideDate;
        public final ImageView guideImage;
        public final Indicator indicator;

        /**
         * Creates exactly one holder per inflated view and attaches it as the tag, so later getTag
         * casts always find an Item.
         */
        private static View set(View view) {
            view.setTag(new Item(view));
            return view;
        }

        private Item(View view) {
            this.guideTitle = (TextView) view.findViewById(R.id.guideTitle);
            this.guideDate = (TextView) view.findViewById(R.id.guideDate);
            this.guideImage = (ImageView) view.findViewById(R.id.guideImage);
            this.indicator = new Indicator(view);
        }

        public void refreshIndicator() {
            this.refreshIndicator(GuideSet.get());
        }

        /**
         * Compares against the URL of the item currently bound, so a bitmap meant for a recycled
         * cell's earlier content is ignored. The new bitmap is swapped in halfway through a
         * card-flip animation.
         */
        public void setIconIfMatch(String imageUrl, Bitmap bitmap) {
            if (imageUrl.equals(browseItem.imageUrl)) {
                ViewUtils.cardFlip(guideImage, new CardFlipListener(bitmap));
            }
        }

        /**
         * Category rows have no indicator state. For guides, downloading takes precedence over
         * downloaded, and if neither applies both marks are hidden.
         */
        private void refreshIndicator(GuideSet guideSet) {

            if (indicator == null || browseItem instanceof CategoryItem) {
                return;
            }

            GuideItem guideItem = (GuideItem) browseItem;
            if (isGuideDownloading(guideItem, guideSet)) {
                indicator.showProgress();
            } else if (isGuideDownloaded(guideItem, guideSet)) {
                indicator.showCheck();
            } else {
                indicator.hideAll();
            }
        }

        /**
         * A guide counts as downloading when the GuideSet entry for its product identifier is a
         * GuideDownloading.
         */
        private static boolean isGuideDownloading(GuideItem item, GuideSet guideSet) {
            Guide guide = guideSet.get(item.productIdentifier);
            return guide == null ? false : guide instanceof GuideDownloading;
        }

        private static boolean isGuideDownloaded(GuideItem item, GuideSet guideSet) {
            // Looked up by the item's numeric id, unlike the downloading check, which uses the
            // product identifier.
            return guideSet.getDownloadedWithId(item.id) != null;
        }

        private class CardFlipListener implements ViewUtils.FlipListener {

            private final Bitmap bitmap;

            private CardFlipListener(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void onHalfway() {
                guideImage.setImageBitmap(this.bitmap);
            }
        }
    }
}
