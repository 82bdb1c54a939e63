/*
 * Prepares a target site's data model before content migration. It unpacks a bundled archive and
 * runs the CSDT import service over it. It then creates or shares the supporting rows the imported
 * types depend on: filters, page categories, asset listeners, attributes and site filters. The
 * entry point reads the migration context from the ICS session and chooses between a content flow
 * and a site flow; the site flow adds templates, listener registration, element files and page
 * attributes. In both flows the archive must be copied and unpacked before the import queries run.
 * Most helpers check for an existing row before inserting, and they log failures instead of
 * rethrowing them.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.csdt.service.CSDTService;
import com.ralbevex.csdt.service.factory.CSDTServicefactory;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.job.JobValidator;
import com.oracle.wcs.data.migrationnew.processors.MigrationCtx;
import com.oracle.wcs.data.migrationnew.util.CachedProperty;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.wcsites.asset.event.FwUidEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CSDTHandler is helper class which takes care of
 * 
 * 1. Importing Flex Family model into PL 2. Importing Site models into PS
 * 
 */
public class CSDTHandler {

	// Constants
	/**
	 * Import Store Path
	 */
	public static String IMPORT_STORE_PATH = "envision/OcmFlexModel";

	/**
	 * One logger under a fixed category, shared by every static method here, so all setup steps
	 * log to the same place.
	 */
	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	/**
	 * Export Query For Export of Flex model
	 */
	private static String EXPORT_QUERY = "@ASSET_TYPE:AttrTypes,Template,ContentItem,ContentType,"
			+ "DigitalAsset,DigitalAssetType,Field,OcmFilter,PageFilter,OcmParent,OcmParentDefinition,Dimension,DimensionSet,"
			+ "Page,PageAttribute,PageDefinition,SiteNavigation,WCS_Controller,PageBuilderResource,SiteDeveloperResource,SiteBuilderResource;"
			+ "OcmFilter:RenditionFilter;" + "@STARTMENU:*;" + "OcmParentDefinition:*;"
			+ "Field:*;" + "PageAttribute:*;" + "AttrTypes:*;" + "Template:*;"
			+ "PageBuilderResource:*;" + "PageFilter:*";

	/**
	 * Export Store - Import Store is same as Export Store
	 */
	private static String IMPORT_STORE = "OcmFlexModel";

	/**
	 * Zip File Name
	 */
	private static String FLEX_FAMILY_FILE = "src.zip";

	/**
	 * Package Name inside JAR file
	 */
	private static String FLEX_FAMILY_PACKAGE = "com/oracle/wcs/data/migrationnew/setup/models";

	/**
	 * Export Store - Import Store is same as Export Store
	 */
	private static String EXPORT_STORE = "OcmFlexModel";

	/**
	 * Import Data Models 1. Content Only - Import Flex Family Data model 2.
	 * Content And Sites - Import Flex Family and Site Data model
	 * 
	 * @param _ics
	 * @throws Exception
	 */
	public static void importDataModel(ICS _ics) throws Exception {
		// Delegates directly; callers see the same exceptions, including the one raised when no
		// migration context is found.
		importFlexFamily(_ics);
	}

	/**
	 * Imports Flex Family Model - includes Site Model Also, if Site Data Model
	 * is included in the job
	 * 
	 * @param _ics
	 * @throws Exception
	 */
	public static void importFlexFamily(ICS _ics) throws Exception {

		// The context is read from the ICS session; a null context skips both flows and ends in
		// the exception below.
		MigrationCtx ctx = MigrationJobUtil.getMigrationCtx(_ics);
		if (null != ctx) {
			// Whether the job includes a site import is decided per job id, so the same session
			// can run either flow depending on the job.
			boolean includesSiteImport = MigrationJobUtil.includesSiteImport(_ics,
					ctx.getJobId());
			if (includesSiteImport) {
				logger.info("includesSiteImport:" + includesSiteImport
						+ ", Staring... Import Data Models for Site");
				importSiteDataModel(_ics);
			} else {
				logger.info("includesSiteImport:" + includesSiteImport
						+ ", Starting... Import Data Models for Content");
				importContentDataModel(_ics);
			}
			// Returning here keeps a successful run from reaching the throw, which is meant only
			// for the missing-context case.
			return;
		}
		throw new Exception("Migration Content is null, Cannot proceed with CSDT Import");

	}

	/**
	 * Content flow order: ensure the ImageRenditions filter row, unpack the archive, run the
	 * imports, update ContentItem and DigitalAsset for the publication, validate, build index
	 * tables, then share Field attributes.
	 */
	private static void importContentDataModel(ICS _ics) throws Exception {

		// Each string is a separate CSDT query, run one after another in list order; a failing
		// query is logged by executeImportQuery and does not stop the next one.
		List<String> importContentQueries = Arrays.asList("@ASSET_TYPE:*;",
				"OcmParentDefinition:*;Field:*;", "AttrTypes:*;", "OcmFilter:*;",
				"@STARTMENU:*;");

		// Inserts the ImageRenditions row into Filters only if no row with that name exists, so
		// the call can run on every setup without adding duplicates.
		addRenditionFilter(_ics);

		// Writes the archive contents under xcelerate.defaultbase plus IMPORT_STORE_PATH; the
		// import queries read from the data store, so this must come first.
		unarchiveFiles(_ics);

		executeImportQuery(_ics, importContentQueries);

		// Runs after the import so that assets created by the import for the current publication
		// are included in the update.
		FwUidEventListener.updateAssetsBySite(_ics, MigrationJobUtil.getPublicationId(_ics),
				"ContentItem");
		FwUidEventListener.updateAssetsBySite(_ics, MigrationJobUtil.getPublicationId(_ics),
				"DigitalAsset");

		// Validate Import Flex Family Model (DataModel)
		validateImportFlexFamily(_ics);
		logger.info("validateImportFlexFamily successfully...");

		// Index tables are created again after validation, which also creates them; the result of
		// the flow does not depend on which call creates them first.
		IndexHandler.createIndexQTables(_ics);
		logger.info("createIndexQTables for Content Migration successfully...");

		// Share Field Attributes to Current Site
		readAndShareFieldAttributes(_ics);
		logger.info("readAndShareFieldAttributes successfully...");
	}

