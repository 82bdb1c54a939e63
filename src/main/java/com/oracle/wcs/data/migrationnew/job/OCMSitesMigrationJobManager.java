package com.oracle.wcs.data.migrationnew.job;

import COM.FutureTense.Interfaces.ICS;

import java.util.List;

/**
 * The manager responsible for Job handling. Methods of this interface are used to
 * interact with {@link Job} entities.
 */
public interface OCMSitesMigrationJobManager {

	/**
	 * Creates new Job
	 */
    Job createJob(ICS ics, Job job) throws Exception;
    
    /**
     * Reads Job
     */
    Job readJob(ICS ics, String jobId) throws Exception;
    
    /**
     * Updates Job
     */
    Job updateJob(ICS ics, Job job) throws Exception;
    
    /**
     * Lists all jobs
     */
    List<Job> listJobs(ICS ics) throws Exception;
    
    /**
     * Lists the jobs with the given status
     */
    List<Job> listJobs(ICS ics, String status) throws Exception;


}
