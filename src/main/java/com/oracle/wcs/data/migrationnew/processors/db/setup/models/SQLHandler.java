/*
 * Provides thin helpers over the ICS database API for migration setup: a parameterised read, a raw
 * statement and a parameterised write. Both write paths flush the table's catalog afterwards. The
 * parameterised methods bind values by position, pairing columns and values that share the same
 * index.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQLHandler {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    private SQLHandler() {

    }

    /**
     * Returns the result list only when it has rows. An empty result, a null result from ICS, or a
     * statement that does not start with SELECT (checked case-insensitively) all return null.
     */
    public static IList executeRead(ICS ics, String stmt, String table, List<String> columns, List<Object> values) throws Exception {
        ics.ClearErrno();

        // A null statement passes this check and goes on to the PreparedStmt constructor.
        if (null != stmt && !stmt.toUpperCase().startsWith("SELECT")) {
            return null;
        }

        PreparedStmt prepStmt = new PreparedStmt(stmt, Collections.singletonList(table));

        StatementParam param = prepStmt.newParam();

        int i = 0;

        // values is read with the same index as columns, so it must have at least as many entries.
        // Only String, Long, Timestamp and null values are bound, and a value of any other type
        // leaves that parameter unset.
        for (String column : columns) {
            prepStmt.setElement(i, table, column);
            if (null != values.get(i) && values.get(i) instanceof String) {
                param.setString(i, (String)values.get(i));
            }

            if (null != values.get(i) && values.get(i) instanceof Long) {
                param.setLong(i, (Long)values.get(i));
            }

            if (null != values.get(i) && values.get(i) instanceof Timestamp) {
                param.setTimeStamp(i, (Timestamp)values.get(i));
            } else if (null == values.get(i)) {
                prepStmt.setElement(i, Types.VARCHAR);
                param.setNull(i);
            }

            i++;
        }
        IList results = ics.SQL(prepStmt, param, false);

        if (null != results && results.hasData()) {
            logger.info("SQLHandler.executeRead() has data");
            return results;
        }

        return null;
    }

    /**
     * Runs an unparameterised statement against the table with a row limit of -1. A null result
     * throws unless the error code is -502, in which case the code is cleared and execution
     * continues to the flush.
     */
    public static void executeSQL(ICS ics, String stmt, String table) throws Exception {
        StringBuffer sqlError = new StringBuffer();

        ics.ClearErrno();

        IList results = ics.SQL(table, stmt, null, -1, false, sqlError);

        if (results == null) {
            int sqlErrorNo = ics.GetErrno();

            if (sqlErrorNo != -502) {
                throw new Exception("SQL statement:" + stmt + " failed " + sqlErrorNo + ":" + sqlError);
            } else {
                ics.ClearErrno();
            }
        }

        flushTable(ics, table);
    }

    /**
     * Uses the same positional binding rules as executeRead but has no SELECT guard. A null result
     * is accepted when the error code is 0 or -502, and any other code throws before the flush.
     */
    public static void executeDynamicSQL(ICS ics, String stmt, String table, List<String> columns, List<Object> values) throws Exception {
        StringBuffer sqlError = new StringBuffer();

        ics.ClearErrno();

        PreparedStmt prepStmt = new PreparedStmt(stmt, Collections.singletonList(table));

        StatementParam param = prepStmt.newParam();

        int i = 0;

        for (String column : columns) {
            prepStmt.setElement(i, table, column);
            if (null != values.get(i) && values.get(i) instanceof String) {
                param.setString(i, (String)values.get(i));
            }

            if (null != values.get(i) && values.get(i) instanceof Long) {
                param.setLong(i, (Long)values.get(i));
            }

            if (null != values.get(i) && values.get(i) instanceof Timestamp) {
                param.setTimeStamp(i, (Timestamp)values.get(i));
            } else if (null == values.get(i)) {
                prepStmt.setElement(i, Types.VARCHAR);
                param.setNull(i);
            }

            i++;
        }

        IList results = ics.SQL(prepStmt, param, false);

        if (results == null) {
            int sqlErrorNo = ics.GetErrno();

            if (sqlErrorNo != 0 && sqlErrorNo != -502) {
                throw new Exception("SQL statement:" + stmt + " failed with error code:" + sqlErrorNo +  ":"  + sqlError);
            } else {
                ics.ClearErrno();
            }
        }

        // The flush runs only when the statement succeeded or its error was tolerated, because any
        // thrown SQL error skips this line.
        flushTable(ics, table);
    }

    /**
     * Clears the error number first, so the code reported on failure comes from FlushCatalog
     * alone. A false return from FlushCatalog is turned into an exception carrying that code.
     */
    private static void flushTable(ICS ics, String table) throws Exception {
        ics.ClearErrno();

        if (!ics.FlushCatalog(table)) {
            int sqlErrorNo = ics.GetErrno();

            throw new Exception("Flush catalog:" + table + " failed; error: " +  sqlErrorNo);
        }
    }
}
