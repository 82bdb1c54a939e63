/*
 * Drives a migration job through its stored states. process marks the job PROCESSING and checks
 * that the ics MigrationCtx belongs to this job. It then runs the processor, marks the job
 * SUCCEEDED with internal state POST_MIGRATION_PENDING and submits a background post-migration
 * job. postProcess runs the processor's post step. It ends with POST_MIGRATION_COMPLETE, or
 * POST_MIGRATION_FAILED if any definition recorded a post-migration failure. Final status writes
 * and report building share one TransactionBlock, report errors are only logged, and every entry
 * point flushes the job's cache at the end.
 */
package com.oracle.wcs.data.migrationnew.processors;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.JobInternalState;
import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.cache.MigrationCachingUtil;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.executors.OCMSitesMigrationExecutor;
import com.oracle.wcs.data.migrationnew.executors.RunnableOCMPostMigrationJob;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.job.OCMSitesMigrationJobManager;
import com.oracle.wcs.data.migrationnew.processors.db.DBBasedOCMMigrationProcessor;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation class for managing migration job processing
 */
public class OCMMigrationProcessManagerImpl implements OCMMigrationProcessManager {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * Fixed at construction to the database-based processor; both process and postProcess delegate
     * to it.
     */
    private OCMMigrationProcessor processor;

    public OCMMigrationProcessManagerImpl() {
        processor = new DBBasedOCMMigrationProcessor();
    }

    @Override
    public void process(final ICS ics, final String jobId) throws Exception {

        try {
            long t0 = System.currentTimeMillis();

            /*First successful transaction, mark job as processing in db. */
            setJobProcessing(ics, jobId);

            /*Get current migration context and check it belongs to this job*/
            MigrationCtx ctx = MigrationJobUtil.getMigrationCtx(ics);

            // This check runs after the job is already marked PROCESSING, so a missing or foreign
            // context ends up in the generic catch below and marks the job failed with
            // internalServerError.
            if (ctx == null) {
                throw new RuntimeException("Migration context is missing");
            }
            if (!jobId.equals(ctx.getJobId())) {
                throw new RuntimeException("Migration context is invalid");
            }

            // Any exception here skips makeJobSucceed and the post-migration submission.
            processor.process(ics, jobId);

            // all defs are succeeded
            makeJobSucceed(ics, jobId);

            // Elapsed milliseconds are divided as integers, so 2500 ms is logged as "2 sec".
            long t1 = System.currentTimeMillis() - t0;
            logger.info("Migration job " + jobId + " took " + t1 / 1000 + " sec");

            //submit a new job to execute post migration task in background consumer thread
            OCMSitesMigrationExecutor.getInstance().submitPostMigrationJob(new RunnableOCMPostMigrationJob(ics, jobId));

        } catch (MigrationServiceException ex) {
            // A MigrationServiceException keeps its own error key and params; any other Throwable,
            // including a RuntimeException from makeJobSucceed or from the submission, becomes
            // internalServerError with null params.
            logger.error("Error while processing job - " + jobId, ex);
            makeJobFailed(ics, jobId, ex.getErrorKey(), ex.getErrorParams());
        }
        catch (Throwable e) {
            logger.error("Error while processing job - " + jobId, e);
            makeJobFailed(ics, jobId, MigrationErrorKey.internalServerError, null);
        }
        finally {
            // Runs on success and failure alike; if makeJobFailed itself throws, its
            // RuntimeException leaves process after this flush.
            MigrationCachingUtil.flushAll(jobId);
        }
    }


    /**
     * Writes the success status and builds reports inside one transaction unit. A report failure
     * is logged but does not abort the unit, while a status write failure aborts the block and
     * comes out as a RuntimeException.
     */
    private void makeJobSucceed(final ICS ics, final String jobId) {
        TransactionBlock block = TransactionBlockFct.newTransactionBlock();
        block.add(new TransactionUnit() {
            public void execute() throws TransactionAbortException {
                try {
                    setJobSucceeded(ics, jobId);
                    // handle job reporting
                    try {
                        MigrationFactory.getMigrationReporter().buildReports(ics, jobId);
                    }
                    catch (Throwable e) {
                        logger.error("Error generating report for job - " + jobId, e);
                    }
                }
                catch (Throwable e) {
                    // Throwing TransactionAbortException is how the unit tells the block to abort;
                    // block.execute then fails and is rethrown below.
                    throw new TransactionAbortException(e);
                }
            }
        });
        try {
            block.execute();
        }
        catch (Throwable e) {
            throw new RuntimeException("Unable to make job succeeded - " + jobId, e);
        }
    }


