/*
 * Builds and stores import definitions that map exported site files, and asset type layout mapping
 * files, to SiteBuilderResource rows. processAllFiles walks an export folder and calls processFile
 * once per file. processFile and processAssetTypeLayoutMappingFile each fill a definition and a
 * property map describing the resource. Each then looks for a live row with the same resource
 * type, owner id, name and path through readSiteBuilderResourceIfExists, and either generates new
 * ids or reuses the existing ones. getTypeProperty supplies the type property for layout mappings
 * from the asset type's exported metadata.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitebuilderresource;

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
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Creates the import definitions for site builder resource files and stores
 * them.
 */
public class SiteBuilderResourceDefinitionHandler implements ImportDefinitionAction {

	public void processAllFiles(ICS ics, String jobId, ImportDefinition siteDef, String exportBaseFolder,
			String siteDevResourceType, String resourceBasePath, Long siteDevResourceId, String type)
			throws Exception {
		// The folder to scan is the site's export folder joined with exportBaseFolder using the
		// platform separator.
		String siteExportFolder = SiteDefinitionUtil.getSiteExportFolder(ics, jobId, siteDef);
		String resourceFolderPath = siteExportFolder + File.separator + exportBaseFolder;
		String separator = "/";
		// Paths are requested with / between segments, which is why / is used below both to split
		// off the file name and to join with resourceBasePath.
		List<String> filePaths = FileUtils.listAllNestedFiles(resourceFolderPath, Arrays.asList(".git"), separator);
		for (String filePath : filePaths) {
			// For filePath css/main.css and resourceBasePath theme, resourcePath is
			// theme/css/main.css, exportFilePath is exportBaseFolder plus the platform separator
			// plus css/main.css, and assetName is main.css.
			String resourcePath = resourceBasePath + "/" + filePath;
			String exportFilePath = exportBaseFolder + File.separator + filePath;
			String assetName = null;
			if (filePath.lastIndexOf(separator) != -1) {
				assetName = filePath.substring(filePath.lastIndexOf(separator) + 1);
			} else {
				assetName = filePath;
			}
			processFile(ics, jobId, siteDef, exportFilePath, assetName, siteDevResourceType, resourcePath,
					siteDevResourceId, type);
		}
	}

	public void processFile(ICS ics, String jobId, ImportDefinition siteDef, String exportFilePath, String assetName,
			String siteDevResourceType, String resourcePath, Long siteDevResourceId, String type) throws Exception {
		// String.valueOf turns a null id into the text null, which is then used both as a property
		// and in the lookup.
		String resourceId = String.valueOf(siteDevResourceId);
		// Normalize backslashes in the resource path to forward slashes
		if (resourcePath.contains(File.separator)) {
			// replaceAll takes a regex, so the four-backslash literal matches one backslash:
			// theme\css\main.css becomes theme/css/main.css. On systems whose separator is /, the
			// check is true for any nested path, and the replace changes only backslashes.
			resourcePath = resourcePath.replaceAll("\\\\", "/");
		}
		ImportDefinition siteBuilderAssetDef = new ImportDefinition();
		siteBuilderAssetDef.setJobId(jobId);
		siteBuilderAssetDef.setOCMArtifactId(assetName);
		siteBuilderAssetDef.setOCMArtifactName(assetName);
		siteBuilderAssetDef.setOCMArtifactType(OCMArtifactType.SITERESOURCEFILE.getName());
		siteBuilderAssetDef.setExportBatchId(siteDef.getExportBatchId());
		siteBuilderAssetDef.setExportArchiveSetId(siteDef.getExportArchiveSetId());
		siteBuilderAssetDef.setSitesArtifactType(SitesArtifactType.SITEBUILDERRESOURCE.getName());
		siteBuilderAssetDef.setSitesArtifactName(assetName);

		// The same values used for the lookup below are kept on the definition as properties,
		// together with type and exportFilePath.
		Map<String, String> props = new HashMap<String, String>();
		props.put("resourceType", siteDevResourceType);
		props.put("resourceId", resourceId);
		props.put("type", type);
		props.put("resourcePath", resourcePath);
		props.put("exportFilePath", exportFilePath);
		siteBuilderAssetDef.setProperties(props);
		IList existingAsset = readSiteBuilderResourceIfExists(ics, assetName, siteDevResourceType, resourceId,
				resourcePath);
		if (null == existingAsset) {
			siteBuilderAssetDef.setSitesArtifactLongId(Utils.genID(ics));
			siteBuilderAssetDef.setSitesArtifactFwUid(UUID.randomUUID().toString());
			buildCreate(ics, jobId, siteBuilderAssetDef);

		} else {
			siteBuilderAssetDef.setSitesArtifactLongId(Long.parseLong(existingAsset.getValue("id")));
			siteBuilderAssetDef.setSitesArtifactFwUid(existingAsset.getValue("fw_uid"));
			// Only the exact policy createOrUpdate leads to buildOverride; any other value,
			// including null, sends an existing file to buildSkip.
			String migrationPolicy = MigrationJobUtil.getMigrationPoicy();
			if ("createOrUpdate".equals(migrationPolicy)) {
				buildOverride(ics, jobId, siteBuilderAssetDef);
			} else {
				buildSkip(ics, jobId, siteBuilderAssetDef);
			}
		}
		MigrationFactory.getImportDefinitionManager().create(ics, siteBuilderAssetDef);

	}

