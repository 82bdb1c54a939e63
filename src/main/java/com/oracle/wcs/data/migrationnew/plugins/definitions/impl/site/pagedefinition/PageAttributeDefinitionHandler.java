/*
 * Records import definitions for the fixed set of built-in page attributes that a migrated site
 * page definition relies on. addSitePageAttributes looks each name up in the PageAttribute table
 * with readPageAttributeByNameIfExists. It copies the existing id and fw_uid into a definition,
 * passes that to buildSkip and stores it. Every attribute except pageDetail is then linked to the
 * given page definition as a child.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.pagedefinition;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PageAttributeDefinitionHandler implements ImportDefinitionAction {
	/**
	 * Names of attributes that must already exist in Sites; this is a HashSet, so the loop visits
	 * them in no fixed order.
	 */
	private static final Set<String> SITES_OOB_PAGE_ATTRIBUTE_NAMES = new HashSet<>();

	static {
		SITES_OOB_PAGE_ATTRIBUTE_NAMES.addAll(Arrays.asList("hideInNavigation", "linkUrl", "linkTarget", "overrideUrl",
				"isDetailPage", "isSearchPage", "pageDetail", "properties"));
	}

	public void addSitePageAttributes(ICS ics, String jobId, ImportDefinition siteDef,
			ImportDefinition pageDefinition) throws Exception {
		for (String attributeName : SITES_OOB_PAGE_ATTRIBUTE_NAMES) {
			IList existingPageAttr = readPageAttributeByNameIfExists(ics, attributeName);
			if (null == existingPageAttr) {
				// A missing attribute stops the whole call, and definitions already stored for
				// names visited earlier in the loop stay stored.
				throw new RuntimeException("Page attribute " + attributeName + " does not exist");
			}
			ImportDefinition attrDef = new ImportDefinition();
			attrDef.setJobId(jobId);
			attrDef.setOCMArtifactId(attributeName);
			attrDef.setOCMArtifactName(attributeName);
			attrDef.setOCMArtifactType(OCMArtifactType.SITEPAGEFIELD.getName());
			attrDef.setExportBatchId(siteDef.getExportBatchId());
			attrDef.setExportArchiveSetId(siteDef.getExportArchiveSetId());
			attrDef.setSitesArtifactType(SitesArtifactType.PAGEATTRIBUTE.getName());
			// Identity comes from the existing row; no new id or fw_uid is generated on this path.
			attrDef.setSitesArtifactFwUid(existingPageAttr.getValue("fw_uid"));
			attrDef.setSitesArtifactName(attributeName);
			attrDef.setSitesArtifactLongId(Long.parseLong(existingPageAttr.getValue("id")));
			buildSkip(ics, jobId, attrDef);
			MigrationFactory.getImportDefinitionManager().create(ics, attrDef);
			// pageDetail gets a stored definition but is not linked to the page definition with
			// the PAGEDEFATTR relation; every other attribute is linked as its own one-element
			// child list.
			if (!attributeName.equals("pageDetail")) {
				List<ImportDefinition> children = new ArrayList<>(1);
				children.add(attrDef);
				MigrationFactory.getImportDefinitionManager().addChildDefinitions(ics, jobId, pageDefinition, children,
						DefinitionRelType.PAGEDEFATTR);
			}
		}
	}

	/**
	 * Looks up a PageAttribute by name, excluding rows with status 'VO', and returns the result
	 * moved to its first row, or null if nothing matches.
	 */
	public static IList readPageAttributeByNameIfExists(ICS ics, String name) throws Exception {
		IList results = null;
		String query = "SELECT * from PageAttribute where name=? AND status <> 'VO'";

		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageAttribute"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "PageAttribute", "name");
		param.setString(0, name);
		results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			results.moveTo(1);
			return results;
		}

		return null;
	}
}
