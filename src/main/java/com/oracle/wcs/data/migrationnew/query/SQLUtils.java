/*
 * Reads the table name back out of statements shaped like the ones the builders write, and formats
 * dates for inlined SQL.
 */
package com.oracle.wcs.data.migrationnew.query;

import com.ralbevex.cs.core.db.Util;

import java.util.Date;

public class SQLUtils {
    /**
     * The fixed offsets are prefix lengths: 12 for "INSERT INTO " and "DELETE FROM ", and 7 for
     * "UPDATE ". For example, "UPDATE T SET X = 1" gives T, and a DELETE with no WHERE returns
     * everything after the prefix.
     */
    public static String getTableName(String stmt) {
        if (stmt.startsWith("INSERT INTO ")) {
            int e = stmt.indexOf(" (");
            return stmt.substring(12, e);
        } else if (stmt.startsWith("UPDATE ")) {
            int e = stmt.indexOf(" SET ");
            return stmt.substring(7, e);
        } else if (stmt.startsWith("DELETE FROM ")) {
            int e = stmt.indexOf(" WHERE ");
            if (e == -1) {
                return stmt.substring(12);
            }
            return stmt.substring(12, e);
        } else {
            throw new RuntimeException("Invalid query - " + stmt);
        }
    }
    public static String getJdbcDate(Date date) {
        return Util.formatJdbcDate(date);
    }
}