	/**
	 * Site flow: it covers everything in the content flow and also adds page categories, layout
	 * templates, asset listeners, table alterations, element files, site settings and the sharing
	 * of page attributes and filters.
	 */
	private static void importSiteDataModel(ICS _ics) throws Exception {

		// Same queries as the content flow plus PageAttribute and PageFilter, placed before the
		// final @STARTMENU query.
		List<String> importSiteQueries = Arrays.asList("@ASSET_TYPE:*;",
				"OcmParentDefinition:*;Field:*;", "AttrTypes:*;", "OcmFilter:*;",
				"PageAttribute:*;", "PageFilter:*;", "@STARTMENU:*;");

		// Both filter rows are inserted only when missing, by name, before any import query runs.
		addRenditionFilter(_ics);
		addPageBuilderFilter(_ics);

		// Add Page Categories
		addPageCategories(_ics);

		// The archive has to be unpacked before the template handlers and import queries that
		// follow.
		unarchiveFiles(_ics);

		// Create Layout Templates
		TemplateHandler.createDATemplate(_ics);
		TemplateHandler.createLayoutTemplate(_ics);
		TemplateHandler.createDetailLayoutTemplate(_ics);
		TemplateHandler.createErrorLayoutTemplate(_ics);
		TemplateHandler.createSEOLayoutTemplate(_ics);

		// The three listener rows are written to assetlistener_reg before executeImportQuery, so
		// they already exist while the import saves assets; each registration skips the insert
		// when its listener row is already present.
		registerFwUidEventListener(_ics);
		registerSiteDeveloperResourceEventListener(_ics);
		registerSiteBuilderResourceEventListener(_ics);

		// Failures of individual queries are only logged, but a validation failure at the end of
		// executeImportQuery propagates and stops the rest of this flow.
		executeImportQuery(_ics, importSiteQueries);

		FwUidEventListener.updateAssetsBySite(_ics, MigrationJobUtil.getPublicationId(_ics),
				"ContentItem");
		FwUidEventListener.updateAssetsBySite(_ics, MigrationJobUtil.getPublicationId(_ics),
				"DigitalAsset");

		// The database type is read from the cs.dbtype property; only the exact value HSQLDB skips
		// the column alterations, and every other value runs them.
		if ("HSQLDB".equals(CachedProperty.getValue("cs.dbtype", _ics))) {
			logger.info("Altering Column sizes for Sites Model is not supported in HSQLDB");
		} else {
			alterTablesOfSitesModel(_ics);
		}

		// Content index tables come first, then the ones specific to site migration.
		IndexHandler.createIndexQTables(_ics);
		logger.info("createIndexQTables for Content Migration successfully...");

		IndexHandler.createIndexQTablesForSiteMigration(_ics);
		logger.info("createIndexQTables for Site Migration successfully...");

		// Add Custom Elements(java Plugins)
		ElementHandler.addCustomElements(_ics);

		// Override OOB flex assets element files
		ElementHandler.overrideFlexAssetsElementFiles(_ics);

		// Install Element Files
		ElementHandler.installElementFiles(_ics, "SiteDeveloperResource");
		// Each of the three resource types is installed separately, so the log shows which one
		// last succeeded if a later one throws.
		logger.info("installElementFiles SiteDeveloperResource successfully...");

		ElementHandler.installElementFiles(_ics, "PageBuilderResource");
		logger.info("installElementFiles PageBuilderResource successfully...");

		ElementHandler.installElementFiles(_ics, "SiteBuilderResource");
		logger.info("installElementFiles SiteBuilderResource successfully...");

		// These three site settings run in a fixed order, and any exception aborts the remaining
		// sharing steps.
		MigrationJobUtil.setSiteBuilderSite(_ics);
		logger.info("setSiteBuilderSite successfully...");

		MigrationJobUtil.setSiteBuilderWebreferenceResolver(_ics);
		logger.info("setSiteBuilderWebreferenceResolver successfully...");

		MigrationJobUtil.setSitePrefix(_ics);
		logger.info("setSitePrefix successfully...");

		// Share Page Attributes to Current Site
		readAndSharePageAttributes(_ics);
		logger.info("readAndSharePageAttributes successfully...");

		// Share Field Attributes to Current Site
		readAndShareFieldAttributes(_ics);
		logger.info("readAndShareFieldAttributes successfully...");

		// Share Page Filters to Current Site
		readAndSharePageBuilderFilter(_ics);
		logger.info("readAndSharePageBuilderFilter successfully...");

		// Share Rendition Filters to Current Site
		readAndShareRenditionFilter(_ics);
		logger.info("readAndShareRenditionFilter successfully...");
	}

	/**
	 * Runs every query, then alters the flex tables unless the database is HSQLDB, then validates.
	 * Only the validation step can make this method throw.
	 */
	private static void executeImportQuery(ICS _ics, List<String> importQueries) throws Exception {

		// Clears any error code left by earlier setup steps, so a leftover code is not reported
		// against the first query.
		_ics.ClearErrno();

		for (String importQuery : importQueries) {
			try {
				logger.info("importFlexFamily will create for :" + importQuery);
				// ID mapping is always false here, so the import runs without mapping ids from the
				// archive.
				importFlexFamily(_ics, importQuery, false);
				logger.info("importFlexFamily created successfully for :" + importQuery);
			} catch (Throwable ex) {
				logger.error("Failed to import " + importQuery + " through CSDT:", ex);
			}
			// Checks for a nonzero code in either direction. The inner import already throws when
			// the code is nonzero, so this mostly reports a code left behind by a query that
			// threw. For example, a query ending with errno -1 is logged both in the catch and
			// here.
			if (_ics.GetErrno() > 0 || _ics.GetErrno() < 0) {
				logger.error("Failed to import " + importQuery + " through CSDT, Error Code:"
						+ _ics.GetErrno());
			}
		}

		// Same HSQLDB guard as in the site flow; on every other database the alterations run, and
		// their failures are only logged.
		if ("HSQLDB".equals(CachedProperty.getValue("cs.dbtype", _ics))) {
			logger.info("Altering Column sizes for Flex Model is not supported in HSQLDB");
		} else {
			alterTablesOfFlexModel(_ics);
		}
		// Validation failures are rethrown, so the caller stops here even though earlier query
		// failures were only logged.
		validateImportFlexFamily(_ics);
		logger.info("validateImportFlexFamily successfully...");
	}

