/*
 * Reads one import log entity row, matched by job id, artifact type and artifact long id, from the
 * OCMSitesImportLogEntities table and maps it to a LogEntity. It follows the same ICS pattern as
 * EntityLogMessageDao. It runs a parameterized SELECT with each ? tied to a column through
 * setElement. It also has a SystemInfo existence check and a CatalogManager wrapper that turns
 * failures into exceptions.
 */
package com.oracle.wcs.data.migrationnew.entitylog.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.Collections;

class LogEntityDao {
	
    protected final static String SystemInfo = "SystemInfo";
    /**
     * Table holding one row per imported artifact; this class issues no createtable command for
     * it, so read relies on it already existing.
     */
    protected final static String storageTable = "OCMSitesImportLogEntities";
    
	private final static String COLUMN_ID = "id";
	private final static String COLUMN_JOBID = "jobid";
	private final static String COLUMN_SITESARTIFACTLONGID = "sitesartifactlongid";
	private final static String COLUMN_SITESARTIFACTTYPE = "sitesartifacttype";
	private final static String COLUMN_OCMARTIFACTINFO = "ocmartifactinfo";
	private final static String COLUMN_SITESARTIFACTINFO = "sitesartifactinfo";
	
	private static String tableExistSQL = 
            "SELECT * from SystemInfo where tblname='" + storageTable + "'";
            	
	/**
	 * Returns only the first matching row. When nothing matches or the query returns null, it
	 * throws a RuntimeException instead of returning null.
	 */
	public LogEntity read(ICS ics, String jobId, Long sitesArtifactLongId, String sitesArtifactType) {
		
		String readLogEntitySQL = "SELECT * from " + storageTable + " where jobid=? AND sitesartifacttype=? AND sitesartifactlongid=?";
		PreparedStmt stmt = new PreparedStmt(readLogEntitySQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        // setElement indices 0, 1 and 2 must follow the order of the ? markers in the SQL, which
        // is jobid, sitesartifacttype, then sitesartifactlongid.
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        param.setString(1, sitesArtifactType);
        
        stmt.setElement(2, storageTable, COLUMN_SITESARTIFACTLONGID);
        // Bound as a long to match the artifact long id column.
        param.setLong(2, sitesArtifactLongId);
        
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
        	results.moveTo(1);
        	return buildLogEntity(results);
        } else {
        	throw new RuntimeException("Log entity details not found");
        }
		
	}
	
	public LogEntity createLogEntity(ICS ics, String jobId, LogEntity logEntity) {
		return null;
		
	}
	
	/**
	 * Maps the row positioned by read. id must be a decimal long or Long.parseLong throws, while
	 * the artifact long id is kept as its raw string.
	 */
	private LogEntity buildLogEntity(IList results) {
        try {
            LogEntity logEntity = new LogEntity();
            logEntity.setId(Long.parseLong(results.getValue(COLUMN_ID)));
            logEntity.setJobId(results.getValue(COLUMN_JOBID)); 
            logEntity.setEntityType(results.getValue(COLUMN_SITESARTIFACTTYPE));
            logEntity.setEntityId(results.getValue(COLUMN_SITESARTIFACTLONGID));
            // ocmartifactinfo becomes the source info and sitesartifactinfo the target info.
            logEntity.setSourceEntityInfo(results.getValue(COLUMN_OCMARTIFACTINFO));
            logEntity.setTargetEntityInfo(results.getValue(COLUMN_SITESARTIFACTINFO));
            return logEntity;
            
        } catch (NoSuchFieldException e) {
            // getValue signals a missing column with NoSuchFieldException, which is rethrown
            // unchecked so read declares no checked exceptions.
            throw new RuntimeException("Column not found", e);
        }        
	}
	
    /**
     * True when SystemInfo returns any row for the table name; a null or empty result means
     * absent.
     */
    protected boolean isTableExist(ICS ics) {

        boolean ret = false;
        PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo ));
        StatementParam param = stmt.newParam();
        IList result = ics.SQL(stmt, param, false);
        if (null != result && result.hasData()) ret = true;
        
        return ret;

    }
    
    /**
     * Clears errno, runs the command, and throws on a false return or on a negative errno, quoting
     * the errno in the message.
     */
    private void _callCatalogManager(ICS ics, FTValList lst) throws Exception {
        int result;

        ics.ClearErrno();
        if (!ics.CatalogManager(lst)) {
            result = ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" +
                    storageTable + "'");
        }
        result = ics.GetErrno();
        if (result < 0) {
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" +
                    storageTable + "'");
        }
    }
}
