/*
 * Builds the SQL statements that import one page definition, using the import definition and
 * import action held by the base builder. The build method runs the steps in a fixed order: the
 * PageDefinition row, then its attribute rows, then its filter rows, then the asset publication
 * entry. A create action inserts a full row with status PL. An override updates the row matched by
 * ID with status ED, and first deletes the attribute and filter rows owned by that ID so they are
 * rebuilt from scratch.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.pagedefinition;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PageDefinitionImportSQLBuilder extends SitesArtifactImportSQLBuilder {

  public PageDefinitionImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
    super(ics, jobId, artifactDefinition);
  }

  @Override
  public void build()
          throws Exception {
    // load has an empty body, so nothing is prepared before the build steps run.
    load();

    _buildPageDefinition();
    _buildPageDefinitionAttr();
    _buildPageDefinitionFilter();

    _buildAssetPublication();
  }

  private void load() throws Exception {
  }

  private void _buildPageDefinition()
          throws Exception {
    // The date is read once, so CREATEDDATE and UPDATEDDATE in a created row hold the same value.
    Date now = MigrationJobUtil.getMigrationCtxDate(ics);

    // Any action other than create or override writes no PageDefinition row, but the later steps
    // still emit their child rows.
    if (ImportAction.CREATE.equals(artifactImportAction)) {
      TableRow tableRow = new TableRow("PageDefinition")
              .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
              .column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
              .column("STATUS", ColumnType.STRING, "PL")
              .column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
              .column("CREATEDDATE", ColumnType.TIMESTAMP, now)
              .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
              .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
              .column("DESCRIPTION", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
              .column("FW_UID", ColumnType.STRING, artifactDefinition.getSitesArtifactFwUid());

      sqlQueryBuilderWrapper.buildInsert(tableRow);
    } else if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
      TableRow tableRow = new TableRow("PageDefinition")
              .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
              .column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
              .column("STATUS", ColumnType.STRING, "ED")
              .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
              .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
              .column("DESCRIPTION", ColumnType.STRING, artifactDefinition.getSitesArtifactName());

      // The row is matched on ID alone, and CREATEDBY, CREATEDDATE and FW_UID are left out of the
      // update values.
      sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList("ID"));
    }
  }

  private void _buildPageDefinitionAttr() throws Exception {

    // The delete is emitted before the inserts below, so on override the new list replaces the old
    // one instead of being added next to it.
    if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
      TableRow deleteRow = new TableRow("PageDefinition_TAttr")
              .column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());

      sqlQueryBuilderWrapper.buildDelete(deleteRow);
    }

    // Ordinals start at 1 and follow the order of the child definitions returned, so three
    // attributes get 1, 2 and 3.
    int ordinal = 1;

    List<ImportDefinition> pageAttrDefinitions = MigrationFactory.getImportDefinitionManager()
            .readChildDefinitions(ics, jobId, artifactDefinition, DefinitionRelType.PAGEDEFATTR);

    // Each attribute row gets a newly generated ID and REQUIREDFLAG F. An empty child list inserts
    // nothing, so after an override the owner has no attributes.
    for (ImportDefinition pageAttrDef: pageAttrDefinitions) {
      TableRow fieldRow = new TableRow("PageDefinition_TAttr")
              .column("ID", ColumnType.LONG, Utils.genID(ics))
              .column("ATTRIBUTEID", ColumnType.LONG, pageAttrDef.getSitesArtifactLongId())
              .column("REQUIREDFLAG", ColumnType.STRING, "F")
              .column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
              .column("ORDINAL", ColumnType.LONG, ordinal);

      sqlQueryBuilderWrapper.buildInsert(fieldRow);
      ordinal++;
    }
  }

  private void _buildPageDefinitionFilter() throws Exception {

    if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
      TableRow deleteRow = new TableRow("PageDefinition_TFilter")
              .column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());

      sqlQueryBuilderWrapper.buildDelete(deleteRow);
    }

    // A set holds the filter ids, so a repeated id gives one row. With the single id added here,
    // exactly one filter row with ordinal 1 is written.
    Set<Long> filterIds = new HashSet<Long>();

    // hardcoded PageBuilderFilter
    filterIds.add(MigrationJobUtil.getPageFilterId(ics, jobId, "PageBuilderFilter"));

    if (filterIds != null) {
      int ordinal = 1;
      for (Long filterId: filterIds) {
        TableRow fieldRow = new TableRow("PageDefinition_TFilter")
                .column("ID", ColumnType.LONG, Utils.genID(ics))
                .column("FILTERID", ColumnType.LONG, filterId)
                .column("ORDINAL", ColumnType.INT, ordinal)
                .column("OWNERID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());

        sqlQueryBuilderWrapper.buildInsert(fieldRow);
        ordinal++;
      }
    }
  }

  private void _buildAssetPublication() throws Exception {
    // The table name is handed to the base class helper, which builds the publication entry for
    // this asset type.
    buildAssetPublication("PageDefinition");
  }
}
