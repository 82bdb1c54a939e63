package com.oracle.wcs.data.migrationnew.processors;

import COM.FutureTense.Interfaces.ICS;

/**
 * Interface class to process the migration and post migration of artifacts for a migration job.
 */
public interface OCMMigrationProcessor {


    /**
     * Process the migration of artifacts
     *
     * @param ics   ics context obj
     * @param jobId migration job id
     * @throws Exception During migration operation
     */
    void process(ICS ics, String jobId) throws Exception;


    /**
     * Process the migration related post migration for artifacts
     *
     * @param ics   ics context obj
     * @param jobId migration job id
     * @throws Exception During post migration operation
     */
    void postProcess(ICS ics, String jobId) throws Exception;
}
