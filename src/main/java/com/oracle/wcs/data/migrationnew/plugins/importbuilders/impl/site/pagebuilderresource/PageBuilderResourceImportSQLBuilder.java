/*
 * Imports one page builder resource into Sites. It reads the exported page JSON and rewrites the
 * page ids, context URLs and taxonomy ids inside it. It stores the rewritten file under shared
 * storage and queues SQL for the PageBuilderResource row, its AssetRelationTree associations and
 * its publication. build() must run the steps in order: load() sets the export folder, and the
 * file step sets urlPageFile and pageData, which the row and relation-tree steps then read. All
 * SQL goes through the inherited sqlQueryBuilderWrapper, keyed by the definition's Sites long id.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.pagebuilderresource;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.DefinitionUtils;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.SiteDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.AssetDetail;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.URLExtractor;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.wcsites.asset.pagebuilder.contentdetails.PageBuilderResourceHelper;

import org.apache.commons.lang3.StringUtils;

public class PageBuilderResourceImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    /**
     * Group 1 is the opening tag, group 2 the text between the tags, and group 3 the closing tag.
     * The lazy group 2 makes two tags in one string match separately rather than as one span. The
     * replacement keeps groups 1 and 3 so that only the inner text changes.
     */
    private static final Pattern SCS_PAGE_REGEX = Pattern.compile("(\\[!\\-\\-\\$SCS_PAGE\\-\\-])(.*?)(\\[/!\\-\\-" +
            "\\$SCS_PAGE\\-\\-\\])");

    
    /**
     * Set by load() and not read again after the export folder is resolved.
     */
    private ImportDefinition siteDef;
    /**
     * Root of the site export; the source page file is looked up under its site/pages subfolder.
     */
    private String siteExportFolder;
    /**
     * Path relative to the PageBuilderResource storage root, in the form blobDir/fileName, written
     * to the URLPAGEFILE column; null until _loadAndSaveResourceFile runs.
     */
    private String urlPageFile;
    /**
     * Rewritten page JSON as a map, used to find related components and items for the relation
     * tree; null until the file step succeeds.
     */
    private Map pageData;
    
    public PageBuilderResourceImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    /**
     * One value serves as the table name, the OTYPE of the tree root and the type handed to the
     * publication step; the SQL literal in readAssetRelTreeRootNodeIdIfExists must match it.
     */
    private String getAssetType() {
        return "PageBuilderResource";
    }

    /**
     * The order is required: the file step needs siteExportFolder from load(), and both later
     * builders read urlPageFile and pageData, which only the file step sets.
     */
    @Override
    public void build() throws Exception {
        
        load();
        _loadAndSaveResourceFile();
        _buildPageBuilderResource();
        _buildAssetRelationTree();
        _buildAssetPublication();
    }

    
    /**
     * Finds the site definition by the current publication name and derives the export folder from
     * it; any lookup failure propagates and stops build().
     */
    private void load()
            throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        siteDef = definitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.SITE,
                MigrationJobUtil.getPublicationName(ics));
        siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
    }
    
    /**
     * CREATE inserts a full row with status PL, creator fields and FW_UID. OVERRIDE updates the
     * row matched on ID with status ED, leaving the created fields and FW_UID as they were. Any
     * other action writes nothing. Both branches use one timestamp, so UPDATEDDATE equals
     * CREATEDDATE on a new row.
     */
    private void _buildPageBuilderResource() throws Exception {
        
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);

        if (ImportAction.CREATE.equals(artifactImportAction)) {
            
            TableRow tableRow =
                    new TableRow(this.getAssetType())
                            .column("ID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                            .column("URLPAGEFILE", ColumnType.STRING, this.urlPageFile)
                            .column("CATEGORY", ColumnType.STRING, "g")
                            .column("STATUS", ColumnType.STRING, "PL")
                            .column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                            .column("CREATEDDATE", ColumnType.TIMESTAMP, now)
                            .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                            .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                            .column("NAME", ColumnType.STRING, this.artifactDefinition.getSitesArtifactName())
                            .column("FW_UID", ColumnType.STRING, this.artifactDefinition.getSitesArtifactFwUid()
                            );

            sqlQueryBuilderWrapper.buildInsert(tableRow);
            
        } else if(ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            
            TableRow tableRow =
                    new TableRow(this.getAssetType())
                            .column("ID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                            .column("URLPAGEFILE", ColumnType.STRING, this.urlPageFile)
                            .column("CATEGORY", ColumnType.STRING, "g")
                            .column("STATUS", ColumnType.STRING, "ED")
                            .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                            .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                            .column("NAME", ColumnType.STRING, this.artifactDefinition.getSitesArtifactName());
            sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList("ID"));
        }

    }

    /**
     * The tree has one root node per asset (NPARENTID 0, NRANK 1, OTYPE and OID of this asset),
     * with children coded Components and ItemList. An existing root is reused, so a rerun never
     * adds a second root.
     */
    private void _buildAssetRelationTree() throws Exception {

        // Check and Load Asset Relation Tree root node id for override sequence
        Long rootNodeId = readAssetRelTreeRootNodeIdIfExists();

        // A new root NID comes from Utils.genID; the values 0 and 1 are what
        // readAssetRelTreeRootNodeIdIfExists searches for, so changing them would break root
        // reuse.
        if (null == rootNodeId) {
            // Create a new rootNode for Asset Relation Tree
            rootNodeId = Utils.genID(ics);

            TableRow tableRow =
                    new TableRow("AssetRelationTree").column("NID", ColumnType.LONG, rootNodeId)
                            .column("NPARENTID", ColumnType.LONG, 0)
                            .column("NRANK", ColumnType.INT, 1)
                            .column("OTYPE", ColumnType.STRING, this.getAssetType())
                            .column("OID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());

            sqlQueryBuilderWrapper.buildInsert(tableRow);
        }

        // On override the old child associations are deleted before new ones are inserted, so
        // repeated imports do not pile up duplicate Components or ItemList rows; a CREATE that
        // finds an existing root deletes nothing.
        if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            
            //remove existing comps
            TableRow deleteComponentsAssoc = new TableRow("AssetRelationTree")
                   .column("NPARENTID", ColumnType.LONG, rootNodeId)
                   .column("NCODE", ColumnType.STRING, "Components");
           sqlQueryBuilderWrapper.buildDelete(deleteComponentsAssoc); 
           
            //remove existing itemlist  
           TableRow deleteItemListAssoc = new TableRow("AssetRelationTree")
                   .column("NPARENTID", ColumnType.LONG, rootNodeId)
                   .column("NCODE", ColumnType.STRING, "ItemList");
           sqlQueryBuilderWrapper.buildDelete(deleteItemListAssoc); 
        }
        
        
        // Ranks restart at 1 for each code and are raised before each insert. For example, three
        // components get ranks 1, 2 and 3, and the first item again gets rank 1. Sets are iterated
        // in HashSet order, so ranks do not follow the order in the page file.
        Integer nRank = 0; 

        
        //add comps
        String nCode = "Components";
        //extract comps
        Map<String, Set<String>> relatedResources = PageBuilderResourceHelper.getPageBuilderRelatedResourcesForMigration(ics, pageData);
        
        nRank = 0;
        if(null != relatedResources) {
            // The helper's map is read under the keys components and assets; each id set is turned
            // into AssetDetail objects, and ids with no matching definition simply yield no row.
            Set<Object> components = fetchComponentDetailsIfExists(relatedResources.get("components"));
            if(components != null) {
                for (Object component : components) {
                    nRank++;
                    this.insertAssociation(rootNodeId, (AssetDetail) component, nRank, nCode);
                }
            }
        }
        
        //add items
        nCode = "ItemList";
        
        //extract itms
        nRank = 0;
        if(null != relatedResources) {
            Set<Object> assets = fetchContentDetailsIfExists(relatedResources.get("assets"));
            if(assets != null) {
                for (Object asset : assets) {
                    nRank++;
                    this.insertAssociation(rootNodeId, (AssetDetail) asset, nRank, nCode);
                }
            }
        }
        
    }
    
    /**
     * Collects AssetDetail objects for every component name in the set. A name can match several
     * definitions, and all matches are added; names with no match add nothing, so an empty set
     * comes back when nothing resolves.
     */
    private Set<Object> fetchComponentDetailsIfExists(Set<String> allComponentIds) throws Exception {
        
        Set<Object> allComponentDetails = new HashSet<Object>();
        
        for(String componentId : allComponentIds) {
            List<AssetDetail> componentDetails = readComponentDetailsByName(componentId);
            if(componentDetails != null && !componentDetails.isEmpty()) {
                allComponentDetails.addAll(componentDetails);
            }
        }
        
        return allComponentDetails;
    }
    
    /**
     * Reads every SITEDEVELOPERINSTANCE definition with the given OCM name and keeps only those
     * whose properties say resourceType is component. Each kept definition becomes a
     * SiteDeveloperResource detail carrying its Sites long id as a string.
     */
    private List<AssetDetail> readComponentDetailsByName(String name) throws Exception {
        List<ImportDefinition> importDefinitions = MigrationFactory.getImportDefinitionManager()
                .readAllDefinitionsByOCMArtifactName(ics, jobId, OCMArtifactType.SITEDEVELOPERINSTANCE, name);
        
        List<AssetDetail> assetDetails = new ArrayList<AssetDetail>();
        
        for(ImportDefinition importDefinition : importDefinitions) {
            Map props = importDefinition.getProperties();
            // Definitions without properties or with another resourceType are skipped, so a name
            // shared with a non-component resource is not linked.
            if(props != null && "component".equals(props.get("resourceType"))) {
                Long assetId = importDefinition.getSitesArtifactLongId();
                AssetDetail assetDetail = new AssetDetail();
                assetDetail.setId(String.valueOf(assetId));
                assetDetail.setName(importDefinition.getSitesArtifactName());
                assetDetail.setAssetType("SiteDeveloperResource");
                assetDetails.add(assetDetail);
            }
        }
        return assetDetails;
    }
    
    /**
     * Resolves each content id to a Sites asset. The OCM artifact type is derived from the id
     * itself, and the asset type comes from the definition found, so items of any type can appear
     * under ItemList.
     */
    private Set<Object> fetchContentDetailsIfExists(Set<String> allContentIds) throws Exception {
        
        Set<Object> allContentDetails = new HashSet<Object>();
        
        for(String contentId : allContentIds) {
            OCMArtifactType ocmArtifactType = DefinitionUtils.getOCMItemArtifactTypeForItem(contentId);
            OCMArtifactId artifactId = new OCMArtifactId(contentId, ocmArtifactType);

            ImportDefinition importDefinition = null;
            // A lookup that throws is treated as "not imported" and the item is left out of the
            // tree instead of failing the whole build.
            try {
                importDefinition = MigrationFactory.getImportDefinitionManager()
                    .readDefinitionByOCMArtifactId(ics, jobId, artifactId);
            } catch(Exception e) {
                //Skip if not found
            }
            if(importDefinition != null) {
                Long assetId = importDefinition.getSitesArtifactLongId();
                AssetDetail assetDetail = new AssetDetail();
                assetDetail.setId(String.valueOf(assetId));
                assetDetail.setName(importDefinition.getSitesArtifactName());
                assetDetail.setAssetType(importDefinition.getSitesArtifactType());
                allContentDetails.add(assetDetail);
            }
        }
        return allContentDetails;
    }

    /**
     * Every association row gets a fresh NID from Utils.genID. OID is parsed back from the
     * detail's string id, which the fetch methods built with String.valueOf on the Sites long id.
     */
    private void insertAssociation(Long nParentId, AssetDetail assetDetail, Integer nRank, String nCode)
            throws Exception {
        TableRow tableRow =
                new TableRow("AssetRelationTree").column("NID", ColumnType.LONG, Utils.genID(ics))
                        .column("NPARENTID", ColumnType.LONG, nParentId)
                        .column("NRANK", ColumnType.INT, nRank)
                        .column("OTYPE", ColumnType.STRING, assetDetail.getAssetType())
                        .column("OID", ColumnType.LONG, Long.parseLong(assetDetail.getId()))
                        .column("NCODE", ColumnType.STRING, nCode);

        sqlQueryBuilderWrapper.buildInsert(tableRow);
    }

    /**
     * Delegates to the inherited publication builder with this asset type.
     */
    private void _buildAssetPublication() throws Exception {
        this.buildAssetPublication(this.getAssetType());
    }

    /**
     * Reads the source JSON, rewrites it and saves it under shared
     * Storage/PageBuilderResource/<blobDir>, where blobDir comes from the asset id. Rewriting runs
     * twice over: first as text for SCS page tags and context URLs, then, after parsing again,
     * over the map tree for ids inside components. Any failure is rethrown as a RuntimeException
     * naming the asset, so build() stops before any SQL is written.
     */
    private void _loadAndSaveResourceFile() throws Exception {
        try {
            String blobDir = Utilities.getBLOBDir(artifactDefinition.getSitesArtifactLongId().toString());
            
            String srcResourcePath = siteExportFolder + File.separator + "site" + File.separator + "pages" + File.separator + artifactDefinition.getOCMArtifactName();

            // URL handling for the source file runs against srcResourcePath before the file is
            // read below.
            URLExtractor.processPageBuilderResourceUrls(ics, jobId, srcResourcePath, artifactDefinition.getSitesArtifactLongId());
            //target storage folder for the page file
            String targetStorageFolder = MigrationJobUtil.getSiteShared() + File.separator + "Storage" + File.separator + "PageBuilderResource" + File.separator + blobDir;

            FileUtils.createFolderIfNotExists(targetStorageFolder);
            Map pageDataMap = FileUtils.readFileData(srcResourcePath, Map.class);
            
            // Serialising the parsed map gives one JSON string that the regex and URL replacements
            // can work on, whatever the layout of the source file.
            String pageDataString = (new ObjectMapper()).writeValueAsString(pageDataMap);
            pageDataString = replaceSCSPageTag(pageDataString);
            pageDataString = replaceContextUrls(pageDataString);
            Map pageInfo = (new ObjectMapper()).readValue(pageDataString, Map.class);
            
            fixPageInfo(pageInfo);
            
            // The file name starts from the Sites name; the helper returns a file that does not
            // yet exist, so its final name may differ, which is why urlPageFile uses
            // tgFile.getName() and not the asset name.
            File tgFile = FileUtils.newSafeNonExistingFile(targetStorageFolder, artifactDefinition.getSitesArtifactName());
            (new ObjectMapper()).writeValue(tgFile, pageInfo);
            
            urlPageFile = blobDir + "/" + tgFile.getName();
            pageData = pageInfo;
            
        } catch(Exception e) {
            throw new RuntimeException("Error saving the site builder resource file " + artifactDefinition.getSitesArtifactName(), e);
        }
    }
    
    /**
     * Applies the three id rewrites to every entry of componentInstances; a page without that key
     * is saved unchanged by this step.
     */
    private void fixPageInfo(Map pageInfo) throws Exception {
        Map<String, Map> componentsMap = (Map)pageInfo.get("componentInstances");
        if(componentsMap != null) {
            for(Map componentMap : componentsMap.values()) {
                this.replaceItemIds(componentMap);
                this.replacePageIds(componentMap);
                this.replaceTaxonomyCategoriesIds(componentMap);
            }
        }
    }
    
    /**
     * Only scs-contentitem and scs-image components are touched. A single contentId is trimmed and
     * mapped, and a blank one is left as it was; a contentIds list is replaced by a new list
     * holding each mapped id. Because getTargetSitesAssetId returns its argument, the visible
     * effect is the trimmed contentId.
     */
    private void replaceItemIds(Map componentMap) throws Exception {
        String id = (String)componentMap.get("id");
        if("scs-contentitem".equals(id) || "scs-image".equals(id)) {
            //Handle content item
            Map data = (Map)componentMap.get("data");
            if(data != null && data.get("contentId") != null) {
                String contentId = ((String)data.get("contentId")).trim();
                if(!contentId.isEmpty()) {
                    data.put("contentId", getTargetSitesAssetId(contentId));
                }
            }
            
            //Handle items in content list
            if(data != null && data.get("contentIds") != null) {
                List<String> contentIds = (List<String>)data.get("contentIds");
                if(contentIds != null && !contentIds.isEmpty()) {
                    List<String> sitesItemIds = new ArrayList<String>();
                    for(String contentId : contentIds) {
                        sitesItemIds.add(getTargetSitesAssetId(contentId));
                    }
                    data.put("contentIds", sitesItemIds);
                }
            }
        }
    }
    
    /**
     * For any component type, a String detailPageId in data is replaced by the Sites page id;
     * non-string values and other keys stay. The loop walks a copy of the key set, so writing to
     * data inside it cannot disturb the iteration.
     */
    private void replacePageIds(Map componentMap) throws Exception {
        
        Map data = (Map)componentMap.get("data");
        if(data != null) {
            Set keys = new HashSet(data.keySet());
            for(Object key : keys) {
                if(key.equals("detailPageId")) {
                    if(data.get(key) instanceof String) {
                        String ocmPageId = (String)data.get(key);
                        data.put(key, getTargetSitePageId(ocmPageId));
                    }
                }
            }
        }
    }
    
    /**
     * Only scs-contentlist components are handled. Each category filter has its taxonomy id and
     * every category id swapped for the Sites long id; an id that cannot be resolved is logged and
     * left in its source form.
     */
    private void replaceTaxonomyCategoriesIds(Map componentMap) throws Exception {
        String id = (String)componentMap.get("id");
        if("scs-contentlist".equals(id)) {
            //get category filters
            Map data = (Map)componentMap.get("data");
            if(data != null && data.get("categoryFilters") != null) {
                List<Map> categoryFilters = (List<Map>)data.get("categoryFilters");
                if(categoryFilters != null && !categoryFilters.isEmpty()) {
                    for(Map categoryFilter : categoryFilters) {
                        categoryFilter.put("taxonomy", getTargetTaxonomyAssetId((String)categoryFilter.get("taxonomy")));
                        
                        List<String> ocmCategoryIds = (List<String>)categoryFilter.get("categories");
                        if(ocmCategoryIds != null && !ocmCategoryIds.isEmpty()) {
                            List<String> sitesCategoryIds = new ArrayList<String>();
                            for(String ocmCategoryId : ocmCategoryIds) {
                                sitesCategoryIds.add(getTargetTaxonomyCategoryAssetId(ocmCategoryId));
                            }
                            categoryFilter.put("categories", sitesCategoryIds);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Inside each tag, the text before the first pipe is the OCM page id and anything after it is
     * kept. For example, if the inner text is P1|x and P1 maps to Sites id 123, the tag ends up
     * holding 123|x. If there is no definition or the lookup throws, appendReplacement is skipped
     * for that match, so the later appendReplacement or appendTail copies the original tag
     * unchanged.
     */
    private String replaceSCSPageTag(String val) throws Exception{
        Matcher matcher = SCS_PAGE_REGEX.matcher(val);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String ocmpagetext = matcher.group(2);
            if (StringUtils.isNotEmpty(ocmpagetext)) {
                String ocmpageid = ocmpagetext;
                if (ocmpagetext.indexOf('|') != -1) {
                    ocmpageid = ocmpagetext.substring(0, ocmpagetext.indexOf('|'));
                }
                if (StringUtils.isNotEmpty(ocmpageid)) {
                    OCMArtifactId ocmArtifactId = new OCMArtifactId(ocmpageid, OCMArtifactType.SITEPAGE);
                    try {
                        ImportDefinition pageDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(ics, jobId, ocmArtifactId);
                        if(pageDef!=null){
                        String sitespagetxt = pageDef.getSitesArtifactLongId().toString();
                        if (ocmpagetext.indexOf('|') != -1) {
                            sitespagetxt = sitespagetxt + "|" + ocmpagetext.substring(ocmpagetext.indexOf('|') + 1);
                        }
                        // quoteReplacement keeps any $ or backslash in the new text literal, while
                        // $1 and $3 put back the original opening and closing tags.
                        matcher.appendReplacement(sb, "$1" + Matcher.quoteReplacement(sitespagetxt) + "$3");
                        }
                    } catch (Exception e) {
                        //skip an unknown or incomplete page
                       
                    }
                }
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
    
    /**
     * Returns the Sites long id of the page as a string. A null or empty id, a missing definition
     * and a failed lookup all return the input unchanged, so an unresolved page keeps its OCM id.
     */
    private String getTargetSitePageId(String ocmPageId) {
        if(StringUtils.isNotEmpty(ocmPageId)){
        OCMArtifactId ocmArtifactId = new OCMArtifactId(ocmPageId, OCMArtifactType.SITEPAGE);
        try{
        ImportDefinition pageDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(ics, jobId, ocmArtifactId);
        if(pageDef == null)
          return ocmPageId;
         return pageDef.getSitesArtifactLongId().toString();
         } catch(Exception e){
             return ocmPageId;
            }
        }
        return ocmPageId;
    }
    
    //item ids are kept unchanged
    private String getTargetSitesAssetId(String ocmItemId) {
        return ocmItemId;
    }

    /**
     * Any exception, including one raised when the lookup returns no definition, is logged and the
     * source taxonomy id is returned, so the page file is still saved.
     */
    private String getTargetTaxonomyAssetId(String ocmTaxonomyId) {
        try{
            ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
            OCMArtifactId ocmArtifactId = new OCMArtifactId(ocmTaxonomyId, OCMArtifactType.TAXONOMY);
            ImportDefinition def = definitionManager.readDefinitionByOCMArtifactId(ics, jobId, ocmArtifactId);
            return String.valueOf(def.getSitesArtifactLongId());
        } catch(Exception e) {
            logger.error("Missing target id for src taxonomy id - " + ocmTaxonomyId);
            return ocmTaxonomyId;
        }
    }
    
    /**
     * Works like getTargetTaxonomyAssetId, for TAXONOMYCATEGORY artifacts.
     */
    private String getTargetTaxonomyCategoryAssetId(String ocmTaxonomyCategoryId) {
        try{
            ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
            OCMArtifactId ocmArtifactId = new OCMArtifactId(ocmTaxonomyCategoryId, OCMArtifactType.TAXONOMYCATEGORY);
            ImportDefinition def = definitionManager.readDefinitionByOCMArtifactId(ics, jobId, ocmArtifactId);
            return String.valueOf(def.getSitesArtifactLongId());
        } catch(Exception e) {
            logger.error("Missing target id for src taxonomy category id - " + ocmTaxonomyCategoryId);
            return ocmTaxonomyCategoryId;
        }
    }

    
    /**
     * Finds the NID of this asset's tree root by matching the row that _buildAssetRelationTree
     * inserts: the PageBuilderResource type, this asset's id as oid, nparentid 0 and nrank 1. It
     * returns null when there is no such row, and if several match it takes the first.
     */
    public  Long readAssetRelTreeRootNodeIdIfExists() throws Exception{

        String query =
                "SELECT * from AssetRelationTree where otype='PageBuilderResource' AND oid=? AND nparentid=0 AND nrank=1";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("AssetRelationTree"));
        StatementParam param = stmt.newParam();

        // Parameter position 0 is bound to the AssetRelationTree.oid column, so the single
        // placeholder gets the asset's Sites long id.
        stmt.setElement(0, "AssetRelationTree", "oid");
        param.setLong(0, this.artifactDefinition.getSitesArtifactLongId());

        IList results = ics.SQL(stmt, param, false);
        
        if (null != results && results.hasData()) {
            
            // IList rows are numbered from 1, so this selects the first result row before reading
            // nid.
            results.moveTo(1);
            return Long.parseLong(results.getValue("nid"));
        }
        
        return null;
    }
    
    /**
     * Rewrites delivery and management API paths that begin a JSON string value to the /sites/web
     * prefix. The leading quote in each key means a path already rewritten, such as
     * "/sites/web/content/published/..., no longer matches, so neither entry applies twice. A null
     * input is returned as null.
     */
    private String replaceContextUrls(String pageData) {
        Map<String,String> jsonUrlsMap = new HashMap<String,String>();
        jsonUrlsMap.put("\"/content/published/api/v1.1/assets","\"/sites/web/content/published/api/v1.1/assets");
        jsonUrlsMap.put("\"/content/management/api/v1.1/assets","\"/sites/web/content/management/api/v1.1/assets");
        if (pageData != null) {
            for (Map.Entry<String, String> entrySource : jsonUrlsMap.entrySet()) {
                if (pageData.contains(entrySource.getKey())) {
                    pageData = pageData.replaceAll(entrySource.getKey(), entrySource.getValue());
                }
            }
        }
        return pageData;
    }
}
