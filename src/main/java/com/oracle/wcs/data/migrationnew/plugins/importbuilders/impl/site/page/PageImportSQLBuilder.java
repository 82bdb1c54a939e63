/*
 * Builds the SQL statements that import one migrated page into the Page asset tables and their
 * related tables. build() runs load() first, which reads the page definition, its attribute
 * definitions, the site definition and the default and locale site structures into fields that
 * every later step shares. Each _build step then emits rows through sqlQueryBuilderWrapper. For
 * CREATE they are inserts. For OVERRIDE the Page row is updated, and the attribute, dimension and
 * tag rows owned by the page are deleted before fresh ones are inserted. Page properties are
 * looked up in the locale structure first and fall back to the default structure.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.page;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.SiteDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.SitesUtils;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends SitesArtifactImportSQLBuilder. The fields ics, jobId, artifactDefinition,
 * artifactImportAction and sqlQueryBuilderWrapper used below are not declared in this class, so
 * they come from the superclass.
 */
public class PageImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    /**
     * The definitions of the site, the page definition, the page detail attribute and the page attributes.
     */
    private ImportDefinition siteDefinition, pageDefinition, pageDetailFilterAttribute;
    /**
     * Attribute definitions returned by SiteDefinitionUtil.getPageAttrDefinitions for
     * pageDefinition. Each one yields at most one Page_Mungo row, and only when the page has a
     * non-empty value for it.
     */
    private List<ImportDefinition> pageDefinitionAttributes;

    /**
     * The page info maps of the locale site structure and of the default site structure.
     */
    private Map localePageInfoMap, defaultPageInfoMap;

    /**
     * Used to determine whether we are dealing with the default site or a locale site.
     */
    private Boolean isDefaultStructure;
    /**
     * Read from the "locale" property. When it is null or empty, no Page_Dim or Page_DimP rows are
     * written. For a non-default structure it is also used to prefix the description and the URL.
     */
    private String locale;

    /**
     * Used to construct the page category
     */
    private Map defaultSiteInfoMap;

    /**
     * Only hands the arguments to the superclass. Nothing is loaded here, because build() calls
     * load() itself.
     */
    public PageImportSQLBuilder(ICS ics,
                                String jobId,
                                ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    /**
     * The value "Page" is the main table name, the prefix of the Page_Mungo, Page_Dim and
     * Page_DimP tables, and the RESOURCETYPE of tag rows.
     */
    private String getAssetType() {
        return "Page";
    }

    /**
     * load() must come first because every builder reads the fields it fills. The Page row is
     * written before the tables that refer to it through CS_OWNERID or RESOURCEID.
     */
    @Override
    public void build() throws Exception {
        load();
        _buildPage();
        _buildPageMungoAndDeps();
        _buildPageDim();
        _buildPageDimP();
        _buildPageTags();
        _buildWebReferences();
        _buildAssetPublication();
    }

    /**
     * Page and site definitions are found by Sites name. The page definition is named after the
     * publication plus "Page", and the site definition after the publication alone. The pageDetail
     * attribute definition is loaded separately because its row is written with an asset value and
     * a filter id rather than a string.
     */
    private void load() throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        pageDefinition = definitionManager
                .readDefinitionBySitesArtifactName(this.ics
                        , this.jobId
                        , SitesArtifactType.PAGEDEFINITION
                        , MigrationJobUtil.getPublicationName(this.ics) + "Page");
        pageDetailFilterAttribute = definitionManager
                .readDefinitionBySitesArtifactName(this.ics
                        , this.jobId
                        , SitesArtifactType.PAGEATTRIBUTE
                        , "pageDetail");
        pageDefinitionAttributes = SiteDefinitionUtil.getPageAttrDefinitions(this.ics, this.jobId, pageDefinition);
        siteDefinition = definitionManager
                .readDefinitionBySitesArtifactName(this.ics
                        , this.jobId
                        , SitesArtifactType.SITE
                        , MigrationJobUtil.getPublicationName(this.ics));

        // The same master page id selects the page entry in both the default and the locale
        // structure, so the two page info maps describe one logical page.
        String ocmMasterPageId = (String) artifactDefinition.getProperties().get("ocmMasterPageId");

        Map defaultStructureJsonMap = SiteDefinitionUtil.getDefaultSiteStructureJsonAsMap(this.ics, this.jobId, siteDefinition);
        defaultPageInfoMap = SiteDefinitionUtil.getPageInfoMap(defaultStructureJsonMap, ocmMasterPageId);

        String structureFile = (String) artifactDefinition.getProperties().get("structureFile");
        Map localeStructureJsonMap = SiteDefinitionUtil.getSiteStructureJsonAsMap(this.ics
                , this.jobId
                , siteDefinition
                , structureFile);
        localePageInfoMap = SiteDefinitionUtil.getPageInfoMap(localeStructureJsonMap, ocmMasterPageId);

        isDefaultStructure = SiteDefinitionUtil.isDefaultSiteStructure(this.ics, structureFile);

        locale = (String) artifactDefinition.getProperties().get("locale");
        defaultSiteInfoMap = SiteDefinitionUtil.getDefaultSiteInfoJsonAsMap(this.ics, this.jobId, siteDefinition);
    }

    private void _buildPage() throws Exception {
        // One context date is used for both created and updated timestamps, so a CREATE row has
        // equal CREATEDDATE and UPDATEDDATE.
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);
        // Only CREATE and OVERRIDE write a Page row. Any other action leaves the table untouched
        // here, though later steps still run.
        if (ImportAction.CREATE.equals(artifactImportAction)) {
            TableRow tableRow = new TableRow(getAssetType())
                    .column("ID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId())
                    .column("FLEXTEMPLATEID"
                            , ColumnType.LONG
                            , pageDefinition.getSitesArtifactLongId())
                    .column("CATEGORY"
                            , ColumnType.STRING
                            , getCategory())
                    .column("NAME"
                            , ColumnType.STRING
                            , artifactDefinition.getSitesArtifactName())
                    .column("STATUS"
                            , ColumnType.STRING
                            , "PL")
                    .column("CREATEDBY"
                            , ColumnType.STRING
                            , MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("CREATEDDATE"
                            , ColumnType.TIMESTAMP
                            , now)
                    .column("UPDATEDBY"
                            , ColumnType.STRING
                            , MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE"
                            , ColumnType.TIMESTAMP
                            , now)
                    .column("DESCRIPTION"
                            , ColumnType.STRING
                            , getPageDescription())
                    .column("SUBTYPE"
                            , ColumnType.STRING
                            , pageDefinition.getSitesArtifactName())
                    .column("PATH"
                            , ColumnType.STRING
                            , getPageUrl())
                    .column("TEMPLATE"
                            , ColumnType.STRING
                            , MigrationJobUtil.getPublicationName(ics) + "Layout")
                    .column("FW_UID"
                            , ColumnType.STRING
                            , artifactDefinition.getSitesArtifactFwUid());

            this.sqlQueryBuilderWrapper.buildInsert(tableRow);

        } else if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow tableRow = new TableRow(getAssetType())
                    .column("ID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId())
                    .column("FLEXTEMPLATEID"
                            , ColumnType.LONG
                            , pageDefinition.getSitesArtifactLongId())
                    .column("CATEGORY"
                            , ColumnType.STRING
                            , getCategory())
                    .column("NAME"
                            , ColumnType.STRING
                            , artifactDefinition.getSitesArtifactName())
                    .column("STATUS"
                            , ColumnType.STRING
                            , "ED")
                    .column("UPDATEDBY"
                            , ColumnType.STRING
                            , MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE"
                            , ColumnType.TIMESTAMP
                            , now)
                    .column("DESCRIPTION"
                            , ColumnType.STRING
                            , getPageDescription())
                    .column("SUBTYPE"
                            , ColumnType.STRING
                            , pageDefinition.getSitesArtifactName())
                    .column("PATH"
                            , ColumnType.STRING
                            , getPageUrl())
                    .column("TEMPLATE"
                            , ColumnType.STRING
                            , MigrationJobUtil.getPublicationName(ics) + "Layout");
            this.sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList("ID"));
        }
    }

    /**
     * Writes the page's attribute values as Page_Mungo rows, plus one pageDetail row that is
     * always inserted whatever the action.
     */
    private void _buildPageMungoAndDeps() throws Exception {
        // Clears every attribute row owned by the page before re-inserting, so an override does
        // not leave duplicate or stale values.
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow deleteRow = new TableRow(getAssetType() + "_Mungo")
                    .column("CS_OWNERID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        for (ImportDefinition pageAttribute : pageDefinitionAttributes) {
            TableRow tableRow = null;
            // The value is looked up by the attribute's OCM name. Null values and empty strings
            // skip the attribute entirely.
            Object fieldVal = getPageInfoPropertyVal(pageAttribute.getOCMArtifactName());
            if (!isEmpty(fieldVal)) {

                // The "properties" attribute is stored as JSON text in TEXTVALUE. For example, a
                // map with key a and value 1 becomes the string {"a":1}. Every other attribute
                // goes to STRINGVALUE.
                if (pageAttribute.getSitesArtifactName().equals("properties")) {

                    String propertiesString = new ObjectMapper().writeValueAsString(fieldVal);
                    tableRow = newMungoTableRow(pageAttribute)
                            .column("TEXTVALUE"
                                    , ColumnType.STRING
                                    , propertiesString);
                }
                else {

                    // Non-properties values must be a String or a Boolean. Any other type, such as
                    // a number or a map, makes toStringVal throw and stops the build.
                    tableRow = newMungoTableRow(pageAttribute)
                            .column("STRINGVALUE"
                                    , ColumnType.STRING
                                    , toStringVal(fieldVal));
                }
            }

            if (tableRow != null) {
                this.sqlQueryBuilderWrapper.buildInsert(tableRow);
            }
        }

        Map props = artifactDefinition.getProperties();
        // The page builder resource id must be a numeric string. A null or non-numeric value makes
        // Long.parseLong throw before any row is added.
        String pageBuilderAssetId = (String) props.get("pageBuilderResourceId");
        TableRow tableRow =
                newMungoTableRow(pageDetailFilterAttribute)
                        .column("ASSETVALUE"
                                , ColumnType.LONG
                                , Long.parseLong(pageBuilderAssetId))
                        .column("CS_FILTERID"
                                , ColumnType.LONG
                                , MigrationJobUtil.getPageFilterId(this.ics, jobId, "PageBuilderFilter"));

        this.sqlQueryBuilderWrapper.buildInsert(tableRow);
    }

    /**
     * Starts a Page_Mungo row owned by this page for the given attribute, with a fresh ID from
     * Utils.genID. The caller adds the value column.
     */
    private TableRow newMungoTableRow(ImportDefinition pageAttribute) {
        return new TableRow(getAssetType() + "_Mungo")
                .column("ID"
                        , ColumnType.LONG
                        , Utils.genID(this.ics))
                .column("CS_OWNERID"
                        , ColumnType.LONG
                        , artifactDefinition.getSitesArtifactLongId())
                .column("CS_ATTRID"
                        , ColumnType.LONG
                        , pageAttribute.getSitesArtifactLongId());
    }

    /**
     * Writes the locale dimension row that marks which locale this page belongs to.
     */
    private void _buildPageDim() throws Exception {
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow deleteRow = new TableRow(getAssetType() + "_Dim")
                    .column("CS_OWNERID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        if (StringUtils.isNotEmpty(locale)) {
            // The locale code is resolved to its custom locale definition, and the Sites id of
            // that definition becomes CS_DIMENSIONID.
            ImportDefinition dimensionDef = MigrationFactory.getImportDefinitionManager()
                    .readDefinitionByOCMArtifactName(this.ics
                            , this.jobId
                            , OCMArtifactType.CUSTOMLOCALE
                            , locale);

            TableRow fieldRow = new TableRow(getAssetType() + "_Dim")
                    .column("ID"
                            , ColumnType.LONG
                            , Utils.genID(this.ics))
                    .column("CS_OWNERID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId())
                    .column("CS_DIMENSIONTYPE"
                            , ColumnType.STRING
                            , "Dimension")
                    .column("CS_DIMENSIONID"
                            , ColumnType.STRING
                            , dimensionDef.getSitesArtifactLongId());

            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
        }
    }

    @SuppressWarnings("Duplicates")
    private void _buildPageDimP() throws Exception {
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow deleteRow = new TableRow(getAssetType() + "_DimP")
                    .column("CS_OWNERID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId());

            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        if (StringUtils.isNotEmpty(locale)) {
            TableRow tableRow = new TableRow(getAssetType() + "_DimP")
                    .column("ID"
                            , ColumnType.LONG
                            , Utils.genID(this.ics))
                    .column("CS_OWNERID"
                            , ColumnType.LONG
                            , artifactDefinition.getSitesArtifactLongId())
                    .column("CS_DIMENSIONPARENTTYPE"
                            , ColumnType.STRING
                            , getAssetType())
                    .column("CS_DIMENSIONPARENTID"
                            , ColumnType.LONG
                            , getSitesMasterPageLongId())
                    .column("CS_DIMENSIONGROUP"
                            , ColumnType.STRING
                            , "Locale");

            this.sqlQueryBuilderWrapper.buildInsert(tableRow);
        }
    }

    @SuppressWarnings("Duplicates")
    private void _buildPageTags() throws Exception {
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow deleteRow = new TableRow("FW_Tag")
                    .column("RESOURCEID"
                            , ColumnType.STRING
                            , artifactDefinition.getSitesArtifactLongId())
                    .column("RESOURCETYPE"
                            , ColumnType.STRING
                            , getAssetType());

            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        // The page is tagged with its OCM artifact id.
        Set<String> pageTags = new HashSet<>();
        // Only one tag is ever produced, and it is the page's own OCM artifact id.
        pageTags.add(artifactDefinition.getOCMArtifactId());
        if (pageTags != null) {
            Date now = MigrationJobUtil.getMigrationCtxDate(ics);
            for (String pageTag : pageTags) {
                // The tag is written only if it still has non-blank text after
                // charactersRestrictedInTags is applied. The same filtered value is stored as
                // NAME.
                if (null != pageTag && !MigrationJobUtil.charactersRestrictedInTags(pageTag).trim().isEmpty()) {
                    TableRow tableRow = new TableRow("FW_Tag")
                            .column("ID"
                                    , ColumnType.LONG
                                    , Utils.genID(this.ics))
                            .column("NAME"
                                    , ColumnType.STRING
                                    , MigrationJobUtil.charactersRestrictedInTags(pageTag))
                            .column("RESOURCETYPE"
                                    , ColumnType.STRING
                                    , getAssetType())
                            .column("RESOURCEID"
                                    , ColumnType.STRING
                                    , artifactDefinition.getSitesArtifactLongId())
                            .column("UPDATEDDATE"
                                    , ColumnType.TIMESTAMP
                                    , now)
                            .column("STATUS"
                                    , ColumnType.STRING
                                    , "PL");
                    this.sqlQueryBuilderWrapper.buildInsert(tableRow);
                }
            }
        }
    }

    @SuppressWarnings("Duplicates")
    private Long getSitesMasterPageLongId() throws Exception {
        if (isDefaultStructure) {
            return artifactDefinition.getSitesArtifactLongId();
        }
        else {
            String ocmMasterPageId = (String) artifactDefinition.getProperties().get("ocmMasterPageId");

            OCMArtifactId masterPage = new OCMArtifactId(ocmMasterPageId
                    , OCMArtifactType.forValue(artifactDefinition.getOCMArtifactType()));

            ImportDefinition masterItemDef = MigrationFactory.getImportDefinitionManager()
                    .readDefinitionByOCMArtifactId(this.ics, this.jobId, masterPage);

            return masterItemDef.getSitesArtifactLongId();
        }
    }

    /**
     * Registers the page URL as a web reference using the layout template path of the site. For a
     * site named Foo the template is "Foo/Page/FooLayout".
     */
    private void _buildWebReferences() throws Exception {
        String pageUrlVal = getPageUrl();
        String template = siteDefinition.getSitesArtifactName() + "/Page/" + siteDefinition.getSitesArtifactName() + "Layout";
        String webroot = MigrationJobUtil.getPublicationName(this.ics);
        boolean isDefaultExists = SitesUtils.isDefaultAssetWebReferenceUrlExists(ics
                , webroot
                , this.getAssetType()
                , artifactDefinition.getSitesArtifactLongId());
        // "T" marks this reference as the default only when no default web reference already
        // exists for this asset under the publication webroot. Otherwise "F" keeps the existing
        // default.
        String isDefault = isDefaultExists ? "F" : "T";
        buildAssetWebReference(getAssetType(), pageUrlVal, template, null, isDefault);
    }

    /**
     * Delegates to the superclass helper with the Page asset type, which links the page to its
     * publication.
     */
    private void _buildAssetPublication() throws Exception {
        buildAssetPublication(getAssetType());
    }

    /**
     * Only null and the empty string count as empty. Boolean false, empty maps and whitespace
     * strings are treated as real values.
     */
    private boolean isEmpty(Object val) {
        if (val == null) {
            return true;
        }
        if (val instanceof String && ((String) val).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns Strings as they are and turns Booleans into "true" or "false". Null or any other
     * type throws RuntimeException, so callers must filter null first, as getCategory does.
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
     * The locale map wins whenever it contains the key, even if the value stored there is null. In
     * that case the default map is not consulted.
     */
    private Object getPageInfoPropertyVal(String property) {
        return localePageInfoMap.containsKey(property) ? localePageInfoMap.get(property) : defaultPageInfoMap.get(property);
    }

    @SuppressWarnings("Duplicates")
    private String getPageDescription() {
        String desc = artifactDefinition.getOCMArtifactName();
        if (!isDefaultStructure && (!desc.startsWith("(" + locale + ")") && !desc.startsWith("(" + locale.toUpperCase() + ")"))) {
            desc = "(" + locale.toUpperCase() + ")" + " " + desc;
        }
        return desc;
    }

    /**
     * For a locale page the URL is prefixed with the locale code as given. With locale "fr" and
     * pageUrl "about", the result is "fr/about".
     */
    private String getPageUrl() {
        String pageUrlPropVal = (String) getPageInfoPropertyVal("pageUrl");
        if (isDefaultStructure) {
            return pageUrlPropVal;
        }
        else {
            return locale + "/" + pageUrlPropVal;
        }
    }

    /**
     * Tests are made in order and the first match wins: search page gives "srch", detail page
     * gives "dtl", the site error page gives "err", and anything else gives "g". A page flagged as
     * both search and detail is therefore "srch".
     */
    private String getCategory() {
        Object fieldVal = getPageInfoPropertyVal("isSearchPage");
        if (fieldVal != null && "true".equals(toStringVal(fieldVal))) {
            return "srch";
        }

        fieldVal = getPageInfoPropertyVal("isDetailPage");
        if (fieldVal != null && "true".equals(toStringVal(fieldVal))) {
            return "dtl";
        }

        if (isErrorPage()) {
            return "err";
        }

        return "g";
    }

    /**
     * Compares the site's errorPage property, converted with String.valueOf, with this page's OCM
     * artifact id. A missing properties map or errorPage entry means the page is not an error
     * page.
     */
    private boolean isErrorPage() {
        Map<String, Object> propertiesMap = (Map<String, Object>) defaultSiteInfoMap.get("properties");
        if (null != propertiesMap && propertiesMap.containsKey("errorPage") && propertiesMap.get("errorPage") != null) {
            String pageId = String.valueOf(propertiesMap.get("errorPage"));
            return (pageId.equals(artifactDefinition.getOCMArtifactId()));
        }
        return false;
    }
}
