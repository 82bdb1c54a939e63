/*
 * Declares the operations on migration jobs: validating and creating a job, reading one job or all
 * of them, retrying the post-migration step, and cancelling. Every call takes the caller's ICS
 * request context.
 */
package com.oracle.wcs.data.migrationnew.service;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.ValidationResultBean;

import java.util.List;

public interface OCMSitesMigrationService
{
	public ValidationResultBean validateMigrationJob(ICS ics, MigrationJobBean migrationJobBean) throws Exception;

	public String createMigrationJob(ICS ics, MigrationJobBean migrationJobBean) throws Exception;

	public MigrationJobBean readMigrationJob(ICS ics, String jobId) throws Exception;

	public List<MigrationJobBean> listMigrationJobs(ICS ics)  throws Exception;

	public void retryPostMigrationJob(ICS ics, String jobId) throws Exception;

	public void cancelMigrationJob(ICS ics, String jobId) throws Exception;
}
