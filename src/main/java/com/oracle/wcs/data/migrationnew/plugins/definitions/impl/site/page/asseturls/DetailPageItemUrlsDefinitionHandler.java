/*
 * Registers detail-page web reference URLs for the content items and digital assets that a site
 * page shows. processAssetUrlsFromDetailPage takes the page URL without its extension as a base,
 * then reads the page JSON for two things: explicit content ids from scs-contentitem and scs-image
 * components, and content types from scs-contentplaceholder components. Each explicit id is
 * resolved through the job's import definitions. If no definition exists, the asset is read from
 * the ContentItem or DigitalAsset table and a WebReferences row is inserted directly. Each content
 * type is matched against every exported item definition and then against assets already in the
 * system tables. Every URL has the form base/slug, uses the template site/siteDetailLayout and the
 * params p=pageLongId.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.page.asseturls;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.Dimension;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.DefinitionUtils;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.webreference.WebReferenceDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.webreferencepattern.WebReferencePatternDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.DefinitionNotFoundException;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.processors.db.setup.models.SQLHandler;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * This class is used to add detail page urls for all contentitems/digitalasset items defined in a page.
 *
 */
public class DetailPageItemUrlsDefinitionHandler implements ImportDefinitionAction {

	/**
	 * One handler instance per action object, reused for every exported item definition that gets
	 * a URL.
	 */
	WebReferenceDefinitionHandler webReferenceDefinitionHandler = new WebReferenceDefinitionHandler();
	/**
	 * Used only for the per-type URL patterns built in processAssetTypeWebReferencePattern.
	 */
	WebReferencePatternDefinitionHandler webReferencePatternDefinitionHandler= new WebReferencePatternDefinitionHandler();
	
	public void processAssetUrlsFromDetailPage(ICS ics, String jobId, String pageUrl, String locale, ImportDefinition pageDef, Map pageJsonInfo) throws Exception {

		// Cuts at the last dot, so "products/detail.html" becomes "products/detail"; a URL with no
		// dot is used unchanged.
		String detailPageBaseUrl = pageUrl.contains(".") ? pageUrl.substring(0, pageUrl.lastIndexOf(".")) : pageUrl;
		// Both collectors return an empty set rather than null when the page has no matching
		// components, so only the isEmpty checks matter in practice.
		Set<String> itemIds = getContentIds(pageJsonInfo);
		if (itemIds != null && !itemIds.isEmpty() ) {
			processForItems(ics, jobId, detailPageBaseUrl, pageDef, new ArrayList<String>(itemIds));
		}
		
		Set<String> types = getContentTypePlaceHolders(pageJsonInfo);
		if (types != null && !types.isEmpty()) {
			processForAllItemsOfTypes(ics, jobId, detailPageBaseUrl, pageDef, locale, new ArrayList<String>(types));
		}
	}

	private void processForItems(ICS ics, String jobId, String detailPageBaseUrl, ImportDefinition pageDef, List<String> ocmItemIds) throws Exception {
		if (ocmItemIds != null) {
			for (String ocmItemId : ocmItemIds) {
				ImportDefinition itemDef = null;
				// The artifact type is derived from the id itself, so the definition lookup below
				// searches the right artifact kind.
				OCMArtifactId artifactId = new OCMArtifactId(ocmItemId, DefinitionUtils.getOCMItemArtifactTypeForItem(ocmItemId));
				try {
					ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
					// A missing definition throws DefinitionNotFoundException, which is only
					// logged. itemDef stays null and the else branch handles the item instead of
					// aborting the whole page.
					itemDef = definitionManager.readDefinitionByOCMArtifactId(ics, jobId, artifactId);
				} catch(DefinitionNotFoundException e) {
					logger.error("Could not add detail page url to ocm item - " + ocmItemId + " as item does not exist in the export", e);
				}
				if(itemDef!=null){
					Map itemMap = ExportDataUtils.getArtifactMetadata(ics, jobId, itemDef);
					processItem(ics, jobId, detailPageBaseUrl, pageDef, itemDef, itemMap);
				} else {
					// No definition in the export: build the url from the asset stored in the system
					processItemIfNotExistsInDefinition(ics, jobId, detailPageBaseUrl, pageDef, ocmItemId);
				}
			}
		}
	}

