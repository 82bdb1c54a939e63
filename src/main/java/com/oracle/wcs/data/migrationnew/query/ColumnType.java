/*
 * Type tags kept for each column of a row and written by name into bind records.
 */
package com.oracle.wcs.data.migrationnew.query;

public enum ColumnType {
    INT,
    LONG,
    DOUBLE,
    STRING,
    TIMESTAMP,
    CLOB,
    BLOB
}
