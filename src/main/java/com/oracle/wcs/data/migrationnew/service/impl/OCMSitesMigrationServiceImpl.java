/*
 * Manages migration jobs for the selected site by pairing the job manager from MigrationFactory,
 * which stores job records, with the OCMSitesMigrationExecutor singleton, which runs the work in
 * the background. Creating a job stores a record whose request is the caller's bean serialised to
 * JSON, then queues a runnable by job id and returns at once. Reading a job turns the stored
 * record back into a MigrationJobBean and parses that JSON again to recover the source. Creation
 * is refused while any job is pending or processing, and a job whose status is succeeded, failed
 * or aborted counts as completed and can no longer be cancelled.
 */
package com.oracle.wcs.data.migrationnew.service.impl;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.JobInternalState;
import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.PostMigrationStatus;
import com.oracle.wcs.data.migrationnew.beans.ValidationResultBean;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.executors.OCMSitesMigrationExecutor;
import com.oracle.wcs.data.migrationnew.executors.RunnableOCMMigrationJob;
import com.oracle.wcs.data.migrationnew.executors.RunnableOCMPostMigrationJob;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.job.OCMSitesMigrationJobManager;
import com.oracle.wcs.data.migrationnew.service.OCMSitesMigrationService;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OCMSitesMigrationServiceImpl implements OCMSitesMigrationService
{

	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");



	@Override
	public ValidationResultBean validateMigrationJob(ICS ics, MigrationJobBean migrationJobBean)
	throws Exception
	{
		// The checks that createMigrationJob makes before it stores anything; nothing is stored here.
		validateSelectedSite(ics);
		throwExceptionIfAnyJobInStatus(ics, JobStatus.PENDING);
		throwExceptionIfAnyJobInStatus(ics, JobStatus.PROCESSING);
		return new ValidationResultBean();
	}

	@Override
	public String createMigrationJob(ICS ics, MigrationJobBean migrationJobBean)
	throws Exception
	{

		logger.info("create migration job start");
		// These checks run before anything is stored: the site must be allowed, and no job may be
		// pending or processing. Each check throws MigrationServiceException, so a refused request
		// leaves nothing persisted or queued.
		validateSelectedSite(ics);
		throwExceptionIfAnyJobInStatus(ics, JobStatus.PENDING);
		throwExceptionIfAnyJobInStatus(ics, JobStatus.PROCESSING);

		Job newJob = buildNewJob(ics, migrationJobBean);

		// The job is stored first because the runnable needs the id of the created record, and the
		// unsaved Job has none. The id is returned while the work is still running in the
		// background.
		Job createdJob = MigrationFactory.getOCMSiteMigrationJobManager().createJob(ics, newJob);

		/** Submit the job to run asynchronously **/
		OCMSitesMigrationExecutor.getInstance().submitMigrationJob(new RunnableOCMMigrationJob(ics, createdJob.getJobId()));

		return createdJob.getJobId();
	}

	@Override
	public MigrationJobBean readMigrationJob(ICS ics, String jobId) throws Exception
	{
		Job job = MigrationFactory.getOCMSiteMigrationJobManager().readJob(ics, jobId);
		return buildMigrationJobBean(ics, job);
	}

	@Override
	public List<MigrationJobBean> listMigrationJobs(ICS ics) throws Exception
	{
		List<Job> jobs = MigrationFactory.getOCMSiteMigrationJobManager().listJobs(ics);
		List<MigrationJobBean> migrationJobBeans = new ArrayList<MigrationJobBean>();
		for(Job job: jobs)
		{
			migrationJobBeans.add(buildMigrationJobBean(ics, job));
		}

		return migrationJobBeans;
	}

	@Override
	public void retryPostMigrationJob(ICS ics, String jobId) throws Exception
	{
		Date now = new Date();
		OCMSitesMigrationJobManager jobManager = MigrationFactory.getOCMSiteMigrationJobManager();
		Job job = jobManager.readJob(ics,jobId);
		// Only the internal state is reset, to post-migration pending, and the update time is
		// stamped; the job's status is left as it was. The record is saved before the task is
		// queued.
		job.setInternalState(JobInternalState.POST_MIGRATION_PENDING.name());
		job.setUpdatedDate(now);
		jobManager.updateJob(ics, job);
		OCMSitesMigrationExecutor.getInstance().submitPostMigrationJob(new RunnableOCMPostMigrationJob(ics, jobId));
	}

	@Override
	public void cancelMigrationJob(ICS ics, String jobId) throws Exception
	{
		MigrationJobBean jobBean = readMigrationJob(ics, jobId);
		// Completed means SUCCEEDED, FAILED or ABORTED, as decided by isCompleted. Cancelling such
		// a job throws jobAlreadyCompleted with no parameters. Any other job is aborted through
		// the process manager, and the executor's thread for that id is restarted.
		if (jobBean.getCompleted())
		{
			throw new MigrationServiceException("Job already completed", MigrationErrorKey.jobAlreadyCompleted, new HashMap<String, String>());
		}
		MigrationFactory.getMigrationProcessManager().abortJob(ics, jobId);
		OCMSitesMigrationExecutor.getInstance().restartMigrationThread(jobId);
	}

	private MigrationJobBean buildMigrationJobBean(ICS ics, Job job)
	throws Exception
	{
		MigrationJobBean migrationJobBean = new MigrationJobBean();
		migrationJobBean.setId(job.getJobId());
		migrationJobBean.setName(job.getName());
		migrationJobBean.setDescription(job.getDescription());
		migrationJobBean.setCreatedBy(job.getCreatedBy());
		migrationJobBean.setCreatedAt(job.getCreatedDate());
		migrationJobBean.setCompletedAt(job.getEndTime());
		migrationJobBean.setProgress(JobStatus.forValue(job.getStatus()));
		migrationJobBean.setCompletedPercentage(job.getCompletedPercentage());
		migrationJobBean.setCompleted(isCompleted(JobStatus.forValue(job.getStatus())));
		try
		{
			// The stored request is the JSON written by buildNewJob, and only its source is used
			// here. A parse failure is rethrown unchecked, which ends the whole read or list call.
			MigrationJobBean jobRequest = new ObjectMapper().readValue(job.getJobRequest(), MigrationJobBean.class);

			migrationJobBean.setSource(jobRequest.getSource());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		
		if(migrationJobBean.getCompleted())
		{
			migrationJobBean.setReportsPath(MigrationJobUtil.getJobReportsFolderRelativePath(ics, migrationJobBean.getId()));
		}
		
		PostMigrationStatus postMigrationStatus = getPostMigrationStatus(job);
		migrationJobBean.setPostMigrationStatus(postMigrationStatus);
		 
		return migrationJobBean;
	}

	private Job buildNewJob(ICS ics, MigrationJobBean migrationJobBean)
	throws Exception
	{
		Job newJob = new Job();

		newJob.setName(migrationJobBean.getName());
		newJob.setDescription(migrationJobBean.getDescription());
		// A new job starts as PENDING, with internal state JOB_PENDING and 0 percent done. No id
		// is set here because createJob supplies it. The whole bean is kept as JSON so that
		// buildMigrationJobBean can later recover fields such as the source.
		newJob.setStatus(JobStatus.PENDING.name());
		newJob.setInternalState(JobInternalState.JOB_PENDING.name());
		newJob.setCompletedPercentage(0);

		String jobRequest = new ObjectMapper().writeValueAsString(migrationJobBean);
		newJob.setJobRequest(jobRequest);
		return newJob;
	}

	private void throwExceptionIfAnyJobInStatus(ICS ics, JobStatus jobStatus)
	throws Exception
	{
		List<Job> jobs = MigrationFactory.getOCMSiteMigrationJobManager().listJobs(ics, jobStatus.name());
		if(jobs != null && !jobs.isEmpty())
		{
			logger.error("Another job might be running with status " + jobStatus.name());
			throw new MigrationServiceException("Another job might be running", MigrationErrorKey.anotherJobRunning, new HashMap<String, String>());
		}
	}

	/**
	 * Always throws MigrationServiceException with key notAllowedSite, naming the rejected site
	 * both in the message and in the parameter map under key "0".
	 */
	private void throwExceptionIfAnyValidationError(ICS ics, String siteName) throws Exception 
	{
		logger.error(siteName + " site is not allowed for import, please select user created site");
		Map<String, String> errorParams = new LinkedHashMap<String, String>(); // Keeps the parameters in insertion order
		errorParams.put("0", siteName);
		throw new MigrationServiceException(siteName + " site is not allowed for import, please select user created site", MigrationErrorKey.notAllowedSite, errorParams);
	}


	private boolean isCompleted(JobStatus status)
	{
		return (JobStatus.SUCCEEDED.equals(status) || JobStatus.FAILED.equals(status) || JobStatus.ABORTED.equals(status));
	}

	private PostMigrationStatus getPostMigrationStatus(Job job)
	{
		// PENDING is the default. It is kept when the internal state is null or empty, and for any
		// state other than the four post-migration ones. For example, a new job in JOB_PENDING
		// reports post-migration PENDING, exactly as POST_MIGRATION_PENDING does.
		PostMigrationStatus postMigrationStatus = PostMigrationStatus.PENDING;
		if(job.getInternalState() != null && !job.getInternalState().isEmpty())
		{
			JobInternalState jobInternalState = JobInternalState.forValue(job.getInternalState());
			switch(jobInternalState)
			{
				case POST_MIGRATION_PENDING:
				{
					postMigrationStatus = PostMigrationStatus.PENDING;
					break;
				}
				case POST_MIGRATION_PROCESSING:
				{
					postMigrationStatus = PostMigrationStatus.PROCESSING;
					break;
				}
				case POST_MIGRATION_COMPLETE:
				{
					postMigrationStatus = PostMigrationStatus.COMPLETED;
					break;
				}
				case POST_MIGRATION_FAILED:
				{
					postMigrationStatus = PostMigrationStatus.FAILED;
					break;
				}
			}
		}
		return postMigrationStatus;
	}
	
	private void validateSelectedSite(ICS ics) throws Exception
	{
		// Get selected publication name
		String selectedSiteName = MigrationJobUtil.getPublicationName(ics);
		// The name comes from the request first. Only when it is absent is the publication id read
		// and its name looked up, and Long.valueOf throws NumberFormatException for a non-numeric
		// id. If both are missing, the name stays null, matches none of the blocked names, and the
		// site passes.
		if(null == selectedSiteName)
		{
			String selectedPubId = MigrationJobUtil.getPublicationId(ics);
			if(null != selectedPubId)
				selectedSiteName = MigrationJobUtil.getPublicationName(ics, Long.valueOf(selectedPubId));	
		}
		logger.info("SELECTED SITE:" + selectedSiteName);
        String selectedPubId = MigrationJobUtil.getPublicationId(ics);
        logger.info("SELECTED PUB ID:"+selectedPubId);
		// Compare with not allowed publication names
		if ("avisports".equals(selectedSiteName)
        || "FirstSiteII".equals(selectedSiteName)
        || "Samples".equals(selectedSiteName)
        || "AdminSite".equals(selectedSiteName))
		{
            // Four fixed site names are refused. The comparison is exact and case-sensitive, so
            // any other spelling is allowed.
            throwExceptionIfAnyValidationError(ics, selectedSiteName);
		}
        logger.info("ALLOWED SITE:" + selectedSiteName);
		
	}
}