	private void processForAllItemsOfTypes(ICS ics, String jobId, String detailPageBaseUrl, ImportDefinition pageDef, String locale, List<String> types) throws Exception {
		if (types != null) {
			// Placeholder types can name either kind of item, so both artifact types are scanned.
			List<OCMArtifactType> artifactTypes = Arrays.asList(OCMArtifactType.CONTENTITEM, OCMArtifactType.DIGITALASSET);
			for (OCMArtifactType artifactType : artifactTypes) {
				ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
				Set<Integer> batchIds = definitionManager.getDistinctBatchIds(ics, jobId, artifactType);
				// The TreeSet puts batch ids in ascending order, so batches are read in a fixed
				// sequence no matter how getDistinctBatchIds orders them.
				Set<Integer> sortedBatchIds = new TreeSet<Integer>(batchIds);
				for(Integer batchId : sortedBatchIds){
					List<ImportDefinition> itemDefs = definitionManager.readDefinitionsByOCMArtifactType(ics, jobId, artifactType, batchId);
					if (itemDefs != null) {
						for (ImportDefinition itemDef : itemDefs) {
							Map itemMap = ExportDataUtils.getArtifactMetadata(ics, jobId, itemDef);
							// An item qualifies only if its metadata type is one of the
							// placeholder types and its language exactly equals the page locale,
							// for example type "Article" and language "en-US".
							if (types.contains(itemMap.get("type")) && locale.equals(itemMap.get("language"))) {
								processItem(ics, jobId, detailPageBaseUrl, pageDef, itemDef, itemMap);
							}
						}
					}
				}
			}
			
			// Also cover assets of these types that exist in the system tables
			processWebReferenceUrlsForAssetsFromSystem(ics, jobId, detailPageBaseUrl, pageDef, types,locale);

		}
	}

	/**
	 * For the given Asset Type, create a web reference url pattern.
	 * @param ics
	 * @param jobId
	 * @param detailPageBaseUrl
	 * @param pageDef
	 * @param type
	 */
	private void processAssetTypeWebReferencePattern(ICS ics, String jobId, String detailPageBaseUrl, ImportDefinition pageDef, String type) {
		// Any failure is logged as a warning and swallowed. The per-type loop in
		// processWebReferenceUrlsForAssetsFromSystem therefore keeps going when one type has no
		// definition.
		try {
			ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
			ImportDefinition typeDefinition = definitionManager.readDefinitionByOCMArtifactName(ics, jobId, OCMArtifactType.ASSETTYPE, type);
			String siteName = MigrationJobUtil.getPublicationName(ics);
			// The name depends only on the page's long id, so for page 123 every type gets
			// "DetailPage_123_URLPattern".
			String name = "DetailPage_" + pageDef.getSitesArtifactLongId() + "_URLPattern";
			// The ${Slug} placeholder stands for the asset's Slug attribute, giving for example
			// "products/detail/${Slug}".
			String pattern = detailPageBaseUrl + "/${Slug}";
			String template = siteName + "/" + siteName + "DetailLayout";
			webReferencePatternDefinitionHandler.processAssetTypeWebReferencePattern(ics, jobId, name, pattern, template, typeDefinition);
		}catch(Exception ex){
			logger.warn("Unable to create Pattern for Type:"+type + " with error:"+ex.getMessage());
		}
	}
	

	private void processItem(ICS ics, String jobId, String detailPageBaseUrl, ImportDefinition pageDef,
			ImportDefinition itemDef, Map itemMap) throws Exception {
		// For site "MySite", base "products/detail", slug "red-shoe" and page id 123, this builds
		// the URL "products/detail/red-shoe", the template "MySite/MySiteDetailLayout" and the
		// params "p=123".
		String siteName = MigrationJobUtil.getPublicationName(ics);
		String webReferenceUrl = detailPageBaseUrl + "/" + itemMap.get("slug");
		String params = "p=" + pageDef.getSitesArtifactLongId();
		String template = siteName + "/" + siteName + "DetailLayout";
		webReferenceDefinitionHandler.processAssetWebReferenceUrl(ics, jobId, webReferenceUrl, template, params, itemDef);
	}
	
