/*
 * Builds the import statements for the DigitalAssetType asset type by running inherited builder
 * steps in a fixed order: type row, type attributes, type filters, start menus and asset
 * publication. Before any step runs, load sets the inherited createdDate, updatedDate and
 * description fields. Every step takes its type name from getAssetType, except the start menus,
 * which use the separate "DigitalAsset" name.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.documents.documentfiletype;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.BaseAssetTypeImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Collections;
import java.util.Date;

public class DocumentFileTypeImportSQLBuilder extends BaseAssetTypeImportSQLBuilder {

	public DocumentFileTypeImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
		super(ics, jobId, artifactDefinition);
	}
	
	@Override
	public void build() throws Exception {
		// Runs first so the shared date and description fields are set before any inherited
		// builder step runs.
		load();
		
		_buildDigitalAssetType();
		_buildDigitalAssetTypeAttr();
		_buildDigitalAssetTypeFilter();
		
		_buildStartMenus();
		_buildAssetPublication();
	}
	
	/*
	 * Uses the migration context date and an empty description
	 */
	@Override
	protected void load()throws Exception {
		// Both dates take this one migration-context value, so the created and updated times match
		// exactly.
		Date now = MigrationJobUtil.getMigrationCtxDate(ics);
		super.createdDate 	= now;
		super.updatedDate 	= now;
		super.description 	= "";
	}

	@Override
	protected String getAssetType() {
		return "DigitalAssetType";
	}

	private void _buildDigitalAssetType() throws Exception {
		super.buildType();
	}
	
	private void _buildDigitalAssetTypeAttr() throws Exception {
		super.buildTypeAttr();
	}
			
	private void _buildDigitalAssetTypeFilter() throws Exception {
		// Passing an empty set means no filter entries are supplied for this type.
		super.buildTypeFilters(Collections.emptySet());	//No filters
	}
	
	private void _buildStartMenus() throws Exception {
		// Start menus take the literal "DigitalAsset" rather than the "DigitalAssetType" value
		// from getAssetType.
		super.buildNewStartMenu("DigitalAsset");
		super.buildFindStartMenu("DigitalAsset");
	}
	
	private void _buildAssetPublication() throws Exception {
		super.buildAssetPublication(getAssetType());
	}
}
