/*
 * Runs one generated SQL file against the Sites database and records the outcome on the matching
 * import definitions. executeSQLFile scans the file into statements, switches the current
 * definition at each artifact header, and buffers statements until a COMMIT token. At that token,
 * executeStmtsTrans runs the buffer in one transaction block. executeSQL issues each statement
 * through ICS and then flushes that table's catalog. Any failure marks the current definition
 * FAILED and surfaces as a MigrationServiceException.
 */
package com.oracle.wcs.data.migrationnew.processors.db.execute;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.SQLUtils;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MigrationSQLFileExecutor
{
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * currentDef and stmts are shared across loop passes, so the file must follow the order "--
     * Artifact:" header, statements, then COMMIT. Only statements followed by a COMMIT token are
     * executed.
     */
    public void executeSQLFile(final ICS ics, String jobId, String sqlFolderPath, SQLFile sqlFile) throws Exception
    {
        
        String sqlFileName = sqlFile.getFileName();
        String sqlFilePath = sqlFolderPath + File.separator + sqlFileName;
        long t0 = System.currentTimeMillis();

        ImportDefinition currentDef = null;
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        
        try (final Scanner scanner = new Scanner(new FileReader(sqlFilePath))) {
            // Statements are separated by "; -- <SITES_SQL_END_TOKEN>" plus the platform line
            // separator. A file written with a different line ending yields no split, and the
            // whole file becomes one token.
            scanner.useDelimiter(Pattern.compile("; \\-\\- <SITES_SQL_END_TOKEN>"+ System.lineSeparator()));

            List<String> stmts = new ArrayList<>();
            while (scanner.hasNext()) {
                String stmt = scanner.next();

                // A COMMIT token closes one artifact. Its buffered statements run in a single
                // transaction, and only after that succeeds is the definition marked SUCCEEDED and
                // cleared. The buffer is then emptied for the next artifact.
                if (stmt.equals("COMMIT")) {
                    executeStmtsTrans(ics, stmts);
                    currentDef.setStatus(ImportDefinitionStatus.SUCCEEDED.name());
                    currentDef.setInternalState(ImportDefinitionInternalState.DEFINITION_SQL_EXECUTION_SUCCEEDED.name());
                    definitionManager.update(ics, currentDef);
                    currentDef = null;
                    stmts.clear();
                    continue;
                }
                
                // For a header such as "-- Artifact:page:123", the split on ":" gives parts[1]
                // "page" as the artifact type and parts[2] "123" as the fw uid. These look up the
                // job's definition, which later COMMIT or failure handling updates.
                if (stmt.startsWith("-- Artifact:")) {
                    String[] parts = stmt.split(":");
                    SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(parts[1]);
                    String sitesArtifactFwUid = parts[2];
                    currentDef = definitionManager.readDefinitionBySitesArtifactFwUid(ics, jobId, sitesArtifactType, sitesArtifactFwUid);
                    continue;
                }

                stmts.add(stmt);
            }

        } catch (Throwable e) {
            MigrationErrorKey errorKey = MigrationErrorKey.artifactSQLExecutionGenericFailedError;
            Map<String, String> errorParams =  new LinkedHashMap<>();
            errorParams.put("0", sqlFileName);
            if (currentDef != null) {
                currentDef.setStatus(ImportDefinitionStatus.FAILED.name());
                currentDef.setInternalState(ImportDefinitionInternalState.DEFINITION_SQL_EXECUTION_FAILED.name());
                currentDef.setErrorKey(errorKey.getKey());
                currentDef.setErrorParams(Utils.getErrorParamsAsString(errorParams));
                definitionManager.update(ics, currentDef);
            }
            throw new MigrationServiceException("Unable to execute the sql statements in sql file "+ sqlFileName, e, errorKey, errorParams);
        }

        long t1 = System.currentTimeMillis() - t0;
        logger.info(this.getClass().getSimpleName()+" for file "+sqlFileName+" took " + t1 + " ms");
    }

    /**
     * All statements in the list run inside one TransactionBlock. A failure in any statement
     * aborts the block, so the artifact's statements apply together or not at all.
     */
    private void executeStmtsTrans(final ICS ics, final List<String> stmts) throws Exception
    {
        TransactionBlock block = TransactionBlockFct.newTransactionBlock();
        block.add(new TransactionUnit()
        {
            @Override
            public void execute() throws TransactionAbortException
            {
                try {
                    for (String stmt : stmts) {
                        String tableName = SQLUtils.getTableName(stmt);
                        executeSQL(ics, stmt, tableName);
                    }
                } catch (Throwable e) {
                    // Wrapping in TransactionAbortException is what signals the block to abort
                    // rather than continue.
                    throw new TransactionAbortException(e);
                }
            }
        });
        try {
            block.execute();
        } catch (Throwable e) {
            throw new RuntimeException("Unable to execute the sql statements", e);
        }
    }

    /**
     * ICS.SQL returns null when there is no result list. In that case a nonzero errno, positive or
     * negative, means the statement failed, and the buffered SQL error text is attached to the
     * exception.
     */
    private void executeSQL(ICS ics, String stmt, String table) throws Exception
    {
        StringBuffer sqlError = new StringBuffer();
        ics.ClearErrno();
        IList x = ics.SQL(table, stmt, null, -1, false, sqlError);
        if (x == null) {
            int sqlErrorNo = ics.GetErrno();
            if (sqlErrorNo > 0 || sqlErrorNo < 0) {
                throw new Exception("SQL statement failed " + sqlErrorNo + ":" + sqlError);
            }
        } else {
            // A returned result list is flushed and its name registered with null, so the list is
            // not kept in the ICS context.
            String listName = x.getName();
            x.flush();
            ics.RegisterList(listName, null);
        }

        // Runs after every statement so cached catalog data for the touched table is dropped. A
        // failed flush throws and aborts the surrounding transaction.
        flushTable(ics, table);
    }

    private void flushTable(ICS ics, String table) throws Exception
    {
        ics.ClearErrno();
        if (!ics.FlushCatalog(table)) {
            int sqlErrorNo = ics.GetErrno();
            throw new Exception("Flush catalog failed; error: " + sqlErrorNo);
        }
    }
}
