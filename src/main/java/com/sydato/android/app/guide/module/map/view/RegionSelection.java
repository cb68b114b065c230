/*
 * Holds a region's location and the links built from that location's metadata rows, all loaded
 * once in the constructor through the DAO session. open either opens the single link directly or
 * starts a chooser activity with this whole object as an extra, which is why it is Serializable.
 * The other methods name or group the links for display, and getSingleName needs at least one
 * link.
 */
package com.sydato.android.app.guide.module.map.view;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.sydato.android.app.guide.GuideParams;
import com.sydato.android.app.guide.module.map.MultipleLinksActivity;
import com.sydato.android.app.guide.module.map.RegionLink;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideLocationMetadata;
import com.sydato.android.guide.GuideLocationMetadataDao;
import com.sydato.android.guide.GuideRegion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegionSelection implements Serializable {
    
    public final GuideLocation location;
    public final ArrayList<RegionLink> links;

    public void open(int guidebookId, Context context) {
        // With no links, open does nothing.
        if (links.size() == 1) {
            RegionLink link = links.get(0);
            link.open(guidebookId, context);
        } else if (links.size() >  1) {
            Intent intent = new Intent(context, MultipleLinksActivity.class);
            new GuideParams(guidebookId).setAsExtras(intent);
            intent.putExtra("selection", this);
            context.startActivity(intent);
        }
    }

    /**
     * Stops after maxLinks links, counting repeats, and the set drops duplicate titles, so fewer
     * than maxLinks names can come back. Because the check follows the add, maxLinks 0 still
     * yields the first title.
     */
    public Set<String> getNames(int maxLinks) {
        Set<String> names = new HashSet<String>();
        int i = 0;
        for (RegionLink link: links) {
            names.add(link.getTitle());
            i++;
            if (i >= maxLinks) {
                break;
            }
        }
        return names;
    }
    
    /**
     * A link is listed under every header it reports, so it may appear in several lists; header
     * order is not kept.
     */
    public Map<String,List<RegionLink>> getLinkMap(Context context) {
        Map<String,List<RegionLink>> linkMap = new HashMap<String,List<RegionLink>>();
        for (RegionLink link: links) {
            for (String header: link.getHeaders(context)) {
                if (!linkMap.containsKey(header)) {
                    linkMap.put(header, new ArrayList<RegionLink>());
                }
                List<RegionLink> headerLinks = linkMap.get(header);
                headerLinks.add(link);
            }
        }
        return linkMap;
    }
    
    public String getSingleName() {
        if (links.isEmpty()) {
            throw new RuntimeException("No metadata for this region.");
        }
        return links.get(0).getTitle();
    }

    public RegionSelection(GuideRegion region, DaoSession session) {
        this.location = region.getGuideLocation();
        // The location is read first because the metadata query filters on its id.
        this.links = RegionLink.get(getMetadata(location, session.getGuideLocationMetadataDao()), session);
    }

    private List<GuideLocationMetadata> getMetadata(GuideLocation location, GuideLocationMetadataDao dao) {
        
        List<GuideLocationMetadata> metadata;
        
        try {
            metadata = dao.queryBuilder().where(GuideLocationMetadataDao.Properties.LocationId.eq(location.getId())).list();
        } catch (SQLiteException e) {
            // A failed query is treated as having no metadata.
            metadata = Collections.emptyList();
        }

        return metadata;
    }
}
