/*
 * Stand-in for the host content server: the values of a PreparedStmt's placeholders, 0-based.
 */
package com.ralbevex.cs.core.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class StatementParam {

    private static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "NULL";
        }
    };

    private final PreparedStmt stmt;

    private final Map<Integer, Object> values = new TreeMap<Integer, Object>();

    StatementParam(PreparedStmt stmt) {
        this.stmt = stmt;
    }

    public void setString(int pos, String value) {
        values.put(pos, value == null ? NULL : value);
    }

    public void setLong(int pos, long value) {
        values.put(pos, value);
    }

    public void setInt(int pos, int value) {
        values.put(pos, value);
    }

    public void setDouble(int pos, double value) {
        values.put(pos, value);
    }

    public void setTimeStamp(int pos, Timestamp value) {
        values.put(pos, value == null ? NULL : value);
    }

    public void setBinary(int pos, byte[] value) {
        values.put(pos, value == null ? NULL : value);
    }

    public void setNull(int pos) {
        values.put(pos, NULL);
    }

    /** Binds the values to the JDBC statement (JDBC positions are 1-based). */
    public void bind(PreparedStatement ps) throws SQLException {
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            int pos = e.getKey();
            Object value = e.getValue();
            if (value == NULL) {
                ps.setNull(pos + 1, stmt.sqlType(pos));
            } else if (value instanceof String) {
                ps.setString(pos + 1, (String) value);
            } else if (value instanceof byte[]) {
                ps.setBytes(pos + 1, (byte[]) value);
            } else if (value instanceof Timestamp) {
                ps.setTimestamp(pos + 1, (Timestamp) value);
            } else {
                ps.setObject(pos + 1, value);
            }
        }
    }

    @Override
    public String toString() {
        return "StatementParam" + values;
    }
}