	/**
	 * Copies src.zip from the jar package into the base directory, unpacks it there, then deletes
	 * the zip. Deleting comes last because unarchive reads the copied file.
	 */
	private static void unarchiveFiles(ICS _ics) throws Exception {

		// Get Base Directory
		String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/"
				+ IMPORT_STORE_PATH;

		// Copy Flex Family Models File
		FileUtils.copyFromResourceStream(FLEX_FAMILY_PACKAGE, baseDirectory, FLEX_FAMILY_FILE,
				CSDTHandler.class);

		// Unarchive Flex Family Models File
		FileUtils.unarchive(FLEX_FAMILY_FILE, baseDirectory);

		// Delete ZIP File
		FileUtils.delete(baseDirectory, FLEX_FAMILY_FILE);
	}

	/**
	 * 
	 * @param _ics
	 * @param sourceDirectory
	 *            Source package folder name in the jar
	 * @param sourceFileName
	 *            Archive file name in the source package folder
	 * @param destinationDirectory
	 *            Destination folder name
	 * @throws Exception
	 */
	public static void transferAndUnarchiveFiles(ICS _ics, String sourceDirectory, String sourceFileName,
			String destinationDirectory) throws Exception {

		// Copy Flex Family Models File
		FileUtils.copyFromResourceStream(sourceDirectory, destinationDirectory, sourceFileName, CSDTHandler.class);

		// Unarchive Flex Family Models File
		FileUtils.unarchive(sourceFileName, destinationDirectory);

		// Delete ZIP File
		FileUtils.delete(destinationDirectory, sourceFileName);
	}

	/**
	 * Validates the imported flex family types, then creates the index Q tables. Any exception
	 * from either step is logged and rethrown unchanged.
	 */
	private static void validateImportFlexFamily(ICS _ics) throws Exception {

		try {

			logger.info("CSDT import for OCM Flex Family Asset Types completed:");

			// FlexFamilyValidator is used through the JobValidator type; validate throws when the
			// check fails, so the index tables are only built after a successful validation.
			JobValidator jobValidator = new FlexFamilyValidator();
			jobValidator.validate(_ics);

			logger.info("OCM Flex Family Asset Types created successfully");

			// Create Index Q Tables
			IndexHandler.createIndexQTables(_ics);

			logger.info("OCM Flex Family Index Q tables created successfully");

		} catch (Exception ex) {
			logger.error("Error while importing OCMFlexFamily to WCS using CSDT Import:", ex);
			// Rethrowing the same exception keeps its type and stack for the caller, after the log
			// entry above.
			throw ex;
		}
	}

	/**
	 * Import the Flex Family Model
	 * 
	 * @param _ics
	 * @throws Exception
	 */
	private static void importFlexFamily(ICS _ics, String importQuery, boolean idMapping)
			throws Exception {

		// Get Service Factory Instance
		CSDTService csdtService = CSDTServicefactory.getService("import");

		// Create Query
		ServiceQueryValueObject serviceQueryValueObject = new ServiceQueryValueObject();

		// The target site is identified by both name and id from the current publication, and both
		// come from the same ICS session.
		serviceQueryValueObject.setTargetSiteNames(MigrationJobUtil.getPublicationName(_ics));
		serviceQueryValueObject.setSiteIds(MigrationJobUtil.getPublicationId(_ics));
		// The query string, for example "AttrTypes:*;", selects which items of the data store are
		// imported in this call.
		serviceQueryValueObject.setIds(importQuery);
		serviceQueryValueObject.setIsIdMapping(idMapping);

		// The import reads from IMPORT_STORE under xcelerate.defaultbase, and unarchiveFiles must
		// have filled that location beforehand.
		String baseDir = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
		serviceQueryValueObject.setDataStoreBaseDir(baseDir);

		serviceQueryValueObject.setDataStoreName(IMPORT_STORE);

		// Clearing the code just before execute means the check below reflects only this import
		// call.
		_ics.ClearErrno();

		// The returned list is only logged; success is decided by the ICS error code, not by the
		// list's contents.
		List<String> importList = csdtService.execute(_ics, serviceQueryValueObject);

		logger.info("CSDT Import List:" + importList + " for Import Query:" + importQuery);

		// if error, fail the import
		int sqlErrorNo = _ics.GetErrno();

		// The empty branch is taken only when the code is exactly 0. Any other value throws with
		// both the code and the query in the message; for example, a code of -1 for "AttrTypes:*;"
		// raises an exception naming both.
		if (sqlErrorNo >= 0 && sqlErrorNo <= 0) {
		} else {
			throw new Exception("Error while importing OCMFlexFamily to WCS using CSDT Import:"
					+ sqlErrorNo + ", Import Query:" + importQuery);
		}
	}

	/**
	 * Altering Flex Model Tables for Certain Table Columns.
	 * 
	 * @param _ics
	 */
	public static void alterTablesOfFlexModel(ICS _ics) {
		// Never throws to its caller. Each ALTER statement is tried on its own, and any failure,
		// including an unexpected Throwable, is only logged.
		try {
			StringBuffer error = new StringBuffer();
			IList alter_sql_list = null;
			int errno = 0;
			// The map key is the table name passed to ics.SQL with its statement. HashMap
			// iteration order is not fixed, so the tables are altered in no guaranteed order.
			Map<String, String> alterTableQueries = new HashMap<String, String>();
			alterTableQueries
					.put("ContentItem", "ALTER TABLE ContentItem MODIFY NAME VARCHAR2(256 BYTE)");
			alterTableQueries.put("ContentItem_Mungo",
					"ALTER TABLE ContentItem_Mungo MODIFY STRINGVALUE VARCHAR2(4000 BYTE)");
			alterTableQueries.put("DigitalAsset",
					"ALTER TABLE DigitalAsset MODIFY NAME VARCHAR2(256 BYTE)");
			alterTableQueries.put("DigitalAsset_Mungo",
					"ALTER TABLE DigitalAsset_Mungo MODIFY STRINGVALUE VARCHAR2(4000 BYTE)");
			alterTableQueries.put("OcmParent",
					"ALTER TABLE OcmParent MODIFY NAME VARCHAR2(256 BYTE)");

			for (String tableNameKey : alterTableQueries.keySet()) {
				try {
					// A fresh error buffer and a cleared error code for each table keep one
					// statement's failure from showing up against the next.
					error = new StringBuffer();
					_ics.ClearErrno();
					alter_sql_list = _ics.SQL(tableNameKey, alterTableQueries.get(tableNameKey),
							"alter_sql_list", -1, false, error);
					errno = _ics.GetErrno();
					logger.error(alterTableQueries.get(tableNameKey) + " failed with error:"
							+ _ics.GetErrno());
					// A statement counts as successful only when a list is returned and the code
					// is 0 or -502; anything else is logged as a failed alteration.
					if (alter_sql_list == null || (errno != 0 && errno != -502)) {
						logger.error(alterTableQueries.get(tableNameKey)
								+ " Altering of table failed." + errno);
						continue;
					}

				} catch (Exception ex) {
					// An exception from one table is logged and the loop moves on to the next
					// table.
					logger.info("Altering Column sizes for Flex Model is not supported in Oracle DB");
					logger.error(alterTableQueries.get(tableNameKey) + " Altering of table failed.",
							ex);
					continue;
				}
			}

			logger.info("Altering Column sizes for Flex Model is done in Oracle DB");
		} catch (Throwable th) {
			// The outer catch logs only the message text, without the stack.
			logger.error("Error while Altering Flex Model Tables:" + th.getMessage());
		}
	}

