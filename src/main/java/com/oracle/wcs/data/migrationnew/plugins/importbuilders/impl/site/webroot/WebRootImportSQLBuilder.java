/*
 * Turns one imported WebRoot definition into SQL statements queued on the inherited
 * sqlQueryBuilderWrapper. build first emits the WebRoot table row and then the AssetPublication
 * link, reading the migration date, user and publication name from the job context held in ics.
 * Only the CREATE action yields a WebRoot insert, while the publication link is added whenever the
 * asset is not already shared.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.webroot;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.SitesUtils;

import java.util.Date;

public class WebRootImportSQLBuilder extends SitesArtifactImportSQLBuilder {

    public WebRootImportSQLBuilder (ICS ics, String pgJobId, ImportDefinition artifactDefinition){
        super (ics, pgJobId, artifactDefinition);
    }

    /**
     * Used both as the WebRoot table name and as the ASSETTYPE value in AssetPublication, so the
     * two rows always name the same type.
     */
    private String getAssetType (){
        return "WebRoot";
    }

    @Override public void build () throws Exception {
        _buildWebRoot();
        _buildAssetPublication();
    }

    /**
     * WebRoot
     * @throws Exception
     */
    private void _buildWebRoot() throws Exception{
        // One context date is fetched once and reused for both CREATEDDATE and UPDATEDDATE, so a
        // newly created row starts with equal timestamps.
        Date now = MigrationJobUtil.getMigrationCtxDate(ics);

        // Root URL is the content server root plus a slash and the publication name; for example,
        // a root of /cs and publication Demo give /cs/Demo.
        String rootURL = MigrationJobUtil.getMigrationCtx(ics).getContentServerRootURL() + "/" + MigrationJobUtil.getPublicationName(ics);

        if (ImportAction.CREATE.equals(artifactImportAction)){
            TableRow tableRow = new TableRow(getAssetType())
                    .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
                    .column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
                    .column("ROOTURL", ColumnType.STRING, rootURL)
                    .column("PUBLICATION", ColumnType.BLOB, MigrationJobUtil.getPublicationName(ics))
                    .column("STATUS", ColumnType.STRING, "PL")
                    .column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("CREATEDDATE", ColumnType.TIMESTAMP, now)
                    .column("UPDATEDBY",ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
                    .column("UPDATEDDATE", ColumnType.TIMESTAMP,now)
                    .column("FW_UID", ColumnType.STRING, artifactDefinition.getSitesArtifactFwUid());

            sqlQueryBuilderWrapper.buildInsert(tableRow);

        }else if (ImportAction.OVERRIDE.equals(artifactImportAction)){

        }
    }

    /**
     * AssetPublication
     * @throws Exception
     */
    private void _buildAssetPublication() throws  Exception{
        // The share check uses publication id 0, the same value written to PUBID below, so a link
        // row is inserted only when that check reports no existing share.
        boolean isShared = SitesUtils.isAssetShared(this.ics, getAssetType(), this.artifactDefinition.getSitesArtifactLongId(), 0L);
        if (!isShared) {
            TableRow fieldRow = new TableRow("AssetPublication").column("ID", ColumnType.STRING, ics.genID(true)).column("PUBID", ColumnType.LONG, 0).column("ASSETTYPE", ColumnType.STRING, getAssetType()).column("ASSETID", ColumnType.LONG, this.artifactDefinition.getSitesArtifactLongId());

            this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
        }
    }
}
