/*
 * Defines how import log messages are written against a job and import definition, singly or as a
 * batch with a shared job state. It also defines how those messages are read back for a job as
 * LogRecord lists, either all of them or filtered by job state, Sites artifact type or definition
 * id.
 */
package com.oracle.wcs.data.migrationnew.entitylog;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;

import java.util.List;

public interface EntityLogService
{

    void log(ICS ics, String jobId, ImportDefinition definition, LogMessage message, String jobState)
            throws Exception;

    void log(ICS ics, String jobId, ImportDefinition definition, List<LogMessage> messages,
            String jobState) throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId) throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId, String jobState) throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId, SitesArtifactType sitesArtifactType)
            throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId, Long definitionId) throws Exception;
}
