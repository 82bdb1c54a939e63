/*
 * Analyzes the taxonomy artifacts of one export batch. Each stored TAXONOMY definition is either
 * marked skipped, when the job excludes taxonomy import, or mapped to a Sites TaxonomyNode. For a
 * mapped taxonomy, the create or override choice comes from an OcmParent lookup by TaxonomyNode
 * subtype and a derived fw_uid; the definition is updated, and then one new child definition is
 * created per category in the taxonomy's exported metadata. Categories use the same fw_uid
 * derivation and lookup, and carry their parent linkage in properties. Any failure marks the
 * taxonomy definition failed and rethrows, which ends the loop.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.taxonomy;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.DefinitionUtils;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxonomyDefinitionHandler implements ImportDefinitionHandler {

    @Override
    public void process(ICS ics, String jobId, Integer batchId) throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        List<ImportDefinition> taxonomyDefinitions =
                definitionManager.readDefinitionsByOCMArtifactType(ics, jobId, OCMArtifactType.TAXONOMY, batchId);

        // The job-level flag is read once and applies to every taxonomy in the batch.
        boolean includesTaxonomyImport = MigrationJobUtil.includesTaxonomyImport(ics, jobId);
        for (ImportDefinition taxonomyDefinition : taxonomyDefinitions) {
            try {
                if (includesTaxonomyImport) {
                    taxonomyDefinition.setSitesArtifactType(SitesArtifactType.TAXONOMYNODE.getName());
                    taxonomyDefinition.setSitesArtifactName(taxonomyDefinition.getOCMArtifactName());
                    // The Sites fw_uid is derived from the OCM id and set before the lookup. Both
                    // the create and override paths therefore keep this derived value rather than
                    // copying the row's fw_uid, unlike the site handlers.
                    String sites_fw_uid = DefinitionUtils.genSitesUUID(taxonomyDefinition.getOCMArtifactId());
                    taxonomyDefinition.setSitesArtifactFwUid(sites_fw_uid);

                    IList existingTaxonomy = readTaxonomyNodeIfExists(ics, sites_fw_uid);
                    if (null == existingTaxonomy) {
                        taxonomyDefinition.setSitesArtifactLongId(Utils.genID(ics));
                        buildCreate(ics, jobId, taxonomyDefinition);
                    }
                    else {
                        taxonomyDefinition.setSitesArtifactLongId(Long.parseLong(existingTaxonomy.getValue("id")));
                        buildOverride(ics, jobId, taxonomyDefinition);
                    }
                    // The definition was read from the manager, so it is updated rather than
                    // created.
                    definitionManager.update(ics, taxonomyDefinition);

                    // Categories must come after the long id is resolved, because each category
                    // records the taxonomy's long id as sitesTaxonomyLongId.
                    processAllCategories(ics, jobId, taxonomyDefinition);
                }
                else {
                    // The skip path never reads the categories, so a skipped taxonomy produces no
                    // category definitions.
                    buildSkip(ics, jobId, taxonomyDefinition);
                    definitionManager.update(ics, taxonomyDefinition);
                }
            } catch (MigrationServiceException ex) {
                // A MigrationServiceException keeps its own error key and parameters. The rethrow
                // stops the loop, so taxonomies after the failing one in this batch are left
                // unprocessed.
                failDefinition(ics, jobId, taxonomyDefinition, ex.getErrorKey(), ex.getErrorParams());
                throw ex;

            } catch (Throwable th) {
                // Any other failure, including ClassCastException from category parsing or an
                // Error, is recorded under the generic analyze error key with no parameters.
                failDefinition(ics, jobId, taxonomyDefinition, MigrationErrorKey.artifactDefinitionAnalyzeGenericFailedError, null);
                throw th;
            }
        }
    }

    private void processAllCategories(ICS ics, String jobId, ImportDefinition taxonomyDefinition) throws Exception {
        // The exported metadata is expected to hold a list of maps under "categories"; if the key
        // is missing or null, no category definitions are created.
        Map taxonomyMap = ExportDataUtils.getArtifactMetadata(ics, jobId, taxonomyDefinition);
        List<Map> categoryMapList = (List) taxonomyMap.get("categories");
        if (categoryMapList != null) {
            for (Map categoryMap : categoryMapList) {
                processTaxonomyCategory(ics, jobId, taxonomyDefinition, categoryMap);
            }
        }
    }

    /**
     * Values from categoryMap are cast to String; a non-string value throws ClassCastException,
     * which reaches the catch in process and fails the parent taxonomy definition.
     */
    private void processTaxonomyCategory(ICS ics, String jobId, ImportDefinition taxonomyDefinition, Map categoryMap) throws Exception {
        ImportDefinition taxonomyCategoryDefinition = new ImportDefinition();
        taxonomyCategoryDefinition.setJobId(jobId);
        taxonomyCategoryDefinition.setOCMArtifactId((String) categoryMap.get("id"));
        taxonomyCategoryDefinition.setOCMArtifactName((String) categoryMap.get("name"));
        taxonomyCategoryDefinition.setOCMArtifactType(OCMArtifactType.TAXONOMYCATEGORY.getName());
        taxonomyCategoryDefinition.setExportBatchId(taxonomyDefinition.getExportBatchId());
        taxonomyCategoryDefinition.setExportArchiveSetId(taxonomyDefinition.getExportArchiveSetId());
        taxonomyCategoryDefinition.setSitesArtifactType(SitesArtifactType.TAXONOMYNODE.getName());
        taxonomyCategoryDefinition.setSitesArtifactName(taxonomyCategoryDefinition.getOCMArtifactName());
        String sites_fw_uid = DefinitionUtils.genSitesUUID(taxonomyCategoryDefinition.getOCMArtifactId());
        taxonomyCategoryDefinition.setSitesArtifactFwUid(sites_fw_uid);

        Map<String,String> props = new HashMap<>();
        props.put("categoryApiName",(String) categoryMap.get("apiName"));
        props.put("description",(String) categoryMap.get("description"));

        String parentId = (String) categoryMap.get("parentId");
        // A parentId equal to the taxonomy's OCM id marks a category directly under the root, so
        // no parent is recorded. For example, with taxonomy "T1", parentId "T1" is omitted, while
        // parentId "C7" stores parentCategoryOcmId=C7.
        if (parentId != null && !parentId.equals(taxonomyDefinition.getOCMArtifactId())) {
            props.put("parentCategoryOcmId",parentId);
        }
        props.put("sitesTaxonomyLongId",String.valueOf(taxonomyDefinition.getSitesArtifactLongId()));


        taxonomyCategoryDefinition.setProperties(props);

        // This uses the same OcmParent lookup as the root, so taxonomies and categories share one
        // TaxonomyNode fw_uid space.
        IList existingTaxonomyCategory = readTaxonomyNodeIfExists(ics, sites_fw_uid);
        if (null == existingTaxonomyCategory) {
            taxonomyCategoryDefinition.setSitesArtifactLongId(Utils.genID(ics));
            buildCreate(ics, jobId, taxonomyCategoryDefinition);
        }
        else {
            taxonomyCategoryDefinition.setSitesArtifactLongId(Long.parseLong(existingTaxonomyCategory.getValue("id")));
            buildOverride(ics, jobId, taxonomyCategoryDefinition);
        }
        // Category definitions are built fresh here, so they are created rather than updated.
        MigrationFactory.getImportDefinitionManager().create(ics, taxonomyCategoryDefinition);
    }

    /**
     * Binds both the subtype and the fw_uid and excludes status 'VO'. It returns the first
     * matching row already positioned, or null when nothing matches.
     */
    private IList readTaxonomyNodeIfExists(ICS ics, String fw_uid) throws Exception {
        String query = "SELECT * from OcmParent where subtype=? AND fw_uid=? AND status <> 'VO'";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("OcmParent"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "OcmParent", "subtype");
        param.setString(0, "TaxonomyNode");
        stmt.setElement(1, "OcmParent", "fw_uid");
        param.setString(1, fw_uid);
        IList results = ics.SQL(stmt, param, false);

        if (null != results && results.hasData()) {
            results.moveTo(1);
            return results;
        }
        return null;
    }
}
