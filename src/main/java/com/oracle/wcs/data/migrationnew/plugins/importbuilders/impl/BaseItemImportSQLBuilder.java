/*
 * Turns one exported content or digital-asset item into SQL statements for the destination asset
 * tables, emitted through the inherited sqlQueryBuilderWrapper. load() must run first: it reads
 * the item's metadata map, its dates, its asset type definition and that type's field definitions,
 * and every build method reads this state. Each build method handles one table group: main row,
 * _AMap, _Mungo with EmbeddedReference, _Dim, _DimP, FW_Tag, OcmParent_Group and web references.
 * On OVERRIDE a method first emits a delete of the item's existing rows and then its inserts,
 * while CREATE only inserts. Subclasses supply the table name and the per-field values. Text
 * fields with embedded digital assets are rewritten, and the assets found are collected in a set
 * that buildItemMungoAndDeps writes out after the field rows.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.OCMExportLocation;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.DefinitionUtils;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.AssetTypeDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldImportConfigResolver;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.DefinitionNotFoundException;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.ClobVal;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.HyperlinkExtractor;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.SitesUtils;
import com.oracle.wcs.data.migrationnew.util.URLExtractor;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the loaded item state shared by all build methods and converts OCM field values into typed
 * Sites column values for the subclasses.
 */
