/*
 * Background task that runs the main migration processing for one job through the migration
 * process manager. It is queued on the migration executor.
 */
package com.oracle.wcs.data.migrationnew.executors;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;

public class RunnableOCMMigrationJob extends AbstractRunnableOCMMigration
{
    public RunnableOCMMigrationJob(ICS ics, String jobId)
    {
        super(ics, jobId);
    }

    protected void runJob(ICS newICS)
        throws Exception
    {
        // Runs on the worker thread with the batch-user ICS that run has prepared.
        MigrationFactory.getMigrationProcessManager().process(newICS, this.jobId);
    }
}
