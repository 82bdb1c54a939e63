/*
 * Maps each digital asset definition in one job batch to a Sites DigitalAsset row and chooses
 * whether it is created, overridden or skipped. process loads the batch's DIGITALASSET definitions
 * and takes the OCM artifact id as the Sites fw_uid. It then checks for a live DigitalAsset with
 * that fw_uid. A new item gets an id from ics.genID and goes through buildCreate. An existing item
 * keeps its stored id and goes to buildOverride or buildSkip, depending on the migration policy.
 * The sanitized name is set last, and the definition is saved with definitionManager.update.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.digitalasset;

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
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Collections;
import java.util.List;

public class DigitalAssetDefinitionHandler implements ImportDefinitionHandler {

  private static final String digitalasset_storage = "DigitalAsset";
  private static final String digitalasset_column_fw_uid = "fw_uid";

  @Override
  public void process(ICS ics, String jobId, Integer batchId) throws Exception {
    ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
    List<ImportDefinition> digitalAssetDefinitions = definitionManager.readDefinitionsByOCMArtifactType(ics, jobId, OCMArtifactType.DIGITALASSET, batchId);

    for (ImportDefinition digitalAssetDefinition : digitalAssetDefinitions) {
      try {
        digitalAssetDefinition.setSitesArtifactType(SitesArtifactType.DIGITALASSET.getName());
        digitalAssetDefinition.setSitesArtifactFwUid(digitalAssetDefinition.getOCMArtifactId());
  
        IList existingDigitalAsset = readDigitalAssetIfExists(ics, digitalAssetDefinition.getSitesArtifactFwUid());
        // genID returns a string, so a value that is not numeric throws here and is handled by the
        // generic catch below.
        if (null == existingDigitalAsset) {
          digitalAssetDefinition.setSitesArtifactLongId(Long.parseLong(ics.genID(true)));
          buildCreate(ics, jobId, digitalAssetDefinition);
        } else {
          String migrationPolicy = MigrationJobUtil.getMigrationPoicy();
          digitalAssetDefinition.setSitesArtifactLongId(Long.parseLong(existingDigitalAsset.getValue("id")));
          // Only the exact policy "createOrUpdate" overrides an existing asset. Any other value,
          // or null, keeps it through buildSkip.
          if ("createOrUpdate".equals(migrationPolicy))
            buildOverride(ics, jobId, digitalAssetDefinition);
          else
            buildSkip(ics, jobId, digitalAssetDefinition);
        }
  
        // The restricted-character replacement runs after the build call, so the build step still
        // sees the name the definition held before.
        digitalAssetDefinition.setSitesArtifactName(MigrationJobUtil.replaceRestrictedCharactersOfNameByRegex(digitalAssetDefinition.getOCMArtifactName(), ics));
        definitionManager.update(ics, digitalAssetDefinition);
      } catch (MigrationServiceException ex) {
        // Marks this definition failed with the exception's key and parameters, then rethrows. The
        // first failure aborts the rest of the batch, and earlier definitions stay updated.
        failDefinition(ics, jobId, digitalAssetDefinition, ex.getErrorKey(), ex.getErrorParams());
        throw ex;
      } catch (Throwable th) {
        // Any other Throwable is recorded under the generic analyze error key without parameters
        // and rethrown unchanged.
        failDefinition(ics, jobId, digitalAssetDefinition, MigrationErrorKey.artifactDefinitionAnalyzeGenericFailedError, null);
        throw th;
      }
    }
  }

  /**
   * Returns the first DigitalAsset row with this fw_uid whose status is not 'VO', or null if there
   * is none.
   */
  private IList readDigitalAssetIfExists(ICS ics, String fwUid) throws Exception {
    String query = "SELECT * from " + digitalasset_storage + " where " + digitalasset_column_fw_uid + "=? AND status <> 'VO'";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(digitalasset_storage));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, digitalasset_storage, digitalasset_column_fw_uid);
    param.setString(0, fwUid);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }

}
