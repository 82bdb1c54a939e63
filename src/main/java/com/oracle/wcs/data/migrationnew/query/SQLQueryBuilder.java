/*
 * Writes complete SQL statements with every value inlined as a literal, appending each one to a
 * file terminated by END_TOKEN. String values are quoted and escaped, and dates become
 * dialect-specific timestamp literals. CLOB values are split into chunks. The main INSERT or
 * UPDATE carries chunk 0, and each later chunk is added by its own UPDATE that concatenates onto
 * the column with ||. The single shared instance keeps no per-call state.
 */
package com.oracle.wcs.data.migrationnew.query;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.SitesArtifactId;
import com.oracle.wcs.data.migrationnew.util.FileUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SQLQueryBuilder {
    private static final String ESCAPED_SINGLE_QUOTE = "''";
    private static final String SINGLE_QUOTE = "'";
    public static final String END_TOKEN = "; -- <SITES_SQL_END_TOKEN>";
    public static final String END_TOKEN_PATTERN = "; \\-\\- <SITES_SQL_END_TOKEN>";

    private static SQLQueryBuilder instance = new SQLQueryBuilder();

    private SQLQueryBuilder() {
    }

    public static SQLQueryBuilder getInstance() {
        return instance;
    }

    /**
     * The row is copied before CLOB values are swapped for their first chunk. This leaves the
     * caller's row still holding the ClobVal objects, which matters when the same row is then
     * handed to another builder.
     */
    public void buildInsert(ICS ics, TableRow row, Path path) throws Exception {
        Map<String, ClobVal> clobColValMap = getClobColValMap(row);
        TableRow insertRow = row;
        if (!clobColValMap.isEmpty()) {
            insertRow = new TableRow(row);
            for (String clobCol : clobColValMap.keySet()) {
                ClobVal clobVal = clobColValMap.get(clobCol);
                // Putting a String chunk in place of the ClobVal makes adjustValue quote and
                // escape it. Without this, the ClobVal would fall through to toString().
                insertRow.replaceVal(clobCol, clobVal.getChunkAt(0));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(insertRow.tableName()).append(" ").append("(")
                .append(StringUtils.join(insertRow.columnNames(), ", ")).append(")").append(" VALUES ").append("(")
                .append(buildInsertColumnValues(ics, insertRow, insertRow.columnNames())).append(")")
                .append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
        // remaining CLOB chunks are appended by follow-up updates keyed on ID
        if (!clobColValMap.isEmpty()) {
            for (String clobCol : clobColValMap.keySet()) {
                ClobVal clobVal = clobColValMap.get(clobCol);
                for (int i = 1; i < clobVal.noOfChunks(); i++) {
                    // The ID check sits inside the chunk loop, so it only fires when some CLOB has
                    // more than one chunk. For example, a 4500-character CLOB yields the INSERT
                    // with chunk 0 and then two appending UPDATEs WHERE ID = that row's ID.
                    if (insertRow.columnValue("ID") == null) {
                        throw new RuntimeException("Missing ID column during CLOB value insert");
                    }
                    // A fresh row with only the CLOB column and ID keeps the appending UPDATE's
                    // WHERE clause limited to ID.
                    TableRow appendRow = new TableRow(insertRow.tableName());
                    appendRow.column(clobCol, insertRow.columnType(clobCol), clobVal.getChunkAt(i));
                    appendRow.column("ID", insertRow.columnType("ID"), insertRow.columnValue("ID"));
                    buildAppendColumnVal(ics, appendRow, clobCol, Arrays.asList("ID"), path);
                }
            }
        }
    }

    /**
     * Works like buildInsert: the row is copied, chunk 0 goes into the main UPDATE, and every
     * later chunk becomes its own appending UPDATE matched on the same whereColumns.
     */
    public void buildUpdate(ICS ics, TableRow row, List<String> whereColumns, Path path) throws IOException {
        Map<String, ClobVal> clobColValMap = getClobColValMap(row);
        TableRow updateRow = row;
        if (!clobColValMap.isEmpty()) {
            updateRow = new TableRow(row);
            for (String clobCol : clobColValMap.keySet()) {
                ClobVal clobVal = clobColValMap.get(clobCol);
                updateRow.replaceVal(clobCol, clobVal.getChunkAt(0));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(updateRow.tableName()).append(" SET ")
                .append(buildSetColumnValuesForUpdate(ics, updateRow, updateRow.columnNames())).append(" WHERE ")
                .append(buildWhereClause(ics, updateRow, whereColumns)).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
        // remaining CLOB chunks are appended by follow-up updates using the same where columns
        if (!clobColValMap.isEmpty()) {
            for (String clobCol : clobColValMap.keySet()) {
                ClobVal clobVal = clobColValMap.get(clobCol);
                for (int i = 1; i < clobVal.noOfChunks(); i++) {
                    // Only the where columns are copied from the original row, so the appending
                    // statement's WHERE clause uses the same values as the main UPDATE.
                    TableRow appendRow = new TableRow(row, whereColumns);
                    appendRow.column(clobCol, updateRow.columnType(clobCol), clobVal.getChunkAt(i));
                    buildAppendColumnVal(ics, appendRow, clobCol, whereColumns, path);
                }
            }
        }
    }

    /**
     * A LinkedHashMap keeps the row's column order, so the follow-up chunk updates come out in
     * that order for each CLOB column.
     */
    private Map<String, ClobVal> getClobColValMap(TableRow row) {
        Map<String, ClobVal> clobValMap = new LinkedHashMap<>();
        for (String colName : row.columnNames()) {
            Object colVal = row.columnValue(colName);
            if (colVal != null && colVal instanceof ClobVal) {
                clobValMap.put(colName, ((ClobVal) colVal));
            }
        }
        return clobValMap;
    }
    /**
     * Builds, for example, "UPDATE T SET C = C||'next chunk' WHERE ID = 5". Chunks must be written
     * in index order, because each one concatenates onto whatever the column already holds.
     */
    private void buildAppendColumnVal(ICS ics, TableRow row, String appendColumn, List<String> whereColumns,
            Path path) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(row.tableName()).append(" SET ")
                .append(appendColumn + " = " + appendColumn + "||" + adjustValue(ics, row.columnValue(appendColumn)))
                .append(" WHERE ")
                .append(buildWhereClause(ics, row, whereColumns)).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
    }

    /**
     * Every column of the row becomes a condition, each rendered through adjustValue like any
     * other literal.
     */
    public void buildDelete(ICS ics, TableRow row, Path path) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(row.tableName()).append(" WHERE ")
                .append(buildWhereClause(ics, row, row.columnNames())).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
    }

    public void buildCommit(ICS ics, Path path) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("COMMIT").append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
    }

    public void buildArtifactComment(ICS ics, SitesArtifactId sitesArtifactId, Path path) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("-- Artifact:").append(sitesArtifactId.getArtifactType().getName()).append(":")
                .append(sitesArtifactId.getFwUid()).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
    }

    /**
     * Renders each value as a literal in column order, so the VALUES list lines up with the column
     * list that was joined from the same names.
     */
    private String buildInsertColumnValues(ICS ics, TableRow row, List<String> columnNames) {
        List<String> values = new ArrayList<>();
        for (String columnName : columnNames) {
            Object val = row.columnValue(columnName);
            values.add(adjustValue(ics, val));
        }
        return StringUtils.join(values, ", ");
    }

    private String buildSetColumnValuesForUpdate(ICS ics, TableRow row, List<String> columnNames) {
        List<String> pairs = new ArrayList<>();
        for (String columnName : columnNames) {
            Object val = row.columnValue(columnName);
            pairs.add(columnName + " = " + adjustValue(ics, val));
        }
        return StringUtils.join(pairs, ", ");
    }

    /**
     * Values for the where columns are read from the given row, so a where column that is absent
     * from the row renders as NULL.
     */
    private String buildWhereClause(ICS ics, TableRow row, List<String> columnNames) {
        List<String> conditions = new ArrayList<>();
        for (String columnName : columnNames) {
            Object val = row.columnValue(columnName);
            conditions.add(columnName + " = " + adjustValue(ics, val));
        }
        return StringUtils.join(conditions, " AND ");
    }

    /**
     * Strings are single-quoted after escaping. Dates become a plain quoted literal when the
     * cs.dbtype property is HSQLDB, and a TO_TIMESTAMP call with millisecond format otherwise.
     * Other objects, such as numbers, go in unquoted through toString(), and null becomes the NULL
     * keyword.
     */
    private String adjustValue(ICS ics, Object val) {
        if (val != null) {
            if (val instanceof String) {
                return SINGLE_QUOTE + escapeSql((String) val) + SINGLE_QUOTE;
            } else if (val instanceof Date) {
                String jdbcDate = SQLUtils.getJdbcDate((Date) val);
               if("HSQLDB".equalsIgnoreCase(ics.GetProperty("cs.dbtype"))) {
                   return "'"+jdbcDate+"'";
               }else{
                   return "TO_TIMESTAMP('"+jdbcDate+"', 'YYYY-MM-DD HH24:MI:SS.FF3')";
               }
            } else {
                return val.toString();
            }
        } else {
            return "NULL";
        }
    }

    /**
     * Doubles each single quote, so it's becomes it''s. A quote has no special meaning as a regex,
     * so replaceAll matches it literally.
     */
    private static String escapeSql(String value) {
        if (null != value) {
            return value.replaceAll(SINGLE_QUOTE, ESCAPED_SINGLE_QUOTE);
        }
        return null;
    }
}
