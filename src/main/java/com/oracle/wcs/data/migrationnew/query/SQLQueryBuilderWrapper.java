/*
 * Sends each build request to both SQL builders, so every row change is recorded once as literal
 * SQL and once as a prepared statement with bind values. The two target files are resolved once,
 * from the job id and import definition, in the constructor. Each method then writes to the
 * literal SQL file first and the prepared-statement file second. Because both files receive the
 * same calls in the same order, their statements line up one to one.
 */
package com.oracle.wcs.data.migrationnew.query;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactId;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class SQLQueryBuilderWrapper {
    private ICS ics;
    private String jobId;
    private ImportDefinition artifactDefinition;

    private Path sqlFile;
    private Path preparedStmtSQLFile;

    /**
     * Path resolution failures are rethrown unchecked with the cause attached, so a wrapper is
     * never created with a null target file.
     */
    public SQLQueryBuilderWrapper(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        this.ics = ics;
        this.jobId = jobId;
        this.artifactDefinition = artifactDefinition;

        try {
            sqlFile = Paths.get(MigrationJobUtil.resolveJobSystemSQLFilePath(ics, jobId, artifactDefinition));
        } catch (Exception e) {
            throw new RuntimeException("Unable to create SQLQueryBuilder instance", e);
        }

        try {
            preparedStmtSQLFile = Paths
                    .get(MigrationJobUtil.resolveJobPreparedStmtSQLFilePath(ics, jobId, artifactDefinition));
        } catch (Exception e) {
            throw new RuntimeException("Unable to create PreparedStmtSQLQueryBuilder instance", e);
        }
    }

    /**
     * The same row object goes to both builders. SQLQueryBuilder copies the row before replacing
     * CLOB values, so the prepared-statement builder still receives the original ClobVal and
     * writes its full text.
     */
    public void buildInsert(TableRow row) throws Exception {
        SQLQueryBuilder.getInstance().buildInsert(ics, row, sqlFile);
        PreparedStatementSQLQueryBuilder.getInstance().buildInsert(ics, row, preparedStmtSQLFile);
    }

    public void buildUpdate(TableRow row, List<String> whereColumns) throws Exception {
        SQLQueryBuilder.getInstance().buildUpdate(ics, row, whereColumns, sqlFile);
        PreparedStatementSQLQueryBuilder.getInstance().buildUpdate(ics, row, whereColumns, preparedStmtSQLFile);
    }

    public void buildDelete(TableRow row) throws Exception {
        SQLQueryBuilder.getInstance().buildDelete(ics, row, sqlFile);
        PreparedStatementSQLQueryBuilder.getInstance().buildDelete(ics, row, preparedStmtSQLFile);
    }

    /**
     * A COMMIT is written to both files, so each file ends the unit of work at the same point.
     */
    public void buildCommit() throws Exception {
        SQLQueryBuilder.getInstance().buildCommit(ics, sqlFile);
        PreparedStatementSQLQueryBuilder.getInstance().buildCommit(ics, preparedStmtSQLFile);
    }

    /**
     * The artifact id is rebuilt from the definition on every call, and the same comment line is
     * written to both files.
     */
    public void buildArtifactComment() throws Exception {
        SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(artifactDefinition.getSitesArtifactType());
        SitesArtifactId sitesArtifactId = new SitesArtifactId(artifactDefinition.getSitesArtifactLongId(),
                artifactDefinition.getSitesArtifactFwUid(), sitesArtifactType);
        SQLQueryBuilder.getInstance().buildArtifactComment(ics, sitesArtifactId, sqlFile);
        PreparedStatementSQLQueryBuilder.getInstance().buildArtifactComment(ics, sitesArtifactId, preparedStmtSQLFile);
    }
}
