/*
 * Builds the SQL insert that imports one web reference pattern into the WebReferencesPatterns
 * table. build has a single step, and only the CREATE action produces a statement, so any other
 * action queues nothing.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.webreferencepattern;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Map;

public class WebReferencePatternImportSQLBuilder extends SitesArtifactImportSQLBuilder {
    public WebReferencePatternImportSQLBuilder (ICS ics, String pgJobId, ImportDefinition artifactDefinition) {
        super(ics, pgJobId, artifactDefinition);
    }

    @Override public void build () throws Exception {
        _buildWebReferencesPatterns();
    }

    /**
     * WebReferencePatterns
     * @throws Exception
     */
    private void _buildWebReferencesPatterns () throws Exception{

        // The publication name from the job context fills both the WEBROOT and the PUBLICATION
        // columns.
        String siteName = MigrationJobUtil.getPublicationName(ics);

        if (ImportAction.CREATE.equals(artifactImportAction)) {
            // Pattern, asset type, subtype and template come straight from the definition
            // properties. A missing key leaves that column null, and a non-String value fails the
            // cast with ClassCastException.
            Map props = artifactDefinition.getProperties();

            // ID and NAME come from the definition's assigned Sites id and name, as in the other
            // import builders.
            TableRow tableRow = new TableRow("WebReferencesPatterns")
                .column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
                .column("WEBROOT", ColumnType.STRING, siteName)
                .column("PATTERN", ColumnType.STRING, (String)props.get("pattern"))
                .column("ASSETTYPE", ColumnType.STRING, (String)props.get("assettype"))
                .column("SUBTYPE", ColumnType.STRING, (String)props.get("subtype"))
                .column("TEMPLATE", ColumnType.STRING, (String)props.get("template"))
                .column("NAME", ColumnType.STRING, artifactDefinition.getSitesArtifactName())
                .column("PUBLICATION", ColumnType.STRING, siteName);

            sqlQueryBuilderWrapper.buildInsert(tableRow);

        }

    }
}
