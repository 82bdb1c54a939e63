/*
 * Stores import definitions as rows of one catalog table, one row per artifact per job, and
 * rebuilds ImportDefinition beans from those rows. Writes go through the catalog manager: create
 * first makes sure the table and its four indexes exist, then adds a row and copies the generated
 * id back into the bean, and update rewrites the row from the same bean. Reads run parameterised
 * SQL through ics.SQL, always filtered by jobid, and every row becomes a bean through
 * buildImportDefinition. Parent and child links are handled by ImportDefRelationManager, which
 * returns row ids that are then loaded one at a time. Export file paths and properties are kept as
 * JSON text and parsed back with Jackson.
 */
package com.oracle.wcs.data.migrationnew.processors.db.definitions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.OCMExportLocation;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The only instance state is the relation manager. Every method receives the ICS context and a
 * jobId, so rows from different jobs share one table and are kept apart only by the jobid filter
 * in each query.
 */
public class ImportDefinitionManagerImpl implements ImportDefinitionManager {

    /**
     * Name of the table whose tblname column isTableExist searches to decide whether storageTable
     * has been created.
     */
    protected static final String SystemInfo = "SystemInfo";
    /**
     * Used in the SQL text, as the table list handed to every PreparedStmt, as the catalog manager
     * tablename, and in error messages.
     */
    protected static final String storageTable = "OCMSitesImportDefinitions";

    /**
     * These names must match three places at once: the colnameN entries in
     * createImportDefinitionsTable, the keys written by populateFTValList and the names read by
     * buildImportDefinition. Renaming one without the others breaks inserts or causes
     * NoSuchFieldException on reads.
     */
    private static final String COLUMN_JOBID = "jobid";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_OCMARTIFACTID = "ocmartifactid";
    private static final String COLUMN_OCMARTIFACTTYPE= "ocmartifacttype";
    private static final String COLUMN_OCMARTIFACTNAME = "ocmartifactname";
    private static final String COLUMN_SITESARTIFACTFWUID = "sitesartifactfwuid";
    private static final String COLUMN_SITESARTIFACTLONGID = "sitesartifactlongid";
    private static final String COLUMN_SITESARTIFACTTYPE= "sitesartifacttype";
    private static final String COLUMN_SITESARTIFACTNAME = "sitesartifactname";
    private static final String COLUMN_EXPORTBATCHID = "exportbatchid";
    private static final String COLUMN_EXPORTARCHIVESETID = "exportarchivesetid";
    private static final String COLUMN_EXPORTFILEPATHS = "exportfilepaths";
    private static final String COLUMN_ACTION = "action";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_INTERNALSTATE = "internalstate";
    private static final String COLUMN_ERRORKEY = "errorkey";
    private static final String COLUMN_ERRORPARAMS = "errorparams";
    private static final String COLUMN_PROPERTIES = "properties";

    /**
     * The table name is built into the text and there are no placeholders, so isTableExist binds
     * no parameters.
     */
    private static String tableExistSQL = "SELECT * from "+SystemInfo+" where tblname='"+storageTable+"'";

