/*
 * Maps each content item definition in one job batch to a Sites ContentItem and decides whether
 * that item is created, overridden or skipped. process reads the batch's CONTENTITEM definitions
 * and reuses each OCM artifact id as the Sites fw_uid. It looks that fw_uid up with
 * readContentItemIfExists. A miss takes a fresh id from ics.genID and goes to buildCreate. A hit
 * keeps the stored id and goes to buildOverride or buildSkip, depending on the migration policy.
 * Each definition then gets a sanitized Sites name and is written back through the definition
 * manager.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.contentitem;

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

public class ContentItemDefinitionHandler implements ImportDefinitionHandler {

  private static final String contentitem_storage = "ContentItem";
  private static final String contentitem_column_fw_uid = "fw_uid";

  @Override
  public void process(ICS ics, String jobId, Integer batchId) throws Exception {
    ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
    List<ImportDefinition> contentItemDefinitions = definitionManager.readDefinitionsByOCMArtifactType(ics, jobId, OCMArtifactType.CONTENTITEM, batchId);

    for (ImportDefinition contentItemDefinition : contentItemDefinitions) {
      try {
        contentItemDefinition.setSitesArtifactType(SitesArtifactType.CONTENTITEM.getName());
        contentItemDefinition.setSitesArtifactFwUid(contentItemDefinition.getOCMArtifactId());
  
        // Both branches assign the long id before the build call, so that call already sees it.
        // The Sites name is set only after the branch.
        IList existingContentItem = readContentItemIfExists(ics, contentItemDefinition.getSitesArtifactFwUid());
        if (null == existingContentItem) {
          contentItemDefinition.setSitesArtifactLongId(Long.parseLong(ics.genID(true)));
          buildCreate(ics, jobId, contentItemDefinition);
        } else {
          String migrationPolicy = MigrationJobUtil.getMigrationPoicy();
          contentItemDefinition.setSitesArtifactLongId(Long.parseLong(existingContentItem.getValue("id")));
          // Any policy other than the exact string "createOrUpdate", including null, sends an
          // existing content item to buildSkip.
          if ("createOrUpdate".equals(migrationPolicy))
            buildOverride(ics, jobId, contentItemDefinition);
          else
            buildSkip(ics, jobId, contentItemDefinition);
        }
  
        contentItemDefinition.setSitesArtifactName(MigrationJobUtil.replaceRestrictedCharactersOfNameByRegex(contentItemDefinition.getOCMArtifactName(), ics));
        definitionManager.update(ics, contentItemDefinition);
      } catch (MigrationServiceException ex) {
        failDefinition(ics, jobId, contentItemDefinition, ex.getErrorKey(), ex.getErrorParams());
        throw ex;
      } catch (Throwable th) {
        failDefinition(ics, jobId, contentItemDefinition, MigrationErrorKey.artifactDefinitionAnalyzeGenericFailedError, null);
        throw th;
      }
    }
  }

  /**
   * Returns the first ContentItem row with this fw_uid whose status is not 'VO', already
   * positioned for getValue, or null when there is none.
   */
  private IList readContentItemIfExists(ICS ics, String fwUid) throws Exception {
    String query = "SELECT * from " + contentitem_storage + " where " + contentitem_column_fw_uid + "=? AND status <> 'VO'";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(contentitem_storage));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, contentitem_storage, contentitem_column_fw_uid);
    param.setString(0, fwUid);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }

}
