/*
 * Queues the SQL statements that import one SiteDeveloperResource asset: the asset row, FW_Tag
 * rows built from its resourceType and resourceSubType properties, and its publication link. build
 * runs these steps in a fixed order, and each sends rows through the inherited
 * sqlQueryBuilderWrapper. The inherited artifactImportAction picks the branch: CREATE inserts the
 * asset, OVERRIDE updates it and replaces its tags. All steps read the same artifactDefinition and
 * ics context.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.sitedeveloperresource;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SiteDeveloperResourceImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    public SiteDeveloperResourceImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    /**
     * One value serves as the asset table name, the FW_Tag RESOURCETYPE and the publication asset
     * type, so all three stay consistent.
     */
    private String getAssetType(){
        return "SiteDeveloperResource";
    }

    @Override
    public void build() throws Exception {
        load();
        _buildSiteDeveloperResource();
        _buildSiteDeveloperResourceTags();
        _buildAssetPublication();
    }

    private void load() throws Exception {
    }

    private void _buildSiteDeveloperResourceTags() throws Exception {
        // Under OVERRIDE, old tags for this resource id and type are deleted first, so the inserts
        // below don't add duplicates. The inserts themselves run for every action, not only CREATE
        // and OVERRIDE.
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            //Delete Existing Tags if Action is Overwrite
            TableRow deleteRow = new TableRow("FW_Tag")
                    .column("RESOURCEID", ColumnType.STRING, artifactDefinition.getSitesArtifactLongId())
                    .column("RESOURCETYPE", ColumnType.STRING, getAssetType());
            sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        // One context date is shared by every tag row of this asset.
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);
        Map props = artifactDefinition.getProperties();

        // The set removes duplicates: if resourceType and resourceSubType are both "x", only one
        // tag row is written. Missing properties collapse to a single null entry, which the loop
        // skips.
        Set<String> siteDeveloperTags = new HashSet<String>();
        siteDeveloperTags.add((String)props.get("resourceType"));
        siteDeveloperTags.add((String)props.get("resourceSubType"));

        if(siteDeveloperTags != null) {
            for (String siteDeveloperTag : siteDeveloperTags) {
                // A tag is written only when the value from charactersRestrictedInTags is
                // non-blank after trimming. NAME stores that filtered value, not the raw property.
                if (null != siteDeveloperTag && !MigrationJobUtil.charactersRestrictedInTags(siteDeveloperTag).trim().isEmpty()) {
                    // Each tag row gets a fresh ID from Utils.genID and is inserted with status
                    // PL.
                    TableRow tableRow = new TableRow("FW_Tag")
                            .column("ID", ColumnType.LONG, Utils.genID(ics))
                            .column("NAME", ColumnType.STRING, MigrationJobUtil.charactersRestrictedInTags(siteDeveloperTag))
                            .column("RESOURCETYPE", ColumnType.STRING, getAssetType())
                            .column("RESOURCEID", ColumnType.STRING, artifactDefinition.getSitesArtifactLongId())
                            .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                            .column("STATUS", ColumnType.STRING, "PL");
                    sqlQueryBuilderWrapper.buildInsert(tableRow);
                }
            }
        }
    }

    private void _buildSiteDeveloperResource() throws Exception {
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);
        Map props = artifactDefinition.getProperties();

        // CREATE inserts a full row with status PL, the creation and update audit columns, and
        // FW_UID. The row ID is the artifact's long id.
        if(ImportAction.CREATE.equals(artifactImportAction)){

            TableRow tableRow = new TableRow(getAssetType())
                    .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
                    .column("RESOURCETYPE", ColumnType.STRING, props.get("resourceType"))
                    .column("RESOURCESUBTYPE", ColumnType.STRING, props.get("resourceSubType"))
                    .column("CATEGORY", ColumnType.STRING, "g")
                    .column("STATUS", ColumnType.STRING, "PL")
                    .column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("CREATEDDATE", ColumnType.TIMESTAMP, now)
                    .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP,  now)
                    .column("NAME", ColumnType.STRING,  artifactDefinition.getSitesArtifactName())
                    .column("FW_UID", ColumnType.STRING,  artifactDefinition.getSitesArtifactFwUid());
            sqlQueryBuilderWrapper.buildInsert(tableRow);

        }else if(ImportAction.OVERRIDE.equals(artifactImportAction)){

            // OVERRIDE updates the existing row keyed on ID and sets status ED. CREATEDBY,
            // CREATEDDATE and FW_UID are left as they are. Any other action writes no asset row.
            TableRow tableRow = new TableRow(getAssetType())
                    .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
                    .column("RESOURCETYPE", ColumnType.STRING, props.get("resourceType"))
                    .column("RESOURCESUBTYPE", ColumnType.STRING, props.get("resourceSubType"))
                    .column("CATEGORY", ColumnType.STRING, "g")
                    .column("STATUS", ColumnType.STRING, "ED")
                    .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP,  now)
                    .column("NAME", ColumnType.STRING,  artifactDefinition.getSitesArtifactName());
            sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList("ID"));

        }
    }

    private void _buildAssetPublication() throws Exception {
        // Passes the same asset type string to the inherited publication builder.
        buildAssetPublication(getAssetType());
    }

}