	/**
	 * For assets not part of definition, insert urls into webreferences
	 * @param ics
	 * @param jobId
	 * @param detailPageBaseUrl
	 * @param pageDef
	 * @param ocmId
	 */
	private void processItemIfNotExistsInDefinition(ICS ics, String jobId, String detailPageBaseUrl, ImportDefinition pageDef,String ocmId) {
		// Unlike processItem, this path writes straight to the WebReferences table and does not go
		// through the definition handlers. Every exception is caught and logged, so one bad asset
		// never stops its caller's loop.
		String siteName = MigrationJobUtil.getPublicationName(ics);
		String slugId = null;
		try {
			List<AssetId> assetIds = readAssetId(ics, ocmId);
			if (null != assetIds && !assetIds.isEmpty()) {
				// Only the first matching non-VO row is used, even when readAssetId returns
				// several.
				AssetData assetData = readAsset(ics, assetIds.get(0));
				slugId = readSlug(assetData);
				if (null == slugId) {
					return;
				}
				String webReferenceUrl = detailPageBaseUrl + "/" + slugId;
				String params = "p=" + pageDef.getSitesArtifactLongId();
				String template = siteName + "/" + siteName + "DetailLayout";
				// The webroot is the same publication name as siteName, and insertWebReferenceUrls
				// writes the same value, so the existence check and the insert agree.
				String webroot  = MigrationJobUtil.getPublicationName(ics);
				// Check if webreferences url already exists for same page with same asset
				List<AssetId> assetIdsOfWebReferenceUrls = readWebReferenceUrls(ics, webReferenceUrl, assetIds.get(0), webroot);
				// The insert happens only when no row has the same URL, asset id and webroot. This
				// keeps repeated runs, or an asset reached both by id and by type, from adding
				// duplicates.
				if(null==assetIdsOfWebReferenceUrls || assetIdsOfWebReferenceUrls.isEmpty()) {
					insertWebReferenceUrls(ics, webReferenceUrl, assetIds.get(0),	template, params);
				}
			}
		}catch(Exception ex){
			logger.error(
					"Unable to create WebReferences URL for ocmId:"+ocmId + " from Page Id:"+pageDef.getSitesArtifactLongId() + " with details of "+pageDef.getOCMArtifactName(), ex);
		}
	}
	
	/**
	 * To process urls for all assets of the given types found in the ContentItem/DigitalAsset tables
	 * @param ics
	 * @param jobId
	 * @param detailPageBaseUrl
	 * @param pageDef
	 * @param types
	 * @param locale
	 * @throws Exception
	 */
	private void processWebReferenceUrlsForAssetsFromSystem(ICS ics, String jobId, String detailPageBaseUrl, ImportDefinition pageDef, List<String> types, String locale) throws Exception {
		// Tables form the outer loop and types the inner one, so
		// processAssetTypeWebReferencePattern runs once for each table and type pair.
		List<String> scanTables = Arrays.asList("ContentItem", "DigitalAsset");
		for(String scanTable: scanTables) {
			for(String type: types) {
                processAssetTypeWebReferencePattern(ics, jobId, detailPageBaseUrl, pageDef, type);
				// Returns fw_uid values rather than ids. processItemIfNotExistsInDefinition takes
				// an fw_uid and resolves it again through readAssetId.
				List<String> ocmFwUids = readAssetIdsOfType(ics, type, scanTable);
				if (null != ocmFwUids && !ocmFwUids.isEmpty()) {
					logger.info("Preparing WebReference URLs for Type:"+type + " , assets count:"+ocmFwUids.size());
					for (String ocmFwUid : ocmFwUids) {
						List<AssetId> assetIds = readAssetId(ics, ocmFwUid);
						if (null != assetIds && !assetIds.isEmpty()) {
							AssetData assetData  = readAsset(ics, assetIds.get(0));
							// getAssetLocale returns "" when the asset has no Locale dimension, so
							// such assets never match a non-empty page locale.
							String languageLocale = getAssetLocale(assetData);
							// proceed only if language locale of the pages matches with asset locale
							if(locale.equals(languageLocale)) {
								processItemIfNotExistsInDefinition(ics, jobId, detailPageBaseUrl, pageDef, ocmFwUid);
							}
						}
					} 
				} 
			}}
	}
	

