/*
 * Creates the import definition that maps a site onto a Sites WebRoot named after the site
 * definition's Sites artifact name. readWebRootByNameIfExists looks for an existing WebRoot row
 * with that name. If there is none, the definition gets a generated long id and a random UUID as
 * fw_uid and goes down the create path. Otherwise the definition reuses the row's id and fw_uid
 * and goes down the override path. The result is then stored through the import definition
 * manager.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.webroot;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Collections;
import java.util.UUID;

public class WebRootDefinitionHandler implements ImportDefinitionAction {

    public void process(ICS ics, String jobId, ImportDefinition siteDef) throws Exception {
        ImportDefinition webRootDefinition = new ImportDefinition();
        webRootDefinition.setJobId(jobId);
        // Both the OCM artifact id and the OCM name are taken from the site definition's OCM name,
        // not from its OCM id.
        webRootDefinition.setOCMArtifactId(siteDef.getOCMArtifactName());
        webRootDefinition.setOCMArtifactName(siteDef.getOCMArtifactName());
        webRootDefinition.setOCMArtifactType(OCMArtifactType.SITEPAGEURL.getName());
        webRootDefinition.setExportBatchId(siteDef.getExportBatchId());
        webRootDefinition.setExportArchiveSetId(siteDef.getExportArchiveSetId());
        webRootDefinition.setSitesArtifactType(SitesArtifactType.WEBROOT.getName());
        webRootDefinition.setSitesArtifactName(siteDef.getSitesArtifactName());

        // Matching is by name because the fw_uid assigned on the create path is random and so
        // cannot be recomputed on a later call.
        IList existingWebRoot = readWebRootByNameIfExists(ics, webRootDefinition.getSitesArtifactName());
        if (null == existingWebRoot) {
            webRootDefinition.setSitesArtifactLongId(Utils.genID(ics));
            // A new random UUID is drawn on every create, so two creates for the same name would
            // never share a fw_uid.
            webRootDefinition.setSitesArtifactFwUid(UUID.randomUUID().toString());
            buildCreate(ics, jobId, webRootDefinition);
        }
        else {
            // On override the existing row's fw_uid replaces any generated value, which keeps the
            // definition tied to the stored WebRoot.
            webRootDefinition.setSitesArtifactLongId(Long.parseLong(existingWebRoot.getValue("id")));
            webRootDefinition.setSitesArtifactFwUid(existingWebRoot.getValue("fw_uid"));
            buildOverride(ics, jobId, webRootDefinition);
        }
        MigrationFactory.getImportDefinitionManager().create(ics, webRootDefinition);
    }

    /**
     * Returns the first matching row, already positioned, or null when no WebRoot has this name or
     * every match has status 'VO'; if names repeat, only the first row is used.
     */
    public static IList readWebRootByNameIfExists(ICS ics, String name) throws Exception {
        String query = "SELECT * from WebRoot where name=? AND status <> 'VO'";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("WebRoot"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "WebRoot", "name");
        param.setString(0, name);
        IList results = ics.SQL(stmt, param, false);

        if (null != results && results.hasData()) {
            results.moveTo(1);
            return results;
        }
        return null;
    }
}
