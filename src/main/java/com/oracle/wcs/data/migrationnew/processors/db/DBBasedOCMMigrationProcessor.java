/*
 * Runs a database-based migration job as a fixed chain of tasks (validation, setup,
 * import-definition analysis, SQL build, SQL execution), passing each the same ICS context and job
 * id. After each of the first four tasks the job's completion percentage moves to 10, 25, 50 and
 * then 75. An exception from any task propagates out, so later tasks and percentage updates do not
 * run. postProcess runs the post-migration task as a separate step.
 */
package com.oracle.wcs.data.migrationnew.processors.db;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationProcessor;
import com.oracle.wcs.data.migrationnew.processors.db.build.ArtifactsImportSQLBuildTask;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionAnalyzerTask;
import com.oracle.wcs.data.migrationnew.processors.db.execute.ArtifactsImportSQLExecutionTask;
import com.oracle.wcs.data.migrationnew.processors.db.postmigrate.ArtifactsPostMigrationTask;
import com.oracle.wcs.data.migrationnew.processors.db.setup.OCMMigrationSetupTask;
import com.oracle.wcs.data.migrationnew.processors.db.setup.OCMMigrationValidatonTask;

public class DBBasedOCMMigrationProcessor implements OCMMigrationProcessor {

	@Override
	public void process(ICS ics, String jobId) throws Exception {		
		new OCMMigrationValidatonTask().execute(ics, jobId);
		MigrationFactory.getJobStatusUpdater().updatePercentageCompleted(ics, jobId, 10);
	
		new OCMMigrationSetupTask().execute(ics, jobId);
		MigrationFactory.getJobStatusUpdater().updatePercentageCompleted(ics, jobId, 25);
		
		// Analysis must come before the SQL build, because the build task reads the import
		// definitions that this task creates.
		new ImportDefinitionAnalyzerTask().execute(ics, jobId);
		MigrationFactory.getJobStatusUpdater().updatePercentageCompleted(ics, jobId, 50);

		new ArtifactsImportSQLBuildTask().execute(ics, jobId);
		MigrationFactory.getJobStatusUpdater().updatePercentageCompleted(ics, jobId, 75);
		
		// No percentage update follows this task inside process, so this method leaves the value
		// at 75.
		new ArtifactsImportSQLExecutionTask().execute(ics, jobId);
	}

	@Override
	public void postProcess(ICS ics, String jobId) throws Exception {
		new ArtifactsPostMigrationTask().execute(ics, jobId);
	}

}
