/*
 * Builds and stores the import definition that maps one exported site page JSON file to a
 * PageBuilderResource row in Sites. process derives a stable fw_uid from the site and the file
 * name. It then looks for a live row with that key through readPageBuilderResourceIfExists. If one
 * exists it reuses the row's id and calls buildOverride; otherwise it assigns a new id and calls
 * buildCreate, and in both cases it saves the definition.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.page.pagebuilderresource;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Collections;

/**
 * Creates the import definition for a site page JSON file and stores it.
 */
public class PageBuilderResourceDefinitionHandler implements ImportDefinitionAction {

	public ImportDefinition process(ICS ics, String jobId, ImportDefinition siteDef, String ocmPageJson, String sitesPageJson)
			throws Exception {
		ImportDefinition pageBuilderAssetDef = new ImportDefinition();
		pageBuilderAssetDef.setJobId(jobId);
		pageBuilderAssetDef.setOCMArtifactId(ocmPageJson);
		pageBuilderAssetDef.setOCMArtifactName(ocmPageJson);
		pageBuilderAssetDef.setOCMArtifactType(OCMArtifactType.SITEPAGEJSONFILE.getName());
		pageBuilderAssetDef.setExportBatchId(siteDef.getExportBatchId());
		pageBuilderAssetDef.setExportArchiveSetId(siteDef.getExportArchiveSetId());
		pageBuilderAssetDef.setSitesArtifactType(SitesArtifactType.PAGEBUILDERRESOURCE.getName());
		pageBuilderAssetDef.setSitesArtifactName(sitesPageJson);

		// The key is built from the site's long id and the file name rather than at random, so
		// rerunning the same job finds the row created earlier; for site id 123 every key starts
		// with 123-PageBuilderResource-.
		String fw_uid = siteDef.getSitesArtifactLongId() + "-PageBuilderResource-"
				+ FileUtils.getFileNameWithOutExtension(ocmPageJson);
		pageBuilderAssetDef.setSitesArtifactFwUid(fw_uid);

		IList existingAsset = readPageBuilderResourceIfExists(ics, fw_uid);
		if (null == existingAsset) {
			pageBuilderAssetDef.setSitesArtifactLongId(Utils.genID(ics));
			buildCreate(ics, jobId, pageBuilderAssetDef);
		} else {
			// Long.parseLong throws NumberFormatException if the stored id is not numeric, which
			// ends the call before the definition is stored.
			pageBuilderAssetDef.setSitesArtifactLongId(Long.parseLong(existingAsset.getValue("id")));
			buildOverride(ics, jobId, pageBuilderAssetDef);
		}
		// The definition is stored only after its long id and action are set, on both branches.
		MigrationFactory.getImportDefinitionManager().create(ics, pageBuilderAssetDef);

		return pageBuilderAssetDef;
	}

	/**
	 * Returns the first row whose fw_uid matches and whose status is not 'VO', already positioned
	 * so getValue reads it, or null when no row matches.
	 */
	public static IList readPageBuilderResourceIfExists(ICS ics, String fw_uid) throws Exception {
		IList results = null;
		String query = "SELECT * from PageBuilderResource where fw_uid=? AND status <> 'VO'";

		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageBuilderResource"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "PageBuilderResource", "fw_uid");
		param.setString(0, fw_uid);
		results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			results.moveTo(1);
			return results;
		}

		return null;
	}

}
