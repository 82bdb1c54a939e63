/*
 * Static helpers shared by the OCM-to-Sites migration job code. A MigrationCtx is kept in the ICS
 * object map so later calls in the same request can read its publication id, user, date and server
 * root URL. Per-job folders are built under the shared directory taken from the key-value store,
 * so every path helper depends on "wcsites.shared" being set. Other helpers look up ids and names
 * by name with single-parameter prepared statements, and update site-related properties in both
 * the writable and in-memory key-value stores. The rest are string and date helpers that clean
 * names and values before they are stored.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Properties.KeyValueStore;
import COM.FutureTense.Properties.KeyValueStoreProvider;
import COM.FutureTense.Properties.WritableKeyValueStore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.mda.Dimension;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.OCMExportReport;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.job.Job;
import com.oracle.wcs.data.migrationnew.processors.MigrationCtx;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MigrationJobUtil {

	/**
	 * ICS object-map key that holds the current MigrationCtx. A later set under this key replaces
	 * the earlier context.
	 */
	private static final String MIGRATION_CTX = "migrationctx";
	/**
	 * All helpers log under this shared migration category.
	 */
	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	/**
	 * Default migration policy, returned by getMigrationPoicy when "ocm.migration.policy" is
	 * absent from the key-value store.
	 */
	public static final String MIGRATIONPOLICY_CREATE_OR_UPDATE="createOrUpdate";
	public static final String MIGRATIONPOLICY_CREATE="create";

	/**
	 * Stores the context for the rest of the ICS request. The getMigrationCtx* helpers below need
	 * this call to have run first, or they dereference a null context.
	 */
	public static void setMigrationCtx(ICS ics, String jobId, MigrationCtx ctx) {
		ics.SetObj(MIGRATION_CTX, ctx);
	}

	/**
	 * Clears the context by storing null under the same key, so getMigrationCtx returns null
	 * afterwards.
	 */
	public static void clearMigrationCtx(ICS ics, String jobId) {
		ics.SetObj(MIGRATION_CTX, null);
	}

	public static MigrationCtx getMigrationCtx(ICS ics) {
		return (MigrationCtx) ics.GetObj(MIGRATION_CTX);
	}

	public static String getMigrationCtxPubId(ICS _ics) {
		return getMigrationCtx(_ics).getPubId();
	}

	public static String getMigrationCtxUser(ICS ics) {
		return getMigrationCtx(ics).getUser();
	}

	public static Date getMigrationCtxDate(ICS _ics) {
		return getMigrationCtx(_ics).getMigrationDate();
	}

	/**
	 * Resolves to <wcsites.shared>/ocm/migration/<jobId>. All the job folder helpers below build
	 * on this path.
	 */
	private static String getJobBaseFolder(ICS ics, String jobId) throws Exception {
		return getMigrationBase() + File.separatorChar + jobId;
	}

	public static String getJobExportsFolder(ICS ics, String jobId) throws Exception {
		return getJobBaseFolder(ics, jobId) + File.separator + "exports";
	}

	/**
	 * For example, job "42" resolves to <shared>/ocm/migration/42/exports/documents.
	 */
	public static String getJobDocExportsFolder(ICS ics, String jobId) throws Exception {
		return getJobExportsFolder(ics, jobId) + File.separator + "documents";
	}

	public static String getJobPrepStmtSQLFolder(ICS ics, String jobId) throws Exception {
		return getJobBaseFolder(ics, jobId) + File.separator + "sql";
	}

	public static String getJobSystemFolder(ICS ics, String jobId) throws Exception {
		return getJobBaseFolder(ics, jobId) + File.separator + "system";
	}

	public static String getJobReportsFolder(ICS ics, String jobId) throws Exception {
		return getJobBaseFolder(ics, jobId) + File.separator + "reports";
	}

	/**
	 * Same layout as getJobReportsFolder, but without the shared-folder prefix, e.g.
	 * ocm/migration/42/reports.
	 */
	public static String getJobReportsFolderRelativePath(ICS ics, String jobId) throws Exception {
		return getJobFolderRelativePath(ics, jobId) + File.separator + "reports";
	}

	private static String getJobFolderRelativePath(ICS ics, String jobId) throws Exception {
		return getMigrationFolderRelativePath() + File.separatorChar + jobId;
	}

	/**
	 * Resolves to <job>/reports/postmigration, a subfolder of the folder that getJobReportsFolder
	 * returns.
	 */
	public static String getJobPotsMigrationReportsFolder(ICS ics, String jobId) throws Exception {
		return getJobBaseFolder(ics, jobId) + File.separator + "reports" + File.separator
				+ "postmigration";
	}

	/**
	 * Builds <job>/system/<type>_<batchId>_<archiveSetId>.sql. Definitions that share all three
	 * values map to the same file.
	 */
	public static String resolveJobSystemSQLFilePath(ICS ics, String jobId, ImportDefinition definition)
			throws Exception {
		return getJobSystemFolder(ics, jobId) + File.separator + definition.getSitesArtifactType() + "_"
				+ definition.getExportBatchId() + "_" + definition.getExportArchiveSetId() + ".sql";
	}

	/**
	 * Same name pattern as the system SQL file, but with a .txt extension under the job's sql
	 * folder.
	 */
	public static String resolveJobPreparedStmtSQLFilePath(ICS ics, String jobId, ImportDefinition definition)
			throws Exception {
		return getJobPrepStmtSQLFolder(ics, jobId) + File.separator + definition.getSitesArtifactType() + "_"
				+ definition.getExportBatchId() + "_" + definition.getExportArchiveSetId() + ".txt";
	}

	private static String getMigrationBase() throws Exception {
		return getSiteShared() + File.separatorChar + getMigrationFolderRelativePath();
	}

	/**
	 * Path: ocm/migration
	 * 
	 * @return
	 * @throws Exception
	 */
	private static String getMigrationFolderRelativePath() throws Exception {
		return "ocm" + File.separatorChar + "migration";
	}

	/**
	 * Reads the shared directory from the global key-value store. This is the root of every
	 * absolute migration path.
	 */
	public static String getSiteShared() throws Exception {
		return KeyValueStoreProvider.getStore().getValue("wcsites.shared").toString();
	}

	public static String getMigrationPoicy() throws Exception {
		// If the property is not set, the createOrUpdate policy is used.
		if(KeyValueStoreProvider.getStore().containsKey("ocm.migration.policy")){
			return KeyValueStoreProvider.getStore().getValue("ocm.migration.policy").toString();
		}
		return MIGRATIONPOLICY_CREATE_OR_UPDATE;
	}

	/**
	 * Loads the stored job through the job manager and deserializes its JSON request text into a
	 * MigrationJobBean with Jackson.
	 */
	public static MigrationJobBean getJobRequest(ICS ics, String jobId) throws Exception {
		Job job = MigrationFactory.getOCMSiteMigrationJobManager().readJob(ics,jobId);
		return new ObjectMapper().readValue(job.getJobRequest(), MigrationJobBean.class);
	}

	/**
	 * Looks up an id by name, skipping rows whose status is 'VO'. If several rows match, the first
	 * one's id is returned. No row raises a RuntimeException. A missing id column is rethrown
	 * unchecked. The other lookup methods below follow the same pattern on other tables.
	 */
	public static Long getAttributeEditorId(ICS ics, String jobId, String attrEditorName) {
		String query = "SELECT id from AttrTypes where name=? AND status <> 'VO'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("AttrTypes"));
		StatementParam param = stmt.newParam();
		// Binds the statement's first parameter to AttrTypes.name, so the value set below is typed
		// as that column.
		stmt.setElement(0, "AttrTypes", "name");
		param.setString(0, attrEditorName);
		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				return Long.parseLong(results.getValue("id"));
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Column not found", e);
			}
		}
		throw new RuntimeException("Attribute Editor with name " + attrEditorName + " Not found");
	}

	public static Long getOcmFilterId(ICS ics, String jobId, String filterName) {
		String query = "SELECT id from OcmFilter where name=? AND status <> 'VO'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("OcmFilter"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "OcmFilter", "name");
		param.setString(0, filterName);
		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				return Long.parseLong(results.getValue("id"));
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Column not found", e);
			}
		}
		throw new RuntimeException("OCM Migration Filter with name " + filterName + " Not found");
	}

	public static Long getPageFilterId(ICS ics, String jobId, String filterName) {
		String query = "SELECT id from PageFilter where name=? AND status <> 'VO'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageFilter"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "PageFilter", "name");
		param.setString(0, filterName);
		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				return Long.parseLong(results.getValue("id"));
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Column not found", e);
			}
		}
		throw new RuntimeException("PageFilter with name " + filterName + " Not found");
	}

	/**
	 * Same query as the two-argument overload. The jobId argument plays no part in the lookup.
	 */
	public static String getPublicationName(ICS ics, String jobId, Long pubId) {
		String query = "SELECT name from Publication where id=?";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Publication"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "Publication", "id");
		param.setLong(0, pubId);
		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				return results.getValue("name");
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Column not found", e);
			}
		}
		throw new RuntimeException("OCM Migration publication with id " + pubId + " Not found");
	}

	public static String getPublicationName(ICS ics, Long pubId) {
		String query = "SELECT name from Publication where id=?";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Publication"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "Publication", "id");
		param.setLong(0, pubId);
		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				return results.getValue("name");
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Column not found", e);
			}
		}
		throw new RuntimeException("OCM Migration publication with id " + pubId + " Not found");
	}

	/**
	 * Builds the page name as <pub>/<pub>/Templates/DATemplate with each "/" written as %2F. For
	 * example, pub "MySite" gives "MySite%2FMySite%2FTemplates%2FDATemplate". The migration
	 * context must already be set.
	 */
	public static String getDefaultDigitalAssetEmbeddedTemplatePageNameEncoded(ICS ics, String jobId) {
		String pubName = getPublicationName(ics, jobId, Long.parseLong(getMigrationCtxPubId(ics)));
		return new StringBuilder().append(pubName).append("%2F").append(pubName).append("%2F")
				.append("Templates%2FDATemplate").toString();
	}

	/**
	 * The session variable wins over the request variable, the reverse of getPublicationName(ICS)
	 * below.
	 */
	public static String getPublicationId(ICS _ics) {
		if(null==_ics.GetSSVar("pubid")){
			return _ics.GetVar("pubid");
		}
		return _ics.GetSSVar("pubid");
	}

	/**
	 * The request variable wins, with the session variable used only when PubName is not set on
	 * the request.
	 */
	public static String getPublicationName(ICS _ics) {
		if(null==_ics.GetVar("PubName")){
			return _ics.GetSSVar("PubName");
		}
		return _ics.GetVar("PubName");	}
	
	/**
	 * get template name of site, site has prefix number ,used regular expression to grep site name
	 * @param _ics
	 * @return
	 */
	public static String getTemplateName(ICS _ics) {
		// Needs PubName set as a request variable. Leading digits are stripped, so "123MySite"
		// becomes "MySite".
		String siteName=_ics.GetVar("PubName");
        return siteName.replaceAll("^[0-9]+", "");			
	}

	public static String getContentServerRoot(ICS ics) {
		return MigrationJobUtil.getMigrationCtx(ics).getContentServerRootURL();
	}

	/**
	 * Replaces restricted characters with '_' and truncates the name to the byte size allowed by the database.
	 * 
	 * @param name
	 * @param _ics
	 * @return
	 */
	public static String replaceRestrictedCharactersOfNameByRegex(String name, ICS _ics) {
		if (name == null) {
			return name;
		}
		// 256 bytes by default, or 64 when cs.dbtype is HSQLDB.
		int requiredByteSize = 256;
		// Each of ' ; " : ? < % > { } / \ | * becomes "_", e.g. "a/b:c" becomes "a_b_c".
		name = name.replaceAll("[';\":?<%>{}\\/\\\\|\\*]", "_");
		if("HSQLDB".equals(CachedProperty.getValue("cs.dbtype",_ics))){
			requiredByteSize = 64;
		}
		// The limit is checked on the encoded byte count, not on the character count, so
		// multi-byte characters reach it sooner.
		int bytesLength = name.getBytes().length;
		if (bytesLength > requiredByteSize) {
			name = truncate(name, requiredByteSize);
		}
		return name;
	}