    /**
     * Same pattern as makeJobSucceed: the failure status write can abort the transaction, but
     * report errors cannot.
     */
    private void makeJobFailed(final ICS ics, final String jobId, final MigrationErrorKey errorKey,
            final Map<String, String> errorParams) {
        TransactionBlock block = TransactionBlockFct.newTransactionBlock();
        block.add(new TransactionUnit() {
            public void execute() throws TransactionAbortException {
                try {
                    setJobFailed(ics, jobId, errorKey, errorParams);
                    // handle job reporting
                    try {
                        MigrationFactory.getMigrationReporter().buildReports(ics, jobId);
                    }
                    catch (Throwable th) {
                        logger.error("Error generating report for job - " + jobId, th);
                    }
                }
                catch (Throwable e) {
                    throw new TransactionAbortException(e);
                }

            }
        });
        try {
            block.execute();
        }
        catch (Throwable e) {
            throw new RuntimeException("Unable to make job failed - " + jobId, e);
        }
    }


    /**
     * Resets the start time and sets progress to 0, so a job processed again restarts its progress
     * from zero; the job read here is updated in place.
     */
    public void setJobProcessing(ICS ics, String jobId) throws Exception {
        final Date now = new Date();
        OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();
        Job job = jobManager.readJob(ics, jobId);
        job.setStatus(JobStatus.PROCESSING.name());
        job.setInternalState(JobInternalState.JOB_PROCESSING.name());
        job.setStartTime(now);
        job.setUpdatedDate(now);
        job.setCompletedPercentage(0);
        jobManager.updateJob(ics, job);
    }


    /**
     * Status and internal state are separate fields. The job reads SUCCEEDED here, and later
     * post-migration changes only the internal state.
     */
    private void setJobSucceeded(ICS ics, String jobId) throws Exception {
        final Date now = new Date();
        OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();
        Job job = jobManager.readJob(ics, jobId);
        job.setStatus(JobStatus.SUCCEEDED.name());
        job.setInternalState(JobInternalState.POST_MIGRATION_PENDING.name());
        job.setEndTime(now);
        job.setUpdatedDate(now);
        job.setCompletedPercentage(100);
        jobManager.updateJob(ics, job);
    }


    /**
     * The error params map is turned into a single string by Utils before storing, and errorKey
     * must be non-null because its key is read.
     */
    private void setJobFailed(ICS ics, String jobId, MigrationErrorKey errorKey, Map<String, String> errorParams) throws Exception {
        final Date now = new Date();
        OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();
        Job job = jobManager.readJob(ics, jobId);
        job.setStatus(JobStatus.FAILED.name());
        job.setInternalState(JobInternalState.JOB_FAILED.name());
        job.setEndTime(now);
        job.setUpdatedDate(now);
        job.setErrorKey(errorKey.getKey());
        job.setErrorParams(Utils.getErrorParamsAsString(errorParams));
        // Writes back the current percentage so a failed job keeps showing how far it got.
        job.setCompletedPercentage(job.getCompletedPercentage());
        jobManager.updateJob(ics, job);
    }


    private void setJobAborted(ICS ics, String jobId) throws Exception {
        final Date now = new Date();
        OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();
        Job job = jobManager.readJob(ics, jobId);
        job.setStatus(JobStatus.ABORTED.name());
        job.setInternalState(JobInternalState.JOB_ABORTED.name());
        job.setEndTime(now);
        job.setUpdatedDate(now);
        job.setCompletedPercentage(job.getCompletedPercentage());
        jobManager.updateJob(ics, job);
    }


