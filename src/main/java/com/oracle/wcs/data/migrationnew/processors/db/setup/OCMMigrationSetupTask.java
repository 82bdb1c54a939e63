/*
 * Prepares a job before import. It creates the job's exports folder, extracts the archives into it
 * when the source provider is localarchive, and then imports the OCM flex family data model
 * through CSDTHandler. The folder setup always runs before the data model import.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.MigrationSourceProvider;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationTask;
import com.oracle.wcs.data.migrationnew.processors.db.setup.models.CSDTHandler;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OCMMigrationSetupTask implements OCMMigrationTask {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    private ExportsArchivesExtractor exportsArchivesExtractor = new ExportsArchivesExtractor();

    @Override
    public void execute(ICS ics, String jobId) throws Exception {
        long t0 = System.currentTimeMillis();
        _setupJobExportsFolder(ics, jobId);

        _createFlexFamily(ics);
        
        long t1 = System.currentTimeMillis() - t0;
        logger.info(this.getClass().getSimpleName() + " took " + t1
                + " ms");
    }	

    private void _setupJobExportsFolder(ICS ics, String jobId)
            throws Exception
    {
        _createJobExportsEmptyFolder(ics, jobId);
        // The empty folder is created first so extraction has a target even when the source yields
        // nothing. For sources other than localarchive, the folder stays empty.
        _copyDataToExportsFolder(ics, jobId);
    }

    private void _createJobExportsEmptyFolder(ICS ics, String jobId) throws Exception {
        File file = new File(MigrationJobUtil.getJobExportsFolder(ics, jobId));
        file.mkdirs();
        logger.info("Created Job Exports Folder");
    }

    private void _copyDataToExportsFolder(ICS ics, String jobId) throws Exception {
        MigrationJobBean jobRequest = MigrationJobUtil.getJobRequest(ics, jobId);
        if (MigrationSourceProvider.localarchive.equals(jobRequest.getSource().getProvider())) {
            String exportArchivePath = _getLocalArchivePath(jobRequest.getSource().getLocalarchive().getFolderPath());
            exportsArchivesExtractor.extractArchivesToJobFolder(ics, jobId, exportArchivePath);
            logger.info("Extracted Data to Job Exports Folder");
        }
    }
    /**
     * Resolves the configured folder against the Sites shared folder. It compares canonical paths,
     * so a value such as "../other" that resolves outside shared is rejected with
     * IllegalArgumentException. The uncanonicalized path is returned.
     */
    private static String _getLocalArchivePath(String folderPath) throws Exception {
        String siteShared = MigrationJobUtil.getSiteShared();
        String archivePath = siteShared + File.separatorChar + folderPath;
        File base = new File(siteShared + File.separatorChar).getCanonicalFile();
        File target = new File(archivePath).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IllegalArgumentException("Archive folder path is outside the shared folder: " + folderPath);
        }
        return archivePath;
    }

    private void _createFlexFamily(ICS ics) throws Exception {

        logger.info("Creating OCM Flex Family");
        CSDTHandler.importDataModel(ics);
        
    }

    private void _shareAttributeEditorsToSite() {
        logger.info("Sharing Attribute Editors to Site");
    }
}
