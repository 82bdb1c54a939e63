/*
 * Runs existence checks against the content server database through ICS prepared statements. One
 * check asks whether an asset is linked to a publication in AssetPublication. The others ask
 * whether WebReferences rows exist for an asset under a webroot, either for a given URL or flagged
 * as default. Each method builds parameterized SQL and declares the table the statement reads. It
 * then binds column metadata and values by matching zero-based positions, and reports true only
 * when the query returns a non-null list with rows.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.Collections;

public class SitesUtils {
	//Checks if asset is shared on this site (or on pubid 0) i.e, present in AssetPublication table 
	public static boolean isAssetShared(ICS pICS, String pAssetType, Long pAssetId, Long pPubId) {
		String query = "SELECT * from AssetPublication where assettype=? AND "
				+ "assetid=? AND "
				+ "(pubid=? OR pubid=0)";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("AssetPublication"));  
		// Index i in setElement and index i in param must describe the same placeholder, in the
		// order the ? marks appear in the query.
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "AssetPublication", "assettype");
		param.setString(0, pAssetType);
		stmt.setElement(1, "AssetPublication", "assetid");
		param.setLong(1, pAssetId);
		stmt.setElement(2, "AssetPublication", "pubid");
		param.setLong(2, pPubId);
		IList results = pICS.SQL(stmt, param, false);
		 
		// A null result and an empty result are both treated as not found.
		return null != results && results.hasData();
	}	
	//Checks if a WebReferences entry exists for the given webroot, url and asset
	public static boolean isAssetWebReferenceUrlExists(ICS pICS, String pWebroot, String webreferenceurl, String pAssetType, Long pAssetid) {
		String query = "SELECT * from WebReferences where webroot=? AND "
				+ "webreferenceurl=? AND "
				+ "assettype=? AND "
				+ "assetid=?";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("WebReferences"));  
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "WebReferences", "webroot");
		param.setString(0, pWebroot);
		stmt.setElement(1, "WebReferences", "webreferenceurl");
		param.setString(1, webreferenceurl);
		stmt.setElement(2, "WebReferences", "assetType");
		param.setString(2, pAssetType);
		stmt.setElement(3, "WebReferences", "assetId");
		param.setLong(3, pAssetid);
		IList results = pICS.SQL(stmt, param, false);
		 
		return null != results && results.hasData();
	}	
	
	//Checks if a default (isdefault='T') WebReferences entry exists for the given webroot and asset
	public static boolean isDefaultAssetWebReferenceUrlExists(ICS pICS, String pWebroot, String pAssetType, Long pAssetid) {
		// The default flag is written into the SQL as a literal, so only three values are bound
		// here.
		String query = "SELECT * from WebReferences where webroot=? AND assettype=? AND assetid=? AND isdefault='T'";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("WebReferences"));  
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "WebReferences", "webroot");
		param.setString(0, pWebroot);
		stmt.setElement(1, "WebReferences", "assetType");
		param.setString(1, pAssetType);
		stmt.setElement(2, "WebReferences", "assetId");
		param.setLong(2, pAssetid);
		IList results = pICS.SQL(stmt, param, false);
		 
		return null != results && results.hasData();
	}
}
