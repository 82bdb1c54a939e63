/*
 * Base for post-migration steps on a job's imported artifacts: subclasses implement process for
 * one job name, and use the shared logger and the completion check to skip definitions already
 * finished.
 */
package com.oracle.wcs.data.migrationnew.plugins.postmigrate;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PostMigrationHandler {
	protected final static Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	
	/**
	 * Returns true only for the three post-migration success states, so a definition already
	 * updated, indexed or finished is skipped; every other state, including failure, returns
	 * false.
	 */
	protected boolean isArtifactPostMigrationCompleted(ICS ics, ImportDefinition def) {
		boolean ret = false;
		ImportDefinitionInternalState importDefinitionInternalState = ImportDefinitionInternalState.forValue(def.getInternalState());
		if(importDefinitionInternalState == ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_UPDATE_SUCCEEDED ||
				importDefinitionInternalState == ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_INDEXING_SUCCEEDED ||
				importDefinitionInternalState == ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_SUCCEEDED ) {
			ret = true;
		}
		
		return ret;
	}
	
	public abstract void process(ICS ics, String jobId)throws Exception;
}