    /**
     * Unlike the success and failure paths, the aborted status write and reports run without a
     * TransactionBlock. A report error is only logged, and any other error is wrapped in a
     * RuntimeException after the cache flush.
     */
    @Override
    public void abortJob(ICS ics, String jobId) throws Exception {
        try {
            setJobAborted(ics, jobId);
            // handle job reporting
            try {
                MigrationFactory.getMigrationReporter().buildReports(ics, jobId);
            }
            catch (Throwable th) {
                logger.error("Error generating report while aborting job - " + jobId, th);
            }
        }
        catch (Throwable e) {
            throw new RuntimeException("Unable to make job aborted - " + jobId, e);
        }
        finally {
            MigrationCachingUtil.flushAll(jobId);
        }
    }


    /**
     * Mirrors process for the post-migration phase. The outcome is recorded only in the job's
     * internal state, never with an error key.
     */
    @Override
    public void postProcess(final ICS ics, final String jobId) throws Exception {

        try {
            long t0 = System.currentTimeMillis();

            /*First successful transaction, mark job as processing in db. */
            setPostMigrationStatus(ics, jobId, JobInternalState.POST_MIGRATION_PROCESSING);

            /*Get current migration context and check it belongs to this job*/
            MigrationCtx ctx = MigrationJobUtil.getMigrationCtx(ics);

            if (ctx == null) {
                throw new RuntimeException("Migration context is missing");
            }
            if (!jobId.equals(ctx.getJobId())) {
                throw new RuntimeException("Migration context is invalid");
            }

            processor.postProcess(ics, jobId);

            //check if some definitions with internal state post migration failed
            boolean defExistsWithPostMigrationFailed = MigrationFactory.getImportDefinitionManager()
                    .defExistsWithInternalState(ics, jobId, ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED);

            // One definition in DEFINITION_POST_MIGRATION_FAILED, such as a site navigation
            // definition whose structure update threw, is enough to mark the whole job
            // POST_MIGRATION_FAILED.
            if (defExistsWithPostMigrationFailed) {
                logger.error("Definitions exists with Post migration failed - " + jobId);
                endPostMigrationJobWithStatus(ics, jobId, JobInternalState.POST_MIGRATION_FAILED);
            }
            else {
                endPostMigrationJobWithStatus(ics, jobId, JobInternalState.POST_MIGRATION_COMPLETE);
            }

            long t1 = System.currentTimeMillis() - t0;
            logger.info("Post Migration job " + jobId + " took " + t1 / 1000 + " sec");

        }
        catch (Throwable e) {
            // Any Throwable, including the context checks above, ends the job as
            // POST_MIGRATION_FAILED; if that write itself fails, its RuntimeException propagates
            // after the flush.
            logger.error("Error while processing post migration job - " + jobId, e);
            endPostMigrationJobWithStatus(ics, jobId, JobInternalState.POST_MIGRATION_FAILED);
        }
        finally {
            MigrationCachingUtil.flushAll(jobId);
        }
    }


    /**
     * Sets the final post-migration state and builds post-migration reports in one transaction
     * unit. Report errors are logged only, while a state write failure aborts the block.
     */
    private void endPostMigrationJobWithStatus(final ICS ics, final String jobId, final JobInternalState jobInternalState) {
        TransactionBlock block = TransactionBlockFct.newTransactionBlock();
        block.add(new TransactionUnit() {
            public void execute() throws TransactionAbortException {
                try {

                    setPostMigrationStatus(ics, jobId, jobInternalState);

                    // handle job reporting
                    try {
                        MigrationFactory.getPostMigrationReporter().buildPostMigrationReports(ics, jobId);
                    }
                    catch (Throwable e) {
                        logger.error("Error generating post migration report for job - " + jobId, e);
                    }
                }
                catch (Throwable e) {
                    throw new TransactionAbortException(e);
                }
            }
        });
        try {
            block.execute();
        }
        catch (Throwable e) {
            throw new RuntimeException("Unable to set post migration job end status for job - " + jobId, e);
        }
    }


    /**
     * Changes only the internal state and updated date, leaving the job's status, start and end
     * times as they were.
     */
    private void setPostMigrationStatus(ICS ics, String jobId, JobInternalState jobInternalState) throws Exception {
        final Date now = new Date();
        OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();
        Job job = jobManager.readJob(ics, jobId);
        job.setInternalState(jobInternalState.name());
        job.setUpdatedDate(now);
        job.setCompletedPercentage(job.getCompletedPercentage());
        jobManager.updateJob(ics, job);
    }
}
