/*
 * Sets a job's completion percentage by reading the job through the shared job manager, changing
 * only that field and writing it back, which also restamps the updater and update time.
 */
package com.oracle.wcs.data.migrationnew.job.impl;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.job.JobStatusUpdater;
import com.oracle.wcs.data.migrationnew.job.OCMSitesMigrationJobManager;

public class JobStatusUpdaterImpl implements JobStatusUpdater {


    private OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();

    @Override
    public void updatePercentageCompleted(
            ICS ics, String jobId, Integer percentageCompleted) throws Exception {

        // readJob throws a RuntimeException when no row has this jobId.
        Job job = jobManager.readJob(ics, jobId);
        job.setCompletedPercentage(percentageCompleted);

        jobManager.updateJob(ics, job);
    }

}
