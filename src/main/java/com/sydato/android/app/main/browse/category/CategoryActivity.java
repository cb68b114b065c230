/*
 * Shows the browse pages for one category. It reads a CategoryItem from the launching intent,
 * hands it to a FilterPager that builds one page per filter, and puts the item's cached icon in
 * the action bar. When the intent also carries a list of browse items under KEY_CATEGORIES, the
 * action bar switches to list navigation over the CategoryItems in that list. Picking an entry
 * replaces the current item and refreshes the pager and icon. The activity is registered with the
 * default EventBus from onCreate to onDestroy, so a downloaded bitmap whose URL matches the
 * current item's image URL becomes the action bar icon.
 */
package com.sydato.android.app.main.browse.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sydato.android.R;
import com.sydato.android.app.main.browse.BrowseItem;
import com.sydato.android.app.main.browse.CategoryItem;
import com.sydato.android.event.image.BitmapDownloaded;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CategoryActivity extends SherlockFragmentActivity {

    public static final String KEY_CATEGORIES = "CATEGORIES";
    private CategoryAdapter adapter;
    private CategoryItem item;
    private FilterPager filterPager;

    /**
     * EventBus calls this on the main thread for each BitmapDownloaded event. Events for other
     * images are ignored, so an icon that was not cached when setIcon ran shows up once its
     * download arrives.
     */
    public void onEventMainThread(BitmapDownloaded event) {
        if ( event.url.equals(item.imageUrl) ) {
            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), event.bitmap));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // The home arrow enabled in setupActionBar closes the activity. Every other item returns
        // false so the framework can handle it.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_category);

        // The order matters here: the pager must exist and the item must be read before
        // refreshItem and setupActionBar use them.
        filterPager = makeFilterPager();
        item = CategoryItem.fromIntent(getIntent());

        refreshItem();
        setupActionBar();
        // Registration comes last, after item is set, because the event handler reads
        // item.imageUrl.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate; without it the bus keeps a reference to the
        // destroyed activity and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private FilterPager makeFilterPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        return new FilterPager(findViewById(R.id.header), pager, getSupportFragmentManager());
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setIcon();
        if ( hasCategories() ) {
            setupFilterNavigation();
        } else {
            showTitle();
        }
    }

    private void setIcon() {
        Bitmap icon = item.getCachedIcon();
        if (icon != null) {
            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), icon));
        }
    }

    private void setupFilterNavigation() {
        adapter = new CategoryAdapter(getCategories(), this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(adapter, filterNavigationListener);
        // Selects the launching item in the list; getPosition throws if the item's id is not among
        // the CategoryItems in the extra.
        getSupportActionBar().setSelectedNavigationItem(adapter.getPosition(item.id));
    }

    private void showTitle() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(item.name);
    }

    /**
     * This is an unchecked cast, so the extra must be an ArrayList of BrowseItem. It is only
     * called after hasCategories has confirmed the extra exists.
     */
    private ArrayList<BrowseItem> getCategories() {
        return (ArrayList<BrowseItem>) getIntent().getSerializableExtra(KEY_CATEGORIES);
    }

    private boolean hasCategories() {
        return hasExtra(KEY_CATEGORIES);
    }

    private boolean hasExtra(String extra) {
        // Checks for a null intent first so that hasExtra is never called on null.
        return hasIntent() && getIntent().hasExtra(extra);
    }

    private boolean hasIntent() {
        return getIntent() != null;
    }

    private void refreshItem() {
        filterPager.setCategoryItem(item);
        setIcon();
    }

    private final ActionBar.OnNavigationListener filterNavigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Makes the chosen list entry the current item and rebuilds the pager from it.
            // Returning false reports the event as not consumed.
            item = adapter.getItem(itemPosition);
            refreshItem();
            return false;
        }
    };

    private final class CategoryAdapter extends ArrayAdapter<CategoryItem> {

        /**
         * The resource id is 0 because getView and getDropDownView inflate their own layouts, so
         * ArrayAdapter never creates views itself.
         */
        public CategoryAdapter(ArrayList<BrowseItem> items, Context context) {
            super(context, 0);
            // Only category items are shown in the navigation list.
            for (BrowseItem item : items) {
                if (item instanceof CategoryItem) {
                    add((CategoryItem) item);
                }
            }
        }

        /**
         * A linear scan by id, distinct from ArrayAdapter's getPosition(Object). For example, with
         * entries of ids 4 and 7, getPosition(7) returns 1; an id with no match throws, which
         * fails onCreate.
         */
        private int getPosition(int id) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).id == id) {
                    return i;
                }
            }
            throw new RuntimeException("Could not find category with id: " + id);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is assumed to come from createView, so it is cast straight to
            // TextView.
            TextView v = convertView == null ? createView(parent) : (TextView) convertView;
            CategoryItem item = getItem(position);
            v.setText(item.name);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            CategoryItem item = getItem(position);
            View v = convertView == null ? createDropDownView(parent) : convertView;
            // Flags the row at the selected navigation index as selected, so its layout can style
            // it.
            v.setSelected(position == getSupportActionBar().getSelectedNavigationIndex());
            // The holder was attached as the tag by the CategoryView constructor in
            // createDropDownView, and recycled rows still carry it.
            CategoryView view = (CategoryView) v.getTag();
            view.name.setText(item.name);
            Bitmap icon = item.getCachedIcon();
            if (icon != null)
                view.icon.setImageBitmap(icon);
            return v;
        }

        private TextView createView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return (TextView) inflater.inflate(R.layout.item_category_navigation, parent, false);
        }

        private View createDropDownView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_category_navigation_drop_down, parent, false);
            new CategoryView(v);
            return v;
        }

        /**
         * A view holder: it looks up the name and icon views once and stores itself as the row's
         * tag, so constructing it is the only setup needed.
         */
        private class CategoryView {

            private final TextView name;
            private final ImageView icon;

            private CategoryView(View v) {
                icon = (ImageView) v.findViewById(R.id.icon);
                name = (TextView) v.findViewById(R.id.name);
                v.setTag(this);
            }
        }
    }
}