	/**
	 * Altering Site Model Tables for Certain Table Columns.
	 * 
	 * @param _ics
	 */
	public static void alterTablesOfSitesModel(ICS _ics) {
		// Same pattern as the flex version, but each table maps to a list of statements. An
		// exception stops the remaining statements for that table only, because the catch sits
		// outside the inner loop.
		try {
			StringBuffer error = new StringBuffer();
			IList alter_sql_list = null;
			int errno = 0;
			// The Page table has two separate ALTER statements, run in list order, while
			// SiteBuilderResource changes both columns in one statement.
			Map<String, List<String>> alterTableQueries = new HashMap<String, List<String>>();
			alterTableQueries
					.put("SiteBuilderResource",
							Arrays.asList("ALTER TABLE SiteBuilderResource "
									+ "MODIFY (NAME VARCHAR2(256 BYTE), MIMETYPE VARCHAR2(128 BYTE))"));
			alterTableQueries
					.put("Page",
							Arrays.asList("ALTER TABLE Page MODIFY NAME VARCHAR2(256 BYTE)",
									"ALTER TABLE Page MODIFY SUBTYPE VARCHAR2(64 BYTE)"));

			for (String tableNameKey : alterTableQueries.keySet()) {
				try {

					// The statements for one table run in order; a bad result code is logged and
					// the next statement still runs.
					for (String alterQuery : alterTableQueries.get(tableNameKey)) {
						error = new StringBuffer();
						_ics.ClearErrno();
						alter_sql_list = _ics.SQL(tableNameKey, alterQuery, "alter_sql_list", -1,
								false, error);
						errno = _ics.GetErrno();
						logger.error(alterQuery + " failed with error:" + _ics.GetErrno());
						if (alter_sql_list == null || (errno != 0 && errno != -502)) {
							logger.error(alterQuery + " Altering of table failed." + errno);
							continue;
						}
					}
				} catch (Exception ex) {
					// Reached when ics.SQL throws; any statements left for this table are skipped
					// and the next table is processed.
					logger.info("Altering Column sizes for Sites Model is not supported in Oracle DB");
					logger.error(alterTableQueries.get(tableNameKey) + " Altering of table failed.",
							ex);
					continue;
				}
			}

			logger.info("Altering Column sizes for Sites Model is done in Oracle DB");
		} catch (Throwable th) {
			logger.error("Error while Altering Site Model Tables:" + th.getMessage());
		}
	}

	/**
	 * Export Flex Family Model
	 * 
	 * @param _ics
	 * @throws Exception
	 */
	public static void exportFlexFamily(ICS _ics) throws Exception {

		// Get Service Factory Instance
		CSDTService csdtService = CSDTServicefactory.getService("export");

		// Create Query
		ServiceQueryValueObject serviceQueryValueObject = new ServiceQueryValueObject();

		// Export is scoped to the current publication as the source site, mirroring the target
		// site used by the import.
		serviceQueryValueObject.setSourceSiteNames(MigrationJobUtil.getPublicationName(_ics));
		serviceQueryValueObject.setSiteIds(MigrationJobUtil.getPublicationId(_ics));

		String baseDir = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
		serviceQueryValueObject.setDataStoreBaseDir(baseDir);
		// EXPORT_QUERY lists the asset types plus per-type selections, and EXPORT_STORE has the
		// same name as IMPORT_STORE, so an export writes where a later import reads.
		serviceQueryValueObject.setIds(EXPORT_QUERY);
		serviceQueryValueObject.setDataStoreName(EXPORT_STORE);

		// Unlike the import, no ICS error code is checked after export; only exceptions thrown by
		// execute reach the caller.
		List<String> exportList = csdtService.execute(_ics, serviceQueryValueObject);

		logger.info("CSDT export for OCM Flex Family is completed:" + exportList);
	}

	// ****************************************Custom Code Starts
	// Here********************************************************************************************************

	private static void addRenditionFilter(ICS ics) throws Exception {

		// The filter is looked up by name before inserting, which keeps repeated setups from
		// adding a second ImageRenditions row.
		String tableName = "Filters";
		IList filtersList = readFilterIfExists(ics, "ImageRenditions");
		if (null == filtersList) {
			String insertStatement = "insert into Filters (name,description,classname) values ('ImageRenditions','Creates 4 renditions of original image','oracle.wcsites.support.filters.ImageRenditions')";
			// The insert uses a fixed SQL string, and the table name is passed separately to
			// SQLHandler.
			SQLHandler.executeSQL(ics, insertStatement, tableName);

			logger.info("Custom filter:ImageRenditions addedd successfully to Filters");
		} else {
			logger.info("Custom filter:ImageRenditions is already existing to Filters");
		}

	}

	private static void addPageBuilderFilter(ICS ics) throws Exception {

		// Same existence check and insert pattern, for the PageBuilder filter.
		String tableName = "Filters";
		IList filtersList = readFilterIfExists(ics, "PageBuilder");
		if (null == filtersList) {
			String insertStatement = "insert into Filters (name,description,classname) values ('PageBuilder','Extracts related resources used by the page','oracle.wcsites.support.filters.PageBuilder')";
			SQLHandler.executeSQL(ics, insertStatement, tableName);

			logger.info("Custom filter:PageBuilder addedd successfully to Filters");
		} else {
			logger.info("Custom filter:PageBuilder is already existing to Filters");
		}

	}

