/*
 * Turns a job's import definition and its messages into log records and writes each one through
 * EntityLogMessageDao. The viewLog overloads pass straight through to the matching DAO reads.
 */
package com.oracle.wcs.data.migrationnew.entitylog.impl;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.entitylog.EntityLogService;
import com.oracle.wcs.data.migrationnew.entitylog.LogMessage;
import com.oracle.wcs.data.migrationnew.entitylog.LogRecord;

import java.util.Arrays;
import java.util.List;

public class EntityLogServiceImpl implements EntityLogService {
	
	/**
	 * The DAO keeps no per-call fields, so one instance serves every call on this service.
	 */
	private EntityLogMessageDao entityLogMessageDao = new EntityLogMessageDao();

	@Override
	public void log(ICS ics, String jobId, ImportDefinition definition, LogMessage message, String jobState) throws Exception {
		// Wraps the single message in a one-element list so both overloads share one write path.
		log(ics, jobId, definition, Arrays.asList(message), jobState);
	}

	@Override
	public void log(ICS ics, String jobId, ImportDefinition definition, List<LogMessage> messages, String jobState) throws Exception {
		
		// A null list logs nothing. Otherwise each message becomes its own row; for example, three
		// messages give three rows sharing the same job, definition and state.
		if (messages != null) {
			for (LogMessage message : messages) {
				LogRecord logRecord = new LogRecord();
				logRecord.setMessage(message);
				logRecord.setJobId(jobId);
				logRecord.setDefinitionId(definition.getId());
				logRecord.setJobState(jobState);
				// The definition's type string is converted through SitesArtifactType.forValue;
				// definition must be non-null because its getters run for every message.
				logRecord.setSitesArtifactType(SitesArtifactType.forValue(definition.getSitesArtifactType()));
				// Each call re-checks that the table exists before inserting.
				entityLogMessageDao.logMessage(ics, jobId, logRecord);
			}
		}
		
	}

	@Override
	public List<LogRecord> viewLog(ICS ics, String jobId) throws Exception {
		return entityLogMessageDao.read(ics, jobId);
	}
	
	@Override
	public List<LogRecord> viewLog(ICS ics, String jobId, String jobState) throws Exception {
		return entityLogMessageDao.readByJobState(ics, jobId, jobState);
	}

	@Override
	public List<LogRecord> viewLog(ICS ics, String jobId, SitesArtifactType sitesArtifactType) throws Exception {
		return entityLogMessageDao.readBySitesArtifactType(ics, jobId, sitesArtifactType);
	}

	@Override
	public List<LogRecord> viewLog(ICS ics, String jobId, Long artifactDefinitionId) throws Exception {
		return entityLogMessageDao.readByArtifactDefinitionId(ics, jobId, artifactDefinitionId);
	}
	
}
