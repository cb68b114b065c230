/*
 * Formats and parses dates for display and storage with static formatters that every caller
 * shares. Display methods either pass instants to Android's DateUtils with one of the flag sets
 * declared here, or build text piece by piece from single-field formatters. Most methods that take
 * a TimeZone first set it on a shared formatter and then format or parse, so that zone stays in
 * place until the next such call; only some of these pairs run under a lock. timeFormatter starts
 * as the default short time format and is replaced by the device's setting in
 * initializeTimeFormatter.
 */
package com.sydato.android.xml.types;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.sydato.android.guide.Guide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

  /**
   * Flags to DateUtils.formatDateRange( ... ) which formats a range of dates in minimal form.
   */
  public final static int TIME_FLAGS = DateUtils.FORMAT_SHOW_TIME;
  public final static int DATE_FLAGS = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;

  public final static int DATE_TIME_FLAGS = DATE_FLAGS | TIME_FLAGS;
  public final static int DATE_YEAR_FLAGS = DATE_FLAGS | DateUtils.FORMAT_SHOW_YEAR;
  public final static int DATE_TIME_YEAR_FLAGS = DATE_YEAR_FLAGS | TIME_FLAGS;
  public final static int DATE_DAY_FLAGS = DATE_FLAGS | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
  public final static int DATE_DAY_YEAR_FLAGS = DATE_DAY_FLAGS | DateUtils.FORMAT_SHOW_YEAR;
  /**
   * Built from DATE_YEAR_FLAGS plus time, so it has no weekday flag and equals
   * DATE_TIME_YEAR_FLAGS.
   */
  public final static int DATE_DAY_YEAR_TIME_FLAGS = DATE_YEAR_FLAGS | TIME_FLAGS;
  public final static int DATE_DAY_TIME_FLAGS = DATE_DAY_FLAGS | TIME_FLAGS;

  /**
   * 'Z' is a quoted literal, so it is matched as text and not read as a zone; the instant comes
   * from the formatter's own zone. kk is the 1-24 hour, so midnight formats as 24:00:00, and M and
   * d format without padding.
   */
  public final static DateFormat iso8601WithTNoTimezone_Formatter = new SimpleDateFormat(
      "yyyy'-'M'-'d'T'kk:mm:ss'Z'");
  public final static DateFormat iso8601NoTimezone_Formatter = new SimpleDateFormat("yyyy'-'M'-'d kk:mm:ss");
  public final static DateFormat iso8601WithT_Formatter = new SimpleDateFormat("yyyy'-'M'-'d'T'kk:mm:ss'Z'");
  public final static SimpleDateFormat iso8601Formatter = new SimpleDateFormat("yyyy'-'M'-'d kk:mm:ss");
  /**
   * Not final, because initializeTimeFormatter replaces it with the device's time format.
   */
  public static DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
  public final static DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

  public final static SimpleDateFormat shortDateFormatter = new SimpleDateFormat("yyyy'-'M'-'d");
  private final static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d");

  /**
   * Zero-padded month, day and 0-23 hour with no seconds; 9:05 in the morning formats as 09:05.
   */
  private final static SimpleDateFormat FORMAT_SQLITE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  private final static SimpleDateFormat dateRangeMonthFormat = new SimpleDateFormat("MMM");
  private final static SimpleDateFormat dateRangeDayFormat = new SimpleDateFormat("d");
  private final static SimpleDateFormat dateStringMonthFormat = new SimpleDateFormat("MMM");
  private final static SimpleDateFormat dateStringDayFormat = new SimpleDateFormat("d");

  private final static SimpleDateFormat shortRangeMonthFormat = new SimpleDateFormat("M");
  private final static SimpleDateFormat shortRangeDayOfMonthFormat = new SimpleDateFormat("d");
  private final static SimpleDateFormat shortRangeWeekdayFormat = new SimpleDateFormat("EE");
  private final static SimpleDateFormat shortRangeYearFormat = new SimpleDateFormat("y");

  private final static SimpleDateFormat dateTimeRangeWeekdayFormat = new SimpleDateFormat("E");
  private final static SimpleDateFormat dateTimeRangeMonthFormat = new SimpleDateFormat("MMM");
  private final static SimpleDateFormat dateTimeRangeDayOfMonthFormat = new SimpleDateFormat("d");
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM d,");

  //------------------------  public chain wrappers ----------------------------------------------

  public static String formatDateRange( final Context context, final Date startDate, final Date endDate ) {
    return DateUtil.formatDateRange( context, startDate, endDate, DATE_YEAR_FLAGS );
  }

  public static String formatDateRange( final Context context, final Date startDate, final Date endDate,
      final int formatFlags ) {
    // Adds one second (1000 ms) to the end instant before Android formats the range, and uses the
    // application context.
    return DateUtils.formatDateRange( context.getApplicationContext(), startDate.getTime(), endDate.getTime() + 1000,
        formatFlags );
  }

  public static String formatDateTime( final Context context, final Date dateTime ) {
    return DateUtil.formatDateTime( context, dateTime, DATE_YEAR_FLAGS );
  }

  public static String formatDateTime( final Context context, final Date dateTime, final int formatFlags ) {
    return DateUtils.formatDateTime( context.getApplicationContext(), dateTime.getTime(), formatFlags );
  }

    /**
     * Locked on the class so that setting the zone and parsing cannot interleave with
     * getGuideDateString, which shares this formatter; text that does not match the pattern throws
     * ParseException.
     */
    public static synchronized Date getGuideDate(String dateString, TimeZone guideTimeZone) throws ParseException {
        FORMAT_SQLITE.setTimeZone(guideTimeZone);
        return FORMAT_SQLITE.parse(dateString);
    }

    public static synchronized String getGuideDateString(Date date, Guide guide) {
        FORMAT_SQLITE.setTimeZone(guide.getSummary().timeZone);
        return FORMAT_SQLITE.format(date);
    }


    /**
     * Replaces the shared time formatter with Android's time format for this context, which
     * follows the device's 12- or 24-hour setting.
     */
    public static void initializeTimeFormatter(Context c){
    timeFormatter = android.text.format.DateFormat.getTimeFormat(c);
  }


  // ----------------------------------------------------------------------------------------------
  // 5 must have display date formatters
  // ----------------------------------------------------------------------------------------------

  public static String getDateRangeString(Date startDate, Date endDate )
  {
    Date date1 = startDate;
    Date date2 = endDate;

    // getYear counts from 1900 and getMonth from 0, both in the default zone, and the month and
    // day formatters here also use their default zone.
    int year1 = date1.getYear();
    int year2 = date2.getYear();

    int month1 = date1.getMonth();
    int month2 = date2.getMonth();

    String output = dateRangeMonthFormat.format(date1);
    output += " " + dateRangeDayFormat.format( date1 );

    if( year1 != year2 ){
      output += " " + Integer.toString(year1 + 1900) + " ";
    }

    // equals compares exact instants, not calendar days: two times on the same day take the dash
    // branch and give "MMM 5-5 YYYY". Equal instants give "MMM 5, YYYY".
    if ( date1.equals( date2 ) ) {
      output += ",";
    } else {
      // not same date - dash
      output += "-";
    }

    // Both months are shown when the month or the year differs, for example "MMM1 30 Y1 - MMM2 2
    // Y2". The same month and year give "MMM 5-9 YYYY".
    if( month1 != month2 || year1 != year2)
    {
      output += " " + dateRangeMonthFormat.format( date2 ) + " ";
    }

    if ( !date1.equals( date2 ) ) {
      output += dateRangeDayFormat.format( date2 );
    }

    output += " " + Integer.toString(year2 + 1900);

    return output;
  }

  public static String getDateString(Date startDate )
  {
    Date date1 = startDate;

    int year1 = date1.getYear();

    String output = dateStringMonthFormat.format( date1 );
    output += " " + dateStringDayFormat.format( date1 );
    // The result has the form "MMM d YYYY" with a trailing space.
    output += " " + Integer.toString( year1 + 1900 );
    output += " ";

    return output;
  }

  /**
   * Reads calendar fields in the given zone rather than the default one, so the year, month and
   * day comparisons match what the zone-set formatters print.
   */
  private static Calendar calendarIn( Date date, TimeZone tz )
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone( tz );
    cal.setTime( date );
    return cal;
  }

  public static String getShortDateRangeString( Date date1, Date date2, TimeZone tz )
  {
    Calendar cal1 = calendarIn( date1, tz );
    Calendar cal2 = calendarIn( date2, tz );

    int year1 = cal1.get( Calendar.YEAR );
    int year2 = cal2.get( Calendar.YEAR );

    int month1 = cal1.get( Calendar.MONTH );
    int month2 = cal2.get( Calendar.MONTH );

    int day1 = cal1.get( Calendar.DATE );
    int day2 = cal2.get( Calendar.DATE );

    // The zones are set before formatting so the printed fields agree with the calendar fields
    // compared above.
    shortRangeMonthFormat.setTimeZone( tz );
    shortRangeDayOfMonthFormat.setTimeZone( tz );
    shortRangeWeekdayFormat.setTimeZone( tz );
    shortRangeYearFormat.setTimeZone( tz );

    String output = shortRangeWeekdayFormat.format( date1 );
    output += ", " + shortRangeMonthFormat.format( date1 );
    output += "/" + shortRangeDayOfMonthFormat.format( date1 );

    // The year is shown only when the two years differ. Same day: "EE, M/d". Different days in one
    // year: "EE, M/d- EE, M/d".
    if( year1 != year2 )
    {
      output += "/" + shortRangeYearFormat.format( date1 ) + " ";
    }

    // The second date is added when any of day, month or year differs.
    if( year1 != year2 || month1 != month2 || day1 != day2 )
    {
      output += "- ";
      output += shortRangeWeekdayFormat.format( date2 );
      output += ", " + shortRangeMonthFormat.format( date2 );
      output += "/" + shortRangeDayOfMonthFormat.format( date2 );
      if ( year1 != year2 ) {
        output += "/" + shortRangeYearFormat.format( date2 );
      }
    }

    return output;
  }


  public static String getDateTimeRangeString( Date date1, Date date2, TimeZone tz, boolean newline )
  {
    if ( timeFormatter == null ) {
      throw new IllegalStateException("Cannot be called before DateUtil.initialize");
    }

    Calendar cal1 = calendarIn( date1, tz );
    Calendar cal2 = calendarIn( date2, tz );

    int day1 = cal1.get( Calendar.DATE );
    int day2 = cal2.get( Calendar.DATE );

    // Kept counting from 1900, as the output below adds 1900.
    int year1 = cal1.get( Calendar.YEAR ) - 1900;
    int year2 = cal2.get( Calendar.YEAR ) - 1900;

    int month1 = cal1.get( Calendar.MONTH );
    int month2 = cal2.get( Calendar.MONTH );

    // Sets the zone on every formatter used below. Same day: "E MMM d, t1 - t2". Different days:
    // "E MMM d, t1 - E MMM d, t2", and a different year adds ", YYYY," after each date.
    timeFormatter.setTimeZone( tz );
    dateTimeRangeMonthFormat.setTimeZone( tz );
    dateTimeRangeWeekdayFormat.setTimeZone( tz );
    dateTimeRangeDayOfMonthFormat.setTimeZone( tz );
    dateFormat.setTimeZone( tz );

    String output = dateTimeRangeWeekdayFormat.format( date1 );
    output += " " + dateTimeRangeMonthFormat.format( date1 );
    output += " " + dateTimeRangeDayOfMonthFormat.format( date1 );

    if( year1 != year2 ){
      output += ", " + Integer.toString((year1 + 1900));
    }

    output += ", " + timeFormatter.format(date1) + " ";

    if ( !date1.equals( date2 ) ) {
      output += "-";
    }

    // The newline goes right after the dash, and only when the days differ, so the second date
    // starts its own line.
    if ( newline ) {
      if( day1 != day2 || month1 != month2 || year1 != year2 )
    {
        output += "\n";
    }
    }

    if( day1 != day2 || month1 != month2 || year1 != year2 ) {
      output += " " + dateTimeRangeWeekdayFormat.format( date2 );
      output += " " + dateTimeRangeMonthFormat.format( date2 );
      output += " " + dateTimeRangeDayOfMonthFormat.format( date2 ) + ",";
    }

    if( year1 != year2 )
    {
      output += " " + Integer.toString( year2 + 1900 ) + ",";
    }

    output += " " + timeFormatter.format( date2 );

    return output;
  }

  public static String getTimeRangeString( Date date1, Date date2, TimeZone tz )
  {
    if ( timeFormatter == null ) {
      throw new IllegalStateException("Cannot be called before DateUtil.initialize");
    }

    timeFormatter.setTimeZone( tz );
    String result;
    // With no end date, only the start time is formatted.
    if (date2 == null) {
      result = timeFormatter.format(date1);
    } else {
      result = timeFormatter.format( date1 ) + " - " + timeFormatter.format( date2 );
    }
    return result;
  }


  // ----------------------------------------------------------------------------------------------
  // useful methods
  // ----------------------------------------------------------------------------------------------

  public static DateFormat getIso8601DateFormatter(){
    return iso8601WithT_Formatter;
  }

  public static boolean isDateBetween( Date source, Date start, Date end ) {
    // Both bounds are exclusive: a source equal to start or end gives false.
    return source.after(start) && source.before(end);
  }

  /**
   * Removes the time portion from a date object.  Time is Day based (Hour, minute, second, millisecond).  Returns a
   * date object with those elements zeroed out.
   *
   * @param date - full date object
   * @return - date object without time portion
   */
  public static Date removeTimeFromDate(Date date) {
    // Uses a Calendar in the default zone, so the result is midnight of that day in the default
    // zone, not in any guide zone.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    // zero out the hours, minutes, seconds, and millis
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTime();
  }

  public static Date iso8601WithT_ToDate( String dateString, TimeZone tz ) {
    Date result = null;
    // A parse failure is logged and null is returned, so callers must handle null.
    iso8601WithT_Formatter.setTimeZone( tz );

    try {
      result = iso8601WithT_Formatter.parse(dateString);
    } catch (Exception e) {
      Log.v("Guidebook", e.toString() );
    }

    return result;
  }

  public static Date iso8601WithT_ToDate( String dateString ) {
    Date result = null;

    try {
      // This formatter keeps the default zone, so the text is read as local time even though it
      // ends in Z.
      result = iso8601WithTNoTimezone_Formatter.parse(dateString);
    } catch (Exception e) {
      Log.v("Guidebook", e.toString() );
    }

    return result;
  }
  public static Date iso8601ToDate(String dateString) {
    Date result = null;
    // Null or empty input returns null without parsing.
    if( !TextUtils.isEmpty(dateString) ){
      try {
        result = iso8601NoTimezone_Formatter.parse(dateString);
      } catch (Exception e) {
        Log.v("Guidebook", e.toString() );
      }
    }
    return result;
  }

  // Synchronized: the one shared formatter is set to a zone and used by schedule pages loading on several threads.
  public static synchronized Date iso8601ToDate( String dateString, TimeZone tz ) {
    Date result = null;
    if( !TextUtils.isEmpty(dateString) ){
      // The zone is set before parsing; the synchronized modifier keeps these two steps together.
      iso8601Formatter.setTimeZone( tz );
      try {
        result = iso8601Formatter.parse(dateString);
      } catch (Exception e) {
        Log.v("Guidebook", e.toString() );
      }
    }
    return result;
  }

  /**
   * Convert a date string in ISO format to a Date, maintaining the date against the given
   * timezone.
   *
   * @param dateString Date string to convert.
   * @param tz         Timezone reference.
   */
  public static Date dateStringToDate( String dateString, TimeZone tz ) {
    Date result = null;
    // The result is midnight of that day in tz; a failure is logged and gives null.
    shortDateFormatter.setTimeZone( tz );
    try{
      result = shortDateFormatter.parse( dateString );
    } catch ( Exception e ){
      Log.v("Guidebook", e.toString() );
    }
    return result;
  }

  /**
   * Convert a date object to a string formatted as "MMM d"
   *
   * @param date
   * @param tz
   * @return
   */
  public static String dateToMonthDateString( Date date, TimeZone tz ) {
    String result;

    // Formats as "MMM d" in tz.
    monthDayFormat.setTimeZone( tz );
    result = monthDayFormat.format( date );

    return result;
  }

  /**
   * The output uses whatever zone the shared formatter last had, which the zone-taking
   * iso8601WithT_ToDate sets and leaves in place.
   */
  public static String dateToIso8601String( Date date ) {
    DateUtil.getIso8601DateFormatter();
    return DateUtil.iso8601WithT_Formatter.format( date );
  }

  public static String getDateTimeString( Date date ) {

    if ( timeFormatter == null ) {
      throw new IllegalStateException("Cannot be called before DateUtil.initialize");
    }

    String result = "";

    // Gives the time, a space, then the short date, each in its formatter's current zone.
    result = timeFormatter.format(date);
    result += " " + dateFormatter.format(date);

    return result;
  }

  public static String getDateTimeString( Date date, TimeZone tz ) {
    if ( timeFormatter == null ) {
      throw new IllegalStateException("Cannot be called before DateUtil.initialize");
    }

    // Locks on the current time formatter object while setting both zones and formatting; the
    // output has the form "E MMM d, t".
    synchronized ( timeFormatter ) {
      timeFormatter.setTimeZone( tz );
      dateFormat.setTimeZone( tz );
      String result = dateFormat.format( date ) + " ";
      result += timeFormatter.format( date );
      return result;
    }
  }

}
