/*
 * Shared SQL building for asset type definitions, with subclasses naming the main table through
 * getAssetType. A subclass calls load to read the type's metadata, then buildType plus the helpers
 * for the "_TAttr", "_TFilter" and "_TGroup" child tables and the start menu items. A CREATE
 * action inserts the type row, while OVERRIDE updates it by ID and deletes each child table's rows
 * for this owner before inserting them again. Start menu items are found by name and item type:
 * CREATE adds them once with their role and site rows, and any other action only links an existing
 * matching item to the current site.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.AssetTypeDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldImportConfigResolver;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class BaseAssetTypeImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    /**
     * These three fields are filled only by load and stay null until it runs, so load must come
     * before buildType.
     */
    protected Date createdDate;
    protected Date updatedDate;
    protected String description;
    protected BaseAssetTypeImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    protected void load() throws Exception {
        // Reads the exported metadata for this definition and takes its "createdDate",
        // "updatedDate" and "description" entries.
        Map typeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, artifactDefinition);
        createdDate = MigrationJobUtil.toDateVal(typeMap.get("createdDate"));
        updatedDate = MigrationJobUtil.toDateVal(typeMap.get("updatedDate"));
        description = (String)typeMap.get("description");
    }


    protected abstract String getAssetType();
    protected void buildType() throws Exception {
        // CREATE writes the full row with status "PL", sets both CREATEDBY and UPDATEDBY to the
        // context user, and uses the definition's FW uid.
        if (ImportAction.CREATE.equals(artifactImportAction)) {
            TableRow tableRow = new TableRow(getAssetType())
					.column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
					.column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
					.column("STATUS", ColumnType.STRING, "PL")
					.column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
					.column("CREATEDDATE", ColumnType.TIMESTAMP, this.createdDate)
					.column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)) 
					.column("UPDATEDDATE", ColumnType.TIMESTAMP, this.updatedDate)
					.column("DESCRIPTION", ColumnType.STRING, this.description)
					.column("FW_UID", ColumnType.STRING, artifactDefinition.getSitesArtifactFwUid()); 
            sqlQueryBuilderWrapper.buildInsert(tableRow);
        } else if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            // OVERRIDE updates the row matched on ID with status "ED", leaving the creation
            // columns and FW_UID untouched; other actions add no statement here.
            TableRow tableRow = new TableRow(getAssetType())
					.column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
					.column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
					.column("STATUS", ColumnType.STRING, "ED")
					.column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
					.column("UPDATEDDATE", ColumnType.TIMESTAMP, this.updatedDate)
					.column("DESCRIPTION", ColumnType.STRING, this.description);
            sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList("ID"));
        }
    }
    
    protected void buildTypeAttr() throws Exception {
    	// Child table names are the type name plus a suffix, so a type named "Foo" uses
    	// "Foo_TAttr".
    	String assetTypeAttrTable = getAssetType() + "_TAttr";
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
        	// On override, all attribute rows owned by this type are deleted first, so fields
        	// removed from the definition do not survive the reinsert.
        	TableRow deleteRow = new TableRow(assetTypeAttrTable)
					.column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());
        	this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }
        // Ordinals follow the order of the field definition list starting at 1, so three fields
        // get 1, 2 and 3.
        int ordinal = 1;
        List<ImportDefinition> fieldDefinitions = AssetTypeDefinitionUtil.getFieldDefinitions(ics, jobId, artifactDefinition);
        for (ImportDefinition fieldDefinition : fieldDefinitions) {
        	FieldImportConfigResolver.FieldImportConfig fieldConfig = FieldImportConfigResolver.loadConfig(ics, jobId, fieldDefinition);
            // REQUIREDFLAG is "T" or "F" according to the field's import config, and ATTRIBUTEID
            // is the field definition's long id.
            TableRow fieldRow = new TableRow(assetTypeAttrTable)
					.column("ID", ColumnType.LONG, Utils.genID(ics))
					.column("ATTRIBUTEID", ColumnType.LONG, fieldDefinition.getSitesArtifactLongId())
					.column("REQUIREDFLAG", ColumnType.STRING, fieldConfig.getIsRequired()? "T" : "F")
					.column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
					.column("ORDINAL", ColumnType.LONG, ordinal);
            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
            ordinal++;
        }
    }
    
    protected void buildTypeFilters(Set<Long> filterIds) throws Exception {
        String assetTypeFilterTable = getAssetType() + "_TFilter";
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            // Same delete-before-insert on override as for attributes, here on the filter table.
            TableRow deleteRow = new TableRow(assetTypeFilterTable)
					.column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }
        // With null filterIds only the override delete happens; otherwise ordinals run from 1 in
        // the set's iteration order.
        if (filterIds !=null) {
            int ordinal = 1;
            for (Long filterId : filterIds) {
                TableRow fieldRow = new TableRow(assetTypeFilterTable)
    					.column("ID", ColumnType.LONG, Utils.genID(ics))
    					.column("FILTERID", ColumnType.LONG, filterId)
    					.column("ORDINAL", ColumnType.INT, ordinal)
    					.column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());   	
                this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
                ordinal++;
            }
        }
    }

    protected void buildTypeParentGroup() throws Exception {
        // assumes at most 1 record
        String assetTypeParentGroupTable = getAssetType() + "_TGroup";
        // On override, the owner's existing group rows are removed before any new row is written.
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow deleteRow = new TableRow(assetTypeParentGroupTable)
					.column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());
            this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }
        // The single group row is written only when the job includes a taxonomy import; it points
        // at the taxonomy node parent definition as optional ("F") and multi-valued ("T"), always
        // with ordinal 1.
        if (MigrationJobUtil.includesTaxonomyImport(ics, jobId)) {
            int ordinal = 1;
            TableRow fieldRow = new TableRow(assetTypeParentGroupTable)
					.column("ID", ColumnType.LONG, Utils.genID(ics))
					.column("PRODUCTGROUPTEMPLATEID", ColumnType.LONG, MigrationJobUtil.getOcmParentDefinitionId(ics, "TaxonomyNode"))
					.column("REQUIREDFLAG", ColumnType.STRING, "F")
					.column("MULTIPLEFLAG", ColumnType.STRING, "T")
					.column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
					.column("ORDINAL", ColumnType.LONG, ordinal);   	
            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
        }
    }

    /* Creates the "New" start menu item for the asset type
        Has a subroutine to check if StartMenu table has items already
     */
    protected void buildNewStartMenu(String cs_assettype) throws Exception {
        // With a definition named "Article", this gives the item "New Article" of type
        // "ContentForm" with "Article" as its subtype.
        String cs_itemtype = "ContentForm";
        String cs_name = "New " + artifactDefinition.getSitesArtifactName();
        String cs_assetsubtype = artifactDefinition.getSitesArtifactName();
        _buildStartMenuFrom(cs_name, cs_itemtype, cs_assettype, cs_assetsubtype);
    }

    /* Creates the "Find" start menu item for the asset type
        Has a subroutine to check if StartMenu table has items already
     */
    protected void buildFindStartMenu(String cs_assettype) throws Exception {
        // The search counterpart gives "Find Article" of type "Search" for the same definition.
        String cs_itemtype = "Search";
        String cs_name = "Find " + artifactDefinition.getSitesArtifactName();
        String cs_assetsubtype = artifactDefinition.getSitesArtifactName();
        _buildStartMenuFrom(cs_name, cs_itemtype, cs_assettype, cs_assetsubtype);
    }

    private void _buildStartMenuFrom(String cs_name, String cs_itemtype, String cs_assettype, String cs_assetsubtype) throws Exception {

        // The lookup runs once before the action branch, so both the create and the non-create
        // paths work from the same existing row or null.
        IList result = readStartMenuIfExists(ics, cs_name, cs_itemtype);

        if (ImportAction.CREATE.equals(artifactImportAction)) {
            // An item with the same name and item type blocks the create completely, so no role or
            // site rows are added for it either.
            if (result == null) {
                // A new item gets a random UUID as its FW uid, one role row and one site row for
                // the current site.
                String fw_uid = UUID.randomUUID().toString();
                Long startMenuId = Utils.genID(ics);
                TableRow startMenuRow = new TableRow("StartMenu")
                                              .column("ID", ColumnType.LONG, startMenuId)
                                              .column("CS_NAME", ColumnType.STRING, cs_name)
                                              .column("CS_ASSETTYPE", ColumnType.STRING, cs_assettype)
                                              .column("CS_PROCESSFORM", ColumnType.STRING, "N")
                                              .column("CS_PARTFORM", ColumnType.STRING, "N")
                                              .column("CS_SAFORM", ColumnType.STRING, "N")
                                              .column("CS_ITEMTYPE", ColumnType.STRING, cs_itemtype)
                                              .column("CS_ASSETSUBTYPE", ColumnType.STRING, cs_assetsubtype)
                                              .column("FW_UID", ColumnType.STRING, fw_uid);
                this.sqlQueryBuilderWrapper.buildInsert(startMenuRow);
                buildInsertStartMenuRoles(startMenuId);
                buildInsertStartMenuSites(startMenuId);
            }

        } else { //any other action
            // For non-create actions nothing is inserted into StartMenu itself; an existing item
            // is used only when its asset type and subtype both match.
            if (result != null) { //Only worry if a start menu exists
                String existing_cs_assettype = result.getValue("cs_assettype");
                String existing_cs_assetsubtype = result.getValue("cs_assetsubtype");

                if (cs_assettype.equals(existing_cs_assettype) && cs_assetsubtype.equals(existing_cs_assetsubtype)) {
                    Long existingId = Long.parseLong(result.getValue("id"));
                    // When the matching item is not yet tied to the current site, only a
                    // StartMenu_Sites row is added.
                    Boolean inSite = isStartMenuInSite(ics, existingId, Long.parseLong(MigrationJobUtil.getMigrationCtxPubId(ics)));
                    if (!inSite) {
                        buildInsertStartMenuSites(existingId);
                    }
                }
            }
        }
    }

    public static IList readStartMenuIfExists(ICS ics, String cs_name, String cs_itemtype) throws Exception {
        // Both name and item type must match; the result comes back on its first row, or null when
        // there is none.
        String query = "SELECT * from StartMenu where cs_name=? AND cs_itemtype=?";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("StartMenu"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "StartMenu", "cs_name");
        param.setString(0, cs_name);
        stmt.setElement(1, "StartMenu", "cs_itemtype");
        param.setString(1, cs_itemtype);
        IList results = ics.SQL(stmt, param, false);
        if (null!=results && results.hasData()) {
            results.moveTo(1); // 1-based
            return results;
        }
        return null;
    }

    public static boolean isStartMenuInSite(ICS ics, Long startMenu, Long pubId) throws Exception {
        // A StartMenu_Sites row with a null pubid also counts as a match, so such an item never
        // receives an extra site row.
        String query = "SELECT * from StartMenu_Sites where ownerid=? AND (pubid=? OR pubid IS NULL)";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("StartMenu_Sites"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "StartMenu_Sites", "ownerid");
        param.setLong(0, startMenu);
        stmt.setElement(1, "StartMenu_Sites", "pubid");
        param.setLong(1, pubId);
        IList results = ics.SQL(stmt, param, false);
        if (null!=results && results.hasData()) {
            results.moveTo(1); // 1-based
            return true;
        }
        return false;
    }

    private void buildInsertStartMenuRoles(Long startMenuId) throws Exception {
        TableRow startMenuRolesRow = new TableRow("StartMenu_Roles")
                                             .column("ID", ColumnType.LONG, Utils.genID(ics))
                                             .column("CS_OWNERID", ColumnType.LONG, startMenuId)
                                             .column("CS_ROLENAME", ColumnType.STRING, null);
        this.sqlQueryBuilderWrapper.buildInsert(startMenuRolesRow);
    }

    private void buildInsertStartMenuSites(Long startMenuId) throws Exception {
        TableRow tableRow = new TableRow("StartMenu_Sites")
 					.column("ID", ColumnType.LONG, Utils.genID(ics))
					.column("OWNERID", ColumnType.LONG, startMenuId)
					.column("PUBID", ColumnType.LONG, Long.parseLong(MigrationJobUtil.getMigrationCtxPubId(ics))); //TODO - Handle mapping
		this.sqlQueryBuilderWrapper.buildInsert(tableRow);
    }


}
