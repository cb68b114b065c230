/*
 * Reads one RSS item from a pull parser positioned inside it, collecting the text of its title,
 * description, link, pubDate and guid child elements, and offers them through getters and setters.
 * The constructor consumes parser events up to the item's closing tag, and getDate turns the
 * stored pubDate text into a Date on request.
 */
package com.sydato.android.xml.types;

import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssItem {
	private String title, description, link, pubDate, guid, encoding;
	private String imageUrl = null;
	
	public RssItem(XmlPullParser xpp){
		Integer eventType = null;
		
		try {
			// The parser's input encoding is kept only when it reports one; otherwise the field
			// stays null.
			String encoding = xpp.getInputEncoding();
			if (encoding != null)
				setEncoding(encoding);
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			Log.e("Guidebook", "Error Parsing RssItem");
		}
	
		// The loop stops at the closing item tag, or at a parse or read error, and leaves the
		// parser there, so the caller continues after this item.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// For text and other non-tag events the name can be null, which is why
			// equalsIgnoreCase is only called after the event type has been checked.
			String currentTag = xpp.getName();
		
		if (eventType == XmlPullParser.END_TAG && currentTag.equalsIgnoreCase("item")) {
		    break;
		  } else {
			  try {
	            if (eventType == XmlPullParser.START_TAG) {
	              if (currentTag.equalsIgnoreCase("title")) {
	                  // nextText leaves the parser on this element's end tag, so the next() call
	                  // below moves past it instead of skipping a sibling.
	                  setTitle(xpp.nextText());
	              } else if (currentTag.equalsIgnoreCase("description")) {
	                  setDescription(xpp.nextText());
	              } else if (currentTag.equalsIgnoreCase("link")) {
	                  setLink(xpp.nextText());
	              } else if (currentTag.equalsIgnoreCase("pubDate")) {
	                  setPubDate(xpp.nextText());
	              } else if (currentTag.equalsIgnoreCase("guid")) {
	                  setGuid(xpp.nextText());
	              }
	            } 
	            eventType = xpp.next();
            } catch (XmlPullParserException e) {
	            Log.e("Guidebook", "XMLpullParseException parsing RssItem");
	            e.printStackTrace();
	            break;
            } catch (IOException e) {
	            Log.e("Guidebook", "RssItem - IOException");
	            e.printStackTrace();
	            break;
            }
		  } 
		}	
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public String getPubDate(){
		return pubDate;
	}
	
	public Date getDate(){
		Date d = null;
		// Locale.US makes the English day and month names of RSS dates parse whatever the device
		// language is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		
		try {
			if (pubDate != null)
				d = sdf.parse(pubDate);
		} catch (ParseException e) {
			Log.e("Guidebook", "Error parsing RssItem's Date");
		}
		
		// Null means pubDate was never set or did not match the pattern.
		return d;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * The constructor never sets this; it stays null until setImageUrl is called.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
