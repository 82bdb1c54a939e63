package com.oracle.wcs.data.migrationnew.processors;

import COM.FutureTense.Interfaces.ICS;

/**
 * To execute migration task for given import definition
 */
public interface OCMMigrationTask {


    /**
     * Executes this migration import definition associated with migration job
     *
     * @param ics   ics context obj
     * @param jobId migration job id
     * @throws Exception During migration operation of an import Definition
     */
    void execute(ICS ics, String jobId) throws Exception;

}
