/*
 * Writes SitePlanTree placement rows that hang imported pages under an existing SiteNavigation
 * node. build calls load, which reads the site definition for the current publication into
 * siteDefinition; _buildSitePlanTree needs that value, so the order matters. It then walks each
 * site structure JSON, one per locale, and pairs it with the page definitions of that locale. For
 * each page it inserts one Placed node, with parent and rank taken from the locale structure or,
 * failing that, the default structure. The SiteNavigation's own node must already exist, otherwise
 * a RuntimeException stops the build.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.sitenavigation;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.SiteDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteNavigationImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    /**
     * Set by load and null until build runs; it supplies the structure files and the default
     * structure.
     */
    private ImportDefinition siteDefinition;

    public SiteNavigationImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    @Override
    public void build() throws Exception {
        load();
        _buildSitePlanTree();
    }

    private void load() throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        this.siteDefinition = definitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.SITE, MigrationJobUtil.getPublicationName(ics));
    }

    private void _buildSitePlanTree() throws Exception {

        // Throws before any row is queued if the SiteNavigation has no node in SitePlanTree.
        Long siteNavNodeId = getSiteNavigationSitPlanNodeId(artifactDefinition.getSitesArtifactLongId());
        Map defaultStructureMap = SiteDefinitionUtil.getDefaultSiteStructureJsonAsMap(ics, jobId, siteDefinition);
        List<String> structureFiles = SiteDefinitionUtil.getAllSiteStructureFileNames(ics, jobId, siteDefinition);

        /*
            Algorithm:
                For each structure json: [Note: structure json is a particular locale]
                    For each page definition with said locale:
                        Get pageInfo if available from structure file of the particular locale ot default if not available
                        Get pageParentInfo if available from structure file of the particular locale ot default if not available
                        Place Node:
                            1) For each locale a new "PLACEMENT NODE" pageNodeId will be placed.
                            2) NPARENTID = nodeId of parent page in said locale if exists else node id of said SiteNavigation
                            3) NRANK = If NPARENTID is pointing to nodeID of a locale page then the NRANK will be calculated from structure json of locale
                                       Else it will be incremented ranks from 1 at SiteNavigation level.
                            3) everything else should be basic

         */
        int rootPagesCnt = 0;
        // rootPagesCnt is declared outside this loop, so root ranks keep counting across locales.
        // For example, two locales with two root pages each give ranks 1, 2, 3, 4.
        for(String structureFile: structureFiles){
            String locale = SiteDefinitionUtil.getSiteStructureLocale(ics, jobId, siteDefinition, structureFile);
            Map localeStructureMap = SiteDefinitionUtil.getSiteStructureJsonAsMap(ics, jobId, siteDefinition, structureFile);

            List<ImportDefinition> pages = getPageDefinitionsWithLocale(locale);

            // Node IDs for every page of the locale are generated before any insert. This lets a
            // child find its parent's NID even when the parent appears later in the list.
            Map<String, Long> sitePlanLocalePageKeyNodeIdMap = new HashMap<>();
            for(ImportDefinition page: pages){
                String ocmMasterPageId = (String)page.getProperties().get("ocmMasterPageId");
                String pageKey = getSitePlanPageKey(ocmMasterPageId, locale);
                sitePlanLocalePageKeyNodeIdMap.put(pageKey, Utils.genID(ics));
            }

            for (ImportDefinition page : pages) {

                // ImportAction.valueOf throws IllegalArgumentException if the stored action string
                // matches no constant.
                ImportAction pageAction = ImportAction.valueOf(page.getAction());
                // The delete is keyed only on OTYPE and OID, so it removes every existing
                // placement of this page before the new one is inserted.
                if (ImportAction.OVERRIDE.equals(pageAction)) {
                    //Delete existing placements of the page if Action is Overwrite
                    TableRow deleteRow = new TableRow("SitePlanTree")
                            .column("OTYPE", ColumnType.STRING, "Page")
                            .column("OID", ColumnType.LONG, page.getSitesArtifactLongId());
                    sqlQueryBuilderWrapper.buildDelete(deleteRow);
                }

                String ocmMasterPageId = (String)page.getProperties().get("ocmMasterPageId");

                Map localePageInfo = SiteDefinitionUtil.getPageInfoMap(localeStructureMap, ocmMasterPageId);
                // A page that is missing from this locale's structure JSON gets no placement.
                if(localePageInfo != null) {

                    Map defaultPageInfo = SiteDefinitionUtil.getPageInfoMap(defaultStructureMap, ocmMasterPageId);

                    // parentId is taken from the locale entry when it has one, otherwise from the
                    // default structure entry.
                    Integer ocmParentMasterPageId =  localePageInfo.containsKey("parentId") ? (Integer)localePageInfo.get("parentId") : (defaultPageInfo != null ? (Integer)defaultPageInfo.get("parentId") : null);

                    Long nparentid = null;
                    Long nrank = Long.valueOf(1);
                    String ocmParentMasterPageKey = getSitePlanPageKey(String.valueOf(ocmParentMasterPageId), locale);

                    // A node is nested only when its parent is a page of the same locale in this
                    // import. Otherwise it goes directly under the SiteNavigation node.
                    if (ocmParentMasterPageId != null && sitePlanLocalePageKeyNodeIdMap.containsKey(ocmParentMasterPageKey)) {

                        nparentid = sitePlanLocalePageKeyNodeIdMap.get(ocmParentMasterPageKey);

                        Map localeParentPageInfo = SiteDefinitionUtil.getPageInfoMap(localeStructureMap, String.valueOf(ocmParentMasterPageId));
                        Map defaultParentPageInfo = SiteDefinitionUtil.getPageInfoMap(defaultStructureMap, String.valueOf(ocmParentMasterPageId));

                        // The rank is the 1-based position in the parent's children list. For
                        // children [5, 9, 12], page "9" gets rank 2; a page not in the list keeps
                        // rank 1.
                        List children = localeParentPageInfo.containsKey("children") ? (List)localeParentPageInfo.get("children") : (List)defaultParentPageInfo.get("children");
                        if(children != null){
                            int cnt = 1;
                            for(Object child: children){
                                // Children are compared as strings, because ocmMasterPageId is a
                                // String while list entries may be numbers.
                                if(String.valueOf(child).equals(ocmMasterPageId)){
                                    nrank = Long.parseLong(String.valueOf(cnt));
                                    break;
                                }
                                cnt++;
                            }
                        }


                    } else {
                        // Root pages take ranks 1, 2, 3 and so on in the order they are processed.
                        nparentid = siteNavNodeId;
                        rootPagesCnt++;
                        nrank = Long.parseLong(String.valueOf(rootPagesCnt));
                    }

                    // NID is read from the precomputed map, so it is the same ID that child pages
                    // use as their NPARENTID.
                    TableRow tableRow = new TableRow("SitePlanTree")
                            .column("NID", ColumnType.LONG, sitePlanLocalePageKeyNodeIdMap.get(getSitePlanPageKey(ocmMasterPageId, locale)))
                            .column("NPARENTID", ColumnType.LONG, nparentid)
                            .column("NRANK", ColumnType.LONG, nrank)
                            .column("OTYPE", ColumnType.STRING, "Page")
                            .column("OID", ColumnType.LONG, page.getSitesArtifactLongId())
                            .column("NCODE", ColumnType.STRING, "Placed");
                    sqlQueryBuilderWrapper.buildInsert(tableRow);

                }
            }
        }

    }

    /**
     * Builds the map key: locale "fr" with page id "7" gives "fr_7". A null or empty locale gives
     * the bare id.
     */
    private String getSitePlanPageKey(String ocmMasterPageId, String locale) {
        if(locale != null && !locale.isEmpty()) {
            return locale + "_" + ocmMasterPageId;
        }
        return ocmMasterPageId;
    }

    private List<ImportDefinition> getPageDefinitionsWithLocale(String locale) throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        // All page definitions are read again for each locale, then filtered here.
        List<ImportDefinition> pages = definitionManager.readDefinitionsBySitesArtifactType(ics, jobId, SitesArtifactType.PAGE, 1);
        List<ImportDefinition> ret = new ArrayList<>();
        for(ImportDefinition page : pages){
            String pageLocale = (String)page.getProperties().get("locale");
            // The locale match is exact and case-sensitive.
            if(pageLocale.equals(locale)){
                ret.add(page);
            }
        }
        return ret;
    }

    private Long getSiteNavigationSitPlanNodeId(Long siteNavId) throws Exception {
        // Each ? is bound by position, and setElement ties each position to its SitePlanTree
        // column.
        String query = "SELECT * from SitePlanTree where otype=? AND oid=?";
        PreparedStmt stmt = new PreparedStmt(query,
                Collections.singletonList("SitePlanTree"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "SitePlanTree", "otype");
        param.setString(0, "SiteNavigation");

        stmt.setElement(1, "SitePlanTree", "oid");
        param.setLong(1, siteNavId);

        IList results = ics.SQL(stmt, param, false);
        if( null != results && results.hasData() ){
            // IList rows start at 1. When several rows match, only the first row's nid is used.
            results.moveTo(1);
            return Long.parseLong(results.getValue("nid"));
        }else{
            throw new RuntimeException("No default SiteNavigation");
        }
    }
}
