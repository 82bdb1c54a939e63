/*
 * Background task that runs the post-migration processing for one job through the migration
 * process manager. It is queued on the separate post-migration executor.
 */
package com.oracle.wcs.data.migrationnew.executors;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;

public class RunnableOCMPostMigrationJob extends AbstractRunnableOCMMigration
{
    public RunnableOCMPostMigrationJob(ICS ics, String jobId)
    {
        super(ics, jobId);
    }

    protected void runJob(ICS newICS)
        throws Exception
    {
        // Shares the per-job context set up by run; only the postProcess call differs from the
        // main migration job.
        MigrationFactory.getMigrationProcessManager().postProcess(newICS, this.jobId);
    }
}
