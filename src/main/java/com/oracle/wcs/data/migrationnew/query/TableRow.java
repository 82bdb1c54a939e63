/*
 * Keeps a table name and the columns of one row, with a value and a type for each, in insertion
 * order. That order sets the column order of every statement built from the row. The copy
 * constructors give the builders a row they can change without altering the caller's row.
 */
package com.oracle.wcs.data.migrationnew.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableRow {
    private String tableName;
    private Map<String, Object> columnValueMap = new LinkedHashMap<>();
    private Map<String, ColumnType> columnTypeMap = new LinkedHashMap<>();

    /**
     * Copies the maps themselves, but the value objects are shared between the two rows.
     */
    public TableRow(TableRow tableRow) {
        this.tableName = tableRow.tableName;
        this.columnValueMap.putAll(tableRow.columnValueMap);
        this.columnTypeMap.putAll(tableRow.columnTypeMap);
    }

    /**
     * Each listed column is copied, and one missing from the source gets a null value and a null
     * type.
     */
    public TableRow(TableRow tableRow, List<String> copyCols) {
        this.tableName = tableRow.tableName;
        for (String col : copyCols) {
            this.columnValueMap.put(col, tableRow.columnValue(col));
            this.columnTypeMap.put(col, tableRow.columnType(col));
        }
    }

    public TableRow(String tableName) {
        this.tableName = tableName;
    }

    public TableRow column(String columnName, ColumnType columnType, Object value) {
        columnValueMap.put(columnName, value);
        columnTypeMap.put(columnName, columnType);
        return this;
    }

    /**
     * Only an existing column can be replaced, so the column order and the type stay unchanged.
     */
    public TableRow replaceVal(String columnName, Object value) {
        if (columnValueMap.containsKey(columnName)) {
            columnValueMap.put(columnName, value);
        } else {
            throw new RuntimeException("column " + columnName + " is not found");
        }
        return this;
    }

    public String tableName() {
        return this.tableName;
    }

    /**
     * Returns a new list, so callers may change it without affecting the row.
     */
    public List<String> columnNames() {
        return new ArrayList<>(columnValueMap.keySet());
    }

    public Object columnValue(String columnName) {
        return columnValueMap.get(columnName);
    }
    
    public ColumnType columnType(String columnName) {
        return columnTypeMap.get(columnName);
    }
}
