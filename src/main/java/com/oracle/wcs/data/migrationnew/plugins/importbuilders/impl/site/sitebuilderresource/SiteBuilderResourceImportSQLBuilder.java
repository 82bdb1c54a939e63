/*
 * Imports one site builder resource into the target: it writes the resource file into shared
 * storage, then queues the SQL for its SiteBuilderResource row, its FW_Tag rows and its
 * publication row through the inherited sqlQueryBuilderWrapper. The artifact definition's
 * properties (resourceType, resourcePath, exportFilePath, assetType, type, resourceId) drive every
 * step. Layout mappings are written as JSON taken from the asset type's exported metadata. Other
 * resources are copied from the site export folder, after their /content and document URLs have
 * been rewritten in place. siteinfo JSON files are also adjusted for the target site name and
 * error page.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.sitebuilderresource;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.entitylog.ImportLogKey;
import com.oracle.wcs.data.migrationnew.entitylog.LogLevel;
import com.oracle.wcs.data.migrationnew.entitylog.LogMessage;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.SiteDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.HyperlinkExtractor;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.URLExtractor;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SiteBuilderResourceImportSQLBuilder extends SitesArtifactImportSQLBuilder {

	/**
	 * Shared mapper used to read and pretty-print siteinfo JSON; the layout mapping branch builds
	 * its own mapper instead.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	public SiteBuilderResourceImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
		super(ics, jobId, artifactDefinition);
	}

	private String getAssetType() {
		return "SiteBuilderResource";
	}

	/**
	 * The resource row comes first because its step also saves the storage file whose relative
	 * path becomes URLBODY; tags and publication only need the artifact's long id.
	 */
	@Override
	public void build() throws Exception {
		load();
		_buildSiteBuilderResource();
		_buildSiteBuilderResourceTags();
		_buildAssetPublication();
	}

	private void load() throws Exception {
	}

	private void _buildSiteBuilderResourceTags() throws Exception {
		// On OVERRIDE all existing tag rows of this resource are deleted first, so the inserts
		// below replace rather than add to earlier tags; CREATE only inserts.
		if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
			TableRow deleteRow = new TableRow("FW_Tag")
					.column("RESOURCEID", ColumnType.STRING, artifactDefinition.getSitesArtifactLongId())
					.column("RESOURCETYPE", ColumnType.STRING, getAssetType());

			sqlQueryBuilderWrapper.buildDelete(deleteRow);
		}

		Date now = MigrationJobUtil.getMigrationCtxDate(ics);
		Map props = artifactDefinition.getProperties();
		Set<String> siteBuilderTags = new HashSet<>();
		if (null!=props.get("resourcePath")) {
			String pathName = (String) props.get("resourcePath");
			// Only the first path segment becomes a tag, e.g. "theme/assets/x.css" gives "theme";
			// a path without "/" is used whole.
			pathName = pathName.split("/")[0];
			siteBuilderTags.add(pathName);
			// The resource type is added as a tag only when a path exists; it may be null, which
			// the loop skips.
			siteBuilderTags.add((String) props.get("resourceType"));
		}
		if (siteBuilderTags != null) {
			for (String siteBuilderTag : siteBuilderTags) {
				// A tag is skipped when null or when the restricted-character processing leaves it
				// blank; the processed value, not the raw one, is stored as NAME. The set means an
				// equal folder and type produce a single row.
				if (null != siteBuilderTag && !(MigrationJobUtil.charactersRestrictedInTags(siteBuilderTag).trim().isEmpty())) {
					// Each tag row gets a fresh id from Utils.genID and published status PL.
					TableRow tableRow = new TableRow("FW_Tag")
							.column("ID", ColumnType.LONG, Utils.genID(ics))
							.column("NAME", ColumnType.STRING, MigrationJobUtil.charactersRestrictedInTags(siteBuilderTag))
							.column("RESOURCETYPE", ColumnType.STRING, getAssetType())
							.column("RESOURCEID", ColumnType.STRING, artifactDefinition.getSitesArtifactLongId())
							.column("UPDATEDDATE", ColumnType.TIMESTAMP, now).column("STATUS", ColumnType.STRING, "PL");
					sqlQueryBuilderWrapper.buildInsert(tableRow);
				}
			}
		}
    }

	private void _buildSiteBuilderResource() throws Exception {
		Date now = MigrationJobUtil.getMigrationCtxDate(ics);
		// The file is saved before the action is checked, so it is written even when the action is
		// neither CREATE nor OVERRIDE and no row is built.
		final String urlBody = saveResourceFile();
		final Map props = artifactDefinition.getProperties();
		final String mimeType = getArtifactMimeType();
		String type = (String) props.get("type");
		// CREATE inserts the full row with status PL, creator, created date and FW_UID;
		// resourcePath and name are passed through MigrationJobUtil.decode.
		if (ImportAction.CREATE.equals(artifactImportAction)) {
			TableRow tableRow = new TableRow(getAssetType())
					.column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
					.column("TYPE", ColumnType.STRING, type).column("RESOURCETYPE", ColumnType.STRING, props.get("resourceType"))
					.column("RESOURCEID", ColumnType.STRING, props.get("resourceId")).column("RESOURCEPATH", ColumnType.STRING, MigrationJobUtil.decode(props.get("resourcePath"))).column("URLBODY", ColumnType.STRING, urlBody)
					.column("MIMETYPE", ColumnType.STRING, mimeType).column("CATEGORY", ColumnType.STRING, "g").column("STATUS", ColumnType.STRING, "PL")
					.column("CREATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)).column("CREATEDDATE", ColumnType.TIMESTAMP, now)
					.column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)).column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
					.column("NAME", ColumnType.STRING, MigrationJobUtil.decode(artifactDefinition.getSitesArtifactName())).column("FW_UID", ColumnType.STRING, artifactDefinition.getSitesArtifactFwUid());
			sqlQueryBuilderWrapper.buildInsert(tableRow);
		} 
		else if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
			TableRow tableRow = new TableRow(getAssetType())
					.column("ID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
					.column("TYPE", ColumnType.STRING, type).column("RESOURCETYPE", ColumnType.STRING, props.get("resourceType"))
					.column("RESOURCEID", ColumnType.STRING, props.get("resourceId")).column("RESOURCEPATH", ColumnType.STRING, MigrationJobUtil.decode(props.get("resourcePath"))).column("URLBODY", ColumnType.STRING, urlBody)
					.column("MIMETYPE", ColumnType.STRING, mimeType).column("CATEGORY", ColumnType.STRING, "g").column("STATUS", ColumnType.STRING, "ED")
					.column("UPDATEDBY", ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics)).column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
					.column("NAME", ColumnType.STRING, MigrationJobUtil.decode(artifactDefinition.getSitesArtifactName()));
			sqlQueryBuilderWrapper.buildUpdate(tableRow, Arrays.asList("ID"));
		} 
	}
	
	private void _buildAssetPublication() throws Exception {		 
		buildAssetPublication(getAssetType());
	}
 
	private String saveResourceFile() throws Exception {
		try {
			// The blob subfolder is derived from the artifact's long id; the same string prefixes
			// the returned URLBODY value.
			String blobDir = Utilities.getBLOBDir(artifactDefinition.getSitesArtifactLongId().toString());
			String targetStorageFolder = MigrationJobUtil.getSiteShared() + File.separator + "Storage" + File.separator
					+ "SiteBuilderResource" + File.separator + blobDir;
			FileUtils.createFolderIfNotExists(targetStorageFolder);
			Map props = artifactDefinition.getProperties();
			String resourceType = (String) props.get("resourceType");
			String targetFileName = null;
			// A missing resourceType throws here and is rethrown below as the wrapped
			// RuntimeException.
			if (resourceType.equals("layoutmapping")) { // layout mapping is retrieved from the asset type
				String assetType = (String) props.get("assetType");
				Map layoutMapping = getTypeLayoutMapping(assetType);
				// The helper may choose another name if the target exists, so the name actually
				// written is read back from tgFile.
				File tgFile = FileUtils.newSafeNonExistingFile(targetStorageFolder, artifactDefinition.getSitesArtifactName());
				new ObjectMapper().writeValue(tgFile, layoutMapping);
				targetFileName = tgFile.getName();
			} else { // other resource files are copied from the site export folder
				ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
				// The site definition is looked up by the current publication name only to locate
				// the site's export folder.
				ImportDefinition siteDef = definitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.SITE, MigrationJobUtil.getPublicationName(ics));
				String siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
				String exportFilePath = (String) props.get("exportFilePath");
				String srcResourcePath = siteExportFolder + File.separator + exportFilePath;
				// rewrite /content/* urls in the source file into /sites/web/content/*
				replaceContextURls(srcResourcePath);
		 			
				// Matches names that start with "siteinfo" and contain "json", such as
				// "siteinfo.json"; these get their site properties rewritten instead of a plain
				// copy.
				if(artifactDefinition.getSitesArtifactName().startsWith("siteinfo") && artifactDefinition.getSitesArtifactName().contains("json")) {
					logger.info("copySiteInfoFile:"+artifactDefinition.getSitesArtifactName());
					targetFileName = copySiteInfoFile(srcResourcePath, targetStorageFolder, artifactDefinition.getSitesArtifactName());
				}else {
					targetFileName = copyFile(srcResourcePath, targetStorageFolder, MigrationJobUtil.decode(artifactDefinition.getSitesArtifactName()));
				}

			}
			// The result is relative to the Storage/SiteBuilderResource folder, e.g. blobDir plus
			// "/style.css".
			return blobDir + "/" + targetFileName;
		} catch (Exception e) {
			// Any failure, including URL rewriting or copying, aborts the build with the artifact
			// name attached.
			throw new RuntimeException("Error saving the site builder resource file " + artifactDefinition.getSitesArtifactName(), e);
		}
	}

	private Map getTypeLayoutMapping(String assetType) throws Exception {
		ImportDefinition typeDefinition = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactName(ics, jobId, OCMArtifactType.ASSETTYPE, assetType);
		Map typeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, typeDefinition);
		Map layoutMapping = (Map) typeMap.get("layoutMapping");
		// The asset type's metadata must hold a layoutMapping map; its "links" entry is dropped
		// before the map is written, and a missing map fails with a NullPointerException.
		layoutMapping.remove("links");
		return layoutMapping;
	}

	private String copyFile(String srcFilePath, String targetFolderPath, String targetFileName) throws Exception {
		try (InputStream is = new FileInputStream(srcFilePath)) {
			// The copy goes to the non-conflicting name chosen here, which is also what the caller
			// stores in URLBODY.
			File tgFile = FileUtils.newSafeNonExistingFile(targetFolderPath, targetFileName);
			targetFileName = tgFile.getName();
			tgFile.createNewFile();
			try (FileOutputStream os = new FileOutputStream(targetFolderPath + File.separator + targetFileName)) {
				IOUtils.copyLarge(is, os);
				os.flush();
			}
		}
		return targetFileName;
	}
	private String copySiteInfoFile(String srcFilePath, String targetFolderPath, String targetFileName) throws Exception {
		Map<String, Object> jsonMap;
		try (InputStream is = new FileInputStream(srcFilePath)) {
			// The whole JSON document is read as a generic map so unknown keys are written back
			// unchanged.
			jsonMap = objectMapper.readValue(is, Map.class);
		}
		
		String siteName = MigrationJobUtil.getPublicationName(ics);
		Map<String, Object> propertiesMap = (Map) jsonMap.get("properties");
		if(null!=propertiesMap) {
			// Only keys already present are overwritten; for a publication named "blog", siteName
			// becomes "blog" and siteRootPrefix becomes "/blog/".
			if(propertiesMap.containsKey("siteName")) {
				propertiesMap.put("siteName", siteName);
			}
			if(propertiesMap.containsKey("siteRootPrefix")) {
				propertiesMap.put("siteRootPrefix", "/" + siteName + "/");
			}
			// The error page id is translated from its OCM page id to the imported Sites page id;
			// if the lookup falls back to a non-numeric id, Long.parseLong throws.
			if (propertiesMap.containsKey("errorPage") && 
					propertiesMap.get("errorPage") != null) {	
				String ocmPageId = String.valueOf(propertiesMap.get("errorPage"));							
				String sitesPageId = getTargetSitePageId(ocmPageId);
				propertiesMap.put("errorPage", Long.parseLong(sitesPageId));
			}
		}
		File tgFile = FileUtils.newSafeNonExistingFile(targetFolderPath, targetFileName);
		targetFileName = tgFile.getName();
		tgFile.createNewFile();
		
		try (FileOutputStream os = new FileOutputStream(targetFolderPath + File.separator + targetFileName);
				OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");) {
			// The adjusted map is written pretty-printed as UTF-8.
			objectMapper.writerWithDefaultPrettyPrinter().writeValue(writer, jsonMap);
		}

		return targetFileName;
	}
	
	private void replaceContextURls(String srcFilePath) throws Exception {
		String mimeType = MigrationJobUtil.getMimeType(srcFilePath);
		// Only HTML files and files detected as JavaScript (application/ or text/javascript), other
		// than controller.js, renderer.js and .mjs files, are rewritten; all other resources are
		// copied byte for byte.
		if (srcFilePath.contains(".html") || ("application/javascript".equals(mimeType) || "text/javascript".equals(mimeType))
				&& (!srcFilePath.contains("controller.js") && !srcFilePath.contains("renderer.js") && !srcFilePath.contains(".mjs"))) {

			// cache all the urls of the file for the migration url completion stage
			URLExtractor.processSiteBuilderResourceUrls(ics, jobId, srcFilePath);	
			// non-html specific replacement urls, applied in this order: the API paths come before
			// the url: ones, which then no longer match a path that was just rewritten
			Map<String, String> replacementUrlsMap = new LinkedHashMap<>();
			replacementUrlsMap.put("/content/published/api/v1.1", "/sites/web/content/published/api/v1.1");
			replacementUrlsMap.put("/content/management/api/v1.1", "/sites/web/content/management/api/v1.1");
			replacementUrlsMap.put("url: `/content/", "url: `/sites/web/content/");
			replacementUrlsMap.put("url:`/content/", "url:`/sites/web/content/");
			// keys below are regex patterns, used with replaceAll
			replacementUrlsMap.put("/documents/web\\?IdcService=GET_USER_INFO", "/sites/web/ui/idcs?IdcService=GET_USER_INFO");
			replacementUrlsMap.put("/documents/web\\?IdcService=GET_OAUTH_TOKEN", "/sites/web/ui/idcs?IdcService=GET_OAUTH_TOKEN");
				
			Map<String, String> htmlUrlsMap = new HashMap<>();
			htmlUrlsMap.put("url: `/content/", "url: `/sites/web/content/");
			htmlUrlsMap.put("url:`/content/", "url:`/sites/web/content/");
			htmlUrlsMap.put("src=\"/content/published/api/v1.1", "src=\"/sites/web/content/published/api/v1.1");
			htmlUrlsMap.put("src=\"/content/management/api/v1.1", "src=\"/sites/web/content/management/api/v1.1");
			htmlUrlsMap.put("src=\"/_sitesclouddelivery/renderer", "src=\"/sites/web/ui/idcs/_sitesclouddelivery/renderer");
			htmlUrlsMap.put("href=\"/content/published/api/v1.1/assets", "href=\"/sites/web/content/published/api/v1.1/assets");
	 
			// maps the plain document urls to their regex keys in replacementUrlsMap
			Map<String, String> documentUrlsMap = new HashMap<>();
			documentUrlsMap.put("/documents/web?IdcService=GET_USER_INFO", "/documents/web\\?IdcService=GET_USER_INFO");
			documentUrlsMap.put("/documents/web?IdcService=GET_OAUTH_TOKEN", "/documents/web\\?IdcService=GET_OAUTH_TOKEN");
	  
			// Rewritten lines go to a sibling temp file, which replaces the source once the whole
			// file has been processed.
			String tempFilePath = srcFilePath + "_temp";
			try (BufferedReader reader = new BufferedReader(new FileReader(srcFilePath));
					BufferedWriter writer = new BufferedWriter(new FileWriter(tempFilePath))) {
				String line;
				int lineNumber = 0; // Track the line number
	  
				while ((line = reader.readLine()) != null) {
					lineNumber++; // Increment the line number
					String originalLine = line; // Store the original line before modification

					// HTML files use only the attribute-style map; other files get the general
					// replacements and then the document URL pass.
					if(srcFilePath.contains(".html")) {
						for (Map.Entry<String, String> entrySource : htmlUrlsMap.entrySet()) {
							if(line.contains(entrySource.getKey())) {
								line = line.replaceAll(entrySource.getKey(), entrySource.getValue());
							}
						}
					}else {
						for (Map.Entry<String, String> entrySource : replacementUrlsMap.entrySet()) {
							if(line.contains(entrySource.getKey())) {
								line = line.replaceAll(entrySource.getKey(), entrySource.getValue());
							}
						}
						// The regex keys contain a literal backslash, so contains() never matches
						// them in the pass above; here the plain URL is detected and replaced
						// through its regex key, e.g. "/documents/web?IdcService=GET_USER_INFO"
						// becomes "/sites/web/ui/idcs?IdcService=GET_USER_INFO".
						for (Map.Entry<String, String> documentUrls : documentUrlsMap.entrySet()) {
							if(line.contains(documentUrls.getKey())) {
								String documentUrlVal = documentUrls.getValue();
								line = line.replaceAll(documentUrlVal, replacementUrlsMap.get(documentUrlVal));
							}
						}
					}
					 
					 
					// Each changed line is logged and also recorded as a migrationurlcomplete
					// entity log entry for the import.
					if (!originalLine.equals(line)) {
						logger.info("Replaced the file:" + srcFilePath + " line number:" + lineNumber + ", original:" + originalLine + ", modified:" + line);
						Map<String, String> parametersMap = new LinkedHashMap<>();
						// The logged path keeps only segments after the one containing "_site_",
						// e.g. "/exp/abc_site_1/assets/a.js" gives "/assets/a.js"; with no such
						// segment it is empty.
						String[] srcPaths = srcFilePath.split("/");
						StringBuilder newPath = new StringBuilder();
						if (null != srcPaths && srcPaths.length > 0) {
							boolean foundLastPathString = false;
							for (String srcPath : srcPaths) {
								if (foundLastPathString) {
									newPath.append("/");
									newPath.append(srcPath);
								}
								// path segments after the one containing "_site_" make up the logged path
								if (srcPath.contains("_site_")) {
									foundLastPathString = true;
								}
							} 
						}
						parametersMap.put("file", newPath.toString());
						parametersMap.put("lineNumber", String.valueOf(lineNumber));
						// The url parameter lists the hyperlinks found in the unmodified line,
						// joined with commas.
						parametersMap.put("url", String.join(",", HyperlinkExtractor.extractFromText(originalLine)));
						parametersMap.put("modifiedUrl", line);
						parametersMap.put("isModified", "YES");
						LogMessage logMessage = new LogMessage(LogLevel.INFO, ImportLogKey.migrationurlcomplete, parametersMap);
						MigrationFactory.getEntityLogService().log(ics, jobId, artifactDefinition, logMessage, "import");
					}
					// Every line is written, changed or not; readLine strips terminators and
					// newLine writes the platform separator, so line endings may differ from the
					// source.
					writer.write(line);
					writer.newLine();
				}
	  
				File originalFile = new File(srcFilePath);
				File tempFile = new File(tempFilePath);
				// The original must be deleted before the rename; if deletion fails, the source
				// stays unmodified and the temp file is left behind.
				if (originalFile.delete()) {
					tempFile.renameTo(originalFile);
				} else {
					logger.warn("Could not delete the original file:" + originalFile + " while replacing the context urls for /content");
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	private String getArtifactMimeType() throws Exception {
		String mimeType = null;
		// The MIME type is first guessed from the artifact name.
		mimeType = MigrationJobUtil.getMimeType(artifactDefinition.getSitesArtifactName());
		if(null == mimeType){
			String ext = FileUtils.getExt(artifactDefinition.getSitesArtifactName());
			if(ext == null || ext.isEmpty()){
				logger.error("No extension for the file - " +artifactDefinition.getSitesArtifactName());
			} else{
	
				// When the name gives no type, the MimeType table is queried by extension and the
				// first row's mimetype column is used; IList rows are 1-based.
				String query = "SELECT * from MimeType where extension=?";
				PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("MimeType"));
				StatementParam param = stmt.newParam();
				stmt.setElement(0, "MimeType", "extension");
				param.setString(0, ext);
				IList results = ics.SQL(stmt, param, false);
				if (null != results && results.hasData()) {
					results.moveTo(1);
					mimeType = results.getValue("mimetype");
				}
			}
		}
		// With neither source giving a type, text/plain is used so MIMETYPE is never null.
		if(null == mimeType){
			logger.warn("Could not find mimetype from backend storage for the extension of the file - " +artifactDefinition.getSitesArtifactName() + " from MimeTypes list");
			mimeType="text/plain";
		}
		return mimeType;
	}
	
	/**
	 * Maps an OCM page id to the imported Sites page long id, returning the given id unchanged
	 * when it is empty, has no import definition, or the lookup throws.
	 */
	private String getTargetSitePageId(String ocmPageId) {
		if(StringUtils.isNotEmpty(ocmPageId)) {
			OCMArtifactId ocmArtifactId = new OCMArtifactId(ocmPageId, OCMArtifactType.SITEPAGE);
			try {
				ImportDefinition pageDef = MigrationFactory.getImportDefinitionManager().
						readDefinitionByOCMArtifactId(ics, jobId, ocmArtifactId);
				if ( pageDef == null) {					
					return ocmPageId;
				}
				return pageDef.getSitesArtifactLongId().toString();
			}catch(Exception e) {
				return ocmPageId;
			}			
		}
		return ocmPageId;
	}
 	 
}
