/*
 * Turns each page listed in an exported site's structure files into a Page import definition. For
 * every structure file it reads the "pages" list and settles each page's name, URL, resource file
 * name and artifact id. Localized files take missing values from the default structure and prefix
 * them with the locale. Each page is matched to an existing Page row by fw_uid, which decides
 * between create and override. Its page builder resource is then processed and its id is stored in
 * the definition's properties before the definition is saved. Detail pages also pass their
 * resource data on for asset URL handling.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.page;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.SiteDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.page.asseturls.DetailPageItemUrlsDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.page.pagebuilderresource.PageBuilderResourceDefinitionHandler;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageAssetDefinitionHandler implements ImportDefinitionAction {

	/**
	 * Both helper handlers are created once per instance and reused for every page across all
	 * structure files.
	 */
	private PageBuilderResourceDefinitionHandler pageBuilderResDefHandler = new PageBuilderResourceDefinitionHandler();
	private DetailPageItemUrlsDefinitionHandler detailPageItemUrlsDefinitionHandler = new DetailPageItemUrlsDefinitionHandler();

	public void processAll(ICS ics, String jobId, ImportDefinition siteDef, ImportDefinition pageDefinition)
			throws Exception {

		// The export folder and default structure are loaded once, before the loop. Localized
		// structures look up their fallback values in that default map.
		String siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
		Map defaultStructureMap = SiteDefinitionUtil.getDefaultSiteStructureJsonAsMap(ics, jobId, siteDef);

		List<String> structureFiles = SiteDefinitionUtil.getAllSiteStructureFileNames(ics, jobId, siteDef);
		for (String structureFile : structureFiles) {
			boolean isDefaultStructure = SiteDefinitionUtil.isDefaultSiteStructure(ics, structureFile);
			String locale = SiteDefinitionUtil.getSiteStructureLocale(ics, jobId, siteDef, structureFile);

			Map map = SiteDefinitionUtil.getSiteStructureJsonAsMap(ics, jobId, siteDef, structureFile);
			// A structure without a "pages" key yields null here, and the check below then skips
			// that file entirely.
			List<Map> pageMapList = (List) map.get("pages");
			if(pageMapList != null) {
				for (Map pageMap : pageMapList) {

					String ocmMasterPageId = String.valueOf(pageMap.get("id"));

					String pageName = null;
					String pageUrl = null;
					String ocmPageBuilderResourceJson = null;
					String ocmArtifactId = null;
					boolean isDetailPage = false;
					boolean isValidPage = false;

					if (isDefaultStructure) {
						pageName = (String) pageMap.get("name");
						pageUrl = (String) pageMap.get("pageUrl");
						// Default pages use the bare id, so id "p1" gives resource "p1.json" and
						// artifact id "p1".
						ocmPageBuilderResourceJson = ocmMasterPageId + ".json";
						ocmArtifactId = ocmMasterPageId;

						// The key is checked first because casting a null value to the primitive
						// boolean would throw.
						if (pageMap.get("isDetailPage") != null) {
							isDetailPage = (boolean) pageMap.get("isDetailPage");
						}

						isValidPage = true;
					} else {
						// Localized structures fall back to the default structure for values they don't override
						Map defaultPageMap = SiteDefinitionUtil.getPageInfoMap(defaultStructureMap, ocmMasterPageId);
						// A localized page whose id is missing from the default structure is
						// logged and skipped. No definition is written for it.
						if (defaultPageMap != null) {
							pageName = (pageMap.containsKey("name")) ? (String) pageMap.get("name")
									: (String) defaultPageMap.get("name");
							String pageUrlPropVal = ((pageMap.containsKey("pageUrl")) ? (String) pageMap.get("pageUrl")
									: (String) defaultPageMap.get("pageUrl"));
							// With locale "fr" and page URL "about", pageUrl becomes "fr/about".
							// The resource file becomes "fr_<id>.json" and the artifact id becomes
							// "fr_<id>".
							pageUrl = locale + "/" + pageUrlPropVal;
							ocmPageBuilderResourceJson = locale + "_" + ocmMasterPageId + ".json";
							ocmArtifactId = locale + "_" + ocmMasterPageId;

							Boolean isDetailPageVal = (pageMap.containsKey("isDetailPage"))
									? (Boolean) pageMap.get("isDetailPage")
									: (Boolean) defaultPageMap.get("isDetailPage");
							if (isDetailPageVal != null) {
								isDetailPage = isDetailPageVal.booleanValue();
							}

							isValidPage = true;
						} else {

							isValidPage = false;
							logger.error("page id : " + ocmMasterPageId + " for locale : " + locale
									+ " does not exist in default structure.json. So ignoring it.");
						}
					}

					if (isValidPage) {

						ImportDefinition sitePage = new ImportDefinition();

						sitePage.setJobId(jobId);
						sitePage.setOCMArtifactId(ocmArtifactId);
						sitePage.setOCMArtifactName(pageName);
						sitePage.setOCMArtifactType(OCMArtifactType.SITEPAGE.getName());
						sitePage.setExportBatchId(siteDef.getExportBatchId());
						sitePage.setExportArchiveSetId(siteDef.getExportArchiveSetId());
						sitePage.setSitesArtifactType(SitesArtifactType.PAGE.getName());
						// Only the first 64 characters of the name are kept. An 80-character name
						// is cut to its first 64, and shorter names pass through unchanged.
						sitePage.setSitesArtifactName(pageName.substring(0, Math.min(pageName.length(), 64)));

						// The fw_uid joins the site's long id with the artifact id, so site 123
						// and artifact "fr_p1" give "123-Page-fr_p1". This makes every locale
						// variant a separate Page.
						String fw_uid = siteDef.getSitesArtifactLongId() + "-Page-" + ocmArtifactId;
						sitePage.setSitesArtifactFwUid(fw_uid);

						IList existingPage = readPageIfExists(ics, fw_uid);
						if (null == existingPage) {
							sitePage.setSitesArtifactLongId(Utils.genID(ics));
							buildCreate(ics, jobId, sitePage);
						} else {
							// Reusing the matched row's id means a repeated import overrides that
							// page instead of generating a new id.
							sitePage.setSitesArtifactLongId(Long.parseLong(existingPage.getValue("id")));
							buildOverride(ics, jobId, sitePage);
						}

						// The target resource file is named after the page's long id, so id 456
						// gives "456.json". This requires the id to be set on the branches just
						// above.
						String sitesPageBuilderResourceJson = String.valueOf(sitePage.getSitesArtifactLongId()) + ".json";
						ImportDefinition pageBuilderResDef = pageBuilderResDefHandler.process(ics, jobId, siteDef,
								ocmPageBuilderResourceJson, sitesPageBuilderResourceJson);

						Map<String, String> props = new HashMap<String, String>();
						props.put("pageBuilderResourceId", pageBuilderResDef.getSitesArtifactLongId().toString());
						props.put("locale", locale);
						props.put("ocmMasterPageId", ocmMasterPageId);
						props.put("structureFile", structureFile);
						sitePage.setProperties(props);

						// The definition is saved only after its properties are set, since they
						// hold the id of the page builder resource processed just before.
						MigrationFactory.getImportDefinitionManager().create(ics, sitePage);

						if (isDetailPage) {
							// The detail page's exported resource is read from the site's
							// "site/pages" folder, using the artifact name returned by the
							// resource handler.
							String srcResourcePath = siteExportFolder + File.separator + "site" + File.separator
									+ "pages" + File.separator + pageBuilderResDef.getOCMArtifactName();

							Map pageInfo = (Map) FileUtils.readFileData(srcResourcePath, Map.class);

							detailPageItemUrlsDefinitionHandler.processAssetUrlsFromDetailPage(ics, jobId, pageUrl,
									locale, sitePage, pageInfo);
						}
					}
				}
			}
		}
	}

	// Returns the first non-voided Page row with the given fw_uid, or null if none exists
	public static IList readPageIfExists(ICS ics, String fw_uid) throws Exception {
		String query = "SELECT * from Page where fw_uid=? AND status <> 'VO'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Page"));

		StatementParam param = stmt.newParam();
		// Binds the single placeholder to Page.fw_uid so the value set below is passed as a
		// parameter.
		stmt.setElement(0, "Page", "fw_uid");

		param.setString(0, fw_uid);

		IList results = ics.SQL(stmt, param, false);

		// moveTo(1) places the list on its first row, so callers can read columns such as "id"
		// directly. An empty result returns null.
		if (null != results && results.hasData()) {
			results.moveTo(1);

			return results;
		}

		return null;
	}

}
