/*
 * Registers custom element rows in the ElementCatalog table, stages their files, and later
 * installs the staged files. addCustomElements inserts ten catalog rows, skipping names already
 * present, then copies files bundled under the ElementCatalog resource folder into a staging tree
 * at xcelerate.defaultbase/CSDTHandler.IMPORT_STORE_PATH/src/_metadata/ELEMENTS.
 * installElementFiles and overrideFlexAssetsElementFiles copy a staged folder into
 * xcelerate.defaultbase/../elements, so they only have these files to move once addCustomElements
 * has run. Every public method logs its own failures instead of throwing.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ElementHandler {

    private final static Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * Root of the bundled resource paths; each resource folder is this name followed by the same
     * element path used in the staging tree.
     */
    private static String ELEMENT_CATALOG = "ElementCatalog";

    private ElementHandler() {

    }

    /**
     * Runs in a fixed order: all catalog inserts, then file staging per asset type, then the
     * FlexAssets metadata file. Each insert handles its own errors, so one failed row does not
     * stop the rest, but all copies share this try, so the first failing copy skips every copy
     * after it.
     */
    public static void addCustomElements(ICS ics) {
        try {
            // Each statement pairs an element name with its .jsp url, the name being the url
            // without the extension; insertCustomElements extracts the name from this exact text,
            // so spacing and column order must stay as written.
            String contentDetailsViewResourcesSiteDeveloperResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/ContentDetails/viewresources','OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/ContentDetails/viewresources.jsp')";

            String contentFormViewResourcesSiteDeveloperResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/ContentForm/viewresources','OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/ContentForm/viewresources.jsp')";

            String searchFormViewResourcesSiteDeveloperResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/SearchForm/viewresources','OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/SearchForm/viewresources.jsp')";

            String zipProcessorSiteDeveloperResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/PostProcessor/zipfileprocessor','OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/PostProcessor/zipfileprocessor.jsp')";

            String contentDetailsRelatedResourcesPageBuilderResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/PageBuilderResource/ContentDetails/relatedresources','OpenMarket/Xcelerate/AssetType/PageBuilderResource/ContentDetails/relatedresources.jsp')";

            String contentFormRelatedResourcesPageBuilderResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/PageBuilderResource/ContentForm/relatedresources','OpenMarket/Xcelerate/AssetType/PageBuilderResource/ContentForm/relatedresources.jsp')";

            String searchFormRelatedResourcesPageBuilderResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/PageBuilderResource/SearchForm/relatedresources','OpenMarket/Xcelerate/AssetType/PageBuilderResource/SearchForm/relatedresources.jsp')";

            String processFieldValuesPageBuilderResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/PageBuilderResource/ProcessFieldValues','OpenMarket/Xcelerate/AssetType/PageBuilderResource/ProcessFieldValues.jsp')";

            String contentDetailsTypeSiteBuilderResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/SiteBuilderResource/ContentDetails/type','OpenMarket/Xcelerate/AssetType/SiteBuilderResource/ContentDetails/type.jsp')";
            String contentFormTypeSiteBuilderResource = "insert into elementcatalog (elementname,url) values ('OpenMarket/Xcelerate/AssetType/SiteBuilderResource/ContentForm/type','OpenMarket/Xcelerate/AssetType/SiteBuilderResource/ContentForm/type.jsp')";

            insertCustomElements(ics, contentDetailsViewResourcesSiteDeveloperResource, "SiteDeveloperResource");
            insertCustomElements(ics, contentFormViewResourcesSiteDeveloperResource, "SiteDeveloperResource");
            insertCustomElements(ics, searchFormViewResourcesSiteDeveloperResource, "SiteDeveloperResource");
            insertCustomElements(ics, zipProcessorSiteDeveloperResource, "SiteDeveloperResource");

            insertCustomElements(ics, contentDetailsRelatedResourcesPageBuilderResource, "PageBuilderResource");
            insertCustomElements(ics, contentFormRelatedResourcesPageBuilderResource, "PageBuilderResource");
            insertCustomElements(ics, searchFormRelatedResourcesPageBuilderResource, "PageBuilderResource");
            insertCustomElements(ics, processFieldValuesPageBuilderResource, "PageBuilderResource");

            insertCustomElements(ics, contentDetailsTypeSiteBuilderResource, "SiteBuilderResource");
            insertCustomElements(ics, contentFormTypeSiteBuilderResource, "SiteBuilderResource");

            logger.info("Custom Elements added successfully to SiteDeveloperResource, PageBuilderResource and SiteBuilderResource");

            // SiteDeveloperResource gets the eighteen default XML files plus four custom JSPs in
            // the ContentForm, ContentDetails, SearchForm and PostProcessor subfolders.
            copyDefaultElementFiles(ics,"SiteDeveloperResource");
            copyCustomElementFiles(ics,"SiteDeveloperResource","ContentForm","viewresources.jsp");
            copyCustomElementFiles(ics,"SiteDeveloperResource","ContentDetails","viewresources.jsp");
            copyCustomElementFiles(ics,"SiteDeveloperResource","SearchForm","viewresources.jsp");
            copyCustomElementFiles(ics,"SiteDeveloperResource","PostProcessor","zipfileprocessor.jsp");

            // PageBuilderResource gets the defaults, ProcessFieldValues.jsp at its type root, and
            // relatedresources.jsp in three subfolders, matching the rows inserted above.
            copyDefaultElementFiles(ics,"PageBuilderResource");
            copyDefaultPageBuilderResourceElementFiles(ics,"PageBuilderResource");
            copyCustomElementFiles(ics,"PageBuilderResource","ContentForm","relatedresources.jsp");
            copyCustomElementFiles(ics,"PageBuilderResource","ContentDetails","relatedresources.jsp");
            copyCustomElementFiles(ics,"PageBuilderResource","SearchForm","relatedresources.jsp");

            // SiteBuilderResource takes only ContentDetails.xml from the defaults, plus type.jsp
            // in two subfolders.
            copyDefaultSiteBuilderElementFiles(ics,"SiteBuilderResource");
            copyCustomElementFiles(ics,"SiteBuilderResource","ContentForm","type.jsp");
            copyCustomElementFiles(ics,"SiteBuilderResource","ContentDetails","type.jsp");

            // This file gets no catalog row here; overrideFlexAssetsElementFiles moves it into the
            // elements tree.
            copyFlexAssetsElementFiles(ics);

        } catch (Exception ex) {
            logger.error("Error while addCustomElements:", ex);
        }
    }

    /* Copying All Default Element Files */
    private static void copyDefaultElementFiles(final ICS _ics, final String assetType)  throws Exception {

        List<String> listElementFiles = Arrays.asList("AppendSelectDetails.xml","AppendSelectDetailsSE.xml","ContentDetails.xml","ContentForm.xml",
                "DeveloperTab.xml","IndexAdd.xml","IndexCreateVerity.xml","IndexReplace.xml","LoadComponentTree.xml","LoadSitesTree.xml"
                ,"LoadSiteTree.xml","LoadThemeTree.xml","LoadTree.xml","PostUpdate.xml","PreUpdate.xml","SearchForm.xml","SimpleSearch.xml","Tile.xml");

        String elementPath="OpenMarket/Xcelerate/AssetType/"+assetType;

        // Example: for SiteDeveloperResource the resource folder is
        // ElementCatalog/OpenMarket/Xcelerate/AssetType/SiteDeveloperResource and the staging
        // folder ends in
        // src/_metadata/ELEMENTS/OpenMarket/Xcelerate/AssetType/SiteDeveloperResource.
        String importDirectory = XcelProperties.getProperty(_ics ,"xcelerate.defaultbase")+"/"+CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;

        if (!listElementFiles.isEmpty()) {
            for (String elementFileName: listElementFiles) {
                FileUtils.copyFromResourceStream(ELEMENT_CATALOG+"/"+elementPath,importDirectory,elementFileName,CSDTHandler.class);
            }
        }
    }

    /**
     * Stages ProcessFieldValues.jsp at the type root rather than in a subfolder, matching the url
     * of its catalog row.
     */
    private static void copyDefaultPageBuilderResourceElementFiles(final ICS _ics, final String assetType)  throws Exception {

        List<String> listElementFiles = Arrays.asList("ProcessFieldValues.jsp");

        String elementPath="OpenMarket/Xcelerate/AssetType/"+assetType;

        String importDirectory = XcelProperties.getProperty(_ics ,"xcelerate.defaultbase")+"/"+CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;

        if (!listElementFiles.isEmpty()) {
            for (String elementFileName: listElementFiles) {
                FileUtils.copyFromResourceStream(ELEMENT_CATALOG+"/"+elementPath,importDirectory,elementFileName,CSDTHandler.class);
            }
        }
    }

    /**
     * Uses the fixed FlexAssets element path instead of an asset type path, and fills the folder
     * that overrideFlexAssetsElementFiles reads.
     */
    private static void copyFlexAssetsElementFiles(final ICS _ics)  throws Exception {

        List<String> listElementFiles = Arrays.asList("ContentDetailsMetadata.jsp");

        String elementPath="OpenMarket/Gator/FlexibleAssets/FlexAssets";

        String importDirectory = XcelProperties.getProperty(_ics ,"xcelerate.defaultbase")+"/"+CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;

        if (!listElementFiles.isEmpty()) {
            for (String elementFileName: listElementFiles) {
                FileUtils.copyFromResourceStream(ELEMENT_CATALOG+"/"+elementPath,importDirectory,elementFileName,CSDTHandler.class);
            }
        }
    }

    private static void copyDefaultSiteBuilderElementFiles(final ICS _ics, final String assetType)  throws Exception {

        List<String> listElementFiles = Arrays.asList("ContentDetails.xml");

        String elementPath="OpenMarket/Xcelerate/AssetType/"+assetType;

        String importDirectory = XcelProperties.getProperty(_ics ,"xcelerate.defaultbase")+"/"+CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;

        if (!listElementFiles.isEmpty()) {
            for (String elementFileName: listElementFiles) {
                FileUtils.copyFromResourceStream(ELEMENT_CATALOG+"/"+elementPath,importDirectory,elementFileName,CSDTHandler.class);
            }
        }
    }

    /**
     * Copies the whole staged FlexAssets folder into the live elements tree; with a defaultbase of
     * /data/shared the target /data/shared/../elements/OpenMarket/Gator/FlexibleAssets/FlexAssets
     * resolves to /data/elements/OpenMarket/Gator/FlexibleAssets/FlexAssets.
     */
    public static void overrideFlexAssetsElementFiles(final ICS _ics) {
        try {
            String elementPath="OpenMarket/Gator/FlexibleAssets/FlexAssets";

            final String sourceDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase")+"/"+ CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;
            final String targetDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase")+"/../elements/"+elementPath;

            File sourceDir = new File(sourceDirectory);
            File targetDir = new File(targetDirectory);

            // An IOException from the copy gets its own message; anything thrown while building
            // the paths falls to the outer handler, and neither is rethrown.
            try {
                FileUtils.copyDirectory(sourceDir,targetDir);
            } catch (IOException e) {
                logger.error("Error while copying default and custom element files of FlexAssets Metadata:",e);
            }
        } catch (Exception ex) {
            logger.error("Error while installElementFiles:", ex);
        }
    }

    /**
     * Same copy for OpenMarket/Xcelerate/AssetType/assetType; for SiteBuilderResource the staged
     * folder ending in ELEMENTS/OpenMarket/Xcelerate/AssetType/SiteBuilderResource goes to
     * defaultbase/../elements/OpenMarket/Xcelerate/AssetType/SiteBuilderResource. Only the three
     * asset types handled by addCustomElements get files staged by this class.
     */
    public static void installElementFiles(final ICS _ics, final String assetType) {
        try {
            String elementPath="OpenMarket/Xcelerate/AssetType/"+assetType;

            final String sourceDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase")+"/"+ CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;
            final String targetDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase")+"/../elements/"+elementPath;

            File sourceDir = new File(sourceDirectory);
            File targetDir = new File(targetDirectory);

            try {
                FileUtils.copyDirectory(sourceDir,targetDir);
            } catch (IOException e) {
                logger.error("Error while copying default and custom element files of assetType:"+assetType,e);
            }
        } catch (Exception ex) {
            logger.error("Error while installElementFiles:", ex);
        }
    }

    /* Copying Custom Element Files */
    private static void copyCustomElementFiles(final ICS _ics,final String assetType, final String elementDirectory, final String elementFileName) throws Exception {
        // Appends the subfolder to both the resource folder and the staging folder; for
        // SiteDeveloperResource, PostProcessor and zipfileprocessor.jsp it reads from
        // ElementCatalog/OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/PostProcessor and
        // writes to the matching PostProcessor staging folder.
        String elementPath="OpenMarket/Xcelerate/AssetType/"+assetType;

        String importDirectory = XcelProperties.getProperty(_ics ,"xcelerate.defaultbase")+"/"+CSDTHandler.IMPORT_STORE_PATH+"/src/_metadata/ELEMENTS/"+elementPath;

        FileUtils.copyFromResourceStream(ELEMENT_CATALOG+"/"+elementPath+"/"+elementDirectory, importDirectory+"/"+elementDirectory, elementFileName, CSDTHandler.class);
    }

    /**
     * Inserts only when no row has the same element name, so repeated runs add no duplicate rows.
     * A query that does not match the pattern is skipped without a message, and any exception is
     * logged as a warning with the query text.
     */
    private static void insertCustomElements(ICS ics, final String query,final String tableName) {
        try {
            // Captures the first single-quoted value after values (; for the ContentDetails
            // viewresources query, group 1 is
            // OpenMarket/Xcelerate/AssetType/SiteDeveloperResource/ContentDetails/viewresources.
            // Matching is case-sensitive.
            String regex = "insert into elementcatalog \\(elementname,url\\) values \\('([^']*)'";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(query);
            if (matcher.find()) {
                String elementName=matcher.group(1);
                IList elementNameFound=readCustomElementCatalogIfExists(ics,elementName);
                if (null != elementNameFound) {
                    logger.warn("Element Catalog Already exists:"+elementName);
                } else {
                    SQLHandler.executeSQL(ics,query,tableName);
                }
            }
        } catch (Exception ex) {
            logger.warn("Error while creating custom Element Catalog using query:"+query+", error:"+ex.getMessage());
        }
    }

    /**
     * Looks up rows by exact element name through a bound parameter, returning the list moved to
     * its first row when a row matches, and null when ICS returns no list or an empty one.
     */
    private static IList readCustomElementCatalogIfExists(ICS ics,final String elementName) throws Exception {
        final String query = "SELECT * from ElementCatalog where elementname = ? ";
        final PreparedStmt stmt= new PreparedStmt(query, Collections.singletonList("ElementCatalog"));
        final StatementParam param=stmt.newParam();
        // Ties parameter 0 to the ElementCatalog.elementname column before its value is set.
        stmt.setElement(0, "ElementCatalog", "elementname");
        param.setString(0,elementName);
        final IList results = ics.SQL(stmt, param, false);

        if (null != results) {
            if (results.hasData()) {
                results.moveTo(1);
                return results;
            }
        }
        return null;
    }
}
