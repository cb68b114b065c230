/*
 * Reads one track from a pull parser positioned on its start tag: the id attribute, then the text
 * of its tname and color children, stopping at the closing track tag.
 */
package com.sydato.android.xml.types;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Track {
	
	public String id;
	public String name, color;
	
	public Track(XmlPullParser xpp) throws XmlPullParserException, IOException{
		int eventType;
	    
		eventType = xpp.getEventType();
		
		id = xpp.getAttributeValue("", "id");
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
	      String currentTag = xpp.getName();
	      if (eventType == XmlPullParser.END_TAG && currentTag.equalsIgnoreCase("track")) {
	        break;
	      } else if (eventType == XmlPullParser.START_TAG) {
	    	  
	        if (currentTag.equalsIgnoreCase("tname")) {
	            // nextText leaves the parser on the child's end tag, and the next() below steps
	            // past it.
	            name = xpp.nextText();
	            Log.d("Guidebook", "Current track name" + name);
	        } else if (currentTag.equalsIgnoreCase("color")) {
	            color = xpp.nextText();
	        }
	      }
	      
	      eventType = xpp.next();
	    }
	}
}
