/*
 * Stores migration jobs as rows of the OCMSitesMigrationJobs table, creating that table and a
 * jobid index on first use when SystemInfo has no entry for it. Reads run prepared SQL, and
 * buildJob turns each row into a Job. Inserts and updates go through the catalog manager via
 * _saveJobRow and _callCatalogManager, which turns any failure or negative errno into an
 * exception. createJob and updateJob stamp the acting user and time before saving. createJob and
 * both listJobs methods check for the table first, but readJob does not, so it relies on one of
 * them having run.
 */
package com.oracle.wcs.data.migrationnew.job.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.job.OCMSitesMigrationJobManager;
import com.oracle.wcs.data.migrationnew.processors.MigrationCtx;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OCMSitesMigrationJobManagerImpl implements OCMSitesMigrationJobManager {
	
    /**
     * Catalog table that isTableExist queries by its tblname column.
     */
    protected final static String SystemInfo = "SystemInfo";
    
    /**
     * Name of the job table, used by every SQL statement, catalog command and error message here.
     */
    protected final static String storageTable = "OCMSitesMigrationJobs";
    
    private static final String COLUMN_JOBID = "jobid";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_CREATEDBY = "createdby";
    private static final String COLUMN_CREATEDDATE = "createddate";
    private static final String COLUMN_UPDATEDBY = "updatedby";
    private static final String COLUMN_UPDATEDDATE = "updateddate";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_COMPLETED_PERCENTAGE = "completedpercentage";
    private static final String COLUMN_REQUEST = "request";
    private static final String COLUMN_STARTTIME = "starttime";
    private static final String COLUMN_ENDTIME = "endtime";
    private static final String COLUMN_INTERNALSTATE = "internalstate";
    private static final String COLUMN_ERRORKEY = "errorkey";
    private static final String COLUMN_ERRORPARAMS = "errorparams";

    /**
     * Fixed query that matches a SystemInfo row whose tblname is the job table, so any returned
     * row means the table exists.
     */
    private static String tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='" + storageTable + "'";

    @Override
    public Job createJob(ICS ics, Job job) throws Exception {
        // Ensures the table exists before the insert, which costs one SystemInfo query on every
        // call.
        _createJobTable(ics);

        // A fresh UUID becomes the key that readJob looks jobs up by; id is cleared because the
        // numeric id comes back from the insert.
        job.setJobId(Utilities.generateUUID());
        job.setId(null);

        job.setCreatedBy(getJobUser(ics));
        // The same Date instance is used for both created and updated, so a new job shows the two
        // as equal.
        job.setCreatedDate(new Date());

        job.setUpdatedBy(job.getCreatedBy());
        job.setUpdatedDate(job.getCreatedDate());

        _saveJobRow(ics, job, "addrow");

        // After addrow the numeric id is read from the ICS variable newid; Long.parseLong throws
        // NumberFormatException if that variable is missing or not a number.
        Long id = Long.parseLong(ics.GetVar("newid"));
        job.setId(id);

        return job;
    }

    @Override
    public Job readJob(ICS ics, String jobId) throws Exception {
        String readJobByJobIdSQL = "SELECT * from " + storageTable + " where jobid=?";
        PreparedStmt stmt = new PreparedStmt(readJobByJobIdSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, "jobid");
        param.setString(0, jobId);

        IList results = ics.SQL(stmt, param, false);

        // Only the first row is used, since IList rows start at 1. A null or empty result throws
        // instead of returning null, so callers never get a null job.
        if (null != results && results.hasData()) {
            results.moveTo(1);
            return buildJob(results);
        }else{
            throw new RuntimeException("Job not found");
        }

    }

    @Override
    public List<Job> listJobs(ICS ics, String status) throws Exception {
        _createJobTable(ics);

        // Newest jobs come first; a status with no rows just yields an empty list.
        String readJobsSQL = "SELECT * from " + storageTable + " where status=? ORDER BY createddate DESC";
        PreparedStmt stmt = new PreparedStmt(readJobsSQL, Collections.singletonList(storageTable));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, storageTable, "status");
        param.setString(0, status);

        IList results = ics.SQL(stmt, param, false);
        List<Job> ret = new ArrayList<Job>();

        if (null != results && results.hasData()) {
            // Rows are 1-based, so the loop runs from 1 to numRows inclusive. A row that fails to
            // build aborts the whole list with a RuntimeException rather than being skipped.
            for (int i = 1; i <= results.numRows(); i++) {
                results.moveTo(i);
                try {
                    ret.add(buildJob(results));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return ret;
    }

    @Override
    public List<Job> listJobs(ICS ics) throws Exception {
        _createJobTable(ics);

        String readJobsSQL = "SELECT * from " + storageTable + " ORDER BY createddate DESC";
        PreparedStmt stmt = new PreparedStmt(readJobsSQL, Collections.singletonList(storageTable));

        // The query has no bind parameters, so null is passed for the StatementParam.
        IList results = ics.SQL(stmt, null, false);

        List<Job> ret = new ArrayList<Job>();

        // Without braces, the if guards the whole for loop; an empty table returns an empty list.
        if (null != results && results.hasData())
            for (int i = 1; i <= results.numRows(); i++) {
            results.moveTo(i);
            try {
                ret.add(buildJob(results));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return ret;
    }

    @Override
    public Job updateJob(ICS ics, Job job) throws Exception {
        // Restamps the current user and time on the passed Job itself, so the caller's object
        // matches what was written; id and jobid are sent unchanged to updaterow.
        job.setUpdatedBy(getJobUser(ics));
        
        job.setUpdatedDate(new Date());
        
        _saveJobRow(ics, job, "updaterow");

        return job;
    }

    /**
     * Creates the table only when isTableExist finds no SystemInfo row. The type keywords are read
     * from the cc.varchar, cc.bigint, cc.datetime and cc.integer properties, and sizes are
     * appended here.
     */
    private void _createJobTable(ICS ics) throws Exception {
        boolean tableExists = isTableExist(ics);

        if (!tableExists) {
            String varcharValue = XcelProperties.getRequiredProperty(ics, "cc.varchar");
            String longValue = XcelProperties.getRequiredProperty(ics, "cc.bigint");
            String dateValue = XcelProperties.getRequiredProperty(ics, "cc.datetime");
            String intValue = XcelProperties.getRequiredProperty(ics, "cc.integer");

            FTValList lst = new FTValList();

            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            lst.setValString("uploadDir", "/");

            // Columns are passed as numbered colnameN/colvalueN pairs from 0 to 15, where
            // colvalueN is the type plus size and nullability; for example, jobid becomes the
            // cc.varchar keyword followed by (255) NOT NULL.
            lst.setValString("colname0", COLUMN_JOBID);
            lst.setValString("colvalue0", varcharValue + "(255) NOT NULL");
            lst.setValString("colname1", COLUMN_ID);
            lst.setValString("colvalue1", longValue + "(32) NOT NULL");
            lst.setValString("colname2", COLUMN_NAME);
            lst.setValString("colvalue2", varcharValue + "(255) NOT NULL");
            lst.setValString("colname3", COLUMN_DESCRIPTION);
            lst.setValString("colvalue3", varcharValue + "(2000) NULL");
            lst.setValString("colname4", COLUMN_CREATEDBY);
            lst.setValString("colvalue4", varcharValue + "(255) NOT NULL");
            lst.setValString("colname5", COLUMN_CREATEDDATE);
            lst.setValString("colvalue5", dateValue + " NULL");
            lst.setValString("colname6", "updatedby");
            lst.setValString("colvalue6", varcharValue + "(255) NOT NULL");
            lst.setValString("colname7", "updateddate");
            lst.setValString("colvalue7", dateValue + " NULL");
            lst.setValString("colname8", COLUMN_STATUS);
            lst.setValString("colvalue8", varcharValue + "(100) NOT NULL");
            lst.setValString("colname9", COLUMN_COMPLETED_PERCENTAGE);
            lst.setValString("colvalue9", intValue + " NOT NULL");
            lst.setValString("colname10", "request");
            lst.setValString("colvalue10", varcharValue+ "(4000) NOT NULL");
            lst.setValString("colname11", "starttime");
            lst.setValString("colvalue11", dateValue + " NULL");
            lst.setValString("colname12", "endtime");
            lst.setValString("colvalue12", dateValue + " NULL");
            lst.setValString("colname13", COLUMN_INTERNALSTATE);
            lst.setValString("colvalue13", varcharValue + "(100) NOT NULL");
            lst.setValString("colname14", COLUMN_ERRORKEY);
            lst.setValString("colvalue14", varcharValue + "(2000) NULL");
            lst.setValString("colname15", COLUMN_ERRORPARAMS);
            lst.setValString("colvalue15", varcharValue + "(4000) NULL");

            // Table creation has to succeed before the index request; a failure throws here, so no
            // index call is made.
            _callCatalogManager(ics, lst);

            // The second catalog call requests an index on jobid, the column that readJob filters
            // by.
            FTValList list = new FTValList();

            list.setValString("ftcmd", "creteIndex");
            list.setValString("tablename", storageTable);
            list.setValString("colname0", COLUMN_JOBID);
            _callCatalogManager(ics, list);
        }
    }

    /**
     * Maps the current row of results to a Job, so callers must move to a row first. A missing
     * column surfaces as NoSuchFieldException and is rethrown unchecked.
     */
    private Job buildJob(IList results) {
        try {
            Job job = new Job();
            // The id must parse as a long; a null or non-numeric value throws
            // NumberFormatException, which is not caught here.
            job.setId(Long.parseLong(results.getValue(COLUMN_ID)));
            job.setJobId(results.getValue(COLUMN_JOBID));
            job.setName(results.getValue(COLUMN_NAME));
            job.setDescription(results.getValue(COLUMN_DESCRIPTION));
            job.setCreatedBy(results.getValue(COLUMN_CREATEDBY));
            job.setCreatedDate(Util.parseJdbcDate(results.getValue(COLUMN_CREATEDDATE)));
            job.setUpdatedBy(results.getValue("updatedby"));
            job.setUpdatedDate(Util.parseJdbcDate(results.getValue("updateddate")));
            job.setStatus(results.getValue(COLUMN_STATUS));
            job.setCompletedPercentage(Utils.safeInteger(results.getValue(COLUMN_COMPLETED_PERCENTAGE)));
            job.setJobRequest(results.getValue("request"));
            job.setStartTime(Utils.safeDate(results.getValue("starttime")));
            job.setEndTime(Utils.safeDate(results.getValue("endtime")));
            job.setInternalState(results.getValue(COLUMN_INTERNALSTATE));
            job.setErrorKey(results.getValue(COLUMN_ERRORKEY));
            job.setErrorParams(results.getValue(COLUMN_ERRORPARAMS));
            return job;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Column not found", e);
        }
    }

    /**
     * Builds one catalog command for both insert and update. verb becomes the ftcmd, either addrow
     * or updaterow, and column values are set by column name.
     */
    private void _saveJobRow(ICS ics, Job job, String verb) throws Exception {
        FTValList lst = new FTValList();
        lst.setValString("tablename", storageTable);
        lst.setValString("ftcmd", verb);
        lst.setValString("jobid", job.getJobId());
        lst.setValString("id", String.valueOf(job.getId()));
        lst.setValString(COLUMN_NAME, job.getName());
        lst.setValString(COLUMN_DESCRIPTION, job.getDescription());
        lst.setValString("createdby", job.getCreatedBy());
        lst.setValString("createddate", Util.formatJdbcDate(job.getCreatedDate()));
        lst.setValString("updatedby", job.getUpdatedBy());
        lst.setValString("updateddate", Util.formatJdbcDate(job.getUpdatedDate()));
        lst.setValString(COLUMN_STATUS, job.getStatus());

        // Completed percentage, start and end times and internal state are left out of the list
        // when null rather than being sent. Other fields, such as errorkey and errorparams, are
        // always set even when null.
        if (job.getCompletedPercentage() != null) {
            lst.setValString(COLUMN_COMPLETED_PERCENTAGE, String.valueOf(job.getCompletedPercentage()));
        }
        lst.setValString("request", job.getJobRequest());
        if (job.getStartTime() != null) {
            lst.setValString(COLUMN_STARTTIME, Util.formatJdbcDate(job.getStartTime()));
        }
        if (job.getEndTime() != null) {
            lst.setValString(COLUMN_ENDTIME, Util.formatJdbcDate(job.getEndTime()));
        }
        if (job.getInternalState() != null) {
            lst.setValString(COLUMN_INTERNALSTATE, job.getInternalState());
        }
        lst.setValString(COLUMN_ERRORKEY, job.getErrorKey());
        lst.setValString(COLUMN_ERRORPARAMS, job.getErrorParams());
        // Any catalog failure is thrown from here, so createJob never reads newid after a failed
        // insert.
        _callCatalogManager(ics, lst);
    }
    
    /**
     * Returns true when the query yields any row; a null result counts as not existing and leads
     * to a create attempt.
     */
    protected boolean isTableExist(ICS ics) {
        boolean ret = false;
        PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
        StatementParam param = stmt.newParam();
        IList result = ics.SQL(stmt, param, false);
        if (null != result && result.hasData()) {
            ret = true;
        }
        return ret;
    }

    private void _callCatalogManager(ICS ics, FTValList lst) throws Exception {
        // Clears errno first, so a value left by an earlier call is not read as this call's error.
        ics.ClearErrno();
        if (!ics.CatalogManager(lst)) {
            int result = ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
        }
        // a successful call may still leave a negative errno
        int result = ics.GetErrno();
        if (result < 0) {
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + storageTable + "'");
        }
    }

    /**
     * Prefers the user from the migration context when one is attached to ics, and otherwise falls
     * back to the session variable username. The result becomes createdby or updatedby.
     */
    private String getJobUser(ICS ics) {
        MigrationCtx ctx = MigrationJobUtil.getMigrationCtx(ics);
        if (ctx != null) {
            return ctx.getUser();
        }
        return ics.GetSSVar("username");
    }
}
