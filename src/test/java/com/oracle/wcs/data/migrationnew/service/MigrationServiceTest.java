/*
 * Exercises the service calls a user makes on migration jobs: create, validate, list, read,
 * cancel, retry and view the log, with MySite selected through a Console. Jobs created through the
 * service run in the background, and console.waitForJobs lets a test wait for them to end.
 * pendingJob instead stores a job through the job manager without queueing it, so it stays PENDING
 * and makes the service refuse new jobs. REQUEST names a folder called missing, so jobs built from
 * it end FAILED. The cancel test copies the sample and points the request at content to get a job
 * that can succeed.
 */
package com.oracle.wcs.data.migrationnew.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Common.CS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.JobInternalState;
import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.PostMigrationStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.entitylog.ImportLogKey;
import com.oracle.wcs.data.migrationnew.entitylog.LogLevel;
import com.oracle.wcs.data.migrationnew.entitylog.LogMessage;
import com.oracle.wcs.data.migrationnew.entitylog.LogRecord;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.Host;
import standin.Sample;

/** The calls a user makes on migration jobs, through the service, on the stand-in host. */
class MigrationServiceTest {

    /**
     * No folder named missing is created under shared, so a job built from this request fails.
     */
    private static final String REQUEST =
            "{\"name\":\"demo\",\"source\":{\"provider\":\"localarchive\",\"localarchive\":{\"folderPath\":\"missing\"}}}";

    @TempDir
    Path home;

    private CS ics;
    private Console console;
    private OCMSitesMigrationService service;

    @BeforeEach
    void start() throws Exception {
        Host.start(home);
        ics = Host.newCS();
        console = new Console(ics);
        console.selectSite("MySite");
        service = MigrationFactory.getMigrationService();
    }

    @AfterEach
    void stop() {
        Host.stop();
    }

    private static MigrationJobBean request() throws Exception {
        // A new bean is parsed on every call, so no test can change an instance that another call
        // shares.
        return new ObjectMapper().readValue(REQUEST, MigrationJobBean.class);
    }

    /** A job stored as the service stores it, but not queued, so it stays pending. */
    private Job pendingJob(String name) throws Exception {
        Job job = new Job();
        job.setName(name);
        // Sets status and internal state to their pending names with 0 percent done, the fields
        // the service reads back when listing and reading.
        job.setStatus(JobStatus.PENDING.name());
        job.setInternalState(JobInternalState.JOB_PENDING.name());
        job.setCompletedPercentage(0);
        job.setJobRequest(REQUEST);
        return MigrationFactory.getOCMSiteMigrationJobManager().createJob(ics, job);
    }

    /**
     * Throws ClassCastException if the exception is not a MigrationServiceException.
     */
    private static MigrationErrorKey errorKey(Exception e) {
        return ((MigrationServiceException) e).getErrorKey();
    }

    @Test
    void createdJobRunsInTheBackgroundAndEndsWithItsReport() throws Exception {
        String id = service.createMigrationJob(ics, request());
        // Without waiting here, the read could catch the job while it is still running.
        console.waitForJobs();
        MigrationJobBean job = service.readMigrationJob(ics, id);
        assertEquals(JobStatus.FAILED, job.getProgress());
        // Even a failed job is marked completed and still writes its report under shared.
        assertTrue(job.getCompleted());
        assertTrue(Files.exists(home.resolve("shared").resolve(job.getReportsPath()).resolve("job_report.json")));
    }

    @Test
    void createAndValidateAreRefusedForABlockedSiteOrWhileAJobIsPending() throws Exception {
        // The AdminSite selection must make both create and validate fail with notAllowedSite.
        console.selectSite("AdminSite");
        assertEquals(MigrationErrorKey.notAllowedSite,
                errorKey(assertThrows(MigrationServiceException.class, () -> service.createMigrationJob(ics, request()))));
        assertEquals(MigrationErrorKey.notAllowedSite,
                errorKey(assertThrows(MigrationServiceException.class, () -> service.validateMigrationJob(ics, request()))));
        console.selectSite("MySite");
        // A single stored pending job is enough to refuse both validate and create with
        // anotherJobRunning.
        pendingJob("waiting");
        assertEquals(MigrationErrorKey.anotherJobRunning,
                errorKey(assertThrows(MigrationServiceException.class, () -> service.validateMigrationJob(ics, request()))));
        assertEquals(MigrationErrorKey.anotherJobRunning,
                errorKey(assertThrows(MigrationServiceException.class, () -> service.createMigrationJob(ics, request()))));
        // The refused create stored nothing, so only the pending job is listed.
        assertEquals(1, service.listMigrationJobs(ics).size());
    }

    @Test
    void validateStoresNothing() throws Exception {
        // Validate returns a result but must not store a job.
        assertTrue(service.validateMigrationJob(ics, request()) != null);
        assertTrue(service.listMigrationJobs(ics).isEmpty());
    }

