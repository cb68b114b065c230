/*
 * Supplies a single Joda formatter for the yyyy-MM-dd HH:mm:ss pattern, created on the first get()
 * call and then reused by every caller.
 */
package com.sydato.android.app.date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SqlDateTimeFormatter {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static DateTimeFormatter formatter;

    public static DateTimeFormatter get(){
        if (formatter == null){
            formatter = DateTimeFormat.forPattern(FORMAT);
        }
        return formatter;
    }

}
