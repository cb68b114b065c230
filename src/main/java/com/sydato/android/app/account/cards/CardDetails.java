/*
 * Wraps a JSONObject of card fields so callers read and write values without handling
 * JSONException. Each constructor falls back to an empty object. get, getString and getJSONObject
 * log and return null when a lookup fails. Writes skip empty strings, and social network entries
 * are stored as nested objects keyed by provider. toString gives the JSON text, which the String
 * constructor parses back.
 */
package com.sydato.android.app.account.cards;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.sydato.android.ProviderAccount;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetails {
  private JSONObject details;

  
  
  public CardDetails() {
    details = new JSONObject();
  }
  
  /**
   * A null object is replaced with an empty one; a non-null one is kept as given, so later writes
   * change the caller's object.
   */
  public CardDetails(JSONObject details) {
    this.details = details;
    if (this.details == null) {
      this.details = new JSONObject();
    }
  }
  
  /**
   * Null and unparseable text both give an empty object; a parse failure is logged, not thrown.
   */
  public CardDetails(String detailsStr) {  
    try {
      
      if(detailsStr == null) {
        details = new JSONObject();          
      } else {
        details = new JSONObject(detailsStr);
      }
    } catch (JSONException e) {
      details = new JSONObject();
      e.printStackTrace();
      Log.e(TAG, "JSONException on CardDetails constructor");
    }        
  }
  
  public int length() {
    return details.length();
  }
  
  public String toString() {
    return details.toString();
  }
  
  public boolean putString(String key, EditText editText) {
    String str = editText.getText().toString();
    return putString(key, str);
  }
  
  /**
   * Returns true only when a non-empty value was stored. Null or an empty string leaves any
   * existing value under the key unchanged and returns false, so a field cannot be cleared through
   * this method.
   */
  public boolean putString(String key, String str) {
    try {
      if (str != null && !str.equals("")) {
        details.put(key, str);        
        return true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSONException on putString");
    }
    
    return false;
  }
  
  public String getString(String key) {
    String str = null;
    try {
      str = details.getString(key);      
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSONException on getString");
    }    
    return str;    
  }
  
  public JSONObject getJSONObject(String key) {
    JSONObject obj = null;
    try {
      obj = details.getJSONObject(key);      
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSONException on getJSONObject");
    }    
    return obj;
  }
  
  public Object get(String key) {
    Object obj = null;
    try {
      obj = details.get(key);      
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSONException on get");
    }    
    return obj;
  }
  
  public Iterator<String> getKeys() {
    return details.keys();
  }
  
  public boolean has(String key) {
    return details.has(key);
  }
  
  /**
   * Stores name, uuid and, when non-empty, url in a nested object under the account's provider
   * string, replacing any earlier entry for that provider. A null name or uuid leaves that key out
   * of the nested object.
   */
  public boolean addSocialNetwork(ProviderAccount account) {
    try {
      JSONObject networkDetails = new JSONObject();
      networkDetails.put("name", account.getName());
      networkDetails.put("uuid", account.getUuid());
      if (!TextUtils.isEmpty(account.getUrl())) {
        networkDetails.put("url", account.getUrl());
      }
      details.put(account.getProvider(), networkDetails);
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSONException on addSocialNetwork");
    }    
    return false;
  }
  
  private static final String TAG = "CardDetails";
}
