/*
 * Generates import SQL for every import definition registered for a job. It first creates the
 * job's prepared-statement SQL folder and system folder. It then walks Sites artifact types in a
 * fixed dependency order, and within each type walks batch ids in ascending order. For each
 * definition it asks MigrationFactory for a builder that emits a comment, the artifact's
 * statements and a commit. A definition that builds is marked DEFINITION_SQL_BUILD_SUCCEEDED and
 * saved, while the first failure marks that definition FAILED and rethrows, which stops the whole
 * task.
 */
package com.oracle.wcs.data.migrationnew.processors.db.build;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationTask;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.SQLQueryBuilderWrapper;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArtifactsImportSQLBuildTask implements OCMMigrationTask {
	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	// Order of artifact type dependancy to be maintained
	private static final List<String> SITES_ARTIFACTTYPE_PROCESS_ORDER = Arrays.asList(SitesArtifactType.DIMENSION.getName(),
			SitesArtifactType.FIELD.getName(), SitesArtifactType.CONTENTTYPE.getName(), SitesArtifactType.DIGITALASSETTYPE.getName(),
			SitesArtifactType.DOCUMENTFILETYPE.getName(), SitesArtifactType.TAXONOMYNODE.getName(), SitesArtifactType.CONTENTITEM.getName(),
			SitesArtifactType.DIGITALASSET.getName(), SitesArtifactType.DOCUMENTFILE.getName(), SitesArtifactType.SITEDEVELOPERRESOURCE.getName(),
			SitesArtifactType.SITEBUILDERRESOURCE.getName(), SitesArtifactType.PAGEBUILDERRESOURCE.getName(), SitesArtifactType.WEBROOT.getName(),
			SitesArtifactType.PAGEATTRIBUTE.getName(), SitesArtifactType.PAGEDEFINITION.getName(), 
			SitesArtifactType.PAGE.getName(), SitesArtifactType.WEBREFERENCEPATTERN.getName(),
			SitesArtifactType.SITENAVIGATION.getName(), SitesArtifactType.SITE.getName()
			);

	@Override
	public void execute(ICS ics, String jobId) throws Exception {
		// Start time for the duration logged at the end.
		long t0 = System.currentTimeMillis();
		
		// Folders are created before any builder runs. mkdirs returns false without throwing when
		// a folder already exists, and its result is not checked, so rerunning a job does not fail
		// here.
		_setupSQLFolder(ics, jobId);
		
		ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
		for (String artifactType : SITES_ARTIFACTTYPE_PROCESS_ORDER) {
			SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(artifactType);
			Set<Integer> batchIds = definitionManager.getDistinctBatchIds(ics, jobId, sitesArtifactType);
			// The TreeSet sorts batch ids ascending whatever order the manager's set has, e.g. {3,
			// 1, 2} is processed as 1, 2, 3.
			Set<Integer> sortedBatchIds = new TreeSet<Integer>(batchIds);
	
			for (Integer batchId : sortedBatchIds) {
				List<ImportDefinition> importDefinitions = definitionManager.readDefinitionsBySitesArtifactType(ics, jobId, sitesArtifactType, batchId);
				for (ImportDefinition importDefinition : importDefinitions) {
					try {
						// A definition with a null action, or with an action equal to the SKIP
						// name, is passed over without any state change or update.
						if (importDefinition.getAction() != null && !importDefinition.getAction().equals(ImportAction.SKIP.name())) {	
							SitesArtifactImportSQLBuilder importSQLBuilder = MigrationFactory.newArtifactImportSQLBuilder(ics, importDefinition);
							
							// A null builder also leaves the definition untouched, with no success
							// state and no failure.
							if (importSQLBuilder != null) {
								SQLQueryBuilderWrapper sqlQueryBuilderWrapper = importSQLBuilder.getSqlQueryBuilderWrapper();
								// Each artifact's statements are framed by a comment before them
								// and a commit after them, in that order, in the builder's shared
								// wrapper.
								sqlQueryBuilderWrapper.buildArtifactComment();
								importSQLBuilder.build();
								sqlQueryBuilderWrapper.buildCommit();
								
								// The success state is recorded only after the commit has been
								// built, so a definition marked succeeded always has a complete
								// statement block.
								importDefinition.setInternalState(ImportDefinitionInternalState.DEFINITION_SQL_BUILD_SUCCEEDED.name());
								definitionManager.update(ics, importDefinition);
							}
						}
						
					} catch (MigrationServiceException ex) {
						logger.error("Failed to build sql for sites artifact type - " + artifactType 
								+ ", sites fwUid - "+  importDefinition.getSitesArtifactFwUid() + " in job - " + jobId);
						// Keeps the exception's own error key and parameters on the definition, so
						// the stored failure names the specific cause.
						failArtifact(ics, jobId, importDefinition, ex.getErrorKey(), ex.getErrorParams());
						// Rethrowing aborts the remaining definitions, batches and types.
						// Definitions already marked succeeded keep that state.
						throw ex;
						
					} catch (Throwable th) {
						logger.error("Failed to build sql for sites artifact type - " + artifactType 
								+ ", sites fwUid - "+  importDefinition.getSitesArtifactFwUid() + " in job - " + jobId);
						// Any other Throwable, errors included, is recorded with the generic
						// build-failure key and no parameters, then rethrown unchanged.
						failArtifact(ics, jobId, importDefinition, MigrationErrorKey.artifactSQLBuildGenericFailedError, null);
						throw th;
					}
				}
				logger.info("Done Building script for artifact type - " + artifactType +" , batch - " + batchId);
			}
			logger.info("Done Building script for all artifacts of type - " + artifactType);
		}
		
		long t1 = (System.currentTimeMillis() - t0);
		logger.info(this.getClass().getSimpleName() + " took " + t1 + " ms");
	}
	
	private void _setupSQLFolder(ICS ics, String jobId) throws Exception {	
		_createSQLEmptyFolder(ics, jobId);		
		_createSystemEmptyFolder(ics, jobId);
	}
	
	private void _createSQLEmptyFolder(ICS ics, String jobId) throws Exception {
		File file = new File(MigrationJobUtil.getJobPrepStmtSQLFolder(ics, jobId));
		file.mkdirs();
		logger.info("Created Job SQL Folder");
	}
	
	private void _createSystemEmptyFolder(ICS ics, String jobId) throws Exception {	
		File file = new File(MigrationJobUtil.getJobSystemFolder(ics, jobId));
		file.mkdirs();
		logger.info("Created Job System Folder");
	}
	
	/**
	 * Sets status FAILED and internal state DEFINITION_SQL_BUILD_FAILED, stores the error key and
	 * the parameters as a string, and persists the definition through the manager.
	 */
	private void failArtifact(ICS ics, String jobId, ImportDefinition importDefinition, MigrationErrorKey errorKey, Map<String, String> errorParams) throws Exception {
    	importDefinition.setStatus(ImportDefinitionStatus.FAILED.name());
    	importDefinition.setInternalState(ImportDefinitionInternalState.DEFINITION_SQL_BUILD_FAILED.name());
    	importDefinition.setErrorKey(errorKey.getKey());
    	importDefinition.setErrorParams(Utils.getErrorParamsAsString(errorParams));
    	MigrationFactory.getImportDefinitionManager().update(ics, importDefinition);
    }
}
