/*
 * Imports the one site in a job. It unpacks the site's metadata archive into a folder beside it,
 * then turns the site definition into a Sites publication record. It then passes that same
 * definition to the web-root, page-type, page, navigation and resource handlers in a fixed order.
 * Every step after the unzip reads from the extracted folder, whose path
 * SiteDefinitionUtil.getSiteExportFolder rebuilds from the same metadata location, so extraction
 * has to come first. Components and the theme each get a SiteDeveloperResource parent before their
 * files are added under it, while loose files and folders under site attach straight to the
 * Publication.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ExportFileCategory;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.OCMExportLocation;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.page.PageAssetDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.pagedefinition.PageTypeDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitebuilderresource.SiteBuilderResourceDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitedeveloperresource.SiteDeveloperResourceDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitenavigation.SiteNavigationDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.webroot.WebRootDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.HyperlinkExtractor;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SiteDefinitionHandler implements ImportDefinitionHandler {

    /**
     * The sub-handlers are created once per SiteDefinitionHandler and reused on every process
     * call.
     */
    private PageAssetDefinitionHandler pageAssetDefinitionHandler = new PageAssetDefinitionHandler();
    private SiteDeveloperResourceDefinitionHandler siteDevResourceDefHandler = new SiteDeveloperResourceDefinitionHandler();
    private SiteBuilderResourceDefinitionHandler siteBuilderResourceDefHandler = new SiteBuilderResourceDefinitionHandler();
    private SiteNavigationDefinitionHandler siteNavigationDefinitionHandler = new SiteNavigationDefinitionHandler();
    private WebRootDefinitionHandler webRootDefinitionHandler = new WebRootDefinitionHandler();
    private PageTypeDefinitionHandler pageTypeDefinitionHandler = new PageTypeDefinitionHandler();

    // Unzips the site export, saves the site definition, then processes web roots,
    // pages, navigation, components, theme and site resources of the single site in the job
    @Override
    public void process(ICS ics, String jobId, Integer batchId) throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        List<ImportDefinition> siteDefinitions = definitionManager.readDefinitionsByOCMArtifactType(ics, jobId,
                OCMArtifactType.SITE, batchId);
        // Only a job with more than one site is rejected here; the next line takes the first entry
        // as the job's site.
        if (siteDefinitions != null && siteDefinitions.size() > 1) {
            throw new RuntimeException("Multiple sites exists in the job");
        }
        ImportDefinition siteDef = siteDefinitions.get(0);
        // This comes before everything else because all later steps read files from the extracted
        // folder.
        extractSiteExportArchive(ics, jobId, siteDef);
        // The publication id and name set here are read by the later steps in this class when they
        // attach site resources to the Publication.
        saveSiteDefinition(ics, jobId, siteDef);
        webRootDefinitionHandler.process(ics, jobId, siteDef);
        // The page definition returned here is the parent that processAll attaches each page asset
        // to.
        ImportDefinition pageDefinition = pageTypeDefinitionHandler.addSitePageDefinitionAndAttributes(ics, jobId, siteDef);
        pageAssetDefinitionHandler.processAll(ics, jobId, siteDef, pageDefinition);
        siteNavigationDefinitionHandler.process(ics, jobId, siteDef);
        addComponentsAndRelatedSiteBuilderResources(ics, jobId, siteDef);
        addThemeAndRelatedSiteBuilderResources(ics, jobId, siteDef);
        addSiteRelatedSiteBuilderResources(ics, jobId, siteDef);
        extractExtractLinksfromSite(ics, jobId, siteDef);
    }

    private void extractSiteExportArchive(final ICS ics, final String jobId, final ImportDefinition siteDef)
            throws Exception {
        // The first METADATA file of the site definition is taken as the export zip.
        OCMExportLocation loc = ExportDataUtils.readArtifactFiles(siteDef, ExportFileCategory.METADATA).get(0);
        String siteExportZipPath = ExportDataUtils.readArtifactFilePath(ics, jobId, loc);
        File siteExportZipFile = new File(siteExportZipPath);

        String siteExportZipFolderPath = ExportDataUtils.readArtifactFolderPath(ics, jobId, loc);
        // The extract folder sits beside the zip and is named after it without its extension, e.g.
        // <folder>/export.zip unpacks into <folder>/export.
        String siteExportExtractFolder = siteExportZipFolderPath + File.separator
                + FileUtils.getNameWithoutExtension(siteExportZipFile.getName());
        ZipUtils.unzipWithLargeFileNameDecoded(siteExportZipFile.getPath(), siteExportExtractFolder);
        // The archive is removed once unpacked, and the result of delete is not checked.
        siteExportZipFile.delete();
    }

    private void saveSiteDefinition(final ICS ics, final String jobId, final ImportDefinition siteDef) throws Exception {
        // The context pub id must parse as a long, or NumberFormatException ends process before
        // any page work.
        siteDef.setSitesArtifactLongId(Long.parseLong(MigrationJobUtil.getMigrationCtxPubId(ics)));
        siteDef.setSitesArtifactFwUid(MigrationJobUtil.getMigrationCtxPubId(ics)); // site
                                                                                   // uses
                                                                                   // publication
        siteDef.setSitesArtifactType(SitesArtifactType.SITE.getName());
        // The name is looked up by the id set two lines above, so those two lines must come first.
        siteDef.setSitesArtifactName(MigrationJobUtil.getPublicationName(ics, jobId, siteDef.getSitesArtifactLongId()));
        // The site is always built as an override, never a create.
        buildOverride(ics, jobId, siteDef);
        MigrationFactory.getImportDefinitionManager().update(ics, siteDef);
    }

    private void addComponentsAndRelatedSiteBuilderResources(final ICS ics, final String jobId,
            final ImportDefinition siteDef) throws Exception {
        // exported components will always be in components folder located in
        // site export folder
        String siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
        String componentsFolderName = "components";
        String componentsFolderPath = siteExportFolder + File.separator + componentsFolderName;
        if (FileUtils.doesFolderExists(componentsFolderPath)) {
            // Each top-level folder is one component, named by the folder, with its metadata in
            // _folder.json inside it.
            List<String> componentFolders = FileUtils.listTopLevelFolders(componentsFolderPath);
            for (String componentName : componentFolders) {
                String componentInfoPath = componentsFolderPath + File.separator + componentName + File.separator + "_folder.json";
                Map componentInfo = FileUtils.readFileData(componentInfoPath, Map.class);
                String resourceType = "component";                
               
                // itemGUID becomes the developer resource's fw_uid and appType its subtype.
                String fw_uid = (String) componentInfo.get("itemGUID");
                String resourceSubType = (String) componentInfo.get("appType");
                // create site developer resource definition as parent for all exported files related to the component
                ImportDefinition siteDevResourceDef = siteDevResourceDefHandler.process(ics, jobId, siteDef, resourceType,
                		resourceSubType, componentName, fw_uid);
                // The path is relative to the export folder, e.g. component Hero gives
                // components/Hero with a / separator on Unix.
                String componentExpRootFolder = componentsFolderName + File.separator + componentName;

                // Every file under the component folder is attached to the parent created above,
                // by its name and id, with parent type SiteDeveloperResource.
                siteBuilderResourceDefHandler.processAllFiles(ics, jobId, siteDef, componentExpRootFolder,
                        resourceType, siteDevResourceDef.getSitesArtifactName(), siteDevResourceDef.getSitesArtifactLongId(),
                        "SiteDeveloperResource");            
            }
        }
    }

    private void addThemeAndRelatedSiteBuilderResources(final ICS ics, final String jobId, final ImportDefinition siteDef)
            throws Exception {
        // theme always exists in theme folder located in site export folder
        String siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
        String themeFolderName = "theme";
        String themeFolderPath = siteExportFolder + File.separator + themeFolderName;
        if (FileUtils.doesFolderExists(themeFolderPath)) {            
            String themeInfoPath 	= 	themeFolderPath + File.separator + "_folder.json";
            
            // A theme is processed only when both the folder and its _folder.json exist. Its name
            // comes from themeName in that file, not from the folder name.
            if(FileUtils.doesFileExists(themeInfoPath)){
            	Map themeInfo 		= 	FileUtils.readFileData(themeInfoPath, Map.class);
                String resourceType = "theme"; 
                String resourceSubType = "theme"; 
                String fw_uid 		= (String) themeInfo.get("itemGUID");
                String themeName	= (String) themeInfo.get("themeName");
                ImportDefinition siteDevResourceDef = siteDevResourceDefHandler.process(ics, jobId, siteDef, resourceType,
                		resourceSubType, themeName, fw_uid);
                // The whole theme folder is the root here, unlike components, which use one
                // subfolder each.
                siteBuilderResourceDefHandler.processAllFiles(ics, jobId, siteDef, themeFolderName,
                        resourceType, siteDevResourceDef.getSitesArtifactName(), siteDevResourceDef.getSitesArtifactLongId(),
                        "SiteDeveloperResource");
            }
        }	
    }

    private void addSiteRelatedSiteBuilderResources(final ICS ics, final String jobId, final ImportDefinition siteDef)
            throws Exception {
        // site related resources are located in site folder located in export
        // extracted folder
        String siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
        String siteFolderName = "site";
        File siteFolder = new File(siteExportFolder + File.separator + siteFolderName);
        if (siteFolder.exists()) {
            File[] files = siteFolder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    // The pages subfolder is left out; every other subfolder becomes a resource
                    // tree owned by the Publication.
                    if (!file.getName().equals("pages")) {
                        String exportBaseFolder = siteFolderName + File.separator + file.getName();
                        // Export paths use File.separator while resource paths always use /. For
                        // site Acme and folder assets, this gives site/assets and Acme/assets.
                        String resourceBasePath = siteDef.getSitesArtifactName() + "/" + file.getName();
                        siteBuilderResourceDefHandler.processAllFiles(ics, jobId, siteDef, exportBaseFolder, "site",
                                resourceBasePath, siteDef.getSitesArtifactLongId(), "Publication");
                    }
                } else {
                    // Top-level files are added one by one, e.g. siteinfo.json for site Acme gives
                    // site/siteinfo.json and Acme/siteinfo.json.
                    String exportBaseFilePath = siteFolderName + File.separator + file.getName();
                    String resourcePath = siteDef.getSitesArtifactName() + "/" + file.getName();
                    siteBuilderResourceDefHandler.processFile(ics, jobId, siteDef, exportBaseFilePath, file.getName(),
                            "site", resourcePath, siteDef.getSitesArtifactLongId(),"Publication");
                }
            }
        }
    }
    
    /**
     * Gathers hyperlinks from the top-level JSON files of the site folder and logs them; no
     * definition is read or changed.
     */
    private void extractExtractLinksfromSite(final ICS ics, final String jobId, final ImportDefinition siteDef)
            throws Exception {

        Map<String, List<String>> hrefsForFile = new LinkedHashMap<String, List<String>>();

        OCMExportLocation location = ExportDataUtils.readArtifactFiles(siteDef, ExportFileCategory.METADATA).get(0);
        // The second /-separated segment of the metadata path names the archive; the folder is
        // derived the same way as in getSiteExportFolder.
        String[] innerZipEntries = location.getPath().split("/");

        String exportInnerFolderPath = ExportDataUtils.readArtifactFolderPath(ics, jobId, location);
        String siteExportFolder = exportInnerFolderPath + File.separator
                + FileUtils.getNameWithoutExtension(innerZipEntries[1]);
        // collect hyperlinks from the JSON files directly in the site folder
        String resourceBaseFolderPath = siteExportFolder + File.separator + "site";

        List<String> resourcePaths = FileUtils.listTopLevelFiles(resourceBaseFolderPath);
        for (String resourcePath : resourcePaths) {
            // contains rather than endsWith, so any name with .json anywhere in it is scanned.
            if(resourcePath.contains(".json")){
                List<String> hrefs = HyperlinkExtractor.extractFromFile(resourceBaseFolderPath+"/"+resourcePath);
                // Files without links are omitted; LinkedHashMap keeps the listing order for the
                // logs below.
                if(!hrefs.isEmpty()){
                    hrefsForFile.put(resourcePath, hrefs);
                }

            }
        }

        for(String resourceFilePath: hrefsForFile.keySet()) {
            logger.info("Refined External Links for File:" + resourceFilePath + " --> " + hrefsForFile.get(resourceFilePath).toString());

            List<String> eligibleLinks = new ArrayList<String>();
            for(String link: hrefsForFile.get(resourceFilePath)) {
                // Only links containing /documents/ count as eligible, e.g. a link into
                // /documents/ is kept and an /about link is dropped.
                if(link.contains("/documents/")) {
                    eligibleLinks.add(link);
                }
            }

            logger.info("Eligible External Links for File:" + resourceFilePath + " --> " + eligibleLinks.toString());

        }


    }
}
