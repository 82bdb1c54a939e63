/*
 * Stand-in for the host content server: the JDBC date text, yyyy-MM-dd HH:mm:ss.SSS in local time.
 */
package com.ralbevex.cs.core.db;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    public static String formatJdbcDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    }

    /** Parses the JDBC date text, with any fraction or none, or a plain yyyy-MM-dd; null for null or "". */
    public static Date parseJdbcDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 10) {
            s = s + " 00:00:00";
        }
        return new Date(Timestamp.valueOf(s).getTime());
    }
}
