/*
 * Runs the post-migration step for a job's site navigation definitions. It reads the job's
 * distinct batch ids and walks them in ascending order, loading each batch's definitions. A
 * definition is handled only if it succeeded and is not already post-migrated. For one named
 * "Default" it rebuilds the site structure of the current publication, then records success or
 * failure in the definition's internal state. Each definition's failure is logged and recorded on
 * its own, and the loop goes on to the next one.
 */
package com.oracle.wcs.data.migrationnew.plugins.postmigrate.impl.sitenavigation;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.postmigrate.PostMigrationHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.fatwire.ocm.service.SiteService;

/**
 * To handle SiteNavigation posts migration operations
 */
public class SiteNavigationPostMigrationHandler extends PostMigrationHandler {

    @Override

    public void process(ICS ics, String jobId) throws Exception {
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();

        Set<Integer> batchIds = MigrationFactory.getImportDefinitionManager()
                .getDistinctBatchIds(ics, jobId, SitesArtifactType.SITENAVIGATION);

        // A TreeSet orders the ids ascending, so batches run lowest first; for example {3, 1, 2}
        // is processed as 1, 2, 3.
        Set<Integer> sortedBatchIds = new TreeSet<>(batchIds);

        for (Integer batchId : sortedBatchIds) {
            List<ImportDefinition> batchDefinitions = definitionManager
                    .readDefinitionsBySitesArtifactType(ics, jobId, SitesArtifactType.SITENAVIGATION, batchId);

            for (ImportDefinition definition : batchDefinitions) {
                // Definitions that did not succeed, or for which the inherited
                // isArtifactPostMigrationCompleted check returns true, are left untouched, so a
                // rerun skips definitions already handled.
                if (ImportDefinitionStatus.forValue(definition.getStatus()) == ImportDefinitionStatus.SUCCEEDED
                        && !isArtifactPostMigrationCompleted(ics, definition)) {
                    try {
                        // Only the "Default" artifact triggers the site-structure update; any
                        // other succeeded definition is simply marked as post-migration succeeded.
                        if (definition.getSitesArtifactName().equals("Default")) {
                            String siteName = MigrationJobUtil.getPublicationName(ics);
                            // The site name is the publication name taken from the ics context,
                            // not from the definition.
                            new SiteService().updateSiteStructure(ics, siteName, null, null);
                        }
                        definition.setInternalState(ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_SUCCEEDED.name());
                        definitionManager.update(ics, definition);
                    } catch (Throwable e) {
                        logger.error("Error during post migration for artifact type - "
                                + definition.getSitesArtifactType() + " , id - " + definition.getSitesArtifactLongId(),
                                e);
                        definition.setInternalState(ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED.name());
                        definitionManager.update(ics, definition);
                    }
                }
            }
        }
    }
}
