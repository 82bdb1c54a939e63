package com.oracle.wcs.data.migrationnew.processors;

import COM.FutureTense.Interfaces.ICS;

/**
 * To manage the start and the aborting of migration job from pre migrated state
 */
public interface OCMMigrationProcessManager {

    /**
     * To start the migration from pre migrated state to migrated state
     *
     * @param ics ics context obj
     * @param jobId migration job id
     * @throws Exception During migration operation
     */
    void process(ICS ics, String jobId) throws Exception;


    /**
     * To start the post migration from migrated state to completed state
     *
     * @param ics ics context obj
     * @param jobId migration job id
     * @throws Exception During post migration operation
     */
    void postProcess(ICS ics, String jobId) throws Exception;


    /**
     * Aborts the job sets job status to aborted
     *
     * @param ics ics context obj
     * @param jobId migration job id
     * @throws Exception During migration operation
     */
    void abortJob(ICS ics, String jobId) throws Exception;


}