	/**
	 * Walks the values of the componentInstances map and ignores their keys. The set removes ids
	 * that several components share, and a page without componentInstances yields an empty set.
	 */
	private Set<String> getContentIds(Map pageInfo) throws Exception {
		Set<String> ret = new HashSet<String>();
		Map<String, Map> componentsMap = (Map) pageInfo.get("componentInstances");
		if (componentsMap != null) {
			for (Map componentMap : componentsMap.values()) {
				String id = (String) componentMap.get("id");
				// Only content item and image components carry explicit contentIds; other
				// component ids are skipped.
				if ("scs-contentitem".equals(id) || "scs-image".equals(id)) {
					Map data = (Map) componentMap.get("data");
					if (data != null && data.get("contentIds") != null) {
						List<String> contentIds = (List<String>) data.get("contentIds");
						if (contentIds != null && !contentIds.isEmpty()) {
							for (String contentId : contentIds) {
								ret.add(contentId);
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Same walk as getContentIds, but reads contentTypes from scs-contentplaceholder components
	 * only.
	 */
	private Set<String> getContentTypePlaceHolders(Map pageInfo) throws Exception {
		Set<String> ret = new HashSet<String>();
		Map<String, Map> componentsMap = (Map) pageInfo.get("componentInstances");
		if (componentsMap != null) {
			for (Map componentMap : componentsMap.values()) {
				String id = (String) componentMap.get("id");
				if ("scs-contentplaceholder".equals(id) ) {
					Map data = (Map) componentMap.get("data");
					if (data != null && data.get("contentTypes") != null) {
						List<String> contentTypes = (List<String>) data.get("contentTypes");
						if (contentTypes != null && !contentTypes.isEmpty()) {
							for (String contentType : contentTypes) {
								ret.add(contentType);
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * To fetch asset id for ContentItem/DigitalAsset tables
	 * @param ics
	 * @param fwUid
	 * @return
	 * @throws Exception
	 */
	private static List<AssetId> readAssetId(ICS ics, String fwUid) throws Exception {
		// getTableName picks the table from the fw_uid prefix, and rows with status 'VO' are
		// excluded. An unknown fw_uid gives an empty list, not an exception.
		List<AssetId> assetIds = new ArrayList<>();
		String tableName = getTableName(fwUid);
		String query = "SELECT * from " + tableName + " where fw_uid = ? and status!='VO' ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(tableName));
		StatementParam param =  stmt.newParam();
		// Position 0 of the statement takes its column type from ContentItem.fw_uid or
		// DigitalAsset.fw_uid; the value is bound separately on the param object.
		stmt.setElement(0, tableName, "fw_uid");
		param.setString(0, fwUid);
		IList results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			// IList rows are numbered from 1, so the loop runs from 1 up to numRows inclusive.
			for (int i = 1; i <= results.numRows(); i++) {
				results.moveTo(i);
				// The table name doubles as the asset type, so an fw_uid found in DigitalAsset
				// yields an AssetId of type DigitalAsset.
				AssetId assetId = new AssetIdImpl(tableName, Long.parseLong(results.getValue("id")));
				assetIds.add(assetId);
			}
		}
		return assetIds;
	}

	/**
	 * To fetch fw_uids of all assets of the given subtype from the given table
	 * @param ics
	 * @param type
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	private static List<String> readAssetIdsOfType(ICS ics, String type, String tableName) throws Exception {
		List<String> fwUids = new ArrayList<>();
		// The content type name is matched against the subtype column, again skipping 'VO' rows.
		String query = "SELECT * from " + tableName + " where subtype = ? and status!='VO' ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(tableName));
		StatementParam param =  stmt.newParam();
		stmt.setElement(0, tableName, "subtype");
		param.setString(0, type);
		IList results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			for (int i = 1; i <= results.numRows(); i++) {
				results.moveTo(i);
				String fwUid = results.getValue("fw_uid");
				fwUids.add(fwUid);
			}
		}
		return fwUids;
	}

	/**
	 * To get asset locale 
	 * @param assetData
	 * @return
	 * @throws Exception
	 */
	private  String getAssetLocale(AssetData assetData) throws Exception {
		String locale ="";
		// The Dimension attribute is read and its data cast to a HashSet. The first dimension
		// whose group equals "Locale", ignoring case, wins. Because set order is unspecified, an
		// asset with several locale dimensions may give any of them.
		HashSet<Dimension> dimensionSet = (HashSet<Dimension>) assetData.getAttributeData("Dimension", true).getData();	
		if(dimensionSet!=null && !dimensionSet.isEmpty()) {
			for(Dimension d: dimensionSet) {
				if(d.getGroup().equalsIgnoreCase("Locale")) {
					locale=d.getName();
					break;
				}
			}
		}
		return locale;
	}

	/**
	 * Check if Webreference url exists for same page with same asset
	 * @param ics
	 * @param pageUrl
	 * @param assetIdOfAsset
	 * @param webRoot
	 * @return
	 * @throws Exception
	 */
	private static List<AssetId> readWebReferenceUrls(ICS ics, String pageUrl, AssetId assetIdOfAsset, String webRoot) throws Exception {
		// Used only as an existence test: the caller checks whether the list is empty, and the
		// AssetIds it holds are just WebReferences row ids.
		List<AssetId> assetIds = new ArrayList<>();
		String tableName = "WebReferences";
		// Using assetId, webreference url and webroot to check for existence
		String query = "SELECT * from " + tableName + " where webreferenceurl = ? and assetid = ? and webroot = ? ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(tableName));
		StatementParam param =  stmt.newParam();
		stmt.setElement(0, tableName, "webreferenceurl");
		param.setString(0, pageUrl);
		stmt.setElement(1, tableName, "assetid");
		// Only the numeric asset id is bound, not its type, so the match relies on the URL and
		// webroot as well.
		param.setLong(1, assetIdOfAsset.getId());
		stmt.setElement(2, tableName, "webroot");
		param.setString(2, webRoot);
		IList results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			for (int i = 1; i <= results.numRows(); i++) {
				results.moveTo(i);
				AssetId assetId = new AssetIdImpl(tableName, Long.parseLong(results.getValue("id")));
				assetIds.add(assetId);
			}
		}
		return assetIds;
	}

	/**
	 * Insert webreferences urls
	 * @param ics
	 * @param webReferenceUrl
	 * @param assetId
	 * @param template
	 * @param params
     * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private static void insertWebReferenceUrls(ICS ics, String webReferenceUrl, AssetId assetId, String template, String params) throws Exception {
		// The column list and the values list below must stay in the same order as these twelve
		// placeholders, because SQLHandler binds them by position.
		String insertQuery = "insert into webreferences (id,webroot,webreferenceurl,assetid,assettype,httpstatus,patternid,isdefault,template,params,modifieddate,createddate) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		String webroot = MigrationJobUtil.getPublicationName(ics);
		List<String> columns = Arrays.asList("id","webroot","webreferenceurl","assetid","assettype","httpstatus","patternid","isdefault","template","params","modifieddate","createddate");
		Date createddate = new Date();
		Timestamp now = new Timestamp(createddate.getTime());
		// The row id comes from ics.genID, and true is passed as its flag argument.
		Long id = Long.valueOf(ics.genID(true));
		// Each row is written with httpstatus "200", patternid "0" and isdefault "T", and gets one
		// timestamp for both modifieddate and createddate.
		List<Object> values = Arrays.asList(id,webroot,webReferenceUrl,assetId.getId(),assetId.getType(),"200","0","T",template,params,now,now);
		SQLHandler.executeDynamicSQL(ics, insertQuery, "WebReferences", columns, values);
	}


	/**
	 * Read asset value during runtime.
	 * @param ics
	 * @param assetId
	 * @return
	 * @throws Exception
	 */
	private AssetData readAsset(ICS ics, AssetId assetId) throws Exception {
		AssetData ret = null;
		// Goes through the asset API session rather than SQL, so AssetData carries attributes such
		// as Slug and Dimension.
		Session ses = SessionFactory.getSession(ics);
		AssetDataManager mgr = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());
		Iterable<AssetData> dataItr = mgr.read(Collections.singletonList(assetId));
		// The loop keeps the last element; for a single-id request that is the only one, and null
		// is returned when nothing is read.
		for (AssetData data : dataItr) {
			ret = data;
		}
		return ret;
	}

	/**
	 * Reads the value of the Slug attribute, or null if it is not set.
	 * @param assetData
	 * @return
	 * @throws Exception
	 */
	private String readSlug(AssetData assetData) throws Exception {
		String slugValue = null;
		if(null!=assetData){
			// Passing false reads only the Slug attribute; getAssetLocale passes true for
			// Dimension.
			AttributeData slugAttributeData = assetData.getAttributeData("Slug", false);
			if(null!=slugAttributeData && null!=slugAttributeData.getData()){
				slugValue = (String) slugAttributeData.getData();
			}
		}
		return slugValue;
	}

	/**
	 * To get table name based on fwUid
	 * @param ocmId
	 * @return
	 */
	private static String getTableName(String ocmId) {
		// added content item as default table.
		String tableName = "ContentItem";
		// A null id falls back to ContentItem. Otherwise ids starting with "CORE" map to
		// ContentItem and all others to DigitalAsset.
		if(ocmId!=null){
			tableName = ocmId.startsWith("CORE")?"ContentItem":"DigitalAsset";
		}
		return tableName;
	}

}
