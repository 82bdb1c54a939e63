/*
 * Registers migrated field definitions with the search index configuration for the "ContentItem"
 * and "DigitalAsset" sources once a migration job has finished. For each source it loads the
 * current metadata, either replaces or tops up its field-descriptor string with a fixed set of
 * standard fields, and keeps a sortable-field list and a set of known field names. It then walks
 * the job's field definitions batch by batch and appends a descriptor, and for numeric or date
 * fields a sortable entry, to each source that a parent type belongs to. Finally it saves both
 * configurations in one call and records success or failure on every definition it processed.
 */
package com.oracle.wcs.data.migrationnew.plugins.postmigrate.impl.field;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.data.FieldDescriptorImpl;
import com.ralbevex.search.source.IndexSourceConfigImpl;
import com.ralbevex.search.source.IndexSourceMetaDataImpl;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldImportConfigResolver;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldsUtil;
import com.oracle.wcs.data.migrationnew.plugins.postmigrate.PostMigrationHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Post-migration step for field artifacts; the whole index update happens in one call to process.
 */
public class FieldPostMigrationHandler extends PostMigrationHandler {

  @Override
  public void process(ICS ics, String jobId) throws Exception {
    // One config object serves both sources and is also used for the final save, so both sources
    // are written together.
    IndexSourceConfigImpl indexConfig = new IndexSourceConfigImpl(ics);
    Set<String> contentItemFieldNames = new HashSet<String>();
    Set<String> digitalAssetFieldNames = new HashSet<String>();
    IndexSourceMetadata contentItemMetadata = indexConfig.getConfiguration("ContentItem");
    List<String> contentItemSortables = new ArrayList<String>();
    // The sortables list starts empty when the source has none, so later adds never run into a
    // null list.
    if (contentItemMetadata.getSortableFields() != null
        && !contentItemMetadata.getSortableFields().isEmpty()) {
      contentItemSortables.addAll(contentItemMetadata.getSortableFields());
    }
    StringBuilder contentItemFieldDescriptors = new StringBuilder(
        contentItemMetadata.getFieldDescriptorString());
    // With index-all-fields on, the stored descriptor string is dropped and rebuilt from the
    // standard defaults only; otherwise the defaults are appended only where a name is absent, and
    // existing entries are kept.
    if (contentItemMetadata.indexAllFields()) {
      contentItemFieldDescriptors = new StringBuilder();
      contentItemFieldDescriptors = this.defaultSearchFields(contentItemFieldDescriptors);
      contentItemMetadata = this.buildIndexSourceMetadata(contentItemMetadata, contentItemSortables,
          contentItemFieldDescriptors.toString());
    } else {
      contentItemFieldDescriptors = this.defaultMissing(contentItemFieldDescriptors,
          contentItemMetadata);
      contentItemMetadata = this.buildIndexSourceMetadata(contentItemMetadata, contentItemSortables,
          contentItemFieldDescriptors.toString());
    }
    // This name set is what later appends check, so a field already in the source is never added a
    // second time.
    contentItemFieldNames.addAll(contentItemMetadata.getFieldNames());

    IndexSourceMetadata digitalAssetMetadata = indexConfig.getConfiguration("DigitalAsset");
    List<String> digitalAssetSortables = new ArrayList<String>();
    if (digitalAssetMetadata.getSortableFields() != null
        && !digitalAssetMetadata.getSortableFields().isEmpty()) {
      digitalAssetSortables.addAll(digitalAssetMetadata.getSortableFields());
    }
    StringBuilder digitalAssetFieldDescriptors = new StringBuilder(
        digitalAssetMetadata.getFieldDescriptorString());
    // The same choice as for content items, plus five native-file descriptors that only digital
    // assets get.
    if (digitalAssetMetadata.indexAllFields()) {
      digitalAssetFieldDescriptors = new StringBuilder();
      digitalAssetFieldDescriptors = this.defaultSearchFields(digitalAssetFieldDescriptors);
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeMimeType",
          new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeFileType",
          new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeSize",
          new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeWidth",
          new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeHeight",
          new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100)));
      digitalAssetMetadata = this.buildIndexSourceMetadata(digitalAssetMetadata,
          digitalAssetSortables, digitalAssetFieldDescriptors.toString());
    } else {
      // The metadata object is rebuilt here too, so the names read next include the added defaults.
      digitalAssetFieldDescriptors = this.defaultMissing(digitalAssetFieldDescriptors,
          digitalAssetMetadata);
      digitalAssetMetadata = this.buildIndexSourceMetadata(digitalAssetMetadata,
          digitalAssetSortables, digitalAssetFieldDescriptors.toString());
    }
    digitalAssetFieldNames.addAll(digitalAssetMetadata.getFieldNames());
    // Only NativeMimeType is checked; when it is absent, all five native descriptors are appended
    // together and the metadata is rebuilt with the longer string.
    if (!digitalAssetFieldNames.contains("NativeMimeType")) {
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeMimeType",
          new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeFileType",
          new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeSize",
          new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeWidth",
          new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100)));
      digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString("NativeHeight",
          new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100)));
      digitalAssetMetadata = this.buildIndexSourceMetadata(digitalAssetMetadata,
          digitalAssetSortables, digitalAssetFieldDescriptors.toString());
    }


    ImportDefinitionManager defnManager = MigrationFactory.getImportDefinitionManager();

    // Batch ids are read for FIELD artifacts only.
    Set<Integer> ids = MigrationFactory.getImportDefinitionManager().getDistinctBatchIds(ics, jobId,
        SitesArtifactType.FIELD);
    // The TreeSet orders batch ids ascending, for example {3, 1, 2} is read as 1, 2, 3, so batches
    // are handled in numeric order.
    Set<Integer> sortedBatchIds = new TreeSet<Integer>(ids);
    // Collects every definition processed without error; only these get the final success or
    // failure state after the save.
    List<ImportDefinition> definitionsList = new ArrayList<ImportDefinition>();
    for (Integer batchId : sortedBatchIds) {
      List<ImportDefinition> definitions =
          defnManager.readDefinitionsBySitesArtifactType(ics, jobId, SitesArtifactType.FIELD,
              batchId);
      for (ImportDefinition definition : definitions) {
        // A definition qualifies if it succeeded or has a name in the out-of-the-box field list,
        // and the inherited check does not report its post-migration as already completed.
        if ((ImportDefinitionStatus.forValue(definition.getStatus()) == ImportDefinitionStatus.SUCCEEDED
            || FieldsUtil.getSitesOOBFieldNames().contains(definition.getSitesArtifactName()))
            && !this.isArtifactPostMigrationCompleted(ics, definition)) {
          try {
            // Parents linked by the TYPEFIELD relation decide which index source or sources the
            // field goes into.
            List<ImportDefinition> parents =
                defnManager.readParentDefinitions(ics, jobId, definition,
                    DefinitionRelType.TYPEFIELD);

            FieldImportConfigResolver.FieldImportConfig fieldImportConfig =
                FieldImportConfigResolver.loadConfig(ics, jobId, definition);
            String datatype = fieldImportConfig.getDataType();
            // Only float, int and date fields become sortable; for example an "int" field named
            // price with a content-type parent adds price to the content-item sortables once.
            if (datatype.equals("float") || datatype.equals("int") || datatype.equals("date")) {
              for (ImportDefinition parent : parents) {
                // A parent whose type is neither content type nor digital asset type adds nothing
                // to either list.
                if (parent.getSitesArtifactType().equals(SitesArtifactType.CONTENTTYPE.getName())) {
                  if (!contentItemSortables.contains(definition.getSitesArtifactName())) {
                    contentItemSortables.add(definition.getSitesArtifactName());
                  }
                } else if (parent.getSitesArtifactType()
                    .equals(SitesArtifactType.DIGITALASSETTYPE.getName())) {

                  if (!digitalAssetSortables.contains(definition.getSitesArtifactName())) {
                    digitalAssetSortables.add(definition.getSitesArtifactName());
                  }
                }
              }
            }

            // Data types with no mapping give null, and the field is then left out of both
            // descriptor strings, although the definition is still collected below.
            FieldDescriptor fd = this.getDefaultFieldDescriptor(datatype);
            if (fd != null) {
              // A field with parents of both kinds is added to both sources; the name-set check
              // keeps repeated parents of one kind from adding duplicates.
              for (ImportDefinition parent : parents) {
                if (parent.getSitesArtifactType().equals(SitesArtifactType.CONTENTTYPE.getName())) {
                  if (!contentItemFieldNames.contains(definition.getSitesArtifactName())) {
                    // Appending to the shared builder and recording the name must happen together,
                    // or a later definition with the same name would be appended again.
                    contentItemFieldDescriptors.append(this.buildFieldDescriptorString(
                        definition.getSitesArtifactName(), fd));
                    contentItemFieldNames.add(definition.getSitesArtifactName());
                  }
                }
                if (parent.getSitesArtifactType()
                    .equals(SitesArtifactType.DIGITALASSETTYPE.getName())) {
                  if (!digitalAssetFieldNames.contains(definition.getSitesArtifactName())) {
                    digitalAssetFieldDescriptors.append(this.buildFieldDescriptorString(
                        definition.getSitesArtifactName(), fd));
                    digitalAssetFieldNames.add(definition.getSitesArtifactName());
                  }
                }
              }
            }
            // Reached only if every step above succeeded for this definition.
            definitionsList.add(definition);
          } catch (Throwable t) {
            logger.error("Error during post migration for artifact type - "
                + definition.getSitesArtifactType() + " , id - " + definition.getSitesArtifactLongId(), t);
            definition
                .setInternalState(ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED.name());
            defnManager.update(ics, definition);
          }
        }
      }
      // Logged once per batch, whether or not any definition in it failed.
      logger.info("Done post migration steps for artifact type - "
          + SitesArtifactType.FIELD.getName() + " , batch - " + batchId);
    }
    // Both sources are rebuilt from the accumulated strings and sortables and saved together, so
    // no descriptors are written until every batch has been read.
    try {
      List<IndexSourceMetadata> metadataList = new ArrayList<IndexSourceMetadata>();
      metadataList.add(this.buildIndexSourceMetadata(contentItemMetadata, contentItemSortables,
          contentItemFieldDescriptors.toString()));
      metadataList.add(this.buildIndexSourceMetadata(digitalAssetMetadata, digitalAssetSortables,
          digitalAssetFieldDescriptors.toString()));
      indexConfig.saveConfigs(metadataList);
      for (ImportDefinition definition : definitionsList) {
        // States are set only after saveConfigs returns, so a failed save never leaves a
        // definition marked as succeeded.
        definition
            .setInternalState(ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_SUCCEEDED.name());
      }
    } catch (Exception e) {
      // A failed save marks every collected definition failed, since none of their fields reached
      // the index configuration.
      logger.error("Error while updating index config", e);
      for (ImportDefinition definition : definitionsList) {
        definition
            .setInternalState(ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED.name());
      }
    }
    // States are persisted only here, after the outcome of the save is known.
    for (ImportDefinition definition : definitionsList) {
      defnManager.update(ics, definition);
    }
  }

  /**
   * Maps a field data type to its descriptor: float and int become NUMERIC, date becomes DATETIME,
   * and string and asset become untokenized but stored TEXT. Text becomes tokenized but unstored
   * TEXT, and any other value returns null. All use a boost of 100, and matching is
   * case-sensitive.
   */
  private FieldDescriptor getDefaultFieldDescriptor(String dataType) {
    FieldDescriptor fd = null;
    if (dataType.equals("float") || dataType.equals("int")) {
      fd = new FieldDescriptorImpl(FieldType.NUMERIC, false, true, 100);
    } else if (dataType.equals("date")) {
      fd = new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100);
    } else if (dataType.equals("string")) {
      fd = new FieldDescriptorImpl(FieldType.TEXT, false, true, 100);
    } else if (dataType.equals("text")) {
      fd = new FieldDescriptorImpl(FieldType.TEXT, true, false, 100);
    } else if (dataType.equals("asset")) {
      fd = new FieldDescriptorImpl(FieldType.TEXT, false, true, 100);
    }
    return fd;
  }

  /**
   * Produces one entry in the form name,type,tokenized,stored,boost;, for example a date field
   * enddate gives "enddate," plus the DATETIME type name plus ",false,true,100;". The trailing
   * semicolon lets entries be concatenated directly.
   */
  private String buildFieldDescriptorString(String fieldName, FieldDescriptor fd) {
    StringBuilder builder = new StringBuilder(fieldName);
    builder.append(",");
    builder.append(fd.getType().getName());
    builder.append(",");
    builder.append(fd.isTokenized() ? "true" : "false");
    builder.append(",");
    builder.append(fd.isStoredInIndex() ? "true" : "false");
    builder.append(",");
    builder.append(fd.getBoost());
    builder.append(";");
    return builder.toString();
  }

  /**
   * Copies name, unique id field, engine name and default search field from the source, along with
   * its properties, and replaces only the sortables and the descriptor string. A null
   * property-name set gives an empty property map.
   */
  private IndexSourceMetadata buildIndexSourceMetadata(IndexSourceMetadata srcIndexInfo,
      List<String> sortables, String fieldDescriptorString) {
    Map<String, String> props = new HashMap<String, String>();
    Set<String> propNames = srcIndexInfo.getPropertyNames();
    if (propNames != null) {
      for (String propName : propNames) {
        props.put(propName, srcIndexInfo.getProperty(propName));
      }
    }
    return new IndexSourceMetaDataImpl(srcIndexInfo.getName(), srcIndexInfo.getUniqueIDField(),
        srcIndexInfo.getSearchEngineName(), srcIndexInfo.getDefaultSearchField(), sortables,
        fieldDescriptorString, props);
  }

  /**
   * Appends the thirteen standard descriptors with no checks, so it is used only on a builder that
   * starts empty.
   */
  private StringBuilder defaultSearchFields(StringBuilder fdStringBuilder) {
    fdStringBuilder.append(this.buildFieldDescriptorString("Publist",
        new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("SegRating",
        new FieldDescriptorImpl(FieldType.TEXT, true, false, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("Webreference",
        new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("createdby",
        new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("createddate",
        new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("description",
        new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("enddate",
        new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("fwtags",
        new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("name",
        new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("path",
        new FieldDescriptorImpl(FieldType.TEXT, true, false, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("startdate",
        new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("updatedby",
        new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
    fdStringBuilder.append(this.buildFieldDescriptorString("updateddate",
        new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    return fdStringBuilder;
  }

  /**
   * Appends each of the same thirteen standard descriptors only when the source's field names lack
   * it, so an existing entry keeps its own settings. Names are compared exactly as written, so
   * "Name" would not stand in for "name".
   */
  private StringBuilder defaultMissing(StringBuilder fdStringBuilder,
      IndexSourceMetadata indexSourceMetadata) {
    if (!indexSourceMetadata.getFieldNames().contains("Publist")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("Publist",
          new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("SegRating")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("SegRating",
          new FieldDescriptorImpl(FieldType.TEXT, true, false, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("Webreference")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("Webreference",
          new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("createdby")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("createdby",
          new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("createddate")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("createddate",
          new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("description")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("description",
          new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("enddate")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("enddate",
          new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("fwtags")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("fwtags",
          new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("name")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("name",
          new FieldDescriptorImpl(FieldType.TEXT, true, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("path")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("path",
          new FieldDescriptorImpl(FieldType.TEXT, true, false, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("startdate")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("startdate",
          new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("updatedby")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("updatedby",
          new FieldDescriptorImpl(FieldType.TEXT, false, true, 100)));
    }
    if (!indexSourceMetadata.getFieldNames().contains("updateddate")) {
      fdStringBuilder.append(this.buildFieldDescriptorString("updateddate",
          new FieldDescriptorImpl(FieldType.DATETIME, false, true, 100)));
    }
    return fdStringBuilder;
  }

}
