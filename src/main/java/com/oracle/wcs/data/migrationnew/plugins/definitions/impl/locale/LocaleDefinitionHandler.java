/*
 * Maps each custom-locale definition in a batch onto a Sites Dimension record of subtype Locale.
 * process reads the batch's CUSTOMLOCALE definitions from ImportDefinitionManager and looks each
 * name up through readLocaleIfExists. A match reuses that row's id and fw_uid and builds override
 * data; no match gets a new UUID and id and builds create data. The definition is then saved back.
 * Any failure marks that definition failed and rethrows, which ends the loop, so later definitions
 * in the batch stay unprocessed.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.locale;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Collections;
import java.util.List;

public class LocaleDefinitionHandler implements ImportDefinitionHandler {
    /**
     * Table and column for the lookup; the table name is also passed to PreparedStmt as its table
     * list.
     */
    private static final String dimension_storage = "Dimension";
    private static final String dimension_column_name = "name";
    
    @Override
    public void process(ICS ics, String jobId, Integer batchId) throws Exception {
        ImportDefinitionManager definitionManager =  MigrationFactory.getImportDefinitionManager();
        List<ImportDefinition> localeDefinitions =  definitionManager.readDefinitionsByOCMArtifactType(ics, jobId, OCMArtifactType.CUSTOMLOCALE, batchId);
        for(ImportDefinition localeDefinition : localeDefinitions) {
            try {
                localeDefinition.setSitesArtifactType(SitesArtifactType.DIMENSION.getName());
                // The Sites name is the OCM name unchanged, so the lookup below matches on that
                // exact name.
                localeDefinition.setSitesArtifactName(localeDefinition.getOCMArtifactName());
                IList existingLocale = readLocaleIfExists(ics, localeDefinition.getSitesArtifactName());
                if (null == existingLocale) {
                    // No matching row: a fresh UUID and id, so the create branch builds a new
                    // dimension.
                    localeDefinition.setSitesArtifactFwUid(Utilities.generateUUID());
                    localeDefinition.setSitesArtifactLongId(Utils.genID(ics));
                    buildCreate(ics, jobId, localeDefinition);
                } else {
                    // Reusing the existing row's keys makes the override target that same
                    // dimension instead of adding a second one with the same name.
                    localeDefinition.setSitesArtifactFwUid(existingLocale.getValue("fw_uid"));
                    localeDefinition.setSitesArtifactLongId(Long.parseLong(existingLocale.getValue("id")));
                    buildOverride(ics, jobId, localeDefinition);
                }
                // Reached only after create or override data was built; an exception skips the
                // save.
                definitionManager.update(ics, localeDefinition);
            }catch(MigrationServiceException ex) {
                failDefinition(ics, jobId, localeDefinition, ex.getErrorKey(), ex.getErrorParams());
                throw ex;
            }catch(Throwable th) {
                failDefinition(ics, jobId, localeDefinition, MigrationErrorKey.artifactDefinitionAnalyzeGenericFailedError, null);
                throw th;
            }
        }
    }
    
    /**
     * Only rows of subtype Locale whose status is not VO count as existing. With several matches,
     * the list is left on the first row, which the caller reads. Returns null when nothing
     * matches.
     */
    private IList readLocaleIfExists(final ICS ics, final String name) throws Exception {
        String query = "SELECT * from " + dimension_storage + " where " + dimension_column_name + "=? AND subtype='Locale' AND status <> 'VO'";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(dimension_storage));
        StatementParam param = stmt.newParam();
        // Binds the single ? placeholder to the Dimension.name column.
        stmt.setElement(0, dimension_storage, dimension_column_name);
        param.setString(0, name);
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            // Rows are numbered from 1, so this puts the list on the first row before getValue is
            // called on it.
            results.moveTo(1);
            return results;
        }
        return null;
    }
}
