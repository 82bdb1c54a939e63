/*
 * Adds an override import definition that points at the current publication's default
 * SiteNavigation row, which must already exist. The lookup builds the fw_uid
 * "Default:SiteNavigation:" plus the publication name. process fails when no row is found;
 * otherwise it copies the row's name, id and fw_uid into a definition whose OCM id and name are
 * both the fixed "default", and stores it through the import definition manager. Unlike the other
 * handlers, there is never a create path here.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitenavigation;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Collections;

public class SiteNavigationDefinitionHandler implements ImportDefinitionAction {

    /**
     * siteDef contributes only the export batch and archive set ids; the name and ids come from
     * the database row.
     */
    public void process(ICS ics, String jobId, ImportDefinition siteDef) throws Exception {
        IList defaultSiteNavigation = getDefaultSiteNavigation(ics, MigrationJobUtil.getPublicationName(ics));
        // The exception is thrown before any definition is built, so a missing default navigation
        // leaves nothing stored by this call.
        if (defaultSiteNavigation == null) {
            throw new RuntimeException("No default SiteNavigation");
        }
        ImportDefinition siteNavigationDefinition = new ImportDefinition();
        siteNavigationDefinition.setJobId(jobId);
        // Because the OCM id and name are constant, every call for a job produces a definition
        // with the same OCM identity.
        siteNavigationDefinition.setOCMArtifactId("default");
        siteNavigationDefinition.setOCMArtifactName("default");
        siteNavigationDefinition.setOCMArtifactType(OCMArtifactType.SITEPAGENAVIGATION.getName());
        siteNavigationDefinition.setExportBatchId(siteDef.getExportBatchId());
        siteNavigationDefinition.setExportArchiveSetId(siteDef.getExportArchiveSetId());
        siteNavigationDefinition.setSitesArtifactType(SitesArtifactType.SITENAVIGATION.getName());
        siteNavigationDefinition.setSitesArtifactName(defaultSiteNavigation.getValue("name"));
        siteNavigationDefinition.setSitesArtifactLongId(Long.parseLong(defaultSiteNavigation.getValue("id")));
        siteNavigationDefinition.setSitesArtifactFwUid(defaultSiteNavigation.getValue("fw_uid"));
        buildOverride(ics, jobId, siteNavigationDefinition);

        MigrationFactory.getImportDefinitionManager().create(ics, siteNavigationDefinition);
    }

    /**
     * Builds the fw_uid from the given name, so "MySite" yields "Default:SiteNavigation:MySite".
     * It returns the row positioned on its first record, or null when no row matches or the only
     * matches have status 'VO'.
     */
    private IList getDefaultSiteNavigation(ICS ics, String siteName) throws Exception {
        String query = "SELECT * from SiteNavigation where fw_uid=? AND status <> 'VO'";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteNavigation"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "SiteNavigation", "fw_uid");
        param.setString(0, "Default:SiteNavigation:" + siteName);
        IList results = ics.SQL(stmt, param, false);

        if (null != results && results.hasData()) {
            results.moveTo(1);
            return results;
        }
        return null;
    }
}
