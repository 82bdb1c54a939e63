/*
 * Writes JSON reports for a migration job into that job's reports folder. buildReports runs four
 * steps in a fixed order. It makes sure the folder exists, then writes job_report.json from the
 * stored job record. Next it writes one file per artifact type and batch, listing every import
 * definition in that batch. Last it writes error_definitions.json with the failed definitions. The
 * job and each definition are turned into report beans, with an error detail added whenever an
 * error key is set. Each writing step wraps any Throwable in an Exception naming the job, so one
 * failing step stops the steps after it.
 */
package com.oracle.wcs.data.migrationnew.reports;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.Util;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorUtil;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.reports.beans.ImportDefinitionReport;
import com.oracle.wcs.data.migrationnew.reports.beans.JobReport;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OCMMigrationReporter {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * Builds the reports for the specified job ID.
     * Creates folder, build json for job and definitions, build error file
     * @param ics the ICS context
     * @param jobId The job ID of the migration job
     */
    public void buildReports(ICS ics, String jobId) throws Exception
    {
        // The folder has to exist before any writer runs, because every report file is created
        // directly inside it.
        createReportsFolder(ics, jobId);
        buildJobReportFile(ics, jobId);
        buildDefinitionFiles(ics, jobId);
        buildErrorDefinitionFile(ics, jobId);
    }

    /**
     * Creates the folder in which the reports will be placed.
     * @param ics The ICS context.
     */
    private void createReportsFolder(ICS ics, String jobId)
    throws Exception
    {
        File file = new File(MigrationJobUtil.getJobReportsFolder(ics, jobId));
        // An existing folder is reused as is, so files from an earlier run stay in it unless a
        // later step overwrites a file of the same name.
        if (!file.exists()) {
            if (file.mkdirs()) {
                logger.info("Created Job Reports Folder: " + file.getAbsolutePath());
            }
            else {
                // A failed mkdirs is only logged and does not throw here; the writes that follow
                // then fail against the missing folder and raise their own wrapped exceptions.
                logger.error("Failed to create Job Reports Folder: " + file.getAbsolutePath());
            }
        }
        else {
            logger.info("Job Reports Folder already exists: " + file.getAbsolutePath());
        }
    }

    /**
     * Builds the job report file.
     * @param ics The ICS context.
     * @param jobId The job ID of the migration job.
     */
    private void buildJobReportFile(ICS ics, String jobId)
    throws Exception
    {
        try {
            // The job record is read fresh, so the report reflects its stored state at this
            // moment; a missing or broken record surfaces as the wrapped exception below.
            Job job = MigrationFactory.getOCMSiteMigrationJobManager().readJob(ics, jobId);
            JobReport jobReport = buildReportBean(ics, job);
            String reportFilePath = MigrationJobUtil.getJobReportsFolder(ics, jobId) + File.separator + "job_report.json";
            ObjectMapper mapper = new ObjectMapper();
            // Writing to a File replaces any earlier job_report.json at the same path.
            mapper.writeValue(new File(reportFilePath), jobReport);
        }
        catch (Throwable e) {
            // Catching Throwable also wraps Errors, and the original failure is kept as the cause.
            throw new  Exception("Unable to build job report file for job - " + jobId, e);
        }
    }

    /**
     * Builds the definition report files.
     * @param ics The ICS context.
     * @param jobId The job ID of the migration job.
     */
    private void buildDefinitionFiles(ICS ics, String jobId)
    throws Exception
    {
        try {
            ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
            Set<String> sitesArtifactTypes = definitionManager.getDistinctSitesArtifactTypes(ics, jobId);

            //Step 2: Get Batch Ids for each sites artifact type
            for (String artifactType : sitesArtifactTypes) {
                // Null artifact types returned by the distinct query are skipped rather than
                // passed to forValue.
                if (artifactType != null) {
                    SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(artifactType);
                    Set<Integer> batchIds = definitionManager.getDistinctBatchIds(ics, jobId, sitesArtifactType);

                    // Each batch of an artifact type gets its own file, so the number of files
                    // equals the number of distinct (type, batch) pairs.
                    for (Integer batchId : batchIds) {
                        //Step 3: Now get definitions for the batch
                        Integer archiveSetId = null;
                        List<ImportDefinition> importDefinitions = definitionManager.readDefinitionsBySitesArtifactType(ics, jobId, sitesArtifactType, batchId);
                        List<ImportDefinitionReport> importDefinitionReports = new ArrayList<ImportDefinitionReport>();
                        for (ImportDefinition importDefinition : importDefinitions) {
                            // Only the first definition's archive set id is kept, even if later
                            // definitions in the batch carry different ones.
                            if (archiveSetId == null) {
                                //The file name uses the archive set id of the first definition
                                archiveSetId = importDefinition.getExportArchiveSetId();
                            }
                            ImportDefinitionReport definitionReport = buildImportDefinitionReport (ics, importDefinition);
                            importDefinitionReports.add(definitionReport);
                        }
                        // If the batch has no definitions, archiveSetId stays null and string
                        // concatenation yields "null" in the name; for example, type name
                        // "Template", batch 3 and archive set 7 give Template_3_7.json. An empty
                        // batch still gets a file holding an empty array.
                        String definitionsBatchFilePath = MigrationJobUtil.getJobReportsFolder(ics, jobId) + File.separator + sitesArtifactType.getName() + "_" + batchId + "_" + archiveSetId +".json";
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.writeValue(new File(definitionsBatchFilePath), importDefinitionReports);
                    }
                }
            }
        }
        catch (Throwable e) {
            throw new  Exception("Unable to build definition reports file for job - " + jobId, e);
        }
    }

    /**
     * Create file having the failed definitions
     * @param ics The ICS contecxt.
     * @param jobId The job ID of the migration job.
     */
    private void buildErrorDefinitionFile(ICS ics, String jobId)
    throws Exception
    {
        try {
            ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
            List<ImportDefinition> failedDefinitions = definitionManager.readFailedDefinitions(ics, jobId);

            // No file is written when the failed list is null or empty, so a missing
            // error_definitions.json means no failed definitions were read.
            if (failedDefinitions != null && !failedDefinitions.isEmpty()) {
                List<ImportDefinitionReport> importDefinitionReports = new ArrayList<ImportDefinitionReport>();

                for (ImportDefinition importDefinition : failedDefinitions) {
                    ImportDefinitionReport definitionReport = buildImportDefinitionReport (ics, importDefinition);
                    importDefinitionReports.add(definitionReport);
                }

                String errorDefinitionsFilePath = MigrationJobUtil.getJobReportsFolder(ics, jobId) + File.separator + "error_definitions" +".json";
                ObjectMapper mapper = new ObjectMapper();
                mapper.writeValue(new File(errorDefinitionsFilePath), importDefinitionReports);
            }
        }
        catch (Throwable e) {
            throw new  Exception("Unable to build error definitions report file for job - " + jobId, e);
        }
    }

    /**
     * Builds Import Definition report bean
     * @param ics ICS Context
     * @param definition Import Definition Bean
     * @return Import Definition Report Bean
     * @throws IOException
     */
    private ImportDefinitionReport buildImportDefinitionReport (ICS ics, ImportDefinition definition)
        throws IOException
    {
        // The definition is serialized to JSON and read back as the report bean, which copies
        // every property the two types share by name. A property the report bean cannot take would
        // make the read fail under Jackson's default settings, unless the bean is set to ignore
        // unknown properties.
        String importDefinitionAsString = new ObjectMapper().writeValueAsString(definition);
        ImportDefinitionReport importDefinitionReport = new ObjectMapper().readValue(importDefinitionAsString, ImportDefinitionReport.class);
        if (definition.getErrorKey() != null) {
            // The error detail is built from the key and its parameters after the copy, so it is
            // never overwritten by copied fields.
            importDefinitionReport.setErrorDetail(MigrationErrorUtil.buildErrorDetail(definition.getErrorKey(), definition.getErrorParams()));
        }
        return importDefinitionReport;
    }

    /**
     * Builds Job Report Bean from Job bean and error detail
     * @param ics ICS Context
     * @param job Job bean
     * @return Job Report Bean
     * @throws IOException
     */
    private JobReport buildReportBean(ICS ics, Job job) throws IOException {
        JobReport jobReport = new JobReport();
        jobReport.setJobId(job.getJobId());
        jobReport.setName(job.getName());
        jobReport.setDescription(job.getDescription());
        jobReport.setCreatedBy(job.getCreatedBy());
        jobReport.setCreatedDate(Util.formatJdbcDate(job.getCreatedDate()));
        jobReport.setUpdatedBy(job.getUpdatedBy());
        jobReport.setUpdatedDate(Util.formatJdbcDate(job.getUpdatedDate()));
        jobReport.setStatus(job.getStatus());
        jobReport.setCompletedPercentage(job.getCompletedPercentage());
        jobReport.setStartTime(Util.formatJdbcDate(job.getStartTime()));
        jobReport.setEndTime(Util.formatJdbcDate(job.getEndTime()));

        if (job.getJobRequest() != null) {
            // The stored job request is JSON text; parsing it into a raw Map lets it appear as a
            // nested object in the report instead of an escaped string.
            Map jobRequestMap = new ObjectMapper().readValue(job.getJobRequest(), Map.class);
            jobReport.setJobRequest(jobRequestMap);
        }

        if (job.getErrorKey() != null) {
            // The error detail is set only when the job carries an error key; otherwise it stays
            // unset in the report.
            jobReport.setErrorDetail(MigrationErrorUtil.buildErrorDetail(job.getErrorKey(), job.getErrorParams()));
        }
        return jobReport;
    }

}
