/*
 * Grid adapter that shows photo thumbnails from its own list, which setPhotos replaces wholesale.
 * Each cell view is inflated once and carries an ItemView holder in its tag, so recycled cells
 * skip the image view lookup. Picasso loads each thumbnail and shows a placeholder until it
 * arrives.
 */
package com.sydato.android.app.guide.module.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Filled by copying on each setPhotos, so the adapter never keeps the caller's list; getPhotos
     * hands out this live list.
     */
    private final ArrayList<GuidePhoto> photos = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;

    public AlbumAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setPhotos(List<GuidePhoto> photos) {
        // Clearing first makes repeated calls replace the contents rather than append; the notify
        // call then redraws the grid.
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    public ArrayList<GuidePhoto> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public GuidePhoto getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The photo's own id serves as the item id.
        return photos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }

        // Works for fresh and recycled views alike, because createView stores the holder in the
        // tag before this line reads it.
        bindView((ItemView) convertView.getTag(), getItem(position));

        return convertView;
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_thumbnail, parent, false);
        new ItemView(view);
        return view;
    }

    private void bindView(ItemView itemView, GuidePhoto photo) {
        Picasso.with(context).load(photo.getThumbnail()).placeholder(R.drawable.photo_placeholder).into(itemView.imageView);
    }

    private static class ItemView {

        private final ImageView imageView;

        public ItemView(View view) {
            imageView = (ImageView)view.findViewById(R.id.image);
            view.setTag(this);
        }
    }
}