	/**
	 * The two lists are matched by position; for example, code "dtl" at index 1 gets the
	 * description "Detail Page".
	 */
	private static void addPageCategories(ICS ics) throws Exception {
		String tableName = "Category";

		final List<String> categoryDescriptions = Arrays.asList("General Page", "Detail Page",
				"Search Page", "Error Page");
		final List<String> categoryCodes = Arrays.asList("g", "dtl", "srch", "err");

		// The index must advance on every pass, including for existing categories, or the
		// descriptions would shift against the codes.
		int index = 0;
		for (String categoryCode : categoryCodes) {
			IList categoryList = readCategoryIfExists(ics, "Page", categoryCode);
			if (null == categoryList) {
				// A new id is generated only when a category is actually inserted.
				String id = ics.genID(true);
				String insertStatement = "insert into Category (id,assettype,category,description) values (?,?,?,?)";
				SQLHandler.executeDynamicSQL(
						ics,
						insertStatement,
						tableName,
						Arrays.asList("id", "assettype", "category", "description"),
						Arrays.<Object> asList(id, "Page", categoryCode, categoryDescriptions.get(index)));
				logger.info("Page Category: " + categoryCode + " added successfully");
			} else {

				logger.info("Page Category: " + categoryCode + " is already existing");
			}
			index++;
		}
	}