public abstract class BaseItemImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    /**
     * Matches an img tag whose src is an OCM digital-asset marker pair followed by numeric width
     * and height attributes. Group 2 is the text between the markers, and the non-greedy .*? keeps
     * two adjacent embeds as separate matches. The whole tag, including width and height, is what
     * gets replaced.
     */
    private static final Pattern OCM_RICH_TEXT_EDITOR_EMBEDDED_DIGITAL_ASSET_TEXT_REGEX =
            Pattern.compile("<img src=\\\"(\\[!\\-\\-\\$CEC_DIGITAL_ASSET\\-\\-])(.*?)(\\[/!\\-\\-\\$CEC_DIGITAL_ASSET\\-\\-\\])\\\" width=\\\"[0-9]+\\\" height=\\\"[0-9]+\\\">");
    /**
     * Matches the bare marker pair wherever it appears, since markdown text has no surrounding img
     * tag. Group 2 again holds the embedded text, whose first comma-separated token is the OCM id.
     */
    private static final Pattern OCM_MARKDOWN_EDITOR_EMBEDDED_DIGITAL_ASSET_TEXT_REGEX =
            Pattern.compile("(\\[!\\-\\-\\$CEC_DIGITAL_ASSET\\-\\-])(.*?)(\\[/!\\-\\-\\$CEC_DIGITAL_ASSET\\-\\-\\])");

    /**
     * Sites inclusion span written in place of each embedded asset. String.replace substitutes
     * every occurrence, so <assetid> fills both the _cid_ parameter and the visible label: for id
     * 123 and type DigitalAsset the label reads [Asset Included(Id:123;Type:DigitalAsset)].
     */
    private static final String SITES_CKEDITOR_EMBEDDED_ASSET_TEXT_TEMPLATE = "<span id=\"_CSEMBEDTYPE_" +
            "=inclusion&amp;_PAGENAME_=<pagename>&amp;_cid_=<assetid>&amp;_c_" +
            "=<assettype>&amp;_subtype_=<subtype>&amp;_deps_=exact\"><em>[Asset Included(Id:<assetid>;Type:<assettype>)]</em></span>";

    /**
     * Exported metadata of the item as a raw nested map, filled by load(). Keys read here include
     * type, description, language, languageIsMaster, createdDate, updatedDate, tags, collections,
     * taxonomies and variations.
     */
    protected Map itemMap;

    /**
     * Digital assets found while rewriting text fields. Because it is a set, the same asset
     * embedded twice yields only one EmbeddedReference row. It fills only as a side effect of the
     * text conversion inside buildItemMungoAndDeps.
     */
    private Set<AssetId> embeddedReferences = new HashSet<>();

    /**
     * Definition of the item's asset type. Its Sites long id becomes FLEXTEMPLATEID and its Sites
     * name becomes SUBTYPE.
     */
    protected ImportDefinition typeDefinition;

    /**
     * Field definitions of that type; both the _AMap builder and the _Mungo builder iterate over
     * them.
     */
    protected List<ImportDefinition> fieldDefinitions;

    /**
     * Creation time parsed from the metadata in load(); it is written only on CREATE.
     */
    protected Date createdDate;

    protected Date updatedDate;

    protected BaseItemImportSQLBuilder(ICS ics, String jobId, ImportDefinition importDefinition) {
        super(ics, jobId, importDefinition);
    }

    /**
     * Order matters here: the metadata map must exist before the dates and URLs are read from it,
     * and the type lookup needs its type key. URLExtractor is handed the map itself before any
     * build method reads it.
     */
    protected void load() throws Exception {
        this.itemMap = ExportDataUtils.getArtifactMetadata(this.ics, this.jobId, this.artifactDefinition);

        this.createdDate = toDateVal(itemMap.get("createdDate"));
        this.updatedDate = toDateVal(itemMap.get("updatedDate"));

        URLExtractor.processAssetUrls(this.ics, this.jobId, getAssetType(), itemMap);

        this._loadTypeDetails();
    }

    /**
     * Looks up the asset type by the OCM type name from the metadata, then loads its field
     * definitions. A missing type is reported as a MigrationServiceException with key
     * assetTypeMissing and the type name as parameter 0, so no item is built without its type.
     */
    private void _loadTypeDetails() throws Exception {

        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();

        try {
            this.typeDefinition = definitionManager.readDefinitionByOCMArtifactName(
                    this.ics,
                    this.jobId,
                    OCMArtifactType.ASSETTYPE,
                    (String) this.itemMap.get("type"));
        } catch (DefinitionNotFoundException e) {
            Map errorMap = new HashMap();
            errorMap.put ("0", (String) this.itemMap.get("type"));
            throw new MigrationServiceException("Type with name " + this.itemMap.get("type") + " is not found in the exported archives", MigrationErrorKey.assetTypeMissing, errorMap);
        }

        this.fieldDefinitions = AssetTypeDefinitionUtil.getFieldDefinitions(this.ics, this.jobId, this.typeDefinition);
    }

    /**
     * Returns the value of one field for this item, or null when the item has none; a null field
     * gets neither an _AMap row nor a _Mungo row. Each of those two builders calls it once per
     * field.
     */
    protected abstract Object getFieldValue(ImportDefinition fieldDefinition);
    /**
     * Name of the main table. It is also the prefix of the _AMap, _Mungo, _Dim and _DimP tables
     * and the type stored in tag, reference and taxonomy rows: for a type X the attribute table is
     * X_AMap.
     */
    protected abstract String getAssetType();

    /**
     * Writes the main row. CREATE inserts a full row with status PL and the migration user as both
     * creator and updater. OVERRIDE updates the existing row with status ED and leaves CREATEDBY,
     * CREATEDDATE and FW_UID as they were. Any other import action writes nothing.
     */
    protected void buildItemTbl() throws Exception {
        if (ImportAction.CREATE.equals(this.artifactImportAction)) {
            TableRow tableRow = new TableRow(this.getAssetType())

                    .column("ID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                    .column("FLEXTEMPLATEID", ColumnType.LONG, this.typeDefinition.getSitesArtifactLongId())
                    .column("NAME", ColumnType.STRING, this.artifactDefinition.getSitesArtifactName())
                    .column("STATUS", ColumnType.STRING, "PL")
                    .column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("CREATEDDATE", ColumnType.TIMESTAMP, this.createdDate)
                    .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP, this.updatedDate)
                    .column("DESCRIPTION", ColumnType.STRING, this.itemMap.get("description"))
                    .column("SUBTYPE", ColumnType.STRING, this.typeDefinition.getSitesArtifactName())
                    .column("FW_UID", ColumnType.STRING, this.artifactDefinition.getSitesArtifactFwUid());

            this.sqlQueryBuilderWrapper.buildInsert(tableRow);
        }
        else if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            TableRow tableRow = new TableRow(this.getAssetType())
                    .column("ID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                    .column("FLEXTEMPLATEID", ColumnType.LONG, this.typeDefinition.getSitesArtifactLongId())
                    .column("NAME", ColumnType.STRING, this.artifactDefinition.getSitesArtifactName())
                    .column("STATUS", ColumnType.STRING, "ED")
                    .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP, this.updatedDate)
                    .column("DESCRIPTION", ColumnType.STRING, this.itemMap.get("description"))
                    .column("SUBTYPE", ColumnType.STRING, this.typeDefinition.getSitesArtifactName());

            // ID is the only key column, so only the row with the item's Sites id is updated.
            this.sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList(new String[]{"ID"}));
        }
    }

    /**
     * Emits one _AMap row for each field that has a value, linking the item to that attribute. On
     * OVERRIDE every existing _AMap row of the owner is deleted first, so a field that has become
     * empty loses its link.
     */
    protected void buildItemAttrMap() throws Exception {
        if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            TableRow deleteRow = new TableRow(this.getAssetType() + "_AMap")
                    .column("OWNERID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());
            // Deletes by OWNERID alone, which removes every attribute link of this item.
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        for (ImportDefinition fieldDefinition : this.fieldDefinitions) {
            Object fieldVal = this.getFieldValue(fieldDefinition);
            if(fieldVal!=null) {
                this.insertItemAttrField(fieldDefinition);
            }
        }
    }

    /**
     * Writes the field values and the embedded references. On OVERRIDE it first clears the owner's
     * _Mungo rows and its EmbeddedReference rows; the latter are matched on both asset id and
     * asset type.
     */
    protected void buildItemMungoAndDeps() throws Exception {
        if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            TableRow deleteRow = new TableRow(this.getAssetType() + "_Mungo")
                    .column("CS_OWNERID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);

            TableRow deleteEmbeddedRefRow = new TableRow("EmbeddedReference")
                    .column("CS_ASSETID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                    .column("CS_ASSETTYPE", ColumnType.STRING, this.getAssetType());
            this.sqlQueryBuilderWrapper.buildDelete(deleteEmbeddedRefRow);


        }

        // Converting text fields fills embeddedReferences, so this loop has to finish before the
        // loop below writes them.
        for (ImportDefinition fieldDefinition : this.fieldDefinitions) {
            Object fieldVal = this.getFieldValue(fieldDefinition);
            if(fieldVal!=null) {
                this.insertItemMungoField(fieldDefinition, fieldVal);
            }
        }

        // Writes one row for each distinct digital asset collected while converting this item's
        // text fields.
        for (AssetId ref: embeddedReferences) {
            this.insertEmbeddedReferenceRow(ref);
        }
    }

    /**
     * Links the item to its locale. When language is empty or missing, nothing is inserted,
     * although OVERRIDE still removes the old link. The locale is read as a CUSTOMLOCALE
     * definition by name, and a failed lookup propagates out of this method.
     */
    protected void buildItemDim() throws Exception {
        if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            TableRow deleteRow = new TableRow(this.getAssetType() + "_Dim")
                    .column("CS_OWNERID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        String language = (String) this.itemMap.get("language");
        if (StringUtils.isNotEmpty(language)) {
            ImportDefinition dimensionDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactName(
                    this.ics,
                    this.jobId,
                    OCMArtifactType.CUSTOMLOCALE,
                    language);

            TableRow fieldRow = new TableRow(this.getAssetType() + "_Dim")
                    .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                    .column("CS_OWNERID",
                            ColumnType.LONG,
                            this.artifactDefinition.getSitesArtifactLongId())
                    .column("CS_DIMENSIONTYPE", ColumnType.STRING, "Dimension")
                    .column("CS_DIMENSIONID", ColumnType.STRING, dimensionDef.getSitesArtifactLongId());

            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
        }
    }

    /**
     * Records the dimension parent, which is the master item of the language group, under group
     * Locale. A master item points at itself: a master with id 100 gets CS_DIMENSIONPARENTID 100,
     * while a translation gets the Sites id of its master. Like the _Dim row, this row is skipped
     * when language is empty.
     */
    protected void buildItemDimP() throws Exception {
        if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            TableRow deleteRow = new TableRow(this.getAssetType() + "_DimP")
                    .column("CS_OWNERID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        String language = (String) this.itemMap.get("language");
        if (StringUtils.isNotEmpty(language)) {

            TableRow tableRow = new TableRow(this.getAssetType() + "_DimP")
                    .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                    .column("CS_OWNERID",
                            ColumnType.LONG,
                            this.artifactDefinition.getSitesArtifactLongId())
                    .column("CS_DIMENSIONPARENTTYPE", ColumnType.STRING, this.getAssetType())
                    .column("CS_DIMENSIONPARENTID", ColumnType.LONG, this.getSitesMasterItemLongId())
                    .column("CS_DIMENSIONGROUP", ColumnType.STRING, "Locale");

            this.sqlQueryBuilderWrapper.buildInsert(tableRow);
        }
    }

    /**
     * Rebuilds the item's FW_Tag rows from its OCM tags and its collections. The set removes
     * duplicate names before any insert. Each name is passed through charactersRestrictedInTags,
     * and the result is both the stored NAME and the value checked for blankness, so a null or
     * blank result is skipped. All rows share one timestamp from the migration context and status
     * PL.
     */
    protected void buildItemTags() throws Exception {
        if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
            TableRow deleteRow = new TableRow("FW_Tag")
                    .column("RESOURCEID", ColumnType.STRING, this.artifactDefinition.getSitesArtifactLongId())
                    .column("RESOURCETYPE", ColumnType.STRING, this.getAssetType());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        // add both tags and collections as item tags
        Set<String> itemTags = new HashSet<>();
        this._addOCMItemTags(itemTags);
        this._addCollectionsAsItemTags(itemTags);

        if (itemTags != null) {
            Date now = MigrationJobUtil.getMigrationCtxDate(this.ics);

            for (String itemTag: itemTags) {
                if (null != itemTag && !MigrationJobUtil.charactersRestrictedInTags(itemTag).trim().isEmpty()) {
                    TableRow tableRow = new TableRow("FW_Tag")
                            .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                            .column("NAME", ColumnType.STRING, MigrationJobUtil.charactersRestrictedInTags(itemTag))
                            .column("RESOURCETYPE", ColumnType.STRING, this.getAssetType())
                            .column("RESOURCEID", ColumnType.STRING, this.artifactDefinition.getSitesArtifactLongId())
                            .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                            .column("STATUS", ColumnType.STRING, "PL");

                    this.sqlQueryBuilderWrapper.buildInsert(tableRow);
                }
            }
        }
    }

    /**
     * Adds the name of each entry under tags.data. A missing tags or data key adds nothing. An
     * entry without a name adds null, which buildItemTags skips.
     */
    private void _addOCMItemTags(Set<String> itemTags) {
        Map tagsSubResMap = (Map) this.itemMap.get("tags");

        if (tagsSubResMap != null) {
            List<Map> tagsDataList = (List<Map>) tagsSubResMap.get("data");

            if (tagsDataList != null) {
                for (Map tagData : tagsDataList) {
                    itemTags.add( (String) tagData.get("name"));
                }
            }
        }
    }

    /**
     * Turns each collection into a tag named Collection_ followed by its id, so id ABC becomes
     * Collection_ABC. Entries without an id are ignored.
     */
    private void _addCollectionsAsItemTags(Set<String> itemTags) throws Exception {
        Map collectionsSubResMap = (Map) this.itemMap.get("collections");

        if (collectionsSubResMap != null) {
            List<Map> collectionsDataList = (List<Map>) collectionsSubResMap.get("data");

            if (collectionsDataList != null) {
                for (Map collData : collectionsDataList) {
                    if (null != collData.get("id")) {
                        String collId = (String)collData.get("id");
                        itemTags.add("Collection_" + collId);
                    }
                }
            }
        }
    }

    /**
     * Runs only when the job includes taxonomy import. Otherwise the item's existing
     * OcmParent_Group rows are left as they are, even on OVERRIDE.
     */
    protected void buildItemTaxonomiesNodes() throws Exception {
        boolean includesTaxonomyImport = MigrationJobUtil.includesTaxonomyImport(this.ics, this.jobId);
        if (includesTaxonomyImport) {
            if (ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
                TableRow deleteRow = new TableRow("OcmParent_Group")
                        .column("CHILDTYPE", ColumnType.STRING, this.getAssetType())
                        .column("CHILDID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());
                // Removes every parent link of this item as a child before the recalculated rows
                // are written.
                this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
            }

            this.insertItemTaxonomiesNodes();
        }
    }

    /**
     * Collects per-parent counts over all taxonomies of the item, then writes one OcmParent_Group
     * row per distinct parent node. Nothing is written when taxonomies, or its data list, is
     * missing or empty.
     */
    private void insertItemTaxonomiesNodes() throws Exception {
        Map taxonomiesSubResMap = (Map) this.itemMap.get("taxonomies");
        if (taxonomiesSubResMap != null) {
            List<Map> taxonomiesDataList = (List<Map>) taxonomiesSubResMap.get("data");
            if (taxonomiesDataList != null && !taxonomiesDataList.isEmpty()) {
                Map<Long, Integer> parentRefCountMap = new HashMap<>();
                Map<Long, Integer> parentPrimaryCountMap = new HashMap<>();

                for (Map taxonomyData : taxonomiesDataList) {
                    this.populateItemTaxonomyNodes(taxonomyData, parentRefCountMap, parentPrimaryCountMap);
                }

                this.insertItemParentTaxonomyNodesEntries(parentRefCountMap, parentPrimaryCountMap);
            }
        }
    }

    /**
     * Every key of the ref-count map gets a row. Each such key also has a primary count, because
     * every path that adds a ref count also sets the primary count for that node.
     */
    private void insertItemParentTaxonomyNodesEntries(Map<Long, Integer> parentRefCountMap, Map<Long, Integer> parentPrimaryCountMap) throws Exception {
        for (Long parentNodeId : parentRefCountMap.keySet()) {
            TableRow fieldRow = new TableRow("OcmParent_Group")
                    .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                    .column("CHILDTYPE", ColumnType.STRING, this.getAssetType())
                    .column("CHILDID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                    .column("PARENTID", ColumnType.LONG, parentNodeId)
                    .column("REFCOUNT", ColumnType.INT, parentRefCountMap.get(parentNodeId))
                    .column("PRIMARYCOUNT", ColumnType.INT, parentPrimaryCountMap.get(parentNodeId));

            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
        }
    }

    /**
     * Resolves the taxonomy of one entry and counts its assigned categories. Any exception,
     * including a taxonomy absent from the export, is logged and the entry is skipped. Counts
     * already added for earlier categories of that entry stay in the maps.
     */
    private void populateItemTaxonomyNodes(Map taxonomyData, Map<Long, Integer> parentRefCountMap, Map<Long, Integer> parentPrimaryCountMap) {
        String taxonomyOcmId = (String) taxonomyData.get("id");

        try {
            ImportDefinition taxonomyDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(
                    this.ics, this.jobId,
                    new OCMArtifactId(taxonomyOcmId, OCMArtifactType.TAXONOMY)
            );

            if (taxonomyDef != null) {
                List<Map> categoriesMapList = (List<Map>) taxonomyData.get("categories");

                if (categoriesMapList != null) {
                    // The taxonomy root is counted once per category, so an item with two
                    // categories in one taxonomy gives the root a REFCOUNT of 2.
                    for (Map categoryMap : categoriesMapList) {
                        this.populateItemParentTaxonomyCategoryNodes(categoryMap, parentRefCountMap, parentPrimaryCountMap);
                        this.populateItemParentRootTaxonomyNode(taxonomyDef, parentRefCountMap, parentPrimaryCountMap);
                    }
                }
            }
            else {
                logger.warn("Could not add taxonomy categories to item as taxonomy is not part of export");
            }
        }
        catch(Exception e) {
            logger.error("Could not add taxonomy categories to item");
        }
    }

    /**
     * Counts every node on the category's path. The node whose id equals the category's own id is
     * the assigned category and gets PRIMARYCOUNT 1. Other nodes get 0 unless a count is already
     * set, so a node made primary by another category stays at 1. Each node's REFCOUNT grows by
     * one per occurrence. Example: categories A with nodes [P, A] and B with nodes [P, B] give P
     * ref 2 and primary 0, and give A and B ref 1 and primary 1. A failed node lookup ends the
     * taxonomy entry in the caller's catch.
     */
    private void populateItemParentTaxonomyCategoryNodes(Map categoryMap, Map<Long, Integer> parentRefCountMap, Map<Long, Integer> parentPrimaryCountMap) throws Exception {
        String rootCategoryOcmId = (String) categoryMap.get("id");
        List<Map> nodesMapList = (List<Map>) categoryMap.get("nodes");

        if (nodesMapList != null) {
            for (Map nodeMap : nodesMapList) {
                String categoryOcmId = (String) nodeMap.get("id");

                ImportDefinition categoryDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(
                        this.ics, this.jobId,
                        new OCMArtifactId(categoryOcmId, OCMArtifactType.TAXONOMYCATEGORY)
                );

                if (categoryOcmId.equals(rootCategoryOcmId)) {
                    parentPrimaryCountMap.put(categoryDef.getSitesArtifactLongId(), 1);
                }
                else {
                    if (!parentPrimaryCountMap.containsKey(categoryDef.getSitesArtifactLongId())) {
                        parentPrimaryCountMap.put(categoryDef.getSitesArtifactLongId(), 0);
                    }
                }

                if (parentRefCountMap.containsKey(categoryDef.getSitesArtifactLongId())) {
                    Integer val = parentRefCountMap.get(categoryDef.getSitesArtifactLongId());
                    parentRefCountMap.put(categoryDef.getSitesArtifactLongId(), val + 1);
                }
                else {
                    parentRefCountMap.put(categoryDef.getSitesArtifactLongId(), 1);
                }
            }
        }
    }

    /**
     * Marks the taxonomy root as a non-primary parent and adds one to its REFCOUNT. Every call
     * resets its primary count to 0.
     */
    private void populateItemParentRootTaxonomyNode(ImportDefinition taxonomyDef, Map<Long, Integer> parentRefCountMap, Map<Long, Integer> parentPrimaryCountMap) throws Exception {
        parentPrimaryCountMap.put(taxonomyDef.getSitesArtifactLongId(), 0);

        // root taxonomy node, adding refcount
        if (parentRefCountMap.containsKey(taxonomyDef.getSitesArtifactLongId())) {
            Integer val = parentRefCountMap.get(taxonomyDef.getSitesArtifactLongId());
            parentRefCountMap.put(taxonomyDef.getSitesArtifactLongId(), val + 1);
        }
        else {
            parentRefCountMap.put(taxonomyDef.getSitesArtifactLongId(), 1);
        }
    }

    /**
     * Links the item to one attribute; the value itself goes to the _Mungo table.
     */
    private void insertItemAttrField(ImportDefinition fieldDefinition) throws Exception {
        TableRow tableRow = new TableRow(this.getAssetType() + "_AMap")
                .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                .column("OWNERID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                .column("ATTRIBUTEID", ColumnType.LONG, fieldDefinition.getSitesArtifactLongId());

        this.sqlQueryBuilderWrapper.buildInsert(tableRow);
    }

    /**
     * A multi-valued field must hold a List. It yields one row per element with CS_ORDINAL 1, 2, 3
     * in list order, and an empty list yields no rows. A single-valued field yields one row
     * without CS_ORDINAL. The field's data type and editor come from the config loaded here.
     */
    private void insertItemMungoField(ImportDefinition fieldDefinition, Object fieldValue) throws Exception {

        FieldImportConfigResolver.FieldImportConfig fieldConfig = FieldImportConfigResolver.loadConfig(this.ics, this.jobId, fieldDefinition);

        if (fieldConfig.isMultiValued()) {
            List values = (List) fieldValue;
            Integer ordinal = 1;

            for (Object val : values) {
                this.insertItemMungoFieldRow(fieldDefinition, fieldConfig, val, ordinal);
                ordinal = ordinal + 1;
            }
        } else {
            this.insertItemMungoFieldRow(fieldDefinition, fieldConfig, fieldValue, null);
        }
    }

    /**
     * The value column is chosen by data type in populateMungoFieldValueColumn. The ordinal is
     * stored as a double, so ordinal 2 is written as 2.0.
     */
    private void insertItemMungoFieldRow(ImportDefinition fieldDefinition, FieldImportConfigResolver.FieldImportConfig fieldConfig, Object fieldVale, Integer ordinal) throws Exception {
        TableRow tableRow = new TableRow(this.getAssetType() + "_Mungo")
                .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                .column("CS_OWNERID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                .column("CS_ATTRID", ColumnType.LONG, fieldDefinition.getSitesArtifactLongId());

        this.populateMungoFieldValueColumn(tableRow, fieldDefinition, fieldConfig, fieldVale);

        if (ordinal != null) {
            tableRow.column("CS_ORDINAL", ColumnType.DOUBLE, ordinal.doubleValue());
        }

        this.sqlQueryBuilderWrapper.buildInsert(tableRow);
    }

    /**
     * Puts the converted value in the column matching the field's data type; an int field holding
     * 7 goes to INTVALUE. An unknown data type adds no value column, and the row is still
     * inserted. A null value throws IllegalStateException before the try, so it is not wrapped. A
     * MigrationServiceException raised during conversion is logged and rethrown unchanged. Any
     * other exception becomes a MigrationServiceException with key artifactInvalidFieldValue and
     * the field name as parameter 0.
     */
    private void populateMungoFieldValueColumn(TableRow row, ImportDefinition fieldDefinition, FieldImportConfigResolver.FieldImportConfig fieldConfig, Object fieldVal) throws Exception {
        if (fieldVal == null) {
            throw new IllegalStateException("cannot be null");
        }

        try {

            switch (fieldConfig.getDataType()) {
                case "string": {
                    row.column("STRINGVALUE", ColumnType.STRING, this.toStringVal(fieldVal));
                    break;
                }
                case "text": {
                    // embedded asset references are resolved inside toTextVal
                    row.column("TEXTVALUE", ColumnType.CLOB, this.toTextVal(fieldConfig, fieldVal));
                    break;
                }
                case "float": {
                    row.column("FLOATVALUE", ColumnType.DOUBLE, this.toDoubleVal(fieldVal));
                    break;
                }
                case "int": {
                    row.column("INTVALUE", ColumnType.INT, this.toIntVal(fieldVal));
                    break;
                }
                case "date": {
                    row.column("DATEVALUE", ColumnType.TIMESTAMP, this.toDateVal(fieldVal));
                    break;
                }
                case "asset": {
                    row.column("ASSETVALUE", ColumnType.LONG, this.toAssetVal(fieldVal));
                    break;
                }
                case "blob": {
                    row.column("BLOBVALUE", ColumnType.LONG, this.toBlobVal(fieldVal));
                    break;
                }
                default:
                    break;
            }
        }
        catch (MigrationServiceException mse) {
            logger.error("MigrationServiceException:The value of the field --- " + fieldDefinition.getOCMArtifactName() + " is invalid, Data type:" + fieldConfig.getDataType() + ", Value:" + fieldVal +", Instance:"+ fieldVal.getClass(), mse);
            throw mse;
        }
        catch (Exception e) {
            logger.error("Exception:The value of the field --- " + fieldDefinition.getOCMArtifactName() + " is invalid, Data type:" + fieldConfig.getDataType() + ", Value:" + fieldVal +", Instance:"+ fieldVal.getClass(), e);
            Map<String, String> errorParams = new LinkedHashMap<>();
            errorParams.put ("0", fieldDefinition.getOCMArtifactName());
            throw new MigrationServiceException("The value of the field - " + fieldDefinition.getOCMArtifactName() + " is invalid, Data type:" + fieldConfig.getDataType() + ", Value:" + fieldVal + ", Instance:" + fieldVal.getClass() + ", instance type:" + fieldVal.getClass().getTypeName(), MigrationErrorKey.artifactInvalidFieldValue, errorParams);
        }
    }

    /**
     * Strings are kept as they are, or rewritten when the field allows embedded references. Maps
     * and lists are serialised to JSON with Jackson, so a map with key a and value 1 becomes
     * {"a":1}. Any other type leaves the text null. Every exception in here, including one thrown
     * while resolving an embedded reference, is only logged, and the method then returns a ClobVal
     * holding null.
     */
    private ClobVal toTextVal(FieldImportConfigResolver.FieldImportConfig fieldConfig, Object fieldVal) throws Exception {
        String textVal = null;
        try {
            if (fieldVal instanceof String) {

                if (fieldConfig.allowsEmbeddedRefs()) {
                    textVal = this.buildEmbeddedTextVal(fieldConfig, (String) fieldVal);
                }
                else {
                    textVal = (String) fieldVal;
                }

            }
            else if (fieldVal instanceof Map) {
                textVal = new ObjectMapper().writeValueAsString(fieldVal);
            }
            else if (fieldVal instanceof List) {
                textVal = new ObjectMapper().writeValueAsString(fieldVal);
            }
        }
        catch(Exception ex) {
            logger.error("Error in toTextVal:", ex);
        }

        return new ClobVal(textVal);
    }

    /**
     * Chooses the rewrite by editor name: rich-text-editor and markdown-editor text is rewritten,
     * and text from any other editor is returned as is.
     */
    private String buildEmbeddedTextVal(FieldImportConfigResolver.FieldImportConfig fieldConfig, String fieldVal) throws Exception {
        if (fieldConfig.getOcmEditorName().equals("rich-text-editor")) {
              return this.buildEmbeddedTextValFromOCMRichTextEditor(fieldVal);
        }
        else if (fieldConfig.getOcmEditorName().equals("markdown-editor")) {
              return this.buildEmbeddedTextValFromOCMMarkDownEditor(fieldVal);
        }

        return fieldVal;
    }

    /**
     * Replaces each embedded digital-asset img tag with the Sites inclusion span and records the
     * asset in embeddedReferences. The id is the text before the first comma between the markers,
     * or all of that text when there is no comma. The asset is looked up first in the export, with
     * the subtype taken from its asset type definition, and then in the destination by fw_uid.
     * When both lookups fail, appendReplacement is not called, so the next append or appendTail
     * copies the original tag unchanged.
     */
    private String buildEmbeddedTextValFromOCMRichTextEditor(String fieldVal) throws Exception {
        Matcher matcher = OCM_RICH_TEXT_EDITOR_EMBEDDED_DIGITAL_ASSET_TEXT_REGEX.matcher(fieldVal);
        StringBuffer sb = new StringBuffer();

        ImportDefinition embedRefDef;
        Map embedRefItemMap;
        ImportDefinition embedRefTypeDef;

        while (matcher.find()) {
            String srcEmbeddedText = matcher.group(2);

            String srcArtifactId = StringUtils.substringBefore(srcEmbeddedText, ",");

            // An empty id, as when the text between the markers starts with a comma, leaves the
            // match unchanged.
            if (StringUtils.isNotEmpty(srcArtifactId)) {
                // The artifact type is derived from the id itself before any lookup.
                OCMArtifactId ocmArtifactId = new OCMArtifactId(srcArtifactId, DefinitionUtils.getOCMItemArtifactTypeForItem(srcArtifactId));
                String embedAssetSubType = null;
                Long embedAssetId = null;
                try {
                    embedRefDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(this.ics, this.jobId, ocmArtifactId);

                    embedRefItemMap = ExportDataUtils.getArtifactMetadata(this.ics, this.jobId, embedRefDef);

                    embedRefTypeDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactName(
                            this.ics,
                            this.jobId,
                            OCMArtifactType.ASSETTYPE,
                            (String) embedRefItemMap.get("type"));

                    embedAssetId = embedRefDef.getSitesArtifactLongId();
                    embedAssetSubType = embedRefTypeDef.getSitesArtifactName();
                } catch (DefinitionNotFoundException nfe) {
                    // the asset which is embedded might not be a part of export
                    //check whether asset exists in the destination repository as an embedded asset
                    try {
                        AssetId assetId = MigrationJobUtil.getAssetIdByFwUid(this.ics, ocmArtifactId);
                        embedAssetSubType = AssetUtil.getSubtype(this.ics, assetId);
                        embedAssetId = assetId.getId();
                    }
                    catch (Exception e) {
                        logger.error("Embedded Asset does not exist in DB with fw_uid - " + ocmArtifactId.getId());
                    }
                } catch (Exception ex) {
                    logger.error("Embedded ArtifactId error:", ex);
                }
                if (embedAssetId != null) {

                    // The asset type in the span is always DigitalAsset; only the page name, id
                    // and subtype vary.
                    String targetText = SITES_CKEDITOR_EMBEDDED_ASSET_TEXT_TEMPLATE
                            .replace("<pagename>", MigrationJobUtil.getDefaultDigitalAssetEmbeddedTemplatePageNameEncoded(this.ics, this.jobId))
                            .replace("<assetid>", String.valueOf(embedAssetId))
                            .replace("<assettype>", "DigitalAsset")
                            .replace("<subtype>", embedAssetSubType);

                    // quoteReplacement makes any $ or backslash in the span be copied literally,
                    // instead of being read as a group reference or an escape by
                    // appendReplacement.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(targetText));

                    embeddedReferences.add(new AssetIdImpl("DigitalAsset", embedAssetId));
                }
                else {
                    logger.error("Missing sites artifact for source artifact with id - " + srcArtifactId);
                }
            }
        }
        // Copies the text after the last match, or the whole input when nothing matched.
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Resolves assets the same way as the rich-text path, but matches bare markers and throws when
     * neither the export nor the destination has the asset. toTextVal catches that exception, so
     * the field's stored text is then null.
     */
    private String buildEmbeddedTextValFromOCMMarkDownEditor(String fieldVal) throws Exception {
        Matcher matcher = OCM_MARKDOWN_EDITOR_EMBEDDED_DIGITAL_ASSET_TEXT_REGEX.matcher(fieldVal);
        StringBuffer sb = new StringBuffer();

        ImportDefinition embedRefDef;
        Map embedRefItemMap;
        ImportDefinition embedRefTypeDef;

        while (matcher.find()) {
            String srcEmbeddedText = matcher.group(2);

            // the OCM id is the first comma-separated token of the embedded text
            String srcArtifactId = StringUtils.substringBefore(srcEmbeddedText, ",");

            if (StringUtils.isNotEmpty(srcArtifactId)) {
                OCMArtifactId ocmArtifactId = new OCMArtifactId(srcArtifactId, DefinitionUtils.getOCMItemArtifactTypeForItem(srcArtifactId));
                String embedAssetSubType = null;
                Long embedAssetId = null;
                try {
                    embedRefDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(this.ics, this.jobId, ocmArtifactId);

                    embedRefItemMap = ExportDataUtils.getArtifactMetadata(this.ics, this.jobId, embedRefDef);

                    embedRefTypeDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactName(
                            this.ics,
                            this.jobId,
                            OCMArtifactType.ASSETTYPE,
                            (String) embedRefItemMap.get("type"));

                    embedAssetId = embedRefDef.getSitesArtifactLongId();
                    embedAssetSubType = embedRefTypeDef.getSitesArtifactName();
                } catch (DefinitionNotFoundException nfe) {
                    // the asset which is embedded might not be a part of export
                    //check whether asset exists in the destination repository as an embedded asset
                    try {
                        AssetId assetId = MigrationJobUtil.getAssetIdByFwUid(this.ics, ocmArtifactId);
                        embedAssetSubType = AssetUtil.getSubtype(this.ics, assetId);
                        embedAssetId = assetId.getId();
                    }
                    catch (Exception e) {
                        logger.error("Embedded Asset does not exist in DB with fw_uid - " + ocmArtifactId.getId());
                    }
                } catch (Exception ex) {
                    logger.error("Embedded ArtifactId error:", ex);
                }
                if (embedAssetId != null) {

                    String targetText = SITES_CKEDITOR_EMBEDDED_ASSET_TEXT_TEMPLATE
                            .replace("<pagename>", MigrationJobUtil.getDefaultDigitalAssetEmbeddedTemplatePageNameEncoded(this.ics, this.jobId))
                            .replace("<assetid>", String.valueOf(embedAssetId))
                            .replace("<assettype>", "DigitalAsset")
                            .replace("<subtype>", embedAssetSubType);

                    matcher.appendReplacement(sb, Matcher.quoteReplacement(targetText));

                    embeddedReferences.add(new AssetIdImpl("DigitalAsset", embedAssetId));
                }
                else {
                    throw new RuntimeException("Missing sites artifact for source artifact with id - " + srcArtifactId);
                }
            }
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Accepts only String and Boolean; a Boolean becomes "true" or "false". Anything else, such as
     * the number 5, throws, and the caller turns that into an invalid field value error.
     */
    private String toStringVal(Object fieldVal) {
        String stringVal = null;

        if (fieldVal instanceof String) {
            stringVal = (String) fieldVal;
        }
        else if (fieldVal instanceof Boolean) {
            stringVal = Boolean.parseBoolean(String.valueOf(fieldVal)) ? "true" : "false";
        }
        else {
            throw new RuntimeException("Invalid String value");
        }

        return stringVal;
    }

    /**
     * Accepts any Number by parsing its text form, so Integer 3 becomes 3.0 and Long 10 becomes
     * 10.0.
     */
    private Double toDoubleVal(Object fieldVal) {
        Double doubleVal = null;

        if (fieldVal instanceof Number) {
            doubleVal = Double.parseDouble(String.valueOf(fieldVal));
        }
        else {
            throw new RuntimeException("Invalid Double value");
        }

        return doubleVal;
    }

    /**
     * Parses the number's text form as an int, so only whole values in int range pass. 42 gives
     * 42, while 2.5 (text "2.5") or a Long above 2147483647 throws NumberFormatException, which
     * the caller reports as an invalid field value.
     */
    private Integer toIntVal(Object fieldVal) {
        Integer intVal = null;

        if (fieldVal instanceof Number) {
            intVal = Integer.parseInt(String.valueOf(fieldVal));
        }
        else {
            throw new RuntimeException("Invalid Integer value");
        }

        return intVal;
    }

    /**
     * Resolves a reference map holding id and typeCategory to a Sites asset id. The export's
     * definition is tried first, then the destination by fw_uid, and a RuntimeException follows if
     * both miss. Lookup errors other than DefinitionNotFoundException propagate unchanged from the
     * first step.
     */
    private Long toAssetVal(Object fieldVal) throws Exception {
        Long assetVal = null;

        if (fieldVal instanceof Map) {
            // reference map holding the OCM "id" and "typeCategory"
            Map fieldValueMap = (Map) fieldVal;
            String ocmId = (String) fieldValueMap.get("id");
            String typeCategory = (String) fieldValueMap.get("typeCategory");

            OCMArtifactId ocmArtifactId = new OCMArtifactId(ocmId, this.getOCMItemArtifactType(typeCategory));
            try {
                ImportDefinition referenceDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(this.ics, this.jobId, ocmArtifactId);

                assetVal = referenceDef.getSitesArtifactLongId();
            }
            catch (DefinitionNotFoundException nfe) {
                // the asset which is referenced might not be a part of export
                //check whether asset exists in the destination repository
                try {
                    AssetId assetId = MigrationJobUtil.getAssetIdByFwUid(this.ics, ocmArtifactId);
                    assetVal = assetId.getId();
                }
                catch (Exception e) {
                    logger.error("No asset exists in DB with fw_uid - " + ocmArtifactId.getId());
                }
                if (assetVal == null) {
                    throw new RuntimeException("Asset does not exist in the export or DB with fw_uid - " + ocmArtifactId.getId());
                }
            }
        }
        else {
            throw new RuntimeException("Invalid Asset value");
        }

        return assetVal;
    }

    /**
     * Used both for the metadata dates in load() and for date fields.
     */
    private Date toDateVal(Object fieldVal) throws Exception {
        return MigrationJobUtil.toDateVal(fieldVal);
    }

    /**
     * Only a Long passes; an Integer, or a String holding digits, throws.
     */
    private Long toBlobVal(Object fieldVal) throws Exception {
        Long blobVal = null;

        if (fieldVal instanceof Long) {
            blobVal = (Long) fieldVal;
        }
        else {
            throw new RuntimeException("Invalid Blob value");
        }

        return blobVal;
    }

    /**
     * Maps ContentType to a content item and DigitalAssetType to a digital asset; any other
     * category yields null.
     */
    private OCMArtifactType getOCMItemArtifactType(String typeCategory) throws Exception {
        OCMArtifactType ocmArtifactType = null;

        switch (typeCategory) {
            case "ContentType":

                ocmArtifactType  = OCMArtifactType.CONTENTITEM;

                break;
            case "DigitalAssetType":

                ocmArtifactType = OCMArtifactType.DIGITALASSET;

                break;

        }

        return ocmArtifactType;
    }
    /**
     * Reads the masterItem of the first entry in variations.data. It requires both the variations
     * map and a non-empty data list to be present.
     */
    protected String getOCMMasterItemId() {
        Map variationSubResMap = (Map) this.itemMap.get("variations");

        List variationsDataList = (List) variationSubResMap.get("data");

        Map variationMap = (Map) variationsDataList.get(0);

        return (String) variationMap.get("masterItem");
    }

    /**
     * Returns languageIsMaster exactly as stored in the metadata.
     */
    private Boolean isLanguageMaster() {
        return (Boolean) this.itemMap.get("languageIsMaster");
    }

    /**
     * A master returns its own id. Otherwise the master is looked up under the same OCM artifact
     * type as this item and must have an import definition in this job.
     */
    private Long getSitesMasterItemLongId() throws Exception {
        if (isLanguageMaster()) {
            return this.artifactDefinition.getSitesArtifactLongId();
        }

        OCMArtifactId masterItem = new OCMArtifactId(this.getOCMMasterItemId(), OCMArtifactType.forValue(this.artifactDefinition.getOCMArtifactType()));
        ImportDefinition masterItemDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(this.ics, this.jobId, masterItem);

        return masterItemDef.getSitesArtifactLongId();
    }

    /**
     * Records that this item, given by its id and type, refers to the given asset, for example
     * item 100 of type X referring to DigitalAsset 200.
     */
    private void insertEmbeddedReferenceRow(AssetId ref) throws Exception {
        TableRow tableRow = new TableRow("EmbeddedReference")
                .column("ID", ColumnType.LONG,Utils.genID(this.ics))
                .column("CS_ASSETID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId())
                .column("CS_ASSETTYPE", ColumnType.STRING, this.getAssetType())
                .column("CS_REFERSTOID", ColumnType.LONG, ref.getId())
                .column("CS_REFERSTOTYPE", ColumnType.STRING, ref.getType());

        this.sqlQueryBuilderWrapper.buildInsert(tableRow);
    }

    /**
     * Creates one web reference per entry of the assetUrls property, each carrying its URL,
     * template and params. The first entry is marked default only when no default reference
     * already exists for this asset under the publication's webroot. Three URLs then give T, F, F;
     * with an existing default, all three are F.
     */
    protected void buildWebReferences() throws Exception {
        Map props = this.artifactDefinition.getProperties();

        if (props != null && props.get("assetUrls") != null) {
            String webroot = MigrationJobUtil.getPublicationName(this.ics);
            
            boolean isDefaultExists = SitesUtils.isDefaultAssetWebReferenceUrlExists(this.ics, webroot, this.getAssetType(), this.artifactDefinition.getSitesArtifactLongId());
            
            List<Map> assetUrls = (List<Map>) props.get("assetUrls");
            
            int i=0;
            for (Map assetUrl : assetUrls) {
                String webReferenceUrl = (String) assetUrl.get("webReferenceUrl");
                String template= (String) assetUrl.get("template");
                String params = (String) assetUrl.get("params");
                String isDefault =  "F";
                
                if (!isDefaultExists) {
                    isDefault = i==0 ? "T" : "F";
                }
                
                buildAssetWebReference(this.getAssetType(), webReferenceUrl, template, params, isDefault);
                
                i++;
            }
        }
    }
    
    /**
     * Runs the hyperlink extractor over every export file of the item whose name contains .json,
     * after resolving its path in the job's export folder. The extractor's result is not used
     * here.
     */
    public void scanExternalLinks() throws Exception {
        List<OCMExportLocation> filePaths = this.artifactDefinition.getExportFilePaths();

        for (OCMExportLocation filePath : filePaths) {
            // read json
            if (filePath.getFileName().contains(".json")) {
                String exportFilePath = ExportDataUtils.readArtifactFolderPath(ics, this.jobId, filePath);
                HyperlinkExtractor.extractFromFile(exportFilePath);
            }
        }
    }
}
