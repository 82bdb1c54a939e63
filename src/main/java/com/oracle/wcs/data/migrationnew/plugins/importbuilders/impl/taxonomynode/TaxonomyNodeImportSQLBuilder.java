/*
 * Builds the SQL that imports a taxonomy or taxonomy category as an OcmParent asset. build runs
 * three steps in order: the OcmParent row itself, its OcmParent_Group parent links, and the asset
 * publication entry, each queued on the inherited sqlQueryBuilderWrapper. The import action held
 * by the base class decides between insert and update, and for categories whether old parent links
 * are deleted first. Parent links are found by following parentCategoryOcmId properties through
 * other import definitions of the same job.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.taxonomynode;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class TaxonomyNodeImportSQLBuilder
        extends SitesArtifactImportSQLBuilder {

    public TaxonomyNodeImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    @Override
    public void build() throws Exception {
        _buildOcmParent();
        _buildOcmParent_Group();
        _buildAssetPublication();
    }

    /**
     * One date is shared across the created and updated stamps. CREATE inserts a full OcmParent
     * row with status PL and FW_UID. OVERRIDE updates the row matched on ID, setting status ED and
     * leaving CREATEDBY, CREATEDDATE and FW_UID untouched.
     */
    private void _buildOcmParent() throws Exception {
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);

        String description = getTaxonomyNodeDescription();
        String path = getTaxonomyNodePath();

        if (ImportAction.CREATE.equals(artifactImportAction)) {
            TableRow fieldRow = new TableRow("OcmParent").column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId()).column("FLEXGROUPTEMPLATEID", ColumnType.LONG, MigrationJobUtil.getOcmParentDefinitionId(ics, "TaxonomyNode")).column("STATUS", ColumnType.STRING, "PL").column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)).column("CREATEDDATE", ColumnType.TIMESTAMP, now).column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)).column("UPDATEDDATE", ColumnType.TIMESTAMP, now).column("NAME", ColumnType.STRING, this.artifactDefinition.getSitesArtifactName()).column("DESCRIPTION", ColumnType.STRING, description).column("PATH", ColumnType.STRING, path).column("SUBTYPE", ColumnType.STRING, "TaxonomyNode").column("FW_UID", ColumnType.STRING, this.artifactDefinition.getSitesArtifactFwUid());

            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);

        } else if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow fieldRow = new TableRow("OcmParent").column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId()).column("FLEXGROUPTEMPLATEID", ColumnType.LONG, MigrationJobUtil.getOcmParentDefinitionId(ics, "TaxonomyNode")).column("STATUS", ColumnType.STRING, "ED").column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)).column("UPDATEDDATE", ColumnType.TIMESTAMP, now).column("NAME", ColumnType.STRING, this.artifactDefinition.getSitesArtifactName()).column("DESCRIPTION", ColumnType.STRING, description).column("PATH", ColumnType.STRING, path).column("SUBTYPE", ColumnType.STRING, "TaxonomyNode");

            this.sqlQueryBuilderWrapper.buildUpdate(fieldRow, Arrays.asList(new String[]{"ID"}));
        }
    }

    /**
     * Only taxonomy categories get parent links, and every other type skips all OcmParent_Group
     * work. On OVERRIDE the child's existing links are deleted first, so the ancestor chain and
     * root link inserted next replace them rather than piling up beside them.
     */
    private void _buildOcmParent_Group() throws Exception {
        if (this.artifactDefinition.getOCMArtifactType().equals(OCMArtifactType.TAXONOMYCATEGORY.getName())) {
            if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
                TableRow deleteRow = new TableRow("OcmParent_Group").column("CHILDTYPE", ColumnType.STRING, "OcmParent").column("CHILDID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());

                this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
            }

            insertTaxonomyParentCategories();

            insertRootTaxonomyParent();
        }
    }

    /**
     * Links the node to its taxonomy root, whose id comes from the sitesTaxonomyLongId property.
     * Long.parseLong throws NumberFormatException if that property is absent or not numeric.
     * PRIMARYCOUNT is 1 only when the node has no parent category, because otherwise the direct
     * parent already holds the primary link.
     */
    private void insertRootTaxonomyParent() throws Exception {
        Integer taxonomyParentPrimaryCount = Integer.valueOf(1);
        String parentCatgeoryId = getParentCategoryOcmId(this.artifactDefinition);
        if ((parentCatgeoryId != null) && (!parentCatgeoryId.isEmpty())) {
            taxonomyParentPrimaryCount = Integer.valueOf(0);
        }

        Map props = this.artifactDefinition.getProperties();
        Long sitesTaxonomyLongId = Long.valueOf((String) props.get("sitesTaxonomyLongId"));

        TableRow fieldRow = new TableRow("OcmParent_Group").column("ID", ColumnType.LONG, Utils.genID(this.ics)).column("CHILDTYPE", ColumnType.STRING, "OcmParent").column("CHILDID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId()).column("PARENTID", ColumnType.LONG, sitesTaxonomyLongId).column("REFCOUNT", ColumnType.INT, Integer.valueOf(1)).column("PRIMARYCOUNT", ColumnType.INT, taxonomyParentPrimaryCount);

        this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
    }

    /**
     * Walks up the parentCategoryOcmId chain, resolving each parent's definition in the same job
     * and inserting one link from this node to every ancestor. Only the first, direct parent gets
     * PRIMARYCOUNT 1. For example, node C with parent B, whose parent is A, yields C→B (1) and C→A
     * (0). insertRootTaxonomyParent then adds C→taxonomy (0).
     */
    private void insertTaxonomyParentCategories() throws Exception {
        String parentCatgeoryId = getParentCategoryOcmId(this.artifactDefinition);

        Integer primaryCount = Integer.valueOf(1);

        while ((parentCatgeoryId != null) && (!parentCatgeoryId.isEmpty())) {
            OCMArtifactId ocmArtifactId = new OCMArtifactId(parentCatgeoryId, OCMArtifactType.TAXONOMYCATEGORY);
            ImportDefinition parentTaxCategoryDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(this.ics, this.jobId, ocmArtifactId);

            TableRow fieldRow = new TableRow("OcmParent_Group").column("ID", ColumnType.LONG, Utils.genID(this.ics)).column("CHILDTYPE", ColumnType.STRING, "OcmParent").column("CHILDID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId()).column("PARENTID", ColumnType.LONG, parentTaxCategoryDef.getSitesArtifactLongId()).column("REFCOUNT", ColumnType.INT, Integer.valueOf(1)).column("PRIMARYCOUNT", ColumnType.INT, primaryCount);

            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);

            // The next step reads the parent's own definition, so the loop ends at the first
            // ancestor whose parentCategoryOcmId is missing or empty.
            parentCatgeoryId = getParentCategoryOcmId(parentTaxCategoryDef);

            primaryCount = Integer.valueOf(0);
        }
    }

    /**
     * Delegates to the inherited helper, naming OcmParent as the asset type.
     */
    private void _buildAssetPublication() throws Exception {
        buildAssetPublication("OcmParent");
    }

    /**
     * Returns null when the key is missing. Callers treat null and an empty string alike as having
     * no parent.
     */
    private String getParentCategoryOcmId(ImportDefinition categoryDefinition) {
        Map props = categoryDefinition.getProperties();
        if (props.containsKey("parentCategoryOcmId")) {
            return (String) props.get("parentCategoryOcmId");
        }
        return null;
    }

    /**
     * A taxonomy root reads its description from its exported artifact metadata, while a category
     * reads it from the definition properties. Either lookup yields null when the key is absent.
     */
    private String getTaxonomyNodeDescription() throws Exception {
        String description = null;

        if (this.artifactDefinition.getOCMArtifactType().equals(OCMArtifactType.TAXONOMY.getName())) {
            Map taxonomyMap = ExportDataUtils.getArtifactMetadata(this.ics, this.jobId, this.artifactDefinition);

            description = (String) taxonomyMap.get("description");
        } else {
            Map props = this.artifactDefinition.getProperties();

            description = (String) props.get("description");
        }
        return description;
    }

    /**
     * Uses the same split as the description: a taxonomy's path is its shortName from metadata,
     * and a category's path is its categoryApiName property.
     */
    private String getTaxonomyNodePath() throws Exception {
        String path = null;

        if (this.artifactDefinition.getOCMArtifactType().equals(OCMArtifactType.TAXONOMY.getName())) {
            Map taxonomyMap = ExportDataUtils.getArtifactMetadata(this.ics, this.jobId, this.artifactDefinition);

            path = (String) taxonomyMap.get("shortName");
        } else {
            Map props = this.artifactDefinition.getProperties();

            path = (String) props.get("categoryApiName");
        }
        return path;
    }
}
