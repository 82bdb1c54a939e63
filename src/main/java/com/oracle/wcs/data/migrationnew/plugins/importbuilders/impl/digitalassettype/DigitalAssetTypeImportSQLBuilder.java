/*
 * Builds the import SQL for the "DigitalAssetType" asset type. It runs load() and then a fixed
 * series of inherited builder steps: type, type attributes, filters, parent group, find start menu
 * and asset publication. Its own logic only supplies the type name, the filter ids and the start
 * menu item type.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.digitalassettype;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.BaseAssetTypeImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.HashSet;
import java.util.Set;

public class DigitalAssetTypeImportSQLBuilder extends BaseAssetTypeImportSQLBuilder {

    public DigitalAssetTypeImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    @Override
    public void build() throws Exception {
        // load() runs before every step, so whatever the base class loads is in place for all of
        // them.
        load();
        _buildDigitalAssetType();
        _buildDigitalAssetTypeAttr();
        _buildDigitalAssetTypeFilter();
        _buildDigitalAssetTypeParentGroup();
        _buildStartMenus();
        _buildAssetPublication();
    }

    @Override
    protected void load() throws Exception {
        // Adds nothing to the base load; it only delegates.
        super.load();
    }

    @Override
    protected String getAssetType() {
        return "DigitalAssetType";
    }

    private void _buildDigitalAssetType() throws Exception {
        buildType();
    }

    private void _buildDigitalAssetTypeAttr() throws Exception {
        buildTypeAttr();
    }

    private void _buildDigitalAssetTypeFilter() throws Exception {
        Set<Long> filterIds = new HashSet<Long>();
        // The set holds one id, the one the job resolves for the name "RenditionFilter", so
        // exactly one filter is passed to the base builder.
        filterIds.add(MigrationJobUtil.getOcmFilterId(ics, jobId, "RenditionFilter"));
        buildTypeFilters(filterIds);
    }

    private void _buildDigitalAssetTypeParentGroup() throws Exception {
        buildTypeParentGroup();
    }

    private void _buildStartMenus() throws Exception {
        // The start menu uses the item type "DigitalAsset", not the type name "DigitalAssetType"
        // returned by getAssetType.
        buildFindStartMenu("DigitalAsset");
    }

    private void _buildAssetPublication() throws Exception {
        buildAssetPublication(getAssetType());
    }
}