/**
 * Returns true when any character lies outside printable ASCII 0x20–0x7E, e.g. for "café" or for
 * text holding a tab.
 */
private static boolean hasNonPrintableCharacters(String name) {
	final String nonPrintableRegex = "[^\\x20-\\x7E]";
	Pattern pattern = Pattern.compile(nonPrintableRegex);
	Matcher matcher = pattern.matcher(name);
	return matcher.find();
}

public static String charactersRestrictedInTags(String tagName) {
	if (null == tagName) {
		return tagName;
	}
	/*
	 * Every character other than letters, digits, space, underscore and hyphen
	 * is replaced with a space.
	 */

	final String tagRegex = "[^\\p{L}0-9 _-]";
	// Runs of characters that are removed stay as several spaces inside the text. Only the ends
	// are trimmed. For example, "C++ tips!" becomes "C   tips".
	return tagName.replaceAll(tagRegex, " ").trim();
}



/**
 * Drops every character outside printable ASCII 0x20–0x7E, so "café" becomes "caf".
 */
private static String removeNonPrintableCharacters(String input) {
	final String nonPrintableRegex = "[^\\x20-\\x7E]";
	input = input.replaceAll(nonPrintableRegex, "");
	return input;
}

	/**
	 * Removes trailing characters until the value fits into maxBytes bytes.
	 * 
	 * @param value
	 * @param maxBytes
	 * @return
	 */
	public static String truncate(String value, int maxBytes) {
		if (value == null) {
			return value;
		}

		// Removes one char at a time until the encoded length fits. For example, "abcd" with
		// maxBytes 2 becomes "ab". Surrogate pairs may be split.
		while (value.getBytes().length > maxBytes) {
			value = value.substring(0, value.length() - 1);
		}

		// Trimming can make the result shorter than maxBytes. For example, "ab cd" with maxBytes 3
		// gives "ab " and then "ab".
		return value.trim();

	}

	public static String getUserName(ICS ics) {
		return ics.GetSSVar("username");
	}

	/**
	 * Appends the current publication name to the comma-separated "site.prefix" property, but only
	 * when the property already has a value and does not yet list that name. For example, "A,B"
	 * with site "C" becomes "A,B,C". An empty property is left unchanged. Failures are logged and
	 * never rethrown.
	 */
	public static void setSitePrefix(ICS ics) {
		List<String> prefixes= new ArrayList<>();
		String propVal = "";
		try {
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			propVal = kvStore.getValue("site.prefix","").toString();		
			if (StringUtils.isNotEmpty(propVal)){
				prefixes = Arrays.asList(propVal.split(",")); 	
			}

			// The membership test compares exact list entries, so " C" with a leading space does
			// not match "C".
			if (null != prefixes && !prefixes.isEmpty() && !prefixes.contains(getPublicationName(ics))) {
				propVal = propVal + "," + getPublicationName(ics);
				// The same value is written with setLocalValue and setValue and then refreshed,
				// first in the persistent writable store and then in the in-memory store, so reads
				// from either store see the new list.
				WritableKeyValueStore writableKeyValueStore = KeyValueStoreProvider.getWritableStore();
				writableKeyValueStore.setLocalValue("site.prefix", propVal);
				writableKeyValueStore.setValue("site.prefix", propVal);
				writableKeyValueStore.refresh();
				WritableKeyValueStore writableKeyValueStoreInMemory = KeyValueStoreProvider.getWritableInMemoryStore();
				writableKeyValueStoreInMemory.setLocalValue("site.prefix", propVal);
				writableKeyValueStoreInMemory.setValue("site.prefix", propVal);
				writableKeyValueStoreInMemory.refresh();
			}
		} 
		catch (Exception e) {
			logger.error("Sample sites prefix not found", e);
		}
	}

	/**
	 * get site builder sites list from property sitebuilder.sites and add
	 * only in case site name is not in sites list
	 * 
	 * @param ics
	 */
	public static void setSiteBuilderSite(ICS ics) {
		List<String> sitebuildersitesList= new ArrayList<>();
		String propVal = "";
		try {
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();

			if(kvStore.containsKey("sitebuilder.sites")) {
				propVal = kvStore.getValue("sitebuilder.sites","").toString();		
				if (StringUtils.isNotEmpty(propVal)){
					sitebuildersitesList = Arrays.asList(propVal.split(",")); 	
				}
				String siteName=getPublicationName(ics);

				if (!sitebuildersitesList.contains(siteName)) {
					if(StringUtils.isNotEmpty(propVal)) {
						propVal = propVal + "," + siteName;
					}
					else {
						propVal = siteName;
					}
					WritableKeyValueStore writableKeyValueStore = KeyValueStoreProvider.getWritableStore();
					writableKeyValueStore.setLocalValue("sitebuilder.sites", propVal);
					writableKeyValueStore.setValue("sitebuilder.sites", propVal);
					writableKeyValueStore.refresh();
					WritableKeyValueStore writableKeyValueStoreInMemory = KeyValueStoreProvider.getWritableInMemoryStore();
					writableKeyValueStoreInMemory.setLocalValue("sitebuilder.sites", propVal);
					writableKeyValueStoreInMemory.setValue("sitebuilder.sites", propVal);
					writableKeyValueStoreInMemory.refresh();
				}

			}			
		} 
		catch (Exception e) {
			logger.error("Error adding site in sitebuilder sites list", e);
		}
	}


	/**
	 * set the property sitebuilder.webreference.resolver to SiteBuilderWebreferenceResolver
	 * if it exists and holds another value
	 * @param ics
	 */
	public static void setSiteBuilderWebreferenceResolver(ICS ics) {
	List<String> sitebuildersitesList= new ArrayList<>();
	String propVal = "";
	try {
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();	
		if(kvStore.containsKey("sitebuilder.webreference.resolver")) {
			propVal = kvStore.getValue("sitebuilder.webreference.resolver").toString();		
			if (propVal!=null&& !propVal.equalsIgnoreCase("SiteBuilderWebreferenceResolver")){
			WritableKeyValueStore writableKeyValueStore = KeyValueStoreProvider.getWritableStore();
			writableKeyValueStore.setLocalValue("sitebuilder.webreference.resolver", "SiteBuilderWebreferenceResolver");
			writableKeyValueStore.setValue("sitebuilder.webreference.resolver", "SiteBuilderWebreferenceResolver");
			writableKeyValueStore.refresh();
			WritableKeyValueStore writableKeyValueStoreInMemory = KeyValueStoreProvider.getWritableInMemoryStore();
			writableKeyValueStoreInMemory.setLocalValue("sitebuilder.webreference.resolver", "SiteBuilderWebreferenceResolver");
			writableKeyValueStoreInMemory.setValue("sitebuilder.webreference.resolver", "SiteBuilderWebreferenceResolver");
			writableKeyValueStoreInMemory.refresh();
			}
		}			
	} 
	catch (Exception e) {
		logger.error("Error changing Webreference Resolver for property sitebuilder.webreference.resolver", e);
	}
}

	/**
	 * The MIME type is probed from the last "/" segment of the name only. The file is not read.
	 * Files.probeContentType can return null when the type is unknown.
	 */
	public static String getMimeType(String fileName) {
		String mimeType = null;
		if(fileName.contains("/")) {
			String[] fileSplits = fileName.split("/");
			String fileNameSplitted = fileSplits[fileSplits.length - 1];
			mimeType = detectMimeType(fileNameSplitted);
		}else {
			mimeType = detectMimeType(fileName);
		}
		// This is a substring test on the whole name, so "js/app.mjs" and also "app.mjs.map" get
		// application/javascript, whatever was probed.
		if (fileName.contains(".mjs")) {
			mimeType = "application/javascript";
		}
		return mimeType;
	}

	private static String detectMimeType(String fileName) {
		Path path = Paths.get(fileName);
		try {
			return Files.probeContentType(path);
		} catch (IOException e) {
			logger.warn("Could not detect the mine type for " + fileName);
			// Falls back to text/html only when probing throws. A null probe result is passed
			// through unchanged.
			return "text/html";
		}
	}

