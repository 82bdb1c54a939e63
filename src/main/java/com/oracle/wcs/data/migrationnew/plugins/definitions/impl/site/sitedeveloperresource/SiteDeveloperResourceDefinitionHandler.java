/*
 * Builds one import definition that maps an OCM site developer instance artifact onto a Sites
 * SiteDeveloperResource, copying the export batch and archive set ids from the parent site
 * definition. The static readSiteDeveloperResourceIfExists looks up the SiteDeveloperResource
 * table by fw_uid. process uses that result to choose between a create path, which gets a freshly
 * generated long id, and an override path, which reuses the existing row's id and fw_uid. The
 * finished definition is stored through the import definition manager and also returned to the
 * caller.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitedeveloperresource;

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
import java.util.HashMap;
import java.util.Map;

public class SiteDeveloperResourceDefinitionHandler implements ImportDefinitionAction {

    /**
     * The incoming fw_uid serves both as the OCM artifact id and as the Sites lookup key, so any
     * non-'VO' row already holding that fw_uid switches this call to the override path.
     */
    public ImportDefinition process(ICS ics, String jobId, ImportDefinition siteDef, String resourceType, String resourceSubType, String name, String fw_uid) throws Exception {
        ImportDefinition siteDevResourceDef = new ImportDefinition();
        siteDevResourceDef.setJobId(jobId);
        siteDevResourceDef.setOCMArtifactId(fw_uid);
        siteDevResourceDef.setOCMArtifactName(name);
        siteDevResourceDef.setOCMArtifactType(OCMArtifactType.SITEDEVELOPERINSTANCE.getName());
        siteDevResourceDef.setExportBatchId(siteDef.getExportBatchId());
        siteDevResourceDef.setExportArchiveSetId(siteDef.getExportArchiveSetId());
        siteDevResourceDef.setSitesArtifactType(SitesArtifactType.SITEDEVELOPERRESOURCE.getName());
        siteDevResourceDef.setSitesArtifactName(name);

        // resourceType and resourceSubType are carried only in the properties map; HashMap accepts
        // null, so null arguments are stored as null values.
        Map<String,String> props = new HashMap<>();
        props.put("resourceType",resourceType);
        props.put("resourceSubType",resourceSubType);
        siteDevResourceDef.setProperties(props);

        // A null result means no SiteDeveloperResource row with this fw_uid whose status is other
        // than 'VO'.
        IList existingAsset = readSiteDeveloperResourceIfExists(ics,fw_uid);
        if (null == existingAsset) {
            siteDevResourceDef.setSitesArtifactLongId(Utils.genID(ics));
            siteDevResourceDef.setSitesArtifactFwUid(fw_uid);
            buildCreate(ics, jobId, siteDevResourceDef);
        }
        else {
            // The id column is parsed as a long; a non-numeric value throws NumberFormatException
            // out of process before the definition is stored.
            siteDevResourceDef.setSitesArtifactLongId(Long.parseLong(existingAsset.getValue("id")));
            siteDevResourceDef.setSitesArtifactFwUid(existingAsset.getValue("fw_uid"));
            buildOverride(ics, jobId, siteDevResourceDef);
        }
        // The definition is stored only after the create or override choice, so the stored record
        // already holds the resolved long id and fw_uid.
        MigrationFactory.getImportDefinitionManager().create(ics, siteDevResourceDef);

        return siteDevResourceDef;
    }

    /**
     * Returns the result list already positioned on its first row, so callers can read columns
     * with getValue directly, or null when nothing matched; if several rows match, only the first
     * is ever used.
     */
    public static IList readSiteDeveloperResourceIfExists(ICS ics, String fw_uid) throws Exception {
        String query = "SELECT * from SiteDeveloperResource where fw_uid=? AND status <> 'VO'";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteDeveloperResource"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "SiteDeveloperResource", "fw_uid");
        param.setString(0, fw_uid);
        IList results = ics.SQL(stmt, param, false);

        if (null != results && results.hasData()) {
            results.moveTo(1);
            return results;
        }
        return null;
    }
}
