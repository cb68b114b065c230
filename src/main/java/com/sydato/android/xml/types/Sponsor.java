/*
 * Loads one sponsor row from the guidebook_sponsor table, chosen by its position in the query
 * result.
 */
package com.sydato.android.xml.types;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Sponsor {
    
    public String id = null, image, url;
    public Integer weight = null;
    
    Sponsor(int index, SQLiteDatabase sql) {
        
        // Select all ads
        Cursor c = sql.query("guidebook_sponsor", new String[] {"id", "image", "url", "weight"}, null, new String[] {}, null, null, null);
        // move is relative to the first row, so index 0 reads the first row and index 2 the third;
        // weight stays null when its column is null.
        c.moveToFirst();
        
        // Cycle to correct ad
        c.move(index);
        id = c.getString(0);
        image = c.getString(1);
        url = c.getString(2);
        String w = c.getString(3);
        if (w != null)
            weight = Integer.parseInt(w);
        c.close();
        
    }
     
}
