/*
 * Writes the Dimension table row for an imported locale artifact and then its asset publication
 * rows. build() first reads the artifact metadata into localeMap, which _buildDimension uses for
 * DESCRIPTION. The kind of row depends on artifactImportAction. CREATE inserts a full row with
 * status "PL", created and updated audit columns and FW_UID. OVERRIDE updates the row keyed by ID
 * with status "ED" and only the updated audit columns. For any other action no Dimension row is
 * written, but the publication rows are still built.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.dimension;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class DimensionImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    /**
     * Artifact metadata, read once per build(); _buildDimension reads its "description" entry, so
     * it must be set before that call.
     */
    private Map localeMap;

    public DimensionImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    @Override
    public void build() throws Exception {
        // Must come before _buildDimension, because localeMap.get on a null map there would throw
        // a NullPointerException.
        localeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, artifactDefinition);
        _buildDimension();
        _buildAssetPublication();
    }

    private void _buildDimension() throws Exception {

        // One timestamp feeds both CREATEDDATE and UPDATEDDATE, so a newly inserted row has
        // identical values.
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);

        TableRow fieldRow;

        // artifactImportAction is inherited from the base builder and picks between insert and
        // update.
        if (ImportAction.CREATE.equals(artifactImportAction)) {
            fieldRow = new TableRow("Dimension")
                    .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
                    .column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
                    .column("DESCRIPTION", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
                    .column("STATUS", ColumnType.STRING, "PL")
                    .column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("CREATEDDATE", ColumnType.TIMESTAMP, now)
                    .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                    .column("DESCRIPTION", ColumnType.STRING, localeMap.get("description"))
                    .column("SUBTYPE", ColumnType.STRING, "Locale")
                    .column("FW_UID", ColumnType.STRING, artifactDefinition.getSitesArtifactFwUid());

            // The CREATE branch sets SUBTYPE to "Locale", so every dimension imported here is a
            // locale.
            sqlQueryBuilderWrapper.buildInsert(fieldRow);

        } else if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            fieldRow = new TableRow("Dimension")
                    .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
                    .column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
                    .column("DESCRIPTION", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
                    .column("STATUS", ColumnType.STRING, "ED")
                    .column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                    .column("DESCRIPTION", ColumnType.STRING, localeMap.get("description"))
                    .column("SUBTYPE", ColumnType.STRING, "Locale");

            // ID is the only key column, so the update is matched by the artifact's long id alone.
            // CREATEDBY, CREATEDDATE and FW_UID are left out, so their stored values stay as they
            // are.
            sqlQueryBuilderWrapper.buildUpdate(fieldRow, Arrays.asList("ID"));
        }
    }

    private void _buildAssetPublication() throws Exception {
        buildAssetPublication("Dimension");
    }
}