	/**
	 * Returns the result positioned on its first row when a Category row matches both the asset
	 * type and the code; returns null for no data or a null result.
	 */
	private static IList readCategoryIfExists(ICS ics, String assetType, String categoryCode)
			throws Exception {

		String query = "SELECT * from Category where assettype = ? and category = ?";
		// setElement binds each placeholder to its table column, so the parameter is typed by that
		// column before setString fills it.
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Category"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "Category", "assettype");
		param.setString(0, assetType);

		stmt.setElement(1, "Category", "category");
		param.setString(1, categoryCode);

		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			results.moveTo(1);
			return results;
		}
		return null;
	}

	/**
	 * Registers the listener row only if no row with this listener class exists. Failures are
	 * logged and never thrown, so a failed registration does not stop the site flow.
	 */
	private static void registerFwUidEventListener(ICS ics) {

		// The id is generated and concatenated into the SQL before the existence check, so an id
		// is used up even when nothing is inserted.
		String eventListener = "insert into assetlistener_reg (id,listener, blocking) values ("
				+ ics.genID(true)
				+ ",'oracle.wcsites.asset.event.FwUidEventListener','Y')";
		try {
			IList results = SQLHandler.executeRead(ics, "select * from assetlistener_reg where listener = ?",
					"assetlistener_reg", Arrays.asList("listener"), Arrays.<Object> asList("oracle.wcsites.asset.event.FwUidEventListener"));

			// The insert runs only when executeRead yields null. Any non-null result counts as an
			// existing registration.
			if (results == null) {
				SQLHandler.executeSQL(ics, eventListener, "assetlistener_reg");
				logger.info("Register Event Listener successfully to FwUidEventListener");
			} else {
				logger.info("FwUidEventListener is already registered in the database...");
			}

		} catch (Exception ex) {
			logger.error("Error or FwUidEventListener is already present:", ex);

		}

	}

	/**
	 * Same check-then-insert registration as above, for SiteDeveloperResourceEventListener, with
	 * blocking set to 'Y'.
	 */
	private static void registerSiteDeveloperResourceEventListener(ICS ics) {

		String eventListener = "insert into assetlistener_reg (id,listener, blocking) values ("
				+ ics.genID(true)
				+ ",'oracle.wcsites.asset.event.SiteDeveloperResourceEventListener','Y')";
		try {

			IList results = SQLHandler.executeRead(ics, "select * from assetlistener_reg where listener = ?",
					"assetlistener_reg", Arrays.asList("listener"), Arrays.<Object> asList("oracle.wcsites.asset.event.SiteDeveloperResourceEventListener"));

			if (results == null) {
				SQLHandler.executeSQL(ics, eventListener, "assetlistener_reg");
				logger.info("Register Event Listener successfully to SiteDeveloperResource");
			} else {

				logger.info("SiteDeveloperResourceEventListener is already registered in the database...");
			}
		} catch (Exception ex) {
			logger.error("Error or SiteDeveloperResourceEventListener is already present:", ex);

		}

	}

	/**
	 * Same registration again, for SiteBuilderResourceEventListener.
	 */
	private static void registerSiteBuilderResourceEventListener(ICS ics) {

		String eventListener = "insert into assetlistener_reg (id,listener, blocking) values ("
				+ ics.genID(true)
				+ ",'oracle.wcsites.asset.event.SiteBuilderResourceEventListener','Y')";
		try {
			IList results = SQLHandler.executeRead(ics, "select * from assetlistener_reg where listener = ?",
					"assetlistener_reg", Arrays.asList("listener"), Arrays.<Object> asList("oracle.wcsites.asset.event.SiteBuilderResourceEventListener"));

			if (results == null) {
				SQLHandler.executeSQL(ics, eventListener, "assetlistener_reg");
				logger.info("Register Event Listener successfully to SiteBuilderResource");
			} else {

				logger.info("SiteBuilderResourceEventListener is already registered in the database...");
			}
		} catch (Exception ex) {
			// Unlike the other two registrations, a failure here is logged at info level.
			logger.info("Error or SiteBuilderResourceEventListener is already present:", ex);

		}

	}

	/**
	 * Links a PageAttribute asset to the current publication through a new AssetPublication row,
	 * unless a row for the same publication and asset id already exists.
	 */
	private static void sharePageAttributesToCurrentSite(ICS ics, String attributeName,
			String assetId) {

		// The asset type is fixed in the SQL, so only three values are bound: the new id, the
		// publication id and the asset id.
		String insertAssetPublication = "insert into AssetPublication (id,pubid,assettype,assetid) values (?,?,'PageAttribute',?)";
		try {

			// The existence check matches on publication and asset id only, not on asset type.
			IList results = SQLHandler.executeRead(ics, "select * from AssetPublication where pubid = ? and assetid = ?",
					"AssetPublication", Arrays.asList("pubid", "assetid"), Arrays.<Object> asList(MigrationJobUtil.getPublicationId(ics), assetId));
			if (results == null) {
				String id = ics.genID(true);
				SQLHandler.executeDynamicSQL(ics, insertAssetPublication, "AssetPublication", Arrays.asList("id", "pubid", "assetid"), Arrays.<Object> asList(id, MigrationJobUtil.getPublicationId(ics), assetId));
				logger.info("Share Page Attribute successfully to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			} else {

				logger.info("Page Attribute:" + attributeName + " is already shared to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			}

		} catch (Exception ex) {
			logger.error(attributeName + " Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Same sharing logic as for page attributes, but it writes 'Field' as the asset type.
	 */
	private static void shareFieldAttributesToCurrentSite(ICS ics, String attributeName,
			String assetId) {

		String insertAssetPublication = "insert into AssetPublication (id,pubid,assettype,assetid) values (?,?,'Field',?)";
		try {
			IList results = SQLHandler.executeRead(ics, "select * from AssetPublication where pubid = ? and assetid = ?",
					"AssetPublication", Arrays.asList("pubid", "assetid"), Arrays.<Object> asList(MigrationJobUtil.getPublicationId(ics), assetId));
			if (results == null) {
				String id = ics.genID(true);
				SQLHandler.executeDynamicSQL(ics, insertAssetPublication, "AssetPublication", Arrays.asList("id", "pubid", "assetid"), Arrays.<Object> asList(id, MigrationJobUtil.getPublicationId(ics), assetId));
				logger.info("Share Field Attribute successfully to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			} else {

				logger.info("Field Attribute:" + attributeName + " is already shared to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			}

		} catch (Exception ex) {
			logger.error(attributeName + " Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Inserts the PageAttribute row itself. attributeType fills the attributetype column, which
	 * the caller sets to the TextArea editor id for "properties" and to null otherwise; the name
	 * doubles as the description, and status is "PL".
	 */
	private static void createPageAttributesToCurrentSite(ICS ics, String attributeName,
			String attributeType, String assetId) {

		String insertPageAttribute = "insert into PageAttribute (id,name,attributetype,description,status,createdby,createddate,updatedby,updateddate,fw_uid) values (?,?,?,?,?,?,?,?,?,?)";
		try {
			// One timestamp is used for both created and updated dates, so a new row starts with
			// both dates equal.
			Date dateNow = new Date();
			Timestamp timesTampNow = new Timestamp(dateNow.getTime());
			// Ten values match the ten placeholders in column order; fw_uid gets a random UUID for
			// each new row.
			List<Object> pageAttributeValueList = Arrays.<Object> asList(assetId, attributeName,
					attributeType, attributeName, "PL", MigrationJobUtil.getUserName(ics),
					timesTampNow, MigrationJobUtil.getUserName(ics), timesTampNow, UUID
							.randomUUID().toString());
			SQLHandler.executeDynamicSQL(ics, insertPageAttribute,
					"PageAttribute",
					Arrays.asList("id", "name", "attributetype", "description", "status",
							"createdby", "createddate", "updatedby", "updateddate", "fw_uid"),
					pageAttributeValueList);
			logger.info("Create Page Attribute:" + attributeName + " successfully to site:"
					+ MigrationJobUtil.getPublicationName(ics));

		} catch (Exception ex) {
			logger.error(attributeName + " Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Inserts the Field row using the caller's asset id, so the extension and sharing rows that
	 * follow can refer to it.
	 */
	private static void createFieldAttributesToCurrentSite(ICS ics, String attributeName,
			String assetId) {

		String insertFieldAttribute = "insert into Field (id,name,description,status,createdby,createddate,updatedby,updateddate,fw_uid) values (?,?,?,?,?,?,?,?,?)";
		try {
			Date dateNow = new Date();
			Timestamp timesTampNow = new Timestamp(dateNow.getTime());
			// The description is derived from the name by
			// MigrationJobUtil.addSpaceBeforeUpperCase, while status, users and timestamps follow
			// the same pattern as page attributes.
			List<Object> fieldAttributeValueList = Arrays.<Object> asList(assetId, attributeName,
					MigrationJobUtil.addSpaceBeforeUpperCase(attributeName), "PL",
					MigrationJobUtil.getUserName(ics), timesTampNow,
					MigrationJobUtil.getUserName(ics), timesTampNow, UUID.randomUUID().toString());
			SQLHandler.executeDynamicSQL(ics, insertFieldAttribute,
					"Field",
					Arrays.asList("id", "name", "description", "status", "createdby",
							"createddate", "updatedby", "updateddate", "fw_uid"),
					fieldAttributeValueList);
			logger.info("Create Field Attribute:" + attributeName + " successfully to site:"
					+ MigrationJobUtil.getPublicationName(ics));

		} catch (Exception ex) {
			logger.error(attributeName + " Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Adds the Field_Extension row. It has its own generated id, and ownerid points back to the
	 * Field row created with assetId.
	 */
	private static void createFieldAttributesExtensionToCurrentSite(ICS ics,
			String attributeType, String storage, String edit, String valueStyle,
			String assetId) {

		String insertFieldAttribute = "insert into Field_Extension (id,ownerid,type,storage,editing,valuestyle) values (?,?,?,?,?,?)";
		try {
			String id = ics.genID(true);
			List<Object> fieldAttributeValueList = Arrays.<Object> asList(id, assetId,
					attributeType, storage, edit, valueStyle);
			SQLHandler.executeDynamicSQL(ics, insertFieldAttribute,
					"Field_Extension",
					Arrays.asList("id", "ownerid", "type", "storage", "editing", "valuestyle"),
					fieldAttributeValueList);
			logger.info("Create Field Attribute Extension:" + attributeType
					+ " successfully to site:" + MigrationJobUtil.getPublicationName(ics));

		} catch (Exception ex) {
			logger.error(attributeType + " Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Like the Field extension, but it also stores assettypename and deptype. Both are null for
	 * every page attribute except pageDetail.
	 */
	private static void createPageAttributesExtensionToCurrentSite(ICS ics,
			String attributeType, String storage, String edit, String valueStyle,
			String assetTypeName, String depType, String assetId) {

		String insertFieldAttribute = "insert into PageAttribute_Extension (id,ownerid,type,storage,editing,valuestyle,assettypename,deptype) values (?,?,?,?,?,?,?,?)";
		try {
			String id = ics.genID(true);
			List<Object> fieldAttributeValueList = Arrays.<Object> asList(id, assetId,
					attributeType, storage, edit, valueStyle, assetTypeName, depType);
			SQLHandler.executeDynamicSQL(ics, insertFieldAttribute,
					"PageAttribute_Extension",
					Arrays.asList("id", "ownerid", "type", "storage", "editing", "valuestyle",
							"assettypename", "deptype"), fieldAttributeValueList);
			logger.info("Create Page Attribute Extension:" + attributeType
					+ " successfully to site:" + MigrationJobUtil.getPublicationName(ics));

		} catch (Exception ex) {
			logger.error(attributeType + " Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Logs the id and name of every PageAttribute whose status is not VO. Nothing is changed, and
	 * errors are only logged.
	 */
	private static void readAllPageAttributes(ICS ics) throws Exception {
		try {

			String query = "SELECT * from PageAttribute where status!=? ";
			PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageAttribute"));
			StatementParam param = stmt.newParam();
			stmt.setElement(0, "PageAttribute", "status");
			param.setString(0, "VO");

			IList results = ics.SQL(stmt, param, false);

			if (null != results && results.hasData()) {

				// IList rows are numbered from 1, and moveTo must select a row before getValue
				// reads from it.
				for (int i = 1; i <= results.numRows(); i++) {
					results.moveTo(i);
					String id = results.getValue("id");
					String name = results.getValue("name");
					logger.info("Existing Page Attribute - id:" + id + "   name:" + name);
				}
			}

		} catch (Exception ex) {
			logger.error("Error while creating/sharing page attributes to site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Eight page attributes with parallel lists of settings, matched by index. For example, index
	 * 6, pageDetail, is type asset, depends on PageBuilderResource with deptype V, and index 7,
	 * properties, is type text with the TextArea editor.
	 */
	private static void readAndSharePageAttributes(ICS ics) throws Exception {
		try {

			List<String> pageAttributes = Arrays.asList("linkUrl", "linkTarget",
					"hideInNavigation", "overrideUrl", "isSearchPage", "isDetailPage",
					"pageDetail", "properties");
			List<String> pageAttributeDataTypes = Arrays.asList("string", "string", "string",
					"string", "string", "string", "asset", "text");
			List<String> pageAttributeStorage = Arrays.asList("L", "L", "L", "L", "L", "L", "L",
					"L");
			List<String> pageAttributeEditing = Arrays.asList("L", "L", "L", "L", "L", "L", "L",
					"L");
			List<String> pageAttributeValueStyle = Arrays.asList("S", "S", "S", "S", "S", "S", "S",
					"S");
			List<String> pageAttributeAssetTypeName = Arrays.asList(null, null, null, null, null,
					null, "PageBuilderResource", null);
			List<String> pageAttributeDepType = Arrays.asList(null, null, null, null, null, null,
					"V", null);

			// A null migration context makes this line throw; the outer catch logs it, and no
			// attribute is shared.
			String jobId = MigrationJobUtil.getMigrationCtx(ics).getJobId();
			String textAreaId = null;
			try {
				// If the TextArea editor lookup fails, textAreaId stays null, and properties is
				// created without an attribute type.
				textAreaId = String
						.valueOf(MigrationJobUtil.getAttributeEditorId(ics, jobId, "TextArea"));
			} catch (Exception ex) {
				logger.error("TextArea Attribute Editor is not found, falling back to default ");
			}
			List<String> pageAttributeTypes = Arrays.asList(null, null, null, null, null, null,
					null, textAreaId);

			// Rows with status VO are excluded, so an attribute that only exists with that status
			// is created again.
			String query = "SELECT * from PageAttribute where name = ? and status!='VO' ";

			int index = 0;
			for (String attributeName : pageAttributes) {
				PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageAttribute"));
				StatementParam param = stmt.newParam();

				stmt.setElement(0, "PageAttribute", "name");
				param.setString(0, attributeName);

				IList results = ics.SQL(stmt, param, false);

				// An existing attribute is only shared. A missing one gets a new id and is
				// created, given its extension and then shared, in that order so that every row
				// refers to the same asset id.
				if (null != results && results.hasData()) {
					results.moveTo(1);
					String id = results.getValue("id");
					sharePageAttributesToCurrentSite(ics, attributeName, id);
				} else {
					logger.error(attributeName + " from PageAttribute is not found...");

					String assetId = ics.genID(true);
					createPageAttributesToCurrentSite(ics, attributeName,
							pageAttributeTypes.get(index), assetId);
					createPageAttributesExtensionToCurrentSite(ics,
							pageAttributeDataTypes.get(index), pageAttributeStorage.get(index),
							pageAttributeEditing.get(index), pageAttributeValueStyle.get(index),
							pageAttributeAssetTypeName.get(index), pageAttributeDepType.get(index),
							assetId);

					sharePageAttributesToCurrentSite(ics, attributeName, assetId);
				}
				// The index advances for found and created attributes alike, keeping the parallel
				// lists aligned.
				index++;
			}

		} catch (Exception ex) {
			logger.error("Error while creating/sharing page attributes to site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}

		// Runs even when the loop above failed, because it sits outside the try block.
		readAllPageAttributes(ics);
	}
	
	private static void readAndShareFieldAttributes(ICS ics) throws Exception {
		try {

			// Fourteen Field names with aligned settings. For example, NativeHeight is int and
			// CustomRenditions is the only one with value style O.
			List<String> fieldAttributes = Arrays.asList("ThumbnailRendition", "SmallRendition",
					"NativeMimeType", "NativeHeight", "NativeSize", "CustomRenditions",
					"LargeRendition", "NativeWidth", "Native", "MediumRendition", "NativeFileType",
					"Slug", "NativeFileGroup", "OCM_AssetName");
			List<String> fieldAttributeDataTypes = Arrays.asList("blob", "blob", "string", "int",
					"int", "blob", "blob", "int", "blob", "blob", "string", "string", "string",
					"string");
			List<String> fieldAttributeStorage = Arrays.asList("L", "L", "L", "L", "L", "L", "L",
					"L", "L", "L", "L", "L", "L", "L");
			List<String> fieldAttributeEditing = Arrays.asList("L", "L", "L", "L", "L", "L", "L",
					"L", "L", "L", "L", "L", "L", "L");
			List<String> fieldAttributeValueStyle = Arrays.asList("S", "S", "S", "S", "S", "O",
					"S", "S", "S", "S", "S", "S", "S", "S");

			// Rows with status VO are not counted, so such an attribute is created again with a
			// new id.
			String query = "SELECT * from Field where name = ? and status!='VO' ";

			int index = 0;
			for (String attributeName : fieldAttributes) {
				PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Field"));
				StatementParam param = stmt.newParam();

				stmt.setElement(0, "Field", "name");
				param.setString(0, attributeName);

				IList results = ics.SQL(stmt, param, false);

				// The same create-or-share path as for page attributes, without an attribute type
				// on the Field row.
				if (null != results && results.hasData()) {
					results.moveTo(1);
					String id = results.getValue("id");
					shareFieldAttributesToCurrentSite(ics, attributeName, id);
				} else {
					logger.error(attributeName + " from Field is not found...");

					String assetId = ics.genID(true);
					createFieldAttributesToCurrentSite(ics, attributeName, assetId);
					createFieldAttributesExtensionToCurrentSite(ics,
							fieldAttributeDataTypes.get(index), fieldAttributeStorage.get(index),
							fieldAttributeEditing.get(index), fieldAttributeValueStyle.get(index),
							assetId);

					shareFieldAttributesToCurrentSite(ics, attributeName, assetId);
				}
				// Incremented on both branches so that each name keeps its own data type and value
				// style.
				index++;
			}

		} catch (Exception ex) {
			logger.error("Error while creating/sharing field attributes to site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Shares PageBuilderFilter only if it exists with a status other than VO. A missing filter is
	 * neither created nor logged.
	 */
	private static void readAndSharePageBuilderFilter(ICS ics) throws Exception {
		try {

			List<String> pageFilters = Arrays.asList("PageBuilderFilter");

			String query = "SELECT * from PageFilter where name = ? and status!='VO' ";

			for (String pageFilter : pageFilters) {
				PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("PageFilter"));
				StatementParam param = stmt.newParam();

				stmt.setElement(0, "PageFilter", "name");
				param.setString(0, pageFilter);

				IList results = ics.SQL(stmt, param, false);

				if (null != results && results.hasData()) {
					results.moveTo(1);
					String id = results.getValue("id");
					sharePageFilterCurrentSite(ics, id);
				}
			}

		} catch (Exception ex) {
			logger.error("Error while creating/sharing field attributes to site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Same as the page filter step, but for the RenditionFilter row in OcmFilter.
	 */
	private static void readAndShareRenditionFilter(ICS ics) throws Exception {
		try {

			List<String> filters = Arrays.asList("RenditionFilter");

			String query = "SELECT * from OcmFilter where name = ? and status!='VO' ";

			for (String filter : filters) {
				PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("OcmFilter"));
				StatementParam param = stmt.newParam();

				stmt.setElement(0, "OcmFilter", "name");
				param.setString(0, filter);

				IList results = ics.SQL(stmt, param, false);

				if (null != results && results.hasData()) {
					results.moveTo(1);
					String id = results.getValue("id");
					shareRenditionFilterCurrentSite(ics, id);
				}
			}

		} catch (Exception ex) {
			logger.error("Error while creating/sharing field attributes to site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * The log messages always name PageBuilderFilter, whatever asset id is passed; the existence
	 * check matches on publication and asset id.
	 */
	private static void sharePageFilterCurrentSite(ICS ics, String assetId) {

		// The asset type is fixed as PageFilter in the SQL, leaving three values to bind.
		String insertAssetPublication = "insert into AssetPublication (id,pubid,assettype,assetid) values (?,?,'PageFilter',?)";

		try {

			IList results = SQLHandler.executeRead(ics, "select * from AssetPublication where pubid = ? and assetid = ?",
					"AssetPublication", Arrays.asList("pubid", "assetid"), Arrays.<Object> asList(MigrationJobUtil.getPublicationId(ics), assetId));

			if (results == null) {
				String id = ics.genID(true);
				SQLHandler.executeDynamicSQL(ics, insertAssetPublication, "AssetPublication", Arrays.asList("id", "pubid", "assetid"), Arrays.<Object> asList(id, MigrationJobUtil.getPublicationId(ics), assetId));
				logger.info("Share PageFilter:PageBuilderFilter successfully to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			} else {

				logger.info("PageFilter:PageBuilderFilter is already shared to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			}

		} catch (Exception ex) {
			logger.error("Page:PageBuilderFilter, Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Same sharing pattern, with OcmFilter written as the asset type.
	 */
	private static void shareRenditionFilterCurrentSite(ICS ics, String assetId) {

		String insertAssetPublication = "insert into AssetPublication (id,pubid,assettype,assetid) values (?,?,'OcmFilter',?)";
		try {

			IList results = SQLHandler.executeRead(ics, "select * from AssetPublication where pubid = ? and assetid = ?",
					"AssetPublication", Arrays.asList("pubid", "assetid"), Arrays.<Object> asList(MigrationJobUtil.getPublicationId(ics), assetId));

			if (results == null) {
				String id = ics.genID(true);
				SQLHandler.executeDynamicSQL(ics, insertAssetPublication, "AssetPublication", Arrays.asList("id", "pubid", "assetid"), Arrays.<Object> asList(id, MigrationJobUtil.getPublicationId(ics), assetId));
				logger.info("Share OcmFilter:RenditionFilter successfully to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			} else {

				logger.info("OcmFilter:RenditionFilter is already shared to site:"
						+ MigrationJobUtil.getPublicationName(ics));
			}

		} catch (Exception ex) {
			logger.error("OcmFilter:RenditionFilter, Error or Already exist into site:"
					+ MigrationJobUtil.getPublicationName(ics), ex);
		}
	}

	/**
	 * Matches Filters rows by name only, and returns the result positioned on row 1, or null when
	 * there is none.
	 */
	private static IList readFilterIfExists(ICS ics, String name) throws Exception {

		String query = "SELECT * from Filters where name = ? ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Filters"));
		StatementParam param = stmt.newParam();
		// Binds the name placeholder to the Filters.name column before the value is set.
		stmt.setElement(0, "Filters", "name");
		param.setString(0, name);
		IList results = ics.SQL(stmt, param, false);
		if (null != results && results.hasData()) {
			results.moveTo(1);
			return results;
		}
		return null;
	}

}
