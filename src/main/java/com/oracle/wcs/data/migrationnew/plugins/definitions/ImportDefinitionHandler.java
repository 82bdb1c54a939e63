/*
 * Contract for a plugin that analyses every import definition of one kind in a job batch,
 * inheriting the record-keeping actions of ImportDefinitionAction.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions;

import COM.FutureTense.Interfaces.ICS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public interface ImportDefinitionHandler extends ImportDefinitionAction {
	static Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	void process(ICS ics, String jobId, Integer batchId) throws Exception;	
	
}