/**
 * Inserts a space before each uppercase char except the first. "ContentItem" becomes "Content
 * Item", and "HTMLPage" becomes "H T M L Page".
 */
public static String addSpaceBeforeUpperCase(String str) {
	      StringBuilder result = new StringBuilder();
	      for (int i = 0; i < str.length(); i++) {
	          char c = str.charAt(i);
	          if (Character.isUpperCase(c) && i != 0) {
	              result.append(" ");
	          }
	          result.append(c);
	      }
	      return result.toString();
	  }	

	public static boolean includesSiteImport(ICS ics, String jobId) throws Exception {
		return includesArtifactInExportArchive(ics, jobId, "site");
	}

	public static boolean includesTaxonomyImport(ICS ics, String jobId) throws Exception {
		return includesArtifactInExportArchive(ics, jobId, "taxonomy");
	}

	/**
	 * Checks whether the export report lists a positive count for the given artifact type.
	 * 
	 * @param ics
	 * @param jobId
	 * @param artifactType
	 * @return
	 * @throws Exception
	 */
	private static boolean includesArtifactInExportArchive(ICS ics, String jobId, String artifactType)
			throws Exception {
		boolean includesArtifact = false;
		OCMExportReport exportReport = ExportDataUtils.getOCMExportReport(ics, jobId);
		List<Map> artifactInfos = exportReport.getArtifactInfo();
		if (artifactInfos != null) {
			for (Map artifactInfo : artifactInfos) {
				if (artifactType.equals(artifactInfo.get("artifactType"))
						&& Integer.parseInt(String.valueOf(artifactInfo.get("count"))) > 0) {
					includesArtifact = true;
					break;
				}
			}
		}
		return includesArtifact;
	}

	public static Long getOcmParentDefinitionId(ICS ics, String name) {
		String query = "SELECT id from OcmParentDefinition where name=? AND status <> 'VO'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("OcmParentDefinition"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "OcmParentDefinition", "name");
		param.setString(0, name);
		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			try {
				return Long.parseLong(results.getValue("id"));
			} catch (NoSuchFieldException e) {
				throw new RuntimeException("Column not found", e);
			}
		}
		throw new RuntimeException("OcmParentDefinition with name " + name + " Not found");
	}
	/**
	 * @param fieldVal is 
	 * {"value":"1987-01-01T08:15:00+00:00"}
	 * @return the date converted to UTC
	 */
	public static Date toDateVal(Object fieldVal) throws Exception {
		String utcDateString=null;
		if (fieldVal instanceof Map) {
			String dateStr = (String) ((Map) fieldVal).get("value");
			ZonedDateTime originalDateTime = ZonedDateTime.parse(dateStr, DateTimeFormatter.ISO_DATE_TIME);
			ZonedDateTime utcDateTime = originalDateTime.withZoneSameInstant(ZoneId.of("UTC"));
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
			utcDateString = utcDateTime.format(formatter);
			return Util.parseJdbcDate(utcDateString);
		} else {
			throw new RuntimeException("Invalid Date value");
		}		
	}

	/**
	 * Returns the name of the first dimension of group Locale, or an empty string.
	 * 
	 * @param assetData
	 * @return
	 */
	public static String getAssetLocale(AssetData assetData) throws Exception{
		String locale="";
		HashSet<Dimension> dimensionSet = (HashSet<Dimension>) assetData.getAttributeData("Dimension", true).getData();
		if (dimensionSet != null && !dimensionSet.isEmpty()) {
			for (Dimension d : dimensionSet) {
				if(d.getGroup().equalsIgnoreCase("Locale")) {
					locale = d.getName();
					break;
				}
			}
		}
		return locale;
	}

	/**
	 * Reads a single asset through the asset API session. The last item yielded is returned, or
	 * null when the read yields nothing.
	 */
	public static AssetData readAsset(ICS ics, AssetId assetId)  throws Exception{
		AssetData ret= null;
		Session ses = SessionFactory.getSession(ics);
		AssetDataManager mgr = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());
		Iterable<AssetData> dataItr = mgr.read(Collections.singletonList(assetId));
		for (AssetData data : dataItr) {
			ret = data;
		}
		return ret;
	}

	/**
	 * The table name is the assetType itself, concatenated into the SQL. Non-voided rows are
	 * matched by exact name, and the first row's id wins. No match throws "Not Found".
	 */
	public static AssetId getAssetIdByName(ICS ics,String assetType,String name) throws Exception {	
		PreparedStmt stmt = new PreparedStmt("SELECT id from " + assetType + " where name=? and status <> 'VO'",
				Arrays.asList(assetType));
		stmt.setElement(0, assetType, "name");
		StatementParam param = stmt.newParam();
		param.setString(0, name);
		IList list = ics.SQL(stmt, param, true);
		String idStr = null;
		if (null != list && list.hasData()) {
			list.moveTo(1);
			idStr = list.getValue("id");
		}
		if (idStr == null) {
			throw new RuntimeException("Not Found");
		}
		return new AssetIdImpl(assetType, Long.parseLong(idStr));
	}

	/**
	 * Only content item and digital asset artifact types are mapped to a Sites asset type. Any
	 * other type throws before a query runs. The row is matched on fw_uid, not on name.
	 */
	public static AssetId getAssetIdByFwUid(ICS ics,OCMArtifactId ocmArtifactId)  throws Exception{	
		String assetType = "";
		String fwUid = ocmArtifactId.getId();
		if(ocmArtifactId.getArtifactType().equals(OCMArtifactType.CONTENTITEM)) {
			assetType = SitesArtifactType.CONTENTITEM.getName();
		}else if(ocmArtifactId.getArtifactType().equals(OCMArtifactType.DIGITALASSET)) {
			assetType = SitesArtifactType.DIGITALASSET.getName();
		}else {
			throw new RuntimeException("Unknown asset type");
		}
		PreparedStmt stmt = new PreparedStmt("SELECT id from " + assetType + " where fw_uid=? and status <> 'VO'",
				Arrays.asList(assetType));
		stmt.setElement(0, assetType, "fw_uid");
		StatementParam param = stmt.newParam();
		param.setString(0, fwUid);
		IList list = ics.SQL(stmt, param, true);
		String idStr = null;
		if (null != list && list.hasData()) {
			list.moveTo(1);
			idStr = list.getValue("id");
		}
		if (idStr == null) {
			throw new RuntimeException("Not Found");
		}
		return new AssetIdImpl(assetType, Long.parseLong(idStr));
	}

    /**
     * True when the text holds a % followed by two hex digits anywhere. "a%20b" gives true, while
     * "100%" and "%zz" give false.
     */
    public static boolean isEncoded(String input) {
        return input.matches(".*%[0-9a-fA-F]{2}.*");
    }

    /**
     * Null and non-String input return null. A String with no %XX sequence is returned unchanged.
     * Otherwise it is URL-decoded as UTF-8, which also turns '+' into a space, so "a+b%21" becomes
     * "a b!". If decoding fails, a warning is logged and the original text is returned.
     */
    public static String  decode(Object input) {
        String decode = null;
        if (null != input && input instanceof  String){
            decode = (String)input;
            try {
                boolean isEncoded = isEncoded(decode);
                if(isEncoded){
                    decode = URLDecoder.decode(decode, StandardCharsets.UTF_8.toString());
                }
            } catch (Exception ex) {
            	logger.warn("Failed to decode the value:"+decode+":"+ex.getMessage());
            }
        }

        return decode;

    }

}
