/*
 * Unpacks a job's export archives into the job's exports folder. Each outer zip in the source
 * folder is unarchived into a folder named after it. Zips found inside an outer zip are unzipped
 * again into subfolders and then deleted, except for the report zip, whose contents are left as
 * extracted. A "documents" subfolder of the source is handled separately into the job's document
 * exports folder.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftUtil;

import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.ZipUtils;

import java.io.File;
import java.io.FilenameFilter;

public class ExportsArchivesExtractor
{

    public void extractArchivesToJobFolder(ICS ics, String jobId, String exportArchivesSrcPath) throws Exception
    {
        // 2 levels of unzip
        // first level -- unzip exports archive files under exports folder
        // second level -- unzip those individual exports archive files to their folders under exports

        String jobExportsFolder = MigrationJobUtil.getJobExportsFolder(ics, jobId);

        // For an outer "Export_1.zip", the contents go to <jobExports>/Export_1. An inner "a.zip"
        // there becomes <jobExports>/Export_1/a, and a.zip itself is deleted.
        File[] outerZipFiles = listZipFiles(exportArchivesSrcPath);
        for (File outerZipFile : outerZipFiles) {
            String outerZipExtractFolder =  jobExportsFolder + File.separator + FileUtils.getNameWithoutExtension(outerZipFile.getName());
            ftUtil.unarchive(outerZipFile.getPath(), outerZipExtractFolder);

            // Report zips contain no archive sets, so only non-report zips get the second level of
            // extraction.
            if (!outerZipFile.getName().endsWith("_Report.zip")) {
                File[] innerZipFiles = listZipFiles(outerZipExtractFolder);
                for (File innerZipFile : innerZipFiles) {
                    String innerZipExtractFolder = outerZipExtractFolder + File.separator + FileUtils.getNameWithoutExtension(innerZipFile.getName());
                    ZipUtils.unzipWithLargeFileNameDecoded(innerZipFile.getPath(), innerZipExtractFolder);
                    innerZipFile.delete();
                }
            }
        }

    	// Document exports are handled only after all outer archives have been processed.
    	extractDocumentsArchivesToJobFolder(ics, jobId, exportArchivesSrcPath);
    }
    
    /**
     * Does nothing when the source has no "documents" folder. Otherwise it creates the target
     * folder first, then unzips each ".zip" into a folder named after it and copies ".csv" files
     * as they are. All other entries are skipped.
     */
    private void extractDocumentsArchivesToJobFolder(ICS ics, String jobId, String exportArchivesSrcPath) throws Exception
    {
    	String documentsExportArchivesSrcPath = exportArchivesSrcPath + File.separatorChar + "documents";
    	
    	boolean documentsExists = FileUtils.doesFolderExists(documentsExportArchivesSrcPath);
    	
    	if (documentsExists) {
        	_createJobDocExportsEmptyFolder(ics, jobId);
        	File[] documentExportFiles = new File(documentsExportArchivesSrcPath).listFiles();

        	if (documentExportFiles != null) {
        		String jobDocExportsFolder = MigrationJobUtil.getJobDocExportsFolder(ics, jobId);
                for (File documentExportFile : documentExportFiles) {
                	if (documentExportFile.getName().endsWith(".zip")) {
                        String docZipExtractFolder = jobDocExportsFolder + File.separator + FileUtils.getNameWithoutExtension(documentExportFile.getName());
                        ZipUtils.unzipWithLargeFileNameDecoded(documentExportFile.getPath(), docZipExtractFolder);
                	} else if (!documentExportFile.isDirectory() && documentExportFile.getName().endsWith(".csv")){	// directories whose names end in .csv are not copied
                        String docExportFileTargetPath = jobDocExportsFolder + File.separator + documentExportFile.getName();
                		FileUtils.copyFile(documentExportFile, new File(docExportFileTargetPath));
                	}
                }
        	}
        }
    }

    private void _createJobDocExportsEmptyFolder(ICS ics, String jobId) throws Exception {
		File file = new File(MigrationJobUtil.getJobDocExportsFolder(ics, jobId));
		file.mkdirs();
	}

    /**
     * Matching is by the ".zip" suffix only and is case sensitive. File.listFiles returns null
     * when the path is not a readable directory, so callers may receive null.
     */
    public static File[] listZipFiles(String folderPath) {
        return new File(folderPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".zip");
            }
        });
    }
}