	public void processAssetTypeLayoutMappingFile(ICS ics, String jobId, ImportDefinition assetTypeDef)
			throws Exception {
		// For an asset type named Article, the file is Article.json under resourcePath
		// Article/Article.json, with resource type layoutmapping and the asset type's long id as
		// resourceId.
		String assetName = assetTypeDef.getSitesArtifactName() + ".json";
		String siteDevResourceType = "layoutmapping";
		String resourceId = String.valueOf(assetTypeDef.getSitesArtifactLongId());
		String resourcePath = assetTypeDef.getSitesArtifactName() + "/" + assetName;

		ImportDefinition siteBuilderAssetDef = new ImportDefinition();
		siteBuilderAssetDef.setJobId(jobId);
		siteBuilderAssetDef.setOCMArtifactId(assetName);
		siteBuilderAssetDef.setOCMArtifactName(assetName);
		siteBuilderAssetDef.setOCMArtifactType(OCMArtifactType.ASSETTYPELAYOUTMAPPING.getName());
		siteBuilderAssetDef.setExportBatchId(assetTypeDef.getExportBatchId());
		siteBuilderAssetDef.setExportArchiveSetId(assetTypeDef.getExportArchiveSetId());
		siteBuilderAssetDef.setSitesArtifactType(SitesArtifactType.SITEBUILDERRESOURCE.getName());
		siteBuilderAssetDef.setSitesArtifactName(assetName);

		Map<String, String> props = new HashMap<String, String>();
		props.put("resourceType", siteDevResourceType);
		props.put("resourceId", resourceId);
		// Unlike processFile, the type comes from the asset type's exported metadata, and no
		// exportFilePath property is set.
		props.put("type", getTypeProperty(ics, jobId, assetTypeDef));
		props.put("resourcePath", resourcePath);
		// Pass asset type
		props.put("assetType", assetTypeDef.getSitesArtifactName());
		siteBuilderAssetDef.setProperties(props);
		IList existingAsset = readSiteBuilderResourceIfExists(ics, assetName, siteDevResourceType, resourceId,
				resourcePath);
		if (null == existingAsset) {
			siteBuilderAssetDef.setSitesArtifactLongId(Utils.genID(ics));
			siteBuilderAssetDef.setSitesArtifactFwUid(UUID.randomUUID().toString());
			buildCreate(ics, jobId, siteBuilderAssetDef);

		} else {
			siteBuilderAssetDef.setSitesArtifactLongId(Long.parseLong(existingAsset.getValue("id")));
			siteBuilderAssetDef.setSitesArtifactFwUid(existingAsset.getValue("fw_uid"));
			// An existing layout mapping is always overridden; the migration policy that
			// processFile consults is not checked here.
			buildOverride(ics, jobId, siteBuilderAssetDef);
		}
		MigrationFactory.getImportDefinitionManager().create(ics, siteBuilderAssetDef);
	}

	/**
	 * Reads the asset type's exported metadata through ExportDataUtils and returns its
	 * typeCategory when that is ContentType or DigitalAssetType.
	 */
	private String getTypeProperty(ICS ics, String jobId, ImportDefinition assetTypeDefinition) throws Exception {
		String type = "";
		Map typeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, assetTypeDefinition);
		// Only content and digital asset type categories are passed on; others leave the type empty
		switch ((String) typeMap.get("typeCategory")) {
		case "ContentType":
			type = "ContentType";
			break;
		case "DigitalAssetType":
			type = "DigitalAssetType";
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Returns the first row with a status other than 'VO' that matches all four keys, positioned
	 * on row one, or null; the five placeholders are bound in query order.
	 */
	public static IList readSiteBuilderResourceIfExists(ICS ics, String name, String resourceType, String resourceId,
			String resourcePath)
			throws Exception {
		IList results = null;

		// Matches the resource path stored with either forward or back slashes
		String query = "SELECT * from SiteBuilderResource where resourcetype=? AND resourceid=? AND name=? AND (resourcepath=? OR resourcepath=?) AND status <> 'VO'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteBuilderResource"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "SiteBuilderResource", "resourcetype");
		param.setString(0, resourceType);

		stmt.setElement(1, "SiteBuilderResource", "resourceid");
		param.setString(1, resourceId);
		stmt.setElement(2, "SiteBuilderResource", "name");
		param.setString(2, name);
		stmt.setElement(3, "SiteBuilderResource", "resourcepath");
		param.setString(3, resourcePath);
		stmt.setElement(4, "SiteBuilderResource", "resourcepath");
		// In the replacement string the four-backslash literal yields one backslash, so
		// theme/css/main.css is also tried as theme\css\main.css.
		param.setString(4, resourcePath.replaceAll("/", "\\\\"));
		results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			results.moveTo(1);
			return results;
		}

		return null;
	}

}
