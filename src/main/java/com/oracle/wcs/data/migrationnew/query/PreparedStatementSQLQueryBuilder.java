/*
 * Writes parameterized SQL statements that use "?" placeholders to a file, each followed by a
 * block of bind records. The public build methods collect the bound column names in placeholder
 * order while they assemble the statement text. They write the statement and then call
 * buildBindValues, which writes a count line and then a name, type and value line for each bound
 * column, in that same order. Every record ends with END_TOKEN. The single shared instance keeps
 * no per-call state in fields.
 */
package com.oracle.wcs.data.migrationnew.query;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.SitesArtifactId;
import com.oracle.wcs.data.migrationnew.util.FileUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PreparedStatementSQLQueryBuilder {
    private static final String ESCAPED_SINGLE_QUOTE = "''";
    private static final String SINGLE_QUOTE = "'";
    /**
     * Every record this class appends ends with END_TOKEN. END_TOKEN_PATTERN is the same text with
     * the hyphens backslash-escaped, for use as a regular expression.
     */
    public static final String END_TOKEN = "; -- <SITES_SQL_END_TOKEN>";
    public static final String END_TOKEN_PATTERN = "; \\-\\- <SITES_SQL_END_TOKEN>";

    private static PreparedStatementSQLQueryBuilder instance = new PreparedStatementSQLQueryBuilder();

    private PreparedStatementSQLQueryBuilder() {
    }

    public static PreparedStatementSQLQueryBuilder getInstance() {
        return instance;
    }

    /**
     * For a row with columns ID and NAME, this writes "INSERT INTO T (ID, NAME) VALUES (?, ?)"
     * followed by the end token, then a count line "2" and three lines each for ID and NAME.
     */
    public void buildInsert(ICS ics, TableRow row, Path path) throws Exception {
        List<String> bindCols = new ArrayList<>();
        List<String> columnNames = row.columnNames();
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(row.tableName()).append(" ").append("(")
                .append(StringUtils.join(columnNames, ", ")).append(")").append(" VALUES ").append("(")
                .append(buildBindVariablesForInsert(columnNames, bindCols)).append(")")
                .append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
        buildBindValues(ics, row, bindCols, path);
    }

    /**
     * The bind order is all row columns for SET, then whereColumns for WHERE, so a where column
     * that is also in the row is bound twice. Every where column must exist in the row, because
     * buildBindValues looks up its type and calls name() on it.
     */
    public void buildUpdate(ICS ics, TableRow row, List<String> whereColumns, Path path) throws IOException {
        List<String> bindCols = new ArrayList<>();
        List<String> columnNames = row.columnNames();
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append(row.tableName()).append(" SET ")
                .append(buildSetColumnBindVariableForUpdate(columnNames, bindCols)).append(" WHERE ")
                .append(buildWhereClause(whereColumns, bindCols)).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
        buildBindValues(ics, row, bindCols, path);
    }

    /**
     * Every column of the row becomes an equality condition, so the row should carry only the key
     * columns that identify the record to delete.
     */
    public void buildDelete(ICS ics, TableRow row, Path path) throws IOException {
        List<String> bindCols = new ArrayList<>();
        List<String> whereColumns = row.columnNames();

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(row.tableName()).append(" WHERE ")
                .append(buildWhereClause(whereColumns, bindCols)).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
        buildBindValues(ics, row, bindCols, path);
    }

    /**
     * No bind block follows a COMMIT record.
     */
    public void buildCommit(ICS ics, Path path) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("COMMIT").append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
    }

    /**
     * Writes a SQL comment line of the form "-- Artifact:<type name>:<fw uid>" that marks which
     * artifact the following statements belong to. No bind block follows it.
     */
    public void buildArtifactComment(ICS ics, SitesArtifactId sitesArtifactId, Path path) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("-- Artifact:").append(sitesArtifactId.getArtifactType().getName()).append(":")
                .append(sitesArtifactId.getFwUid()).append(END_TOKEN);

        FileUtils.appendToFileInNewLine(sb, path);
    }

    /**
     * The columnNames list passed in is the bind order collected while building the statement, not
     * necessarily the row's own column order. Each entry produces three lines: name, type name and
     * adjusted value.
     */
    private void buildBindValues(ICS ics, TableRow row, List<String> columnNames, Path path) throws IOException {
        StringBuilder lenSb = new StringBuilder();
        lenSb.append(columnNames.size()).append(END_TOKEN);
        FileUtils.appendToFileInNewLine(lenSb, path);

        for (String columnName : columnNames) {
            StringBuilder colNameSb = new StringBuilder();
            colNameSb.append(columnName).append(END_TOKEN);
            FileUtils.appendToFileInNewLine(colNameSb, path);

            StringBuilder colTypeSb = new StringBuilder();
            colTypeSb.append(row.columnType(columnName).name()).append(END_TOKEN);
            FileUtils.appendToFileInNewLine(colTypeSb, path);

            StringBuilder colValSb = new StringBuilder();
            colValSb.append(adjustValue(ics, row.columnValue(columnName))).append(END_TOKEN);
            FileUtils.appendToFileInNewLine(colValSb, path);
        }
    }

    /**
     * Adds one "?" per column and records each name in bindCols in the same order, so placeholder
     * n matches the nth bind record.
     */
    private String buildBindVariablesForInsert(List<String> columnNames, List<String> bindCols) {
        List<String> variables = new ArrayList<>();
        for (String colName : columnNames) {
            variables.add("?");
            bindCols.add(colName);
        }
        return StringUtils.join(variables, ", ");
    }

    private String buildSetColumnBindVariableForUpdate(List<String> columnNames, List<String> bindCols) {
        List<String> pairs = new ArrayList<>();
        for (String columnName : columnNames) {
            pairs.add(columnName + " = ?");
            bindCols.add(columnName);
        }
        return StringUtils.join(pairs, ", ");
    }

    /**
     * Conditions are joined with AND, and each column's name is appended to bindCols after any SET
     * columns already there.
     */
    private String buildWhereClause(List<String> columnNames, List<String> bindCols) {
        List<String> conditions = new ArrayList<>();
        for (String columnName : columnNames) {
            conditions.add(columnName + " = ?");
            bindCols.add(columnName);
        }
        return StringUtils.join(conditions, " AND ");
    }

    /**
     * Values are written as raw text with no quoting or escaping, because they are bind values and
     * not SQL literals. A ClobVal is written whole rather than in chunks. A null is written as a
     * marker token instead of an empty line, so null and an empty string stay distinct in the
     * file.
     */
    private String adjustValue(ICS ics, Object val) {
        if (val != null) {
            if (val instanceof String) {
                return (String) val;
            } else if (val instanceof Date) {
                return SQLUtils.getJdbcDate((Date) val);
            } else if (val instanceof ClobVal) {
                return ((ClobVal) val).getFullTextVal();
            } else {
                return val.toString();
            }
        } else {
            return "<SITES_NULL_VALUE_TOKEN>";
        }
    }
}
