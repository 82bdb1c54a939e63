/*
 * Default actions that record the analysis decision on an import definition. Create, override and
 * skip set the action, status and internal state on the bean only, while failDefinition also
 * stores the error and saves the definition at once. Implementors call one build method per
 * definition and then save it themselves, as ContentTypeDefinitionHandler does through the
 * definition manager's update.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public interface ImportDefinitionAction {
	 Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	 /**
	  * Only changes the bean, and ics and jobId are unused here; nothing reaches the database
	  * until the caller calls update.
	  */
	 public default void buildCreate(ICS ics, String jobId, ImportDefinition definition) throws Exception {
		 definition.setAction(ImportAction.CREATE.name());
		 definition.setStatus(ImportDefinitionStatus.PROCESSING.name());
		 definition.setInternalState(ImportDefinitionInternalState.DEFINITION_ANALYSE_SUCCEEDED.name());
	}
	 public default void buildOverride(ICS ics, String jobId, ImportDefinition definition) throws Exception {
		 definition.setAction(ImportAction.OVERRIDE.name());
		 definition.setStatus(ImportDefinitionStatus.PROCESSING.name());
		 definition.setInternalState(ImportDefinitionInternalState.DEFINITION_ANALYSE_SUCCEEDED.name());
	}
	 /**
	  * Unlike create and override, a skip sets status SKIPPED rather than PROCESSING, while the
	  * analysis still counts as succeeded.
	  */
	 public default void buildSkip(ICS ics, String jobId, ImportDefinition definition) throws Exception {
		 definition.setAction(ImportAction.SKIP.name());
		 definition.setStatus(ImportDefinitionStatus.SKIPPED.name());
		 definition.setInternalState(ImportDefinitionInternalState.DEFINITION_ANALYSE_SUCCEEDED.name());
	}
	 /**
	  * Leaves the action as it was and saves the definition itself, so it works from catch blocks
	  * where the caller's own update was never reached. AssetTypeDefinitionHandler passes null
	  * errorParams for generic failures.
	  */
	 public default void failDefinition(ICS ics, String jobId, ImportDefinition definition, MigrationErrorKey errorKey, Map<String, String> errorParams) throws Exception {
		definition.setStatus(ImportDefinitionStatus.FAILED.name());
		definition.setInternalState(ImportDefinitionInternalState.DEFINITION_ANALYSE_FAILED.name());
		definition.setErrorKey(errorKey.getKey());
		definition.setErrorParams(Utils.getErrorParamsAsString(errorParams));
		MigrationFactory.getImportDefinitionManager().update(ics, definition);
	}
}