    /**
     * Owns the parent and child links between definitions. This class only turns the ids it
     * returns into full beans.
     */
    private ImportDefRelationManager importDefRelationManager = new ImportDefRelationManager();

    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    @Override
    public Set<String> getDistinctOCMArtifactTypes(ICS ics, String jobId) {
        final String query = "SELECT DISTINCT ocmartifacttype from " + storageTable + " where "+ COLUMN_JOBID +"=? AND "+ COLUMN_OCMARTIFACTTYPE+" IS NOT NULL";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        // Ties placeholder 0 to the jobid column of storageTable, so the value bound on the next
        // line is typed by that column. Each setElement index must match the order of the ? marks
        // in the query.
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        IList results = ics.SQL(stmt, param, false);
        Set<String> ret = new HashSet<>();
        if (null != results && results.hasData()) {
            // IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive, and
            // moveTo must come before getValue to point the cursor at the row.
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(results.getValue(COLUMN_OCMARTIFACTTYPE));
                } catch (NoSuchFieldException e) {
                    // getValue throws NoSuchFieldException only when the named column is missing
                    // from the result. That is wrapped as unchecked, so one bad row aborts the
                    // whole call.
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public Set<Integer> getDistinctBatchIds(ICS ics, String jobId, OCMArtifactType ocmArtifactType) {
        final String query = "SELECT DISTINCT exportbatchid from " + storageTable + " where "+ COLUMN_JOBID +"=? AND "+COLUMN_OCMARTIFACTTYPE+"=? AND "+ COLUMN_EXPORTBATCHID+" IS NOT NULL";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_OCMARTIFACTTYPE);
        param.setString(1, ocmArtifactType.getName());
        IList results = ics.SQL(stmt, param, false);
        Set<Integer> ret = new HashSet<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    // The value comes back as text and is parsed, so a non-numeric value raises
                    // NumberFormatException. The IS NOT NULL filter keeps null away from parseInt.
                    ret.add(Integer.parseInt(results.getValue(COLUMN_EXPORTBATCHID)));
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public Set<Integer> getDistinctBatchIds(ICS ics, String jobId, SitesArtifactType sitesArtifactType) {
        final String query = "SELECT DISTINCT exportbatchid from "+ storageTable +" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_SITESARTIFACTTYPE+"=? AND "+ COLUMN_EXPORTBATCHID+" IS NOT NULL";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        param.setString(1, sitesArtifactType.getName());
        IList results = ics.SQL(stmt, param, false);
        Set<Integer> ret = new HashSet<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(Integer.parseInt(results.getValue(COLUMN_EXPORTBATCHID)));
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public Set<String> getDistinctSitesArtifactTypes(ICS ics, String jobId) {
        final String query = "SELECT DISTINCT "+ COLUMN_SITESARTIFACTTYPE +" from "+storageTable+" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_SITESARTIFACTTYPE+" IS NOT NULL ORDER BY "+ COLUMN_SITESARTIFACTTYPE;
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        IList results = ics.SQL(stmt, param, false);
        Set<String> ret = new HashSet<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(results.getValue(COLUMN_SITESARTIFACTTYPE));
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public void create(ICS ics, ImportDefinition importDefinition) throws Exception {

        createImportDefinitionsTable(ics);

        // Clears any id the caller set, so the row gets whatever id the catalog manager reports
        // rather than a stale one.
        importDefinition.setId(null);
        Long defId = insertDefinition(ics, importDefinition);
        // Writes the new id back into the caller's bean. Later update calls and relation links
        // depend on that id.
        importDefinition.setId(defId);
    }

    @Override
    public void update(ICS ics, ImportDefinition importDefinition) throws Exception {
        updateDefinition(ics, importDefinition);
    }

    @Override
    public ImportDefinition readDefinitionByOCMArtifactId(ICS ics, String jobId, OCMArtifactId artifactId) throws Exception {
        final String query = "SELECT * from " + storageTable + " where "+ COLUMN_JOBID +"=? AND "+ COLUMN_OCMARTIFACTTYPE+"=? AND "+ COLUMN_OCMARTIFACTID+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_OCMARTIFACTTYPE);
        param.setString(1, artifactId.getArtifactType().getName());
        stmt.setElement(2, storageTable, COLUMN_OCMARTIFACTID);
        param.setString(2, artifactId.getId());
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            results.moveTo(1);
            return buildImportDefinition(ics, results);
        }
        // A missing row is reported with DefinitionNotFoundException, which callers can catch
        // apart from other failures.
        throw new DefinitionNotFoundException("Not found");
    }

    @Override
    public ImportDefinition readDefinitionByOCMArtifactName(ICS ics, String jobId, OCMArtifactType ocmArtifactType,
            String ocmArtifactName) throws Exception {
       final String query = "SELECT * from " + storageTable + " where "+ COLUMN_JOBID +"=? AND "+ COLUMN_OCMARTIFACTTYPE+"=? AND "+ COLUMN_OCMARTIFACTNAME+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_OCMARTIFACTTYPE);
        param.setString(1, ocmArtifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_OCMARTIFACTNAME);
        param.setString(2, ocmArtifactName);
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            results.moveTo(1);
            return buildImportDefinition(ics, results);
        }
        throw new DefinitionNotFoundException("Not found");
    }

