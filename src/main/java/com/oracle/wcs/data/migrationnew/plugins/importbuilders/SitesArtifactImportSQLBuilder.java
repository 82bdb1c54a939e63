/*
 * Abstract base for builders that turn one import definition into SQL statements against site
 * tables. The constructor keeps the context, job id and definition, resolves the import action
 * from the definition's action text, and creates one SQLQueryBuilderWrapper that all the build
 * helpers hand their rows to. Subclasses implement build and use the shared helpers for
 * AssetPublication and WebReferences rows. Callers read the collected statements back through
 * getSqlQueryBuilderWrapper.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.SQLQueryBuilderWrapper;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.SitesUtils;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SitesArtifactImportSQLBuilder {
	
	protected static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	protected ICS ics;
	protected String jobId;
	protected ImportDefinition artifactDefinition;
	protected ImportAction artifactImportAction;
	protected SQLQueryBuilderWrapper sqlQueryBuilderWrapper;
	
	protected SitesArtifactImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
		this.ics = ics;
		this.jobId = jobId;
		this.artifactDefinition = artifactDefinition;
		// Enum valueOf throws IllegalArgumentException when the action text names no ImportAction
		// constant, so a builder cannot be made for an unknown action.
		this.artifactImportAction = ImportAction.valueOf(artifactDefinition.getAction());
		this.sqlQueryBuilderWrapper = new SQLQueryBuilderWrapper(ics, jobId, artifactDefinition);
	}

	/**
	 * Base method to build the SQL for the artifact
	 * 
	 */
	abstract public void build() throws Exception;
	
	
	/**
	 * Creates Asset Publications record
	 * 
	 * @param assetType
	 * @throws Exception
	 */
	protected void buildAssetPublication(String assetType) throws Exception {
		// The site id comes from the migration context as text and is parsed to a long;
		// non-numeric text makes this throw.
		Long siteId = Long.parseLong(MigrationJobUtil.getMigrationCtxPubId(ics)); //TODO - Handle mapping
		//Check to make sure insert is not already done for self site
		boolean isShared = SitesUtils.isAssetShared(ics, assetType, artifactDefinition.getSitesArtifactLongId(), siteId);
		
		// The insert is built only when the asset is not already shared to this site, so running
		// the same import twice does not add a second AssetPublication row.
		if (!isShared) {
			// This row's ID comes from ics.genID(true) and is stored as a string column, unlike
			// the long ids from Utils.genID used elsewhere.
			TableRow fieldRow = new TableRow("AssetPublication").column("ID", ColumnType.STRING, ics.genID(true))
					.column("PUBID", ColumnType.LONG, siteId)
					.column("ASSETTYPE", ColumnType.STRING, assetType)
					.column("ASSETID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());
	        this.sqlQueryBuilderWrapper.buildInsert(fieldRow);
		}
	}

	public SQLQueryBuilderWrapper getSqlQueryBuilderWrapper() {
		return sqlQueryBuilderWrapper;
	}
	
	/*
	 * Creates Web references record
	 */
	protected void buildAssetWebReference(String assetType, String webReferenceUrl, String template, String params, String isDefault) throws Exception {
		String webroot = MigrationJobUtil.getPublicationName(ics);
		Date now = MigrationJobUtil.getMigrationCtxDate(ics);
		
		if (webReferenceUrl != null) {
			// URL-encodes the path and then puts the slashes back, so "news/my page" becomes
			// "news/my+page" and the path segments stay intact.
			webReferenceUrl = URLEncoder.encode(webReferenceUrl, "UTF-8").replaceAll("%2F", "/");
		}
		 
		// A webroot holding capitals, such as "MySite", may also have an entry under "mysite";
		// that lowercase entry is deleted so that only the entry under the exact webroot remains.
		if (!webroot.equals(webroot.toLowerCase())) {
			boolean lowerWebRootEntryExists = SitesUtils.isAssetWebReferenceUrlExists(ics, webroot.toLowerCase(), webReferenceUrl, assetType, artifactDefinition.getSitesArtifactLongId());
			if (lowerWebRootEntryExists) {
				TableRow deleteRow = new TableRow("WebReferences").column("WEBROOT", ColumnType.STRING, webroot.toLowerCase())
						.column("WEBREFERENCEURL", ColumnType.STRING, webReferenceUrl)
						.column("ASSETTYPE", ColumnType.STRING, assetType)
						.column("ASSETID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());
				this.sqlQueryBuilderWrapper.buildDelete(deleteRow);
			}
		}
		 
		// Deletes any row matching this webroot, URL, type and asset before the insert below, so
		// reruns replace the entry rather than duplicate it.
		TableRow deleteRow = new TableRow("WebReferences").column("WEBROOT", ColumnType.STRING, webroot)
				.column("WEBREFERENCEURL", ColumnType.STRING, webReferenceUrl)
				.column("ASSETTYPE", ColumnType.STRING, assetType)
				.column("ASSETID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId());
		this.sqlQueryBuilderWrapper.buildDelete(deleteRow);

		 
        // The new row gets HTTPSTATUS 200, PATTERNID 0 and the migration context date as both
        // created and modified date.
        TableRow tableRow = new TableRow("WebReferences")
        		 .column("ID", ColumnType.LONG, Utils.genID(ics))
        		 .column("WEBROOT", ColumnType.STRING, webroot)
        		 .column("WEBREFERENCEURL", ColumnType.STRING, webReferenceUrl)
        		 .column("ASSETID", ColumnType.LONG, artifactDefinition.getSitesArtifactLongId())
        		 .column("ASSETTYPE", ColumnType.STRING, assetType)
        		 .column("HTTPSTATUS", ColumnType.LONG, 200)
        		 .column("PATTERNID", ColumnType.LONG, 0)
        		 .column("ISDEFAULT", ColumnType.STRING, isDefault)
        		 .column("TEMPLATE", ColumnType.STRING, template)
        		 .column("MODIFIEDDATE", ColumnType.TIMESTAMP, now)
        		 .column("CREATEDDATE", ColumnType.TIMESTAMP, now);
        // The PARAMS column is included only when params is non-null, so a null never takes a
        // place in the insert.
        if (params != null) {
        	tableRow = tableRow.column("PARAMS", ColumnType.STRING, params);
        }
        this.sqlQueryBuilderWrapper.buildInsert(tableRow);
	}


}
