/*
 * Base for background migration tasks. The constructor runs on the request thread and captures the
 * job id, the session's user and publication, and the server's base URL, because the worker thread
 * has no request. run then opens its own ICS logged in as the configured batch user and sets the
 * publication variables. It builds a MigrationCtx registered under the job id, hands off to the
 * subclass's runJob, and always clears the context and closes the ICS afterwards. Failures are
 * logged rather than rethrown.
 */
package com.oracle.wcs.data.migrationnew.executors;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Common.CS;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IFTRequest;

import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.processors.MigrationCtx;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractRunnableOCMMigration implements Runnable
{
    protected static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    protected String jobId;

    protected String jobUser;

    protected String pubId;

    protected String contentServerRootURL;

    /**
     * Any failure, including an ICS that is not a CS, is rethrown unchecked, so the task is never
     * created half-initialized.
     */
    public AbstractRunnableOCMMigration(ICS ics, String jobId)
    {
        try
        {
            this.jobId = jobId;
            this.jobUser = ics.GetSSVar("username");
            this.pubId = ics.GetSSVar("pubid");
            CS previousRequestCS = (CS) ics;
            IFTRequest previousRequest = previousRequestCS.getManager().iRequestObject;
            StringBuilder contextRootUrl = 
                new StringBuilder().append(previousRequest.getScheme()).append("://").append(previousRequest.getServerName()).append(":").append(previousRequest.getServerPort()).
                    append("/sites");
            this.contentServerRootURL = contextRootUrl.toString();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void run()
    {
        ICS newICS = null;
        try
        {
            /*
             * Create a new, logged-in ICS context for the background job thread.
             */
            newICS = createICS();
            newICS.SetSSVar("pubid", this.pubId);
            // Long.parseLong fails if the session had no numeric pubid. The exception is caught
            // below and the job is only logged as failed.
            newICS.SetVar("PubName", MigrationJobUtil.getPublicationName(newICS, this.jobId, Long.valueOf(Long.parseLong(this.pubId))));

            /* Build the migration context for this job */
            Job job = MigrationFactory.getOCMSiteMigrationJobManager().readJob(newICS, this.jobId);
            // The job's creation date, not the current time, becomes the migration date, so reruns
            // of the same job share one date.
            MigrationCtx ctx = MigrationCtx.newBuilder().setJobId(this.jobId).setUser(this.jobUser).setPubId(this.pubId).setContentServerRootURL(this.contentServerRootURL).setMigrationDate(job.getCreatedDate()).build();
            logger.info("Initialized Migration Context:" + ctx);
            // Registered per jobId, so it must be cleared in finally or the context would outlive
            // the job.
            MigrationJobUtil.setMigrationCtx(newICS, jobId, ctx);

            /*
             * Process Job in a long running thread outside the HTTP Context
             */
            runJob(newICS);
        }
        catch (Throwable e)
        {
            logger.error("Error while running job - " + this.jobId, e);
            // Swallowing the Throwable means the executor's Future completes normally even when
            // the job failed; the finally block still runs after this return.
            return;
        }
        finally
        {
            // Stays null when createICS threw, in which case there is no context to clear and
            // nothing to close.
            if (newICS != null)
            {
                /* Clean up the migration context */
                try
                {
                    // Guarded separately so a failure to clear cannot prevent close from running.
                    MigrationJobUtil.clearMigrationCtx(newICS, jobId);
                }
                catch (Throwable e)
                {
                    logger.error("Error clearing migration context", e);
                }
                newICS.close();
            }
        }
    }

    private ICS createICS()
    {
        ICS ics = null;
        try
        {
            // A new context not tied to any HTTP request; it has to log in before it can act.
            ics = Factory.newCS();
            String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
            String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");

            // login user
            FTValList cmds = new FTValList();
            cmds.put("ftcmd", "login");
            cmds.put("username", batchuser);
            cmds.put("password", batchpass);
            ics.CatalogManager(cmds);
            // The login command reports failure through the error number rather than an exception,
            // so a non-zero value is turned into one here.
            if (0 != ics.GetErrno())
            {
                throw new Exception("login ics with username " + batchuser + "  failed with error code " + ics.GetErrno());
            }
        }
        catch (Exception e)
        {
            if (ics != null)
            {
                ics.close();
            }
            throw new RuntimeException("Exception creating ics context", e);
        }

        return ics;
    }

    /**
     * Called with the logged-in ICS once the migration context is registered; anything it throws
     * is logged by run.
     */
    protected abstract void runJob(ICS paramICS) throws Exception;
}