    @Test
    void listShowsNewestFirst() throws Exception {
        String first = pendingJob("first").getJobId();
        // Puts time between the two creations so that newest first gives a clear order.
        Thread.sleep(20);
        String second = pendingJob("second").getJobId();
        List<MigrationJobBean> jobs = service.listMigrationJobs(ics);
        assertEquals(second, jobs.get(0).getId());
        assertEquals(first, jobs.get(1).getId());
    }

    @Test
    void showReadsOneJobAndRefusesAnUnknownId() throws Exception {
        String id = pendingJob("one").getJobId();
        MigrationJobBean job = service.readMigrationJob(ics, id);
        assertEquals("one", job.getName());
        assertEquals("missing", job.getSource().getLocalarchive().getFolderPath());
        assertEquals(PostMigrationStatus.PENDING, job.getPostMigrationStatus());
        // An unknown id ends in a RuntimeException whose message is exactly Job not found.
        assertEquals("Job not found", assertThrows(RuntimeException.class, () -> service.readMigrationJob(ics, "nope")).getMessage());
    }

    @Test
    void cancelAbortsAPendingJobAndRefusesACompletedOne() throws Exception {
        String id = pendingJob("to cancel").getJobId();
        // Cancelling a pending job makes it ABORTED, and a second cancel is refused with
        // jobAlreadyCompleted, so an aborted job counts as completed.
        service.cancelMigrationJob(ics, id);
        assertEquals(JobStatus.ABORTED, service.readMigrationJob(ics, id).getProgress());
        assertEquals(MigrationErrorKey.jobAlreadyCompleted,
                errorKey(assertThrows(MigrationServiceException.class, () -> service.cancelMigrationJob(ics, id))));
    }

    @Test
    void cancelEndsARunningJobAbortedAndTheNextJobRuns() throws Exception {
        // Copies the sample tree into shared so a folder named content exists for the job.
        Sample.copy(Paths.get("stubs/sample"), home.resolve("shared"));
        // replace swaps every occurrence of missing, and in REQUEST only folderPath contains it.
        MigrationJobBean content = new ObjectMapper().readValue(REQUEST.replace("missing", "content"), MigrationJobBean.class);
        String id = service.createMigrationJob(ics, content);
        // Past the first progress write, the job is setting up its data model.
        while (service.readMigrationJob(ics, id).getCompletedPercentage() < 10) {
            Thread.sleep(10);
        }
        service.cancelMigrationJob(ics, id);
        // A read made right after cancel already reports ABORTED, while the background run may
        // still be going.
        assertEquals(JobStatus.ABORTED, service.readMigrationJob(ics, id).getProgress());
        console.waitForJobs();
        // After the wait, both the stored status and the internal state are the aborted names, so
        // the ending run did not overwrite them.
        Job job = MigrationFactory.getOCMSiteMigrationJobManager().readJob(ics, id);
        assertEquals(JobStatus.ABORTED.name(), job.getStatus());
        assertEquals(JobInternalState.JOB_ABORTED.name(), job.getInternalState());
        // The same request is accepted again once the aborted job has ended, and this time it
        // succeeds.
        String next = service.createMigrationJob(ics, content);
        console.waitForJobs();
        assertEquals(JobStatus.SUCCEEDED, service.readMigrationJob(ics, next).getProgress());
    }

    @Test
    void retryRunsThePostMigrationAgain() throws Exception {
        String id = service.createMigrationJob(ics, request());
        console.waitForJobs();
        // Retry runs on a job that failed earlier; the post-migration step still ends COMPLETED.
        service.retryPostMigrationJob(ics, id);
        console.waitForJobs();
        assertEquals(PostMigrationStatus.COMPLETED, service.readMigrationJob(ics, id).getPostMigrationStatus());
    }

    @Test
    void logReadsTheMessagesOfAJob() throws Exception {
        String id = pendingJob("logged").getJobId();
        // The log call needs only the definition's id and artifact type.
        ImportDefinition definition = new ImportDefinition();
        definition.setId(7L);
        definition.setSitesArtifactType(SitesArtifactType.SITEBUILDERRESOURCE.getName());
        // The message has one parameter, file with the value index.html, which the read-back
        // checks.
        MigrationFactory.getEntityLogService().log(ics, id, definition,
                new LogMessage(LogLevel.INFO, ImportLogKey.migrationurlcomplete, "file", "index.html"), "import");
        List<LogRecord> records = MigrationFactory.getEntityLogService().viewLog(ics, id);
        assertEquals(1, records.size());
        // Long.valueOf is needed because assertEquals(Object, Object) uses equals, and an int 7
        // would box to Integer, which does not equal a Long.
        assertEquals(Long.valueOf(7), records.get(0).getDefinitionId());
        assertEquals("index.html", records.get(0).getMessage().getParameters().get("file"));
    }
}
