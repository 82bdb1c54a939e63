/*
 * Stand-in for the host content server: a prepared SQL statement with the tables it touches.
 * Values are bound by the StatementParam setters; a position declared with a java.sql.Types code
 * gets that type when it is set to NULL.
 */
package com.ralbevex.cs.core.db;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreparedStmt {

    private final String sql;

    private final List<String> tables;

    private final Map<Integer, Integer> sqlTypes = new HashMap<Integer, Integer>();

    public PreparedStmt(String sql, List<String> tables) {
        this.sql = sql;
        this.tables = tables;
    }

    public StatementParam newParam() {
        return new StatementParam(this);
    }

    /** The placeholder takes the type of that column; the database knows it, so nothing is kept. */
    public void setElement(int pos, String table, String column) {
        sqlTypes.remove(pos);
    }

    public void setElement(int pos, int sqlType) {
        sqlTypes.put(pos, sqlType);
    }

    public String getSQL() {
        return sql;
    }

    public List<String> getTables() {
        return tables;
    }

    int sqlType(int pos) {
        Integer type = sqlTypes.get(pos);
        return type == null ? Types.VARCHAR : type;
    }
}