    @Override
    public List<ImportDefinition> readAllDefinitionsByOCMArtifactName(ICS ics, String jobId, OCMArtifactType ocmArtifactType, String ocmArtifactName) throws Exception {
        final String query = "SELECT * from " + storageTable + " where "+ COLUMN_JOBID +"=? AND "+ COLUMN_OCMARTIFACTTYPE+"=? AND "+ COLUMN_OCMARTIFACTNAME+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_OCMARTIFACTTYPE);
        param.setString(1, ocmArtifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_OCMARTIFACTNAME);
        param.setString(2, ocmArtifactName);
        IList results = ics.SQL(stmt, param, false);
        List<ImportDefinition> ret = new ArrayList<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(buildImportDefinition(ics, results));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public ImportDefinition readDefinitionBySitesArtifactName(ICS ics, String jobId, SitesArtifactType sitesArtifactType,
                                                             String sitesArtifactName) throws Exception {
        final String query = "SELECT * from "+storageTable+" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_SITESARTIFACTTYPE +"=? AND "+ COLUMN_SITESARTIFACTNAME+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        param.setString(1, sitesArtifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_SITESARTIFACTNAME);
        param.setString(2, sitesArtifactName);
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            results.moveTo(1);
            return buildImportDefinition(ics, results);
        }
        throw new RuntimeException("Not found");
    }

    @Override
    public ImportDefinition readDefinitionBySitesArtifactFwUid(ICS ics, String jobId, SitesArtifactType sitesArtifactType,
                                                               String sitesArtifactFwUid) throws Exception {
        final String query = "SELECT * from "+storageTable+" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_SITESARTIFACTTYPE +"=? AND "+ COLUMN_SITESARTIFACTFWUID+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        param.setString(1, sitesArtifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_SITESARTIFACTFWUID);
        param.setString(2, sitesArtifactFwUid);
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            results.moveTo(1);
            return buildImportDefinition(ics, results);
        }
        throw new RuntimeException("Not found");
    }

    @Override
    public List<ImportDefinition> readDefinitionsByOCMArtifactType(ICS ics, String jobId, OCMArtifactType artifactType, Integer batchId)
            throws Exception {
        final String query = "SELECT * from "+storageTable+" where "+ COLUMN_JOBID+"=? AND "+ COLUMN_OCMARTIFACTTYPE+"=? AND "+ COLUMN_EXPORTBATCHID +"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_OCMARTIFACTTYPE);
        param.setString(1, artifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_EXPORTBATCHID);
        // The batch id is bound as an int to match the integer column created for exportbatchid.
        param.setInt(2, batchId);
        IList results = ics.SQL(stmt, param, false);
        List<ImportDefinition> ret = new ArrayList<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(buildImportDefinition(ics, results));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public List<ImportDefinition> readDefinitionsBySitesArtifactType(ICS ics, String jobId, SitesArtifactType artifactType, Integer batchId)
            throws Exception {
        final String query = "SELECT * from "+storageTable+" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_SITESARTIFACTTYPE+"=? AND "+ COLUMN_EXPORTBATCHID+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        param.setString(1, artifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_EXPORTBATCHID);
        param.setInt(2, batchId);
        IList results = ics.SQL(stmt, param, false);
        List<ImportDefinition> ret = new ArrayList<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(buildImportDefinition(ics, results));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public List<ImportDefinition> readDefinitionsBySitesArtifactTypeInternalState(ICS ics, String jobId, SitesArtifactType artifactType, Integer batchId,
            ImportDefinitionInternalState internalState) throws Exception {
        final String query = "SELECT * from "+storageTable+" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_SITESARTIFACTTYPE+"=? AND "+ COLUMN_EXPORTBATCHID+"=? AND "+ COLUMN_INTERNALSTATE+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        param.setString(1, artifactType.getName());
        stmt.setElement(2, storageTable, COLUMN_EXPORTBATCHID);
        param.setInt(2, batchId);
        stmt.setElement(3, storageTable, COLUMN_INTERNALSTATE);
        // Matches on the enum name, so the internalstate column must hold exactly that name for a
        // row to be found.
        param.setString(3, internalState.name());
        IList results = ics.SQL(stmt, param, false);
        List<ImportDefinition> ret = new ArrayList<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(buildImportDefinition(ics, results));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    @Override
    public List<ImportDefinition> readFailedDefinitions(ICS ics, String jobId) throws Exception {
        final String query = "SELECT * from "+storageTable+" where "+ COLUMN_JOBID +"=? AND "+ COLUMN_STATUS+"=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_STATUS);
        param.setString(1, ImportDefinitionStatus.FAILED.name());
        IList results = ics.SQL(stmt, param, false);
        List<ImportDefinition> ret = new ArrayList<>();
        if (null != results && results.hasData()) {
            for(int i=1;i<=results.numRows();i++) {
                results.moveTo(i);
                try {
                    ret.add(buildImportDefinition(ics, results));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return ret;
    }

    /**
     * Loads a single row by its generated id, used when turning relation ids into beans. A missing
     * id throws RuntimeException, which also aborts the caller's loop over the other ids.
     */
    private ImportDefinition readDefinitionByDefId(ICS ics, String jobId, Long defId) throws Exception {
        final String sql = "SELECT * from " + storageTable + " where "+ COLUMN_JOBID+"=? AND "+ COLUMN_ID+"=?";
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_ID);
        param.setLong(1, defId);
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            results.moveTo(1);
            return buildImportDefinition(ics, results);
        }
        throw new RuntimeException("Not found");
    }

    @Override
    public void addChildDefinitions(ICS ics, String jobId, ImportDefinition parent, List<ImportDefinition> children,
            DefinitionRelType relType) throws Exception {
        importDefRelationManager.addChildDefinitions(ics, jobId, parent, children, relType);
    }

    @Override
    public List<ImportDefinition> readChildDefinitions(ICS ics, String jobId, ImportDefinition parent,
            DefinitionRelType relType) throws Exception {
        List<Long> defIds = importDefRelationManager.readChildDefinitionIds(ics, jobId, parent, relType);
        List<ImportDefinition> children = new ArrayList<>();
        // A null id list is treated as no children and gives an empty list.
        if (defIds != null) {
            for (Long defId : defIds) {
                children.add(readDefinitionByDefId(ics, jobId, defId));
            }
        }
        return children;
    }

    @Override
    public List<ImportDefinition> readParentDefinitions(ICS ics, String jobId, ImportDefinition child,
            DefinitionRelType relType) throws Exception {
        List<Long> defIds = importDefRelationManager.readParentDefinitionIds(ics, jobId, child, relType);
        List<ImportDefinition> parents = new ArrayList<>();
        if (defIds != null) {
            for (Long defId : defIds) {
                parents.add(readDefinitionByDefId(ics, jobId, defId));
            }
        }
        return parents;
    }

    @Override
    public boolean defExistsWithInternalState(ICS ics, String jobId, ImportDefinitionInternalState definitionInternalState)
            throws Exception {
        boolean ret = false;
        final String defExistSQL = "SELECT * from " + storageTable + " where " + COLUMN_JOBID
                + "=? AND " + COLUMN_INTERNALSTATE + "=?";
        PreparedStmt stmt = new PreparedStmt(defExistSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_INTERNALSTATE);
        param.setString(1, definitionInternalState.name());
        IList result = ics.SQL(stmt, param, false);
        if (null != result && result.hasData()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Builds the table only when isTableExist finds no SystemInfo entry. Column types are built
     * from required properties plus a size suffix; for example colvalue0 becomes the cc.varchar
     * value followed by "(255) NOT NULL".
     */
    private void createImportDefinitionsTable(ICS ics) throws Exception {
        boolean tableExists = isTableExist(ics);
        if (!tableExists) {
            String varcharValue = XcelProperties.getRequiredProperty(ics, "cc.varchar");
            String longValue = XcelProperties.getRequiredProperty(ics, "cc.bigint");
            String intValue = XcelProperties.getRequiredProperty(ics, "cc.integer");
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            lst.setValString("uploadDir", "/");
            // The catalog manager reads columns as colnameN and colvalueN pairs numbered 0 to 17.
            // Each column added here also needs an entry in populateFTValList and
            // buildImportDefinition.
            lst.setValString("colname0", COLUMN_JOBID);
            lst.setValString("colvalue0", varcharValue + "(255) NOT NULL");
            lst.setValString("colname1", COLUMN_ID);
            lst.setValString("colvalue1", longValue + "(32) NOT NULL");
            lst.setValString("colname2", COLUMN_OCMARTIFACTID);
            lst.setValString("colvalue2", varcharValue + "(255) NULL");
            lst.setValString("colname3", COLUMN_OCMARTIFACTTYPE);
            lst.setValString("colvalue3", varcharValue + "(255) NULL");
            lst.setValString("colname4", COLUMN_OCMARTIFACTNAME);
            lst.setValString("colvalue4", varcharValue + "(255) NULL");
            lst.setValString("colname5", COLUMN_SITESARTIFACTFWUID);
            lst.setValString("colvalue5", varcharValue + "(255) NULL");
            lst.setValString("colname6", COLUMN_SITESARTIFACTLONGID);
            lst.setValString("colvalue6", longValue + "(32) NULL");
            lst.setValString("colname7", COLUMN_SITESARTIFACTTYPE);
            lst.setValString("colvalue7", varcharValue + "(255) NULL");
            lst.setValString("colname8", COLUMN_SITESARTIFACTNAME);
            lst.setValString("colvalue8", varcharValue + "(255) NULL");
            lst.setValString("colname9", COLUMN_EXPORTBATCHID);
            // Both exportbatchid and exportarchivesetid are NOT NULL, so an insert whose bean
            // lacks either value depends on how the catalog manager handles the value
            // Utils.safeString produces for null.
            lst.setValString("colvalue9", intValue + " NOT NULL");
            lst.setValString("colname10", COLUMN_EXPORTARCHIVESETID);
            lst.setValString("colvalue10", intValue + " NOT NULL");
            lst.setValString("colname11", COLUMN_EXPORTFILEPATHS);
            lst.setValString("colvalue11", varcharValue + "(4000) NULL");
            lst.setValString("colname12", COLUMN_ACTION);
            lst.setValString("colvalue12", varcharValue + "(255) NULL");
            lst.setValString("colname13", COLUMN_STATUS);
            lst.setValString("colvalue13", varcharValue + "(255) NOT NULL");
            lst.setValString("colname14", COLUMN_INTERNALSTATE);
            lst.setValString("colvalue14", varcharValue + "(255) NULL");
            lst.setValString("colname15", COLUMN_ERRORKEY);
            lst.setValString("colvalue15", varcharValue + "(2000) NULL");
            lst.setValString("colname16", COLUMN_ERRORPARAMS);
            lst.setValString("colvalue16", varcharValue + "(4000) NULL");
            lst.setValString("colname17", COLUMN_PROPERTIES);
            lst.setValString("colvalue17", varcharValue + "(4000) NULL");
            // A failed table creation throws here, before any index is attempted.
            _callCatalogManager(ics, lst);

            // Indexes cover the columns used in the WHERE clauses of the read methods. They are
            // made only in the call that creates the table, so a table that already exists never
            // gets them added later.
            createImportDefinitionTableIndex(ics, COLUMN_JOBID);
            createImportDefinitionTableIndex(ics, COLUMN_OCMARTIFACTTYPE);
            createImportDefinitionTableIndex(ics, COLUMN_EXPORTBATCHID);
            createImportDefinitionTableIndex(ics, COLUMN_SITESARTIFACTTYPE);
        }
    }

    /**
     * Makes a single-column index on storageTable through the catalog manager. Any error is raised
     * by _callCatalogManager.
     */
    private void createImportDefinitionTableIndex(ICS ics, String column) throws Exception {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "creteIndex");
        list.setValString("tablename", storageTable);
        list.setValString("colname0", column);
        _callCatalogManager(ics, list);
    }

    /**
     * Adds one row through the catalog manager's addrow command and returns the id it reports in
     * the ICS variable newid.
     */
    private Long insertDefinition(ICS ics, ImportDefinition definition) throws Exception{
        FTValList lst = new FTValList();
        lst.setValString("tablename", storageTable);
        lst.setValString("ftcmd", "addrow");
        populateFTValList(lst, definition);
        _callCatalogManager(ics, lst);
        // Long.parseLong throws NumberFormatException if newid is unset or not numeric, so the
        // catalog manager call must set it before this line runs.
        return Long.parseLong(ics.GetVar("newid"));
    }

    /**
     * Sends every column from the bean through the catalog manager's updaterow command. Fields
     * left null in the bean are sent the same way as on insert, not skipped.
     */
    private void updateDefinition(ICS ics, ImportDefinition definition) throws Exception {
        FTValList lst = new FTValList();
        lst.setValString("tablename", storageTable);
        lst.setValString("ftcmd", "updaterow");
        populateFTValList(lst, definition);
        _callCatalogManager(ics, lst);
    }

    /**
     * Maps the bean onto catalog manager column keys. Numeric fields go through Utils.safeString,
     * while the list and map fields are written as JSON.
     */
    private void populateFTValList(FTValList lst, ImportDefinition definition) throws Exception {
        lst.setValString(COLUMN_JOBID, definition.getJobId());
        lst.setValString(COLUMN_ID, Utils.safeString(definition.getId()));
        lst.setValString(COLUMN_OCMARTIFACTID, definition.getOCMArtifactId());
        lst.setValString(COLUMN_OCMARTIFACTTYPE, definition.getOCMArtifactType());
        lst.setValString(COLUMN_OCMARTIFACTNAME, definition.getOCMArtifactName());
        lst.setValString(COLUMN_SITESARTIFACTFWUID, definition.getSitesArtifactFwUid());
        lst.setValString(COLUMN_SITESARTIFACTLONGID, Utils.safeString(definition.getSitesArtifactLongId()));
        lst.setValString(COLUMN_SITESARTIFACTTYPE, definition.getSitesArtifactType());
        lst.setValString(COLUMN_SITESARTIFACTNAME, definition.getSitesArtifactName());
        lst.setValString(COLUMN_EXPORTBATCHID, Utils.safeString(definition.getExportBatchId()));
        lst.setValString(COLUMN_EXPORTARCHIVESETID, Utils.safeString(definition.getExportArchiveSetId()));
        // A null path list is stored as an empty string, and buildLocations turns an empty string
        // back into null. A null list therefore round-trips as null, and an empty list as "[]".
        lst.setValString(COLUMN_EXPORTFILEPATHS, definition.getExportFilePaths() != null ? new ObjectMapper().writeValueAsString(definition.getExportFilePaths()):"");
        lst.setValString(COLUMN_ACTION, definition.getAction());
        lst.setValString(COLUMN_STATUS, definition.getStatus());
        lst.setValString(COLUMN_INTERNALSTATE, definition.getInternalState());
        lst.setValString(COLUMN_ERRORKEY, definition.getErrorKey());
        lst.setValString(COLUMN_ERRORPARAMS, definition.getErrorParams());
        // Properties follow the same convention: null is stored as an empty string, and anything
        // else as a JSON object that buildProperties reads back as a Map.
        lst.setValString(COLUMN_PROPERTIES, definition.getProperties() != null ? new ObjectMapper().writeValueAsString(definition.getProperties()):"");
    }

    /**
     * Reads the row under the cursor, so the caller must call moveTo first. NoSuchFieldException
     * from any column is wrapped as RuntimeException with the message "Column not found".
     */
    private ImportDefinition buildImportDefinition(ICS ics, IList results) throws IOException {
        try {
            ImportDefinition definition = new ImportDefinition();
            // The id is parsed directly with Long.parseLong, so it must be present and numeric.
            // The other numeric columns go through the Utils.safe helpers instead.
            definition.setId(Long.parseLong(results.getValue(COLUMN_ID)));
            definition.setJobId(results.getValue(COLUMN_JOBID));
            definition.setOCMArtifactId(results.getValue(COLUMN_OCMARTIFACTID));
            definition.setOCMArtifactType(results.getValue(COLUMN_OCMARTIFACTTYPE));
            definition.setOCMArtifactName(results.getValue(COLUMN_OCMARTIFACTNAME));
            definition.setSitesArtifactFwUid(results.getValue(COLUMN_SITESARTIFACTFWUID));
            definition.setSitesArtifactLongId(Utils.safeLong(results.getValue(COLUMN_SITESARTIFACTLONGID)));
            definition.setSitesArtifactType(results.getValue(COLUMN_SITESARTIFACTTYPE));
            definition.setSitesArtifactName(results.getValue(COLUMN_SITESARTIFACTNAME));
            definition.setExportBatchId(Utils.safeInteger(results.getValue(COLUMN_EXPORTBATCHID)));
            definition.setExportArchiveSetId(Utils.safeInteger(results.getValue(COLUMN_EXPORTARCHIVESETID)));
            // Turns the JSON text back into OCMExportLocation objects. Malformed JSON surfaces as
            // RuntimeException from buildLocations.
            definition.setExportFilePaths(buildLocations(results.getValue(COLUMN_EXPORTFILEPATHS)));
            definition.setAction(results.getValue(COLUMN_ACTION));
            definition.setStatus(results.getValue(COLUMN_STATUS));
            definition.setInternalState(results.getValue(COLUMN_INTERNALSTATE));
            definition.setErrorKey(results.getValue(COLUMN_ERRORKEY));
            definition.setErrorParams(results.getValue(COLUMN_ERRORPARAMS));
            definition.setProperties(buildProperties(results.getValue(COLUMN_PROPERTIES)));
            return definition;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Column not found", e);
        }
    }

    /**
     * Checks the SystemInfo registry for a row naming storageTable. A null or empty result counts
     * as absent. The method is protected, so a subclass can replace the check.
     */
    protected boolean isTableExist(ICS ics){
        boolean ret = false;
        PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
        StatementParam param = stmt.newParam();
        IList result = ics.SQL(stmt, param, false);

        if(null != result && result.hasData()){
            ret = true;
        }
        return ret;
    }

    private void _callCatalogManager(ICS ics, FTValList lst) throws Exception {
        // Clears errno first so that a code left over from an earlier ICS call is not read as this
        // call's result.
        ics.ClearErrno();
        // A false return fails at once and includes the current errno in the message.
        if (!ics.CatalogManager(lst)) {
            int result = ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
        }

        // Even when the catalog manager returns true, a negative errno is treated as failure. For
        // example, a true return with errno -3 still throws an exception naming errno=-3.
        int result = ics.GetErrno();
        if (result < 0) {
           throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
        }
    }

    /**
     * Parses the stored JSON array into a new ArrayList. A null or empty string returns null,
     * while "[]" returns an empty list.
     */
    private List<OCMExportLocation> buildLocations(String filePaths){
        if(filePaths != null && !filePaths.isEmpty()) {
            try {
                List<OCMExportLocation> ret = new ArrayList<>();
                OCMExportLocation[] locations = new ObjectMapper().readValue(filePaths, OCMExportLocation[].class);
                for (OCMExportLocation location : locations) {
                    ret.add(location);
                }
                return ret;
            }catch (Throwable e){
                throw new RuntimeException(e);
            }

        }
        return null;
    }

    /**
     * Parses the stored JSON object into a raw Map, with Jackson choosing the value types. A null
     * or empty string returns null, and a parse failure is rethrown as RuntimeException.
     */
    private Map buildProperties(String props){
        if(props != null && !props.isEmpty()) {
            try {
                return new ObjectMapper().readValue(props, Map.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

}
