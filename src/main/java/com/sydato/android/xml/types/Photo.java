/*
 * Holds one photo's URL, caption and id; the constructor swaps a null caption or id for a fixed
 * placeholder, so those two getters never return null, while the URL may.
 */
package com.sydato.android.xml.types;

public class Photo {
    
    public static final String NO_CAPTION = "(no caption)";
    public static final String NO_ID = "(no id)";

    private String url, caption, id;
    
    public Photo(String purl, String caption, String id) {
        this.url = purl;
        this.caption = (caption == null) ? NO_CAPTION : caption;
        this.id = (id == null) ? NO_ID : id;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getCaption() {
        return caption;
    }
    
    public String getId() {
        return id;
    }

}
