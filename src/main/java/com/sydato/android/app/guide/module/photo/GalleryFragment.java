/*
 * Shows one album's stored photos as full-screen, zoomable pages with the caption of the current
 * page. onActivityCreated copies the album's photos from AlbumPersistence into one list. The
 * pager's adapter, the caption and the menu actions all read that same list, so its order is the
 * page order. The page shown is kept in the saved state under "index", and on recreation that
 * value wins over the argument. Share and report act on whatever photo the pager shows when the
 * menu item is chosen.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.api.PhotoApi;
import com.sydato.android.app.api.ApiUtils;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.Sharer;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.guide.Guide;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.LazyList;
import uk.co.senab.photoview.PhotoView;

/**
 * The stored photos of one album, full screen and zoomable, one page each, with the caption of the
 * shown photo. Arguments: "albumId" (long), "guideId" (int) and, optionally, "index" (int), the
 * page to open at. The menu shares or reports the shown photo.
 */
public class GalleryFragment extends SherlockFragment {

    /**
     * Filled once by loadPhotos before the adapter is set and never changed afterwards, so the
     * adapter's count always matches it.
     */
    private final List<GuidePhoto> photos = new ArrayList<GuidePhoto>();
    private Guide guide;
    private ViewPager pager;
    private TextView caption;

    /**
     * Keeps the caption in step with swipes; the first page's caption is set directly in
     * onActivityCreated, because opening at the page already current selects no new page.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showCaption(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the share and report items would never be added to the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        caption = (TextView) view.findViewById(R.id.caption);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The guide must be set before loadPhotos, which passes it to AlbumPersistence; share and
        // report read it later.
        guide = new GuideParams(args).getGuide();
        // Must come before setAdapter, because the pager reads getCount when the adapter is set.
        loadPhotos(args.getLong("albumId"));

        pager.setAdapter(new GalleryAdapter(getActivity()));
        pager.setOnPageChangeListener(pageListener);
        // After a rotation the saved page is used instead of the argument. For example, a gallery
        // opened at index 3 and swiped to 5 reopens at 5.
        int index = savedInstanceState != null ? savedInstanceState.getInt("index", 0) : args.getInt("index", 0);
        // An out-of-range index leaves the pager on page 0; for example, index 7 with 5 photos, or
        // any index with an empty album.
        if (index >= 0 && index < photos.size()) {
            pager.setCurrentItem(index, false);
        }
        // Also hides the caption when the album is empty, since page 0 is then out of range.
        showCaption(pager.getCurrentItem());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager is null if the view was never created, so nothing is saved then.
        if (pager != null) {
            outState.putInt("index", pager.getCurrentItem());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Share goes on the action bar when there is room; report is always kept in the overflow
        // menu.
        menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.SHARE).setIcon(R.drawable.action_bar_share_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.report, Menu.NONE, R.string.GALLERY_REPORT).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GuidePhoto photo = getCurrentPhoto();
        // With no photos, or before the view exists, both items fall through to super and do
        // nothing here.
        if (photo == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.share:
                new Sharer(getActivity()).share(new PhotoShareable(photo));
                return true;
            case R.id.report:
                confirmReport(photo);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadPhotos(long albumId) {
        photos.clear();
        // The LazyList is copied into the ArrayList so that it can be closed at once; the finally
        // block closes it even if the copy fails.
        LazyList<GuidePhoto> stored = new AlbumPersistence(guide, getActivity().getApplicationContext()).getPhotos(albumId);
        try {
            photos.addAll(stored);
        } finally {
            stored.close();
        }
    }

    private GuidePhoto getCurrentPhoto() {
        if (pager == null || photos.isEmpty()) return null;
        // The pager's page count equals photos.size(), so the current item is in range whenever
        // the list is not empty.
        return photos.get(pager.getCurrentItem());
    }

    private void showCaption(int position) {
        // This covers an empty album, where position 0 has no photo.
        if (position < 0 || position >= photos.size()) {
            caption.setVisibility(View.GONE);
            return;
        }
        String text = photos.get(position).getCaption();
        caption.setText(text);
        // A null or empty caption hides the view instead of leaving an empty caption bar.
        caption.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The report is sent only after the user confirms it in the dialog; cancelling sends nothing.
     */
    private void confirmReport(final GuidePhoto photo) {
        ApiUtils.makeConfirmReportPhotoDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                report(photo);
            }
        }).show();
    }

    private void report(GuidePhoto photo) {
        // The toasts in the listener use the application context, which still works if the
        // fragment's activity is gone when the reply arrives.
        final Context context = getActivity().getApplicationContext();
        PhotoApi api = new PhotoApi(guide.getProductIdentifier(), context);
        api.registerListener(new PhotoApi.PhotoApiListener() {
            @Override
            protected void onPhotoReported(String photoId) {
                Toast.makeText(context, R.string.GALLERY_PHOTO_REPORTED, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onReportPhotoFailed(String photoId, String message) {
                Toast.makeText(context, R.string.GALLERY_REPORT_FAILED, Toast.LENGTH_SHORT).show();
            }
        });
        // The photo's numeric id is sent as its decimal string.
        api.reportPhoto(String.valueOf(photo.getId()));
    }

    /**
     * The three texts are built once, when the user chooses share, from the guide's name and the
     * photo's URL, and then handed to Sharer.
     */
    private class PhotoShareable implements Sharer.Shareable {

        private final String message;
        private final String title;
        private final String content;

        private PhotoShareable(GuidePhoto photo) {
            message = getString(R.string.SHARE_ON);
            title = getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL_SUBJECT, guide.getName());
            content = getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL, guide.getName(), photo.getUrl());
        }

        @Override
        public String getShareMessage() {
            return message;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getContent() {
            return content;
        }
    }

    /**
     * Builds one PhotoView for each page and lets Picasso load the photo's URL into it, showing
     * the placeholder until it arrives. The view itself is the page key, so isViewFromObject is an
     * identity check, and destroyItem removes that same view.
     */
    private class GalleryAdapter extends PagerAdapter {

        private final Context context;

        private GalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView view = new PhotoView(context);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Picasso.with(context).load(photos.get(position).getUrl()).placeholder(R.drawable.photo_placeholder).into(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
