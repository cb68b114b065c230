/*
 * Parses a JSON array of categories, each with a title and a list of links, into LinkCategory
 * objects. Each link's position comes from its index in the JSON array. A category's links are
 * sorted by rank only when at least one of them has a rank.
 */
package com.sydato.android.app.guide.module.details.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.bundle.GuideBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkCategory {
    private String title;
    private List<Link> links;

    public LinkCategory() {
        links = new ArrayList<>();
    }

    public static List<LinkCategory> parseList(JSONArray json, GuideBundle bundle, Context context) throws JSONException {
        final List<LinkCategory> linkCategories = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            linkCategories.add(parse(json.getJSONObject(i), bundle, context));
        }

        return linkCategories;
    }

    /**
     * Requires the categoryTitle and links keys. A missing key throws JSONException, which fails
     * the parse of the whole list.
     */
    public static LinkCategory parse(JSONObject json, GuideBundle bundle, Context context) throws JSONException {
        final LinkCategory category = new LinkCategory();

        category.setTitle(json.getString("categoryTitle"));

        final List<Link> links = parse(json.getJSONArray("links"), bundle, context);
        category.setLinks(links);

        return category;
    }

    private static List<Link> parse(JSONArray json, GuideBundle bundle, Context context) throws JSONException {
        final List<Link> links = new ArrayList<>();

        boolean sort = false;
        for (int i = 0; i < json.length(); i++) {
            final Link link = Link.parse(json.getJSONObject(i), bundle, context);
            // Position is set from the JSON index before any sort, so it follows the source order,
            // not the sorted order.
            link.setPosition(i, json.length());
            links.add(link);
            sort |= link.hasRank();
        }

        if (sort) {
            // The sort is stable, so unranked links keep their source order ahead of the ranked
            // ones.
            Collections.sort(links);
        }

        return links;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
