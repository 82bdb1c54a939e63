/*
 * Imports one content item by running the shared item builders from the base class in a fixed
 * order, with "ContentItem" as the asset type for the publication step. build calls load first,
 * then fills the item table, attribute map, dependencies, the two dimension tables, tags, taxonomy
 * nodes, publication rows and web references. getFieldValue is the per-field hook: built-in field
 * names read top-level keys of itemMap, and all other fields read the nested "fields" map by their
 * export-side name.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.contentitem;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldsUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.BaseItemImportSQLBuilder;

import java.util.Map;

/**
 * ContentItemImportSQLBuilder class to import CaaS Item into the item
 * and related intermediate tbls
 */
public class ContentItemImportSQLBuilder extends BaseItemImportSQLBuilder {
  public ContentItemImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
    super(ics, jobId, artifactDefinition);
  }

  @Override
  protected String getAssetType() {
    return "ContentItem";
  }

  @Override
  public void build() throws Exception {
    // load runs before every build step because the steps after it go through the base class,
    // which works from the state load prepares.
    load();
    _buildContentItem();
    _buildContentItemAttrMap();
    _buildContentItemMungoAndDeps();
    _buildContentItemDim();
    _buildContentItemDimP();
    _buildContentItemTags();
    _buildContentItemTaxonomyCategories();
    _buildAssetPublication();
    _buildWebReferences();
  }

  @Override
  protected void load() throws Exception {
    super.load();
  }

  private void _buildContentItem() throws Exception {
    buildItemTbl();
  }


  private void _buildContentItemAttrMap() throws Exception {
    buildItemAttrMap();
  }

  private void _buildContentItemMungoAndDeps() throws Exception {
    buildItemMungoAndDeps();
  }

  private void _buildContentItemDim() throws Exception {
    buildItemDim();
  }

  private void _buildContentItemDimP() throws Exception {
    buildItemDimP();
  }

  private void _buildContentItemTags() throws Exception {
    buildItemTags();
  }

  private void _buildContentItemTaxonomyCategories() throws Exception {
    buildItemTaxonomiesNodes();
  }

  private void _buildWebReferences() throws Exception {
    buildWebReferences();
  }

  private void _buildAssetPublication() throws Exception {
    buildAssetPublication(getAssetType());
  }

  @Override
  protected Object getFieldValue(ImportDefinition fieldDefinition) {
    String sitesFieldName = fieldDefinition.getSitesArtifactName();

    Object fieldVal = null;

    // Only Slug and OCM_AssetName have a source here, and any other built-in name returns null;
    // for example, Slug returns whatever itemMap holds under "slug".
    if (FieldsUtil.getSitesOOBFieldNames().contains(sitesFieldName)) {
      if ("Slug".equals(sitesFieldName)) {
        fieldVal = itemMap.get("slug");
      } else if ("OCM_AssetName".equals(sitesFieldName)) {
        fieldVal = itemMap.get("name");
      }
    } else {
      // Custom fields are looked up by getOCMArtifactName rather than the name used for the
      // built-in check, so a key absent from "fields" gives null.
      Map itemFields = (Map) itemMap.get("fields");
      fieldVal = itemFields.get(fieldDefinition.getOCMArtifactName());
    }
    return fieldVal;
  }

}
