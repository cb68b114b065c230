/*
 * Models the target of a link stored in a map location's metadata, and how to open it and which
 * section headers it is listed under. The static get factory chooses the subclass from the
 * metadata object type. The types poi, event and map each get their own link. Any other type with
 * a non-empty URL becomes a URL link opened through UriLauncher. Everything else becomes an
 * unsupported link that only shows a toast. Every link uses the metadata name as its title and has
 * no subtitle.
 */
package com.sydato.android.app.guide.module.map;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.Util;
import com.sydato.android.app.choice.MultipleChoiceView;
import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.details.ui.EventActivity;
import com.sydato.android.app.guide.module.details.ui.PoiActivity;
import com.sydato.android.app.urilauncher.UriLauncher;
import com.sydato.android.build.Build;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideLocationMetadata;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiCategoryDao;
import com.sydato.android.guide.GuidePoiDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RegionLink implements Serializable, MultipleChoiceView.Item {
    protected final GuideLocationMetadata metadata;

    @Override
    public String getTitle() {
        return metadata.getName();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    protected RegionLink(GuideLocationMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Object type is checked before the URL, so a poi entry that also carries a URL still opens
     * the POI screen. Example: type "video" with a URL gives a GbLink; a null type with an empty
     * URL gives an UnsupportedLink.
     */
    public static RegionLink get(GuideLocationMetadata metadata, DaoSession session) {
        String objectType = metadata.getObjectType();
        return "poi".equals(objectType) ? new PoiLink(metadata, session) :
                "event".equals(objectType) ? new EventLink(metadata) :
                        "map".equals(objectType) ? new MapLink(metadata) :
                            !TextUtils.isEmpty(metadata.getUrl()) ? new GbLink(metadata) :
                                new UnsupportedLink(metadata);
    }

    /**
     * Builds one link per metadata entry, keeping input order; an empty list gives an empty
     * result. Each poi entry also loads its POI and categories from the session.
     */
    public static ArrayList<RegionLink> get(List<GuideLocationMetadata> metadatas, DaoSession session) {
        ArrayList<RegionLink> links = new ArrayList<>();

        for (GuideLocationMetadata metadata : metadatas) {
            links.add(get(metadata, session));
        }

        return links;
    }

    /**
     * Opens the link.
     */
    public abstract void open(int guideId, Context context);

    /**
     * Names the sections this link is grouped under; a link may return several headers or none.
     */
    public abstract List<String> getHeaders(Context context);

    private static class UnsupportedLink extends RegionLink {

        @Override
        public void open(int guideId, Context context) {
            // The message text comes from Build, and no navigation happens.
            String message = Build.getStringLinkUnsupported(context);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public List<String> getHeaders(Context context) {
            // Returns no headers, so the link is not grouped under any section name.
            return Collections.emptyList();
        }

        private UnsupportedLink(GuideLocationMetadata metadata) {
            super(metadata);
        }
    }

    private static class GbLink extends RegionLink {

        @Override
        public void open(int guideId, Context context) {
            // Passes the metadata URL to UriLauncher to open; the guide id is not used.
            UriLauncher.launch(metadata.getUrl(), context);
        }

        @Override
        public List<String> getHeaders(final Context context) {
            // A new single-element list holding the localized links header is built on each call.
            return new ArrayList<String>() {{
                add(context.getString(R.string.TITLE_LINKS));
            }};
        }

        private GbLink(GuideLocationMetadata metadata) {
            super(metadata);
        }
    }

    private static class MapLink extends RegionLink {

        @Override
        public void open(int guideId, Context context) {
            // The Long object id is narrowed to the int map id that MapParams takes, so ids
            // outside int range lose their high bits. The viewer is whatever MapViewerFactory has
            // registered for this guide, or the default one.
            MapParams params = new MapParams((int)metadata.getObjectId().longValue(), guideId);
            MapViewerFactory.getViewer(guideId).viewMap(params, context);
        }

        @Override
        public List<String> getHeaders(final Context context) {
            return new ArrayList<String>() {{
                add(context.getString(R.string.MAP_TITLE));
            }};
        }

        private MapLink(GuideLocationMetadata metadata) {
            super(metadata);
        }
    }

    private static class EventLink extends RegionLink {

        @Override
        public void open(int guideId, Context context) {
            Intent intent = new Intent(context, EventActivity.class);
            new GuideParams(guideId).setAsExtras(intent);
            // The id goes into the "id" extra as a String, the same key and type PoiLink uses for
            // its activity.
            intent.putExtra("id", "" + metadata.getObjectId());
            context.startActivity(intent);
        }

        @Override
        public List<String> getHeaders(final Context context) {
            return new ArrayList<String>() {{
                add(context.getString(R.string.TITLE_EVENTS));
            }};
        }

        private EventLink(GuideLocationMetadata metadata) {
            super(metadata);
        }
    }

    private static class PoiLink extends RegionLink {

        /**
         * Filled once by the constructor from the POI's categories; getHeaders returns this same
         * list each time.
         */
        private final List<String> headers = new ArrayList<>();

        @Override
        public void open(int guideId, Context context) {
            long id = metadata.getObjectId();
            Intent intent = new Intent(context, PoiActivity.class);
            new GuideParams(guideId).setAsExtras(intent);
            intent.putExtra("id", String.valueOf(id));
            context.startActivity(intent);
        }

        @Override
        public List<String> getHeaders(Context context) {
            return headers;
        }

        private PoiLink(GuideLocationMetadata metadata, DaoSession session) {
            super(metadata);
            makeHeaders(session);
        }

        /**
         * The POI's categories are one pipe-separated string of ids. Each non-empty piece is
         * parsed, and when the parsed id is not negative its category name becomes a header.
         * Example: "|3||7|" splits into "", "3", "", "7" and yields the names of categories 3 and
         * 7.
         */
        private void makeHeaders(DaoSession session) {
            GuidePoiDao poiDao = session.getGuidePoiDao();
            GuidePoiCategoryDao categoryDao = session.getGuidePoiCategoryDao();
            GuidePoi poi = poiDao.load(metadata.getObjectId());

            // The pipe is escaped because split takes a regular expression, in which a bare |
            // matches the empty string.
            String[] categoryStrings = poi.getCategories().split("\\|");
            for (String categoryString : categoryStrings) {
                if (!TextUtils.isEmpty(categoryString)) {
                    long categoryId = Util.parseIdLong(categoryString);
                    if (categoryId >= 0) {
                        String categoryName = categoryDao.load(categoryId).getName();
                        headers.add(categoryName);
                    }
                }
            }
        }
    }
}
