/*
 * Turns a job's exported artifact definitions into stored import definitions, then lets
 * type-specific handlers analyse them. Definition files are read in the order ExportDataUtils
 * returns. Each export entry is copied into a new import definition with status PENDING and state
 * DEFINITION_ANALYSE_PENDING, then created through the definition manager. Only after every file
 * is registered do handlers run: per artifact type in a fixed order, per batch id in ascending
 * order, and finally a documents handler when the job has a document exports folder.
 */
package com.oracle.wcs.data.migrationnew.processors.db.definitions;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.OCMExportDefinition;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.documents.DocumentsDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationTask;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task responsible for registering import definitions from export definitions.
 *
 */
public class ImportDefinitionAnalyzerTask implements OCMMigrationTask {
	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	// Order of artifact type dependancy to be maintained
	private static final List<String> OCM_ARTIFACTTYPE_PROCESS_ORDER = Arrays.asList(OCMArtifactType.CUSTOMLOCALE.getName(),
			OCMArtifactType.ASSETTYPE.getName(), OCMArtifactType.TAXONOMY.getName(), OCMArtifactType.CONTENTITEM.getName(), 
			OCMArtifactType.DIGITALASSET.getName(), OCMArtifactType.SITE.getName());
	
	@Override
	public void execute(ICS ics, String jobId) throws Exception {
		// Start time for the duration logged at the end.
		long t0 = System.currentTimeMillis();
		
		// Read export definitions and generate a single DB level definition for each artifact
		List<String> definitionFiles = ExportDataUtils.getDefinitionFileNamesInOrder(ics, jobId);
		
		// Every file is registered before any handler runs, so handlers can read definitions of
		// every type, not only those from files already seen.
		for (String definitionFile : definitionFiles) {
			List<OCMExportDefinition> artifactExportDefinitions = ExportDataUtils.getArtifactDefinitions(ics, jobId, definitionFile);
			
			for (OCMExportDefinition artifactExportDefinition : artifactExportDefinitions) {
				// One import definition is created per export entry. Nothing here checks for an
				// entry already registered.
				ImportDefinition importDefinition = buildImportDefinition(ics, jobId, artifactExportDefinition);
				MigrationFactory.getImportDefinitionManager().create(ics, importDefinition);

			}
			logger.info("Registered OCM artifacts in definition file - " + definitionFile);
		}
		
		_processDefinitions(ics, jobId);
		
		long t1 = (System.currentTimeMillis() - t0);
		logger.info(this.getClass().getSimpleName() + " took " + t1 + " ms");
	}	
	
	private void _processDefinitions(ICS ics, String jobId) throws Exception {
		/**
		 * Process Sites definitions
		 */
		for (String artifactType : OCM_ARTIFACTTYPE_PROCESS_ORDER) {
			OCMArtifactType type = OCMArtifactType.forValue(artifactType);
			ImportDefinitionHandler definitionHandler = MigrationFactory.getImportDefinitionHandler(type);

			// Types with no handler from the factory are skipped entirely, including their
			// batches.
			if (definitionHandler != null) {
				Set<Integer> batchIds = MigrationFactory.getImportDefinitionManager().getDistinctBatchIds(ics, jobId, type);
				// Sorting makes batches run in ascending numeric order, e.g. {5, 2} runs batch 2
				// first.
				Set<Integer> sortedBatchIds = new TreeSet<Integer>(batchIds);

				for (Integer batchId : sortedBatchIds) {
					// Each batch is a separate handler call. An exception from any call stops all
					// later batches and types, and the documents step.
					definitionHandler.process(ics, jobId, batchId);
				}
			}
		}
		
		/**
		 * Process Documents definitions
		 */
		_processDocumentsDefinitions(ics, jobId);
	}

	private void _processDocumentsDefinitions(ICS ics, String jobId) throws Exception {
		String jobDocExportsFolder = MigrationJobUtil.getJobDocExportsFolder(ics, jobId);
		boolean documentsExists = FileUtils.doesFolderExists(jobDocExportsFolder);
		
		// The documents handler runs at most once, with a null batch id, and always after all
		// typed handlers.
		if (documentsExists) {	
			new DocumentsDefinitionHandler().process(ics, jobId, null);
		}
	}
	
	private ImportDefinition buildImportDefinition(ICS ics, String jobId, OCMExportDefinition exportDefinition) {
		ImportDefinition importDefinition = new ImportDefinition();
		// Set necessary fields
		importDefinition.setJobId(jobId);
		// Copies the artifact id, name, type, batch id, archive set id and file paths from the
		// export entry as they are.
		importDefinition.setOCMArtifactId(exportDefinition.getArtifactId());
		importDefinition.setOCMArtifactName(exportDefinition.getName());
		importDefinition.setOCMArtifactType(exportDefinition.getArtifactType());
		importDefinition.setExportBatchId(exportDefinition.getBatchId());
		importDefinition.setExportArchiveSetId(exportDefinition.getArchiveSetId());
		importDefinition.setExportFilePaths(exportDefinition.getFilePaths());	
		// set status
		importDefinition.setStatus(ImportDefinitionStatus.PENDING.name());
		importDefinition.setInternalState(ImportDefinitionInternalState.DEFINITION_ANALYSE_PENDING.name());

		return importDefinition;
	}
}
