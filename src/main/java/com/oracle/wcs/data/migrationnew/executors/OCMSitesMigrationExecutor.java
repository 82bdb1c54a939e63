/*
 * Process-wide singleton that owns two separate single-thread executors, one for migration jobs
 * and one for post-migration jobs. Each kind therefore runs one job at a time in submission order,
 * while a migration and a post-migration job can run in parallel. restartMigrationThread stops the
 * migration executor, interrupting any running job, and swaps in a fresh executor once it has
 * waited up to two minutes for the old one to terminate.
 */
package com.oracle.wcs.data.migrationnew.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OCMSitesMigrationExecutor
{
    protected static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * Created eagerly during class initialization, so getInstance needs no locking.
     */
    private static OCMSitesMigrationExecutor instance = new OCMSitesMigrationExecutor();

    private ExecutorService migrationJobExecutorService = Executors.newSingleThreadExecutor();

    private ExecutorService postMigrationJobExecutorService = Executors.newSingleThreadExecutor();

    private OCMSitesMigrationExecutor()
    {
    }

    public static OCMSitesMigrationExecutor getInstance()
    {
        return instance;
    }

    /**
     * Queued jobs wait behind the one currently running; the returned Future completes normally
     * even for a failed job because run swallows errors.
     */
    public Future<?> submitMigrationJob(RunnableOCMMigrationJob runnable)
    {
        return this.migrationJobExecutorService.submit(runnable);
    }

    public Future<?> submitPostMigrationJob(RunnableOCMPostMigrationJob runnable)
    {
        return this.postMigrationJobExecutorService.submit(runnable);
    }

    /**
     * Only the migration executor is restarted; queued and running post-migration jobs are left
     * alone.
     */
    public void restartMigrationThread(String jobId)
        throws Exception
    {
        /* Shutdown threads */
        migrationJobExecutorService.shutdownNow();
        try
        {
            // The boolean result is not used here; whether termination happened is checked through
            // isTerminated below.
            migrationJobExecutorService.awaitTermination(2, TimeUnit.MINUTES);
        }
        catch (InterruptedException e)
        {
            logger.error("Migration job thread termination interrupted", e);
        }
        catch (Exception e)
        {
            logger.error("Migration job thread termination exception", e);
        }
        finally
        {
            try
            {
                if (!migrationJobExecutorService.isTerminated())
                {
                    logger.error("Migration job thread not terminated");
                }
            }
            catch (Exception ex)
            {
                logger.error("Failed to terminate Migration migrationJobExecutorService:" + migrationJobExecutorService + " thread not terminated", ex);
            }
        }

        // recreate executor services
        try
        {
            // A new executor is created even when the old one is still running after the two-minute
            // wait, so later jobs are not refused by the shut-down executor.
            if (null != migrationJobExecutorService && migrationJobExecutorService.isShutdown())
            {
                migrationJobExecutorService = Executors.newSingleThreadExecutor();
                logger.info("MigrationJob ExecutorService is initialized successfully..." + migrationJobExecutorService);
            }
        }
        catch (Exception ex)
        {
            logger.error("Failed to instantiate migrationJobExecutorService:", ex);
        }
    }
}
