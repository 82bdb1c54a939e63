/*
 * Installs the JavaScript renderer by unpacking the bundled renderer.zip into a sites folder
 * placed beside the xcelerate.defaultbase directory. The copy and extraction are handed to
 * CSDTHandler.transferAndUnarchiveFiles.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;

import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RendererHandler {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    private static String RENDERER_SOURCE_PACKAGE = "com/oracle/wcs/data/migrationnew/setup/renderer";

    private static String RENDERER_FILE_NAME = "renderer.zip";

    private RendererHandler() {

    }

    public static void installJavascriptRenderer(ICS ics) {
        try {

            MigrationJobUtil.getPublicationName(ics);
            // The target is the defaultbase path with /../sites appended, so it resolves to a
            // sites folder alongside defaultbase, not inside it.
            String targetDirectory = XcelProperties.getProperty(ics, "xcelerate.defaultbase") + "/../sites";

            // To make sure the folder is always there to save the renderer
            FileUtils.createFolderIfNotExists(targetDirectory);
            CSDTHandler.transferAndUnarchiveFiles(ics, RendererHandler.RENDERER_SOURCE_PACKAGE, RendererHandler.RENDERER_FILE_NAME, targetDirectory);

        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller carries on even if the renderer was
            // not installed.
            logger.error("Error while executing installJavascriptRenderer:", e);
        }
    }
}
