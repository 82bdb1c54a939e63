/*
 * Stand-in for the host content server: the result list of a query, read into memory. Rows are
 * 1-based, column lookup ignores case, values are strings: numbers as plain decimals, timestamps as
 * yyyy-MM-dd HH:mm:ss.SSS, binary data as UTF-8 text, NULL as null.
 */
package standin;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RowList implements IList {

    private final String name;

    private final Map<String, Integer> columns = new HashMap<String, Integer>();

    private final List<String[]> rows = new ArrayList<String[]>();

    private int current = 1;

    public RowList(String name) {
        this.name = name;
    }

    public static RowList read(String name, ResultSet rs) throws SQLException {
        RowList list = new RowList(name);
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        for (int i = 1; i <= n; i++) {
            list.columns.putIfAbsent(md.getColumnLabel(i).toLowerCase(Locale.ROOT), i - 1);
        }
        while (rs.next()) {
            String[] row = new String[n];
            for (int i = 1; i <= n; i++) {
                row[i - 1] = text(rs.getObject(i));
            }
            list.rows.add(row);
        }
        return list;
    }

    public static String text(Object o) throws SQLException {
        if (o == null) {
            return null;
        }
        if (o instanceof BigDecimal) {
            return plain((BigDecimal) o);
        }
        if (o instanceof Double || o instanceof Float) {
            return plain(BigDecimal.valueOf(((Number) o).doubleValue()));
        }
        if (o instanceof java.sql.Timestamp) {
            return Util.formatJdbcDate((java.sql.Timestamp) o);
        }
        if (o instanceof Blob) {
            Blob blob = (Blob) o;
            return new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8);
        }
        if (o instanceof Clob) {
            Clob clob = (Clob) o;
            return clob.getSubString(1, (int) clob.length());
        }
        if (o instanceof byte[]) {
            return new String((byte[]) o, StandardCharsets.UTF_8);
        }
        return o.toString();
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    @Override
    public boolean hasData() {
        return !rows.isEmpty();
    }

    @Override
    public int numRows() {
        return rows.size();
    }

    @Override
    public boolean moveTo(int row) {
        if (row < 1 || row > rows.size()) {
            return false;
        }
        current = row;
        return true;
    }

    @Override
    public String getValue(String column) throws NoSuchFieldException {
        Integer index = column == null ? null : columns.get(column.toLowerCase(Locale.ROOT));
        if (index == null) {
            throw new NoSuchFieldException(column);
        }
        if (current < 1 || current > rows.size()) {
            return null;
        }
        return rows.get(current - 1)[index];
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void flush() {
        rows.clear();
    }
}
