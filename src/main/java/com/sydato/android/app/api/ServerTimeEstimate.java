package com.sydato.android.app.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Try and figure what the server time is based on the latest request.
 */
public class ServerTimeEstimate {
  private static final String PREF_NAME = "SERVER_TIME";
  private static final String PREF_KEY = "TIME_DIFF";
  private static final String PREF_LATENCY = "LATENCY";

  /**
   * Created lazily on first call. It keeps only the application context, so no Activity is held.
   */
  private static ServerTimeEstimate ourInstance;

  public static ServerTimeEstimate getInstance(Context context) {
    if (ourInstance == null) {
      ourInstance = new ServerTimeEstimate(context);
    }
    return ourInstance;
  }

  private SharedPreferences pref;

  private ServerTimeEstimate(Context context) {
    pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  /**
   * What do we think the server time is right now?
   * @return milliseconds
   */
  public long getTime() {
    return getTime(System.currentTimeMillis());
  }

  public long getTime(long nowAssumption) {
    // Offset is 0 before any update, so the device time is returned unchanged.
    long diff = pref.getLong(PREF_KEY, 0);
    return nowAssumption + diff;
  }

  /**
   * Save the difference between now and the server time, assuming that the response time was zero
   * @param simpleServerTime the server time the device received
   * @param latency the latency of the request
   */
  public void update(long simpleServerTime, long latency) {
    update(simpleServerTime, System.currentTimeMillis(), latency);
  }

  /**
   * @param serverTime the time from the server
   * @param now the current time
   * @param latency the latency of the request
   */
  public void update(long serverTime, long now, long latency) {
    // A stored latency that is absent reads as Long.MAX_VALUE, so any smaller latency passes this
    // check.
    if (latency < pref.getLong(PREF_LATENCY, Long.MAX_VALUE)) {
      // Positive when the server is ahead: server 10_000 and now 9_000 give diff 1_000, so
      // getTime(now) returns now + 1_000.
      long diff = serverTime - now;

      //always take the lowest time difference
      if (pref.contains(PREF_KEY)) {
        long prevDiff = pref.getLong(PREF_KEY, 0);
        // Keeps the smaller offset. With 1_000 stored, a new 1_200 leaves 1_000 and a new 800
        // replaces it.
        if (diff >= prevDiff) {
          diff = prevDiff; //no change
        }
      }

      // commit is synchronous, so the next getTime reads this value.
      pref.edit().putLong(PREF_KEY, diff).putLong(PREF_LATENCY, latency).commit();
    }
  }

}
