/*
 * Creates the per-site page definition and then the definitions of its page attributes.
 * addSitePageDefinitionAndAttributes names the definition after the site. It reuses the id and
 * fw_uid of a live PageDefinition with that name, or generates new ones, and stores the
 * definition. Only then does it hand the definition to PageAttributeDefinitionHandler, so the
 * attributes can be linked to it as children.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.pagedefinition;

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

public class PageTypeDefinitionHandler implements ImportDefinitionAction {

	/**
	 * PageAttributeDefinitionHandler has only a static name set, so sharing one instance across
	 * calls carries no per-call state.
	 */
	private PageAttributeDefinitionHandler pageAttributeDefinitionHandler = new PageAttributeDefinitionHandler();

	public ImportDefinition addSitePageDefinitionAndAttributes(ICS ics, String jobId, ImportDefinition siteDef)
			throws Exception {
		// The name is the site's Sites artifact name plus Page, so a site named Blog maps to
		// BlogPage.
		String sitePageDefName = siteDef.getSitesArtifactName() + "Page";
		ImportDefinition sitePageDefinition = new ImportDefinition();
		sitePageDefinition.setJobId(jobId);
		sitePageDefinition.setOCMArtifactId(sitePageDefName);
		sitePageDefinition.setOCMArtifactName(sitePageDefName);
		sitePageDefinition.setOCMArtifactType(OCMArtifactType.SITEPAGETYPE.getName());
		sitePageDefinition.setExportBatchId(siteDef.getExportBatchId());
		sitePageDefinition.setExportArchiveSetId(siteDef.getExportArchiveSetId());
		sitePageDefinition.setSitesArtifactType(SitesArtifactType.PAGEDEFINITION.getName());
		sitePageDefinition.setSitesArtifactName(sitePageDefName);
		IList existingPageDef = readPageDefinitionByNameIfExists(ics, sitePageDefinition.getSitesArtifactName());
		if (null == existingPageDef) {
			sitePageDefinition.setSitesArtifactLongId(Utils.genID(ics));
			// A new page definition gets a random fw_uid, unlike page builder resources, whose key
			// is derived from names.
			sitePageDefinition.setSitesArtifactFwUid(UUID.randomUUID().toString());
			buildCreate(ics, jobId, sitePageDefinition);
		} else {
			sitePageDefinition.setSitesArtifactLongId(Long.parseLong(existingPageDef.getValue("id")));
			sitePageDefinition.setSitesArtifactFwUid(existingPageDef.getValue("fw_uid"));
			buildOverride(ics, jobId, sitePageDefinition);
		}
		MigrationFactory.getImportDefinitionManager().create(ics, sitePageDefinition);
		// Runs after create so the parent definition is already stored when its attribute children
		// are added; it throws if any built-in attribute is missing.
		pageAttributeDefinitionHandler.addSitePageAttributes(ics, jobId, siteDef, sitePageDefinition);
		return sitePageDefinition;
	}

	/**
	 * Returns the first PageDefinition row with this name and a status other than 'VO', positioned
	 * on row one, or null.
	 */
	public static IList readPageDefinitionByNameIfExists(ICS ics, String name) throws Exception {
		IList results = null;
		String query = "SELECT * from PageDefinition where name=? AND status <> 'VO'";

		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageDefinition"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "PageDefinition", "name");
		param.setString(0, name);
		results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			results.moveTo(1);
			return results;
		}

		return null;
	}
}
