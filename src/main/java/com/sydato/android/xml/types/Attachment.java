/*
 * Holds an attachment's type, item id and display text as public strings passed to the
 * constructor.
 */
package com.sydato.android.xml.types;

public class Attachment {
    
    
    public String type;
    public String itemId;
    public String displayText;
    
    public Attachment(String tagType, String tagItemId, String tagDisplayText){
        this.type = tagType;
        this.itemId = tagItemId;
        this.displayText = tagDisplayText;
    }
    
}
