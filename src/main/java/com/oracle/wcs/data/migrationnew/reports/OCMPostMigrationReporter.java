/*
 * Writes the post-migration JSON reports for a job into its post-migration reports folder. It
 * first recreates that folder empty, then writes postmigration_report.json holding the job id, the
 * name and the post-migration status. After that it writes one _failures.json file for each
 * artifact type and batch that has definitions in the DEFINITION_POST_MIGRATION_FAILED state.
 * Deleting the folder first keeps files from an earlier run from mixing with new ones. Definitions
 * are copied into report beans through a Jackson round trip. Failures while writing are wrapped in
 * an Exception naming the job.
 */
package com.oracle.wcs.data.migrationnew.reports;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.reports.beans.DefinitionPostMigrationErrorReport;
import com.oracle.wcs.data.migrationnew.reports.beans.JobPostMigrationReport;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OCMPostMigrationReporter {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * Builds the reports for the post migration specified job ID.
     * Creates folder, builds json for job and failing definitions
     * @param ics the ICS context
     * @param jobId The job ID of the migration job
     */
    public void buildPostMigrationReports(ICS ics, String jobId) throws Exception
    {
        createPostMigrationReportsFolder(ics, jobId);
        buildJobPostMigrationReportFile(ics, jobId);
        buildPostMigrationFailureDefinitionFiles(ics, jobId);
    }

    /**
     * Creates the folder in which the post migration reports will be placed.
     * @param ics The ICS context.
     */
    private void createPostMigrationReportsFolder(ICS ics, String jobId)
            throws Exception
    {

        String reportsPath = MigrationJobUtil.getJobPotsMigrationReportsFolder(ics, jobId);
        //overwrite existing files
        boolean ret= FileUtils.deleteFolderIfExists(reportsPath);
        // The folder is recreated only when the delete helper reports true; a false result ends
        // the whole report run before any file is written.
        if (ret) {
            File folder = new File(reportsPath);
            folder.mkdirs();
            logger.info("Created Job Post Migration Reports Folder");
        }else{
            // This RuntimeException is thrown outside any try block, so it reaches the caller of
            // buildPostMigrationReports without the wrapping the other steps apply.
            throw new RuntimeException("Error creating post migration report for job " + jobId);
        }
    }

    /**
     * Builds the job post migration report file.
     * @param ics The ICS context.
     * @param jobId The job ID of the migration job.
     */
    private void buildJobPostMigrationReportFile(ICS ics, String jobId)
    throws Exception
    {
        try {
            // Any failure while building the bean, such as a job that cannot be read, is caught
            // below and rethrown with the job id.
            JobPostMigrationReport jobPostMigrationReport = buildPostMigrationReportBean(ics, jobId);
            String reportFilePath = MigrationJobUtil.getJobPotsMigrationReportsFolder(ics, jobId) + File.separator + "postmigration_report.json";
            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(new File(reportFilePath), jobPostMigrationReport);
        }
        catch (Throwable e) {
            throw new  Exception("Unable to build job post migration report file for job - " + jobId, e);
        }
    }

    /**
     * Builds the job post migration report bean for the specified job ID.
     * @param ics The ICS context.
     * @param jobId The job ID of the migration job.
     */
    private JobPostMigrationReport buildPostMigrationReportBean(ICS ics, String jobId) throws Exception {
        MigrationJobBean migrationJobBean = MigrationFactory.getMigrationService().readMigrationJob(ics, jobId);

        JobPostMigrationReport jobPostMigrationReport = new JobPostMigrationReport();
        jobPostMigrationReport.setJobId(migrationJobBean.getId());
        jobPostMigrationReport.setName(migrationJobBean.getName());
        // The status is stored as the enum constant's name; a null status throws here and is
        // wrapped by the caller's catch.
        jobPostMigrationReport.setPostMigrationStatus(migrationJobBean.getPostMigrationStatus().name());
        return jobPostMigrationReport;
    }

    /**
     * Builds the definition report failure files.
     * One for each batch, sitesArtifactType, archive set id that has definitions which failed post migration.
     * @param ics The ICS context.
     * @param jobId The job ID of the migration job.
     */
    private void buildPostMigrationFailureDefinitionFiles(ICS ics, String jobId)
            throws Exception
    {
        try {
            ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
            Set<String> sitesArtifactTypes = definitionManager.getDistinctSitesArtifactTypes(ics, jobId);

            //Step 2: Get Batch Ids for each sites artifact type
            for (String artifactType : sitesArtifactTypes) {
                if (artifactType != null) {
                    SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(artifactType);
                    Set<Integer> batchIds = definitionManager.getDistinctBatchIds(ics, jobId, sitesArtifactType);

                    for (Integer batchId : batchIds) {
                        //Step 3: Now get definitions for the batch
                        Integer archiveSetId = null;
                        // Only definitions in the post-migration-failed state are read, so each
                        // batch's list holds just its failures.
                        List<ImportDefinition> importDefinitions = definitionManager.readDefinitionsBySitesArtifactTypeInternalState(ics, jobId, sitesArtifactType, batchId,ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED);
                        List<DefinitionPostMigrationErrorReport> failures = new ArrayList<DefinitionPostMigrationErrorReport>();
                        for (ImportDefinition importDefinition : importDefinitions) {
                            // The file name takes the archive set id of the first failed
                            // definition, even if others in the batch differ.
                            if (archiveSetId == null) {
                                //The file name uses the archive set id of the first definition
                                archiveSetId = importDefinition.getExportArchiveSetId();
                            }
                            DefinitionPostMigrationErrorReport failDefReport = buildDefinitionPostMigrationFailReport(ics, importDefinition);
                            failures.add(failDefReport);
                        }
                        // Unlike the full migration report, a batch with no failures produces no
                        // file, so archiveSetId is never null in these names. For example, type
                        // name "Template", batch 3 and archive set 7 give
                        // Template_3_7_failures.json.
                        if (!failures.isEmpty()) {
                            String failDefinitionsFilePath = MigrationJobUtil.getJobPotsMigrationReportsFolder(ics, jobId) + File.separator + sitesArtifactType.getName() + "_" + batchId + "_" + archiveSetId + "_failures.json";
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.writeValue(new File(failDefinitionsFilePath), failures);
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            // Catching Throwable wraps errors from the queries, the copy and the write alike,
            // keeping the original as the cause.
            throw new  Exception("Unable to build definition post migration reports file for job - " + jobId, e);
        }
    }

    /**
     * Builds {@link DefinitionPostMigrationErrorReport} bean
     * @param ics ICS Context
     * @param definition Import Definition Bean
     * @return Post Migration Import Definition Report Bean
     * @throws IOException
     */
    private DefinitionPostMigrationErrorReport buildDefinitionPostMigrationFailReport (ICS ics, ImportDefinition definition)
            throws IOException
    {
        String importDefinitionAsString = new ObjectMapper().writeValueAsString(definition);
        // The definition is copied by serializing it and reading the text back as the failure
        // bean. No error detail is added here, unlike the report beans built for the main
        // migration reports.
        return new ObjectMapper().readValue(importDefinitionAsString, DefinitionPostMigrationErrorReport.class);
    }


}
