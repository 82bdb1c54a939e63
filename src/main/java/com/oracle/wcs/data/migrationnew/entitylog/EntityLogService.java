/*
 * Defines how import log messages are written against a job and import definition, singly or as a
 * batch with shared error text. It also defines how those messages are read back for a job as
 * LogRecord lists, either all of them or filtered by log level, Sites artifact type or definition
 * id.
 */
package com.oracle.wcs.data.migrationnew.entitylog;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;

import java.util.List;

public interface EntityLogService
{

    void log(ICS ics, String jobId, ImportDefinition definition, LogMessage message, String errorText)
            throws Exception;

    void log(ICS ics, String jobId, ImportDefinition definition, List<LogMessage> messages,
            String errorText) throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId) throws Exception;

    /**
     * The level is given as a string here, while LogMessage carries a LogLevel enum whose names
     * are "INFO", "WARNING" and "ERROR".
     */
    List<LogRecord> viewLog(ICS ics, String jobId, String logLevel) throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId, SitesArtifactType sitesArtifactType)
            throws Exception;

    List<LogRecord> viewLog(ICS ics, String jobId, Long definitionId) throws Exception;
}
