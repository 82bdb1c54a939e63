/*
 * Checks a job's local archive folder before any import work starts. The folder must hold at least
 * one zip, including a "_Report.zip" whose Report.json lists the expected archive set files under
 * archiveSetInfo. Every file name listed there must be present as a zip in the same folder. Any
 * problem is rethrown as a plain Exception carrying only the message, and the full stack trace
 * goes to the log.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationTask;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OCMMigrationValidatonTask implements OCMMigrationTask {
        private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

        @Override
        public void execute(ICS ics, String jobId) throws Exception {
            sourceFileValidation(ics, jobId);
        }	

        /**
         * Applies the same shared-folder containment check as the setup task. A folderPath that
         * resolves outside shared throws before any files are read.
         */
        private static String getLocalArchivePath(String folderPath) throws Exception {
            String siteShared = MigrationJobUtil.getSiteShared();
            String archivePath = siteShared + File.separatorChar + folderPath;
            File base = new File(siteShared + File.separatorChar).getCanonicalFile();
            File target = new File(archivePath).getCanonicalFile();
            if (!target.toPath().startsWith(base.toPath())) {
                throw new IllegalArgumentException("Archive folder path is outside the shared folder: " + folderPath);
            }
            return archivePath;
        }

        public void sourceFileValidation(ICS ics, String jobId) throws Exception {
            logger.info("OCMMigrationSourceFilesValidatorTask to validate import source files");
            ObjectMapper objectMapper = new ObjectMapper();
            MigrationJobBean jobRequest = MigrationJobUtil.getJobRequest(ics, jobId);
            String exportArchivePath = getLocalArchivePath(jobRequest.getSource().getLocalarchive().getFolderPath());

            logger.info("Import archive path:"+exportArchivePath);

            try
            {
            File[] outerZipFiles = ExportsArchivesExtractor.listZipFiles(exportArchivePath);

            logger.info("Import archive files:"+outerZipFiles);

            // An empty or unreadable folder fails here, before any report lookup.
            if( null == outerZipFiles || outerZipFiles.length < 1) {
                throw new Exception("No Export Zip files found in the folder:"+ exportArchivePath);
            }
            boolean isReportFileFound = Boolean.FALSE;
            List<String> archiveSetFiles  = new ArrayList<>();
            for (File outerZipFile : outerZipFiles) {
                logger.info("Import archive file name:"+outerZipFile + ", path:"+outerZipFile.getPath());
                // the report zip lists the archive set files that are expected
                if(outerZipFile.getName().endsWith("_Report.zip")){
                    isReportFileFound = Boolean.TRUE;

                    // Every report zip found adds its listed names, so two report zips merge into
                    // one expected set. A report zip without Report.json fails validation
                    // outright.
                    try (ZipFile zipFile = new ZipFile(outerZipFile.getPath())) {

                        logger.info("Reading Zip file:"+outerZipFile.getName());
                        // Get Report.json
                        ZipEntry entry = zipFile.getEntry("Report.json");
                        logger.info("Reading Report Json:"+entry);

                        if (entry == null) {
                            throw new Exception("Missing Report.json from file:"+outerZipFile.getName());
                        }
                        // get the input stream for the zip entry.
                        InputStream inputStream = zipFile.getInputStream(entry);
                        // De-serialize all name/value pair from Report.json.
                        Map<String,Object> reportJsonMap = objectMapper.readValue(inputStream, Map.class);
                        logger.info("Reading Report reportJsonMap:"+reportJsonMap);
                        if (null !=reportJsonMap ){

                            // A missing archiveSetInfo key or a null map adds nothing, so such a
                            // report passes the presence check trivially.
                            List<Map<String, Object>> archiveSetInfo= (List)reportJsonMap.get("archiveSetInfo");
                            if(null != archiveSetInfo) {
                                for (Map<String, Object> archiveSet : archiveSetInfo){
                                    archiveSetFiles.add((String)archiveSet.get("fileName"));
                                }
                            }
                        }
                    } catch (IOException e) {
                        logger.error("Error while validating export source files:",e);
                        throw new Exception("Error while validating export source files:"+e.getMessage());
                    }
                }
            }
            // Check that all archive set files listed in the report are present
            List<File> fileList = Arrays.asList(outerZipFiles);
            // Removes each listed name once for every matching zip in the folder. If the report
            // names a.zip and b.zip and only a.zip and the report zip exist, [b.zip] remains and
            // the error reports 1 missing. A name listed twice needs two matches, which a single
            // folder cannot supply.
            for (File file : fileList) {
                String[] filePaths = file.getName().split("/");
                String fileName = filePaths[filePaths.length-1];
                if(archiveSetFiles.contains(fileName)) {
                    archiveSetFiles.remove(fileName);
                }
            }
            if (!archiveSetFiles.isEmpty()) {
                throw new Exception("Missing Export Files:"+archiveSetFiles.size()+", FileNames:"+ archiveSetFiles);
            }
            logger.info("Validate Import Source Files are successful with Files:"+fileList);

            // This check runs after the presence check. With no report zip the expected list is
            // empty, so the failure comes from this check.
            if(!isReportFileFound) {
                throw new Exception("No Report Export Zip file found in the folder:" + exportArchivePath);
            }
         } catch (Exception ex) {
            logger.error("Error while validating export source files:",ex);
            throw new Exception("Error while validating export source files:"+ex.getMessage());
        }
        
      
    }

   
}
