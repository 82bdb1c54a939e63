/*
 * Imports one content type by running the base asset-type builders in order: the type row, its
 * attributes, filters and parent group, then the publication rows under "ContentType". The
 * start-menu step does nothing and is kept only as a place in the sequence, so load must still run
 * before everything else.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.contenttype;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.BaseAssetTypeImportSQLBuilder;

import java.util.Collections;

/**
 * ContentTypeImportSQLBuilder class to import CaaS Type into AssetType and
 * related intermediate tbls
 */
public class ContentTypeImportSQLBuilder extends BaseAssetTypeImportSQLBuilder {
  public ContentTypeImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
    super(ics, jobId, artifactDefinition);
  }

  @Override
  public void build() throws Exception {
    load();
    _buildContentType();
    _buildContentTypeAttr();
    _buildContentTypeFilter();
    _buildContentTypeParentGroup();
    _buildStartMenus();
    _buildAssetPublication();
  }

  @Override
  protected void load() throws Exception {
    super.load();
  }

  @Override
  protected String getAssetType() {
    return "ContentType";
  }

  private void _buildContentType() throws Exception {
    buildType();
  }


  private void _buildContentTypeAttr() throws Exception {
    buildTypeAttr();
  }

  private void _buildContentTypeFilter() throws Exception {
    // The filter builder receives an empty set, so this type adds no filter entries of its own.
    buildTypeFilters(Collections.emptySet());
  }

  private void _buildContentTypeParentGroup() throws Exception {
    buildTypeParentGroup();
  }

  // Start menus are not imported
  private void _buildStartMenus() throws Exception {
  }

  private void _buildAssetPublication() throws Exception {
    // The publication rows are keyed by the same asset type string that getAssetType returns.
    buildAssetPublication(getAssetType());
  }
}
