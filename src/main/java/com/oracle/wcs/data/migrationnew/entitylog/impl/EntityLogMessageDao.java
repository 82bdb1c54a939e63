/*
 * Stores and reads per-job import log messages in the OCMSitesImportLogMessages table through the
 * ICS interface. logMessage first makes sure the table exists, by checking SystemInfo and, if it
 * is absent, creating the table and a jobid index through CatalogManager. It then adds one row
 * with a CatalogManager addrow command. The four read methods each run a parameterized SELECT
 * filtered by job id plus at most one other column, ordered by createddate, and turn every row
 * into a LogRecord through buildLogRecord. Message parameters travel as JSON text, written by
 * Jackson on insert and parsed back into a Map on read.
 */
package com.oracle.wcs.data.migrationnew.entitylog.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.entitylog.ImportLogKey;
import com.oracle.wcs.data.migrationnew.entitylog.LogLevel;
import com.oracle.wcs.data.migrationnew.entitylog.LogMessage;
import com.oracle.wcs.data.migrationnew.entitylog.LogRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class EntityLogMessageDao {
	
    /**
     * Catalog table that lists existing tables; isTableExist looks up storageTable in it by
     * tblname.
     */
    protected final static String SystemInfo = "SystemInfo";
    /**
     * Table holding one row per logged message; every statement and CatalogManager command in this
     * class targets it.
     */
    protected final static String storageTable = "OCMSitesImportLogMessages";
    
	/**
	 * Column names shared by the createtable command, the addrow values and the row reader, so all
	 * three must stay in step.
	 */
	private final static String COLUMN_ID = "id";
	private final static String COLUMN_JOBID = "jobid";
	private final static String COLUMN_OWNERID = "ownerid";
	private final static String COLUMN_CREATEDDATE = "createddate";
	private final static String COLUMN_SITESARTIFACTTYPE = "sitesartifacttype";
	private final static String COLUMN_MESSAGEKEY = "messagekey";
	private final static String COLUMN_MESSAGEPARAMS = "messageparams";
	private final static String COLUMN_MESSAGELEVEL = "messagelevel";
	private final static String COLUMN_JOBSTATE = "jobstate";
	
	/**
	 * Built once from the constant table name, so the literal in the WHERE clause needs no bound
	 * parameter.
	 */
	private static String tableExistSQL = 
            "SELECT * from SystemInfo where tblname='" + storageTable + "'";
            	
	/**
	 * Ensures the table exists, stamps the record with the job id and the current time, then adds
	 * one row. The record is changed in place, so the caller sees the new job id and date
	 * afterwards. The record's message and artifact type getters are called unconditionally, so
	 * both must be non-null.
	 */
	public void logMessage(ICS ics, String jobId, LogRecord logRecord) throws Exception {
		
		// Runs before every insert, so each logged message costs at least one SystemInfo lookup;
		// only the first call against a database without the table creates it.
		_createEntityLogMessagesTable(ics);
		
		logRecord.setJobId(jobId);
		logRecord.setCreatedDate(new Date());
		   
        FTValList lst = new FTValList();
        lst.setValString("tablename", storageTable);
        lst.setValString("ftcmd", "addrow");
        lst.setValString(COLUMN_JOBID, jobId);
        lst.setValString(COLUMN_ID, null);
        lst.setValString(COLUMN_OWNERID, String.valueOf(logRecord.getDefinitionId()));
        // The date is stored as JDBC-formatted text, and buildLogRecord parses it back with
        // Util.parseJdbcDate, so the two must stay paired.
        lst.setValString(COLUMN_CREATEDDATE,
            Util.formatJdbcDate(logRecord.getCreatedDate()));
        lst.setValString(COLUMN_SITESARTIFACTTYPE, logRecord.getSitesArtifactType().getName());
        lst.setValString(COLUMN_MESSAGEKEY, logRecord.getMessage().getMessageKey());
        // Null parameters are stored as an empty string, which buildParams turns back into null,
        // so such a record reads back with null parameters rather than an empty map. A non-null
        // map becomes JSON text; for example, a one-entry map name to value becomes
        // {"name":"value"}. The column holds up to 4000 characters.
        lst.setValString(COLUMN_MESSAGEPARAMS, logRecord.getMessage().getParameters() != null 
        		? new ObjectMapper()
				.writeValueAsString(logRecord.getMessage().getParameters())
        		: "");
        lst.setValString(COLUMN_MESSAGELEVEL, logRecord.getMessage().getLevel().getName());
        lst.setValString(COLUMN_JOBSTATE, logRecord.getJobState());
        
        // Throws if CatalogManager rejects the row or reports a negative errno; nothing is
        // retried.
        _callCatalogManager(ics, lst); 
        
	}

	
	/**
	 * Returns every message of one job, oldest first; an unknown job or a null result gives an
	 * empty list, never null.
	 */
	public List<LogRecord> read(ICS ics, String jobId) throws Exception {
		
		String readLogSQL = "SELECT * from " + storageTable + " where jobid=? ORDER BY createddate";
		// The table list tells PreparedStmt which table the statement reads, and setElement ties
		// each ? to a column of that table so the bound value gets that column's type.
		PreparedStmt stmt = new PreparedStmt(readLogSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        IList results = ics.SQL(stmt, param, false);
        List<LogRecord> records = new ArrayList<>();
        if (null != results && results.hasData()) {
	        // IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive, and
	        // moveTo positions each row before buildLogRecord reads it.
	        for (int i = 1; i <= results.numRows(); i++) {
	            results.moveTo(i);
	            records.add(buildLogRecord(results)); 
	        }
        }
        return records;
		
	}
	
	/**
	 * Same as read, but also filters on ownerid, which logMessage fills with the record's
	 * definition id.
	 */
	public List<LogRecord> readByArtifactDefinitionId(ICS ics, String jobId, Long artifactDefId) throws Exception {
		
		String readLogSQL = "SELECT * from " + storageTable + " where jobid=? AND ownerid=? ORDER BY createddate";
		PreparedStmt stmt = new PreparedStmt(readLogSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_OWNERID);
        // ownerid is bound as a long to match the bigint column, while logMessage wrote it as the
        // decimal string of the id.
        param.setLong(1, artifactDefId);
        IList results = ics.SQL(stmt, param, false);
        List<LogRecord> records = new ArrayList<>();
        if (null != results && results.hasData()) {
	        for (int i = 1; i <= results.numRows(); i++) {
	            results.moveTo(i);
	            records.add(buildLogRecord(results)); 
	        }
        }
        return records;
		
	}
	
	/**
	 * Matches the job state exactly as it was passed to logMessage.
	 */
	public List<LogRecord> readByJobState(ICS ics, String jobId, String jobState) throws Exception {
		
		String readLogSQL = "SELECT * from " + storageTable + " where jobid=? AND jobstate=? ORDER BY createddate";
		PreparedStmt stmt = new PreparedStmt(readLogSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_JOBSTATE);
        param.setString(1, jobState);
        IList results = ics.SQL(stmt, param, false);
        List<LogRecord> records = new ArrayList<>();
        if (null != results && results.hasData()) {
	        for (int i = 1; i <= results.numRows(); i++) {
	            results.moveTo(i);
	            records.add(buildLogRecord(results)); 
	        }
        }
        return records;
		
	}
	
	public List<LogRecord> readBySitesArtifactType(ICS ics, String jobId, SitesArtifactType sitesArtifactType) throws Exception {
		
		String readLogSQL = "SELECT * from " + storageTable + " where jobid=? AND sitesartifacttype=? ORDER BY createddate";
		PreparedStmt stmt = new PreparedStmt(readLogSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, COLUMN_JOBID);
        param.setString(0, jobId);
        stmt.setElement(1, storageTable, COLUMN_SITESARTIFACTTYPE);
        // The type is matched by its name, the same value logMessage stores, so sitesArtifactType
        // must be non-null.
        param.setString(1, sitesArtifactType.getName());
        IList results = ics.SQL(stmt, param, false);
        List<LogRecord> records = new ArrayList<>();
        if (null != results && results.hasData()) {
	        for (int i = 1; i <= results.numRows(); i++) {
	            results.moveTo(i);
	            records.add(buildLogRecord(results)); 
	        }
        }
        return records;
		
	}
	
	/**
	 * Maps the row the caller positioned with moveTo to a LogRecord, restoring the owner id, job
	 * id, date, state, artifact type and message.
	 */
	private LogRecord buildLogRecord(IList results) {
        try {
            LogRecord logRecord = new LogRecord();
            // ownerid must hold a decimal long; a non-numeric or empty value throws
            // NumberFormatException out of the read method.
            logRecord.setDefinitionId(Long.parseLong(results.getValue(COLUMN_OWNERID)));
            logRecord.setJobId(results.getValue(COLUMN_JOBID)); 
            logRecord.setCreatedDate(Util.parseJdbcDate(results.getValue(COLUMN_CREATEDDATE)));
            logRecord.setJobState(results.getValue(COLUMN_JOBSTATE)); 
            logRecord.setSitesArtifactType(SitesArtifactType.forValue(results.getValue(COLUMN_SITESARTIFACTTYPE)));
            
            // Level and key are rebuilt from their stored names through forValue, and the
            // parameters through buildParams.
            LogMessage message = new LogMessage(LogLevel.forValue(results.getValue(COLUMN_MESSAGELEVEL)),
                    ImportLogKey.forValue(results.getValue(COLUMN_MESSAGEKEY)),
                    buildParams(results.getValue(COLUMN_MESSAGEPARAMS))); 
            logRecord.setMessage(message);
            
            return logRecord;
            
        } catch (NoSuchFieldException e) {
            // getValue signals a missing column with NoSuchFieldException, which is rethrown
            // unchecked so the read loops need no extra handling.
            throw new RuntimeException("Column not found", e);
        }        
	}
	
	/**
	 * Creates the table and a jobid index only when SystemInfo has no entry for the table;
	 * otherwise does nothing.
	 */
	private void _createEntityLogMessagesTable(ICS ics) throws Exception {

		boolean tableExists = isTableExist(ics);
        if (!tableExists) {
        	
        	// Column type names come from required properties, so the DDL follows the configured
        	// database; a missing property makes getRequiredProperty fail before anything is
        	// created.
        	String varcharValue = XcelProperties.getRequiredProperty(ics, "cc.varchar");
        	String longValue = XcelProperties.getRequiredProperty(ics, "cc.bigint");
        	String dateValue = XcelProperties.getRequiredProperty(ics, "cc.datetime");
        	
            FTValList lst = new FTValList();
            // CatalogManager createtable takes each column as a numbered colnameN/colvalueN pair,
            // here 0 through 8 for the nine columns.
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            lst.setValString("uploadDir", "/");
            
            lst.setValString("colname0", COLUMN_JOBID);
            lst.setValString("colvalue0",  varcharValue + "(255) NOT NULL");
            lst.setValString("colname1", COLUMN_ID);
            lst.setValString("colvalue1", longValue + "(32) NOT NULL");
            lst.setValString("colname2", COLUMN_OWNERID);
            lst.setValString("colvalue2", longValue + "(32) NOT NULL");
            
            lst.setValString("colname3", COLUMN_CREATEDDATE);
            lst.setValString("colvalue3", dateValue + " NOT NULL");
            
            lst.setValString("colname4", COLUMN_SITESARTIFACTTYPE);
            lst.setValString("colvalue4", varcharValue + "(255) NOT NULL");
            lst.setValString("colname5", COLUMN_MESSAGEKEY);
            lst.setValString("colvalue5", varcharValue + "(256) NOT NULL");
            lst.setValString("colname6", COLUMN_MESSAGEPARAMS);
            // messageparams is the only nullable column, although logMessage writes an empty
            // string rather than null.
            lst.setValString("colvalue6", varcharValue + "(4000) NULL");
            lst.setValString("colname7", COLUMN_MESSAGELEVEL);
            lst.setValString("colvalue7", varcharValue + "(64) NOT NULL");
            lst.setValString("colname8", COLUMN_JOBSTATE);
            lst.setValString("colvalue8",varcharValue +  "(256) NOT NULL");

            // The table must exist before the index command runs, so these two calls stay in this
            // order; a failure in either throws.
            _callCatalogManager(ics, lst); 
            
            // The second command indexes jobid, the column every read method filters on.
            FTValList list = new FTValList();
            list.setValString("ftcmd", "creteIndex");
            list.setValString("tablename", storageTable);
            list.setValString("colname0", COLUMN_JOBID);
            _callCatalogManager(ics, list);
            
        }
	}
	
    /**
     * True when SystemInfo returns any row for the table name; a null or empty result counts as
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
    
    private void _callCatalogManager(ICS ics, FTValList lst) throws Exception {
        int result;

        // Clears errno first so that a value left by an earlier call is not mistaken for this
        // command's result.
        ics.ClearErrno();
        if (!ics.CatalogManager(lst)) {
            result = ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" +
                    storageTable + "'");
        }
        // A true return can still carry a negative errno, which also counts as failure; zero or
        // positive passes.
        result = ics.GetErrno();
        if (result < 0) {
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" +
                    storageTable + "'");
        }
    }
    
    /**
     * Parses stored JSON into a raw Map. Null or empty text yields null, and malformed JSON throws
     * an unchecked exception.
     */
    private Map buildParams(String params) {
    	
    	if (params == null || params.isEmpty()) return null;
    	try {
			return new ObjectMapper().readValue(params, Map.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    	
    }

}
