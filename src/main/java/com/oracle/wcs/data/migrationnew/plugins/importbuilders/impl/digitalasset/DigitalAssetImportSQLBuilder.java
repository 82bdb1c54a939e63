/*
 * Imports one digital asset by first storing its native file and any rendition files as blobs,
 * then running the shared item builders, which read those blob ids back through getFieldValue.
 * build calls load to get the blob service, _saveNativeFile to set nativeBlobId, and
 * _saveCustomRenditions to fill renditionBlobIds, in that order. If the asset has no native file
 * of its own, the master item's file is used when the type's translation settings allow it. Each
 * file is buffered fully in memory, its name is kept within 64 bytes, and it is saved under a
 * directory seeded by the asset id, file category and name.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.digitalasset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValMap;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.openmarket.gator.interfaces.BlobServiceFactory;
import com.openmarket.gator.interfaces.IBlobService;
import com.oracle.wcs.data.migrationnew.beans.ExportFileCategory;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.OCMExportLocation;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldsUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.BaseItemImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * DigitalAssetImportSQLBuilder class to import CaaS digital asset, with its
 * native and rendition files, into the item and related intermediate tbls
 */
public class DigitalAssetImportSQLBuilder extends BaseItemImportSQLBuilder {

  /**
   * Blob service
   */
  private IBlobService blobService;

  /**
   * Blob ID of the saved native file
   */
  private Long nativeBlobId;

  /**
   * Blob IDs of custom rendition files saved
   */
  private List<Long> renditionBlobIds;
  /**
   * Chunk size in bytes for each read in toByteArray.
   */
  private static final int BUFFER_SIZE = 8192;

  public DigitalAssetImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
    super(ics, jobId, artifactDefinition);
  }

  @Override
  protected String getAssetType() {
    return "DigitalAsset";
  }

  @Override
  public void build() throws Exception {
    load();

    // Blob saving has to come before the builders, because getFieldValue returns nativeBlobId and
    // renditionBlobIds, and both stay null until these two steps set them.
    _saveNativeFile();

    _saveCustomRenditions();

    _buildDigitalAsset();
    _buildDigitalAssetAttrMap();
    _buildDigitalAssetMungoAndDeps();
    _buildDigitalAssetDim();
    _buildDigitalAssetDimP();
    _buildDigitalAssetTags();
    _buildDigitalAssetTaxonomyCategories();

    _buildWebReferences();

    _buildAssetPublication();
  }

  @Override
  protected void load() throws Exception {
    super.load();
    // The blob service is created during load, so it exists before _saveExportBlobFile needs it.
    blobService = BlobServiceFactory.make(ics);
  }

  private void _saveNativeFile() throws Exception {
    OCMExportLocation nativeFileLocation = null;
    OCMArtifactId masterItem = null;
    // Read all the native download files to get all data blobs
    List<OCMExportLocation> nativeLocList =
        ExportDataUtils.readArtifactFiles(artifactDefinition, ExportFileCategory.NATIVE);
    // Only the first native location is used, even when the export lists more than one.
    if (nativeLocList != null && !nativeLocList.isEmpty()) {
      // use the first native location
      nativeFileLocation = nativeLocList.get(0);
    } else {
      // Without a native file of its own, the asset can borrow the master item's file only when
      // the type metadata sets inheritFromMaster; otherwise the whole build fails with an
      // exception.
      boolean isInheritFromMaster = _checkIfNativeFromMaster(ics, jobId, artifactDefinition);
      if(!isInheritFromMaster) {
        throw new Exception("Native File Not found for Asset:" + artifactDefinition.getOCMArtifactId() + " Inherit From Master:" + isInheritFromMaster);
      }
      //Retrieve the Native file information from Master Item
      masterItem = new OCMArtifactId(this.getOCMMasterItemId(), OCMArtifactType.forValue(artifactDefinition.getOCMArtifactType()));
      // The master's definition is looked up in the same job, using the master item id and this
      // asset's own artifact type.
      ImportDefinition masterItemDef =
          MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactId(ics, jobId, masterItem);
      List<OCMExportLocation> masterNativeLocList =
          ExportDataUtils.readArtifactFiles(masterItemDef, ExportFileCategory.NATIVE);
      if (masterNativeLocList != null && !masterNativeLocList.isEmpty()) {
        nativeFileLocation = masterNativeLocList.get(0);
      }
    }

    // A null location only logs a warning and leaves nativeBlobId null, so the Native field is
    // imported with no value.
    if (null != nativeFileLocation) {
      // read the blob data, and save in Sites
      this.nativeBlobId = _saveExportBlobFile(nativeFileLocation);
    } else {
      logger.warn("Native file location is missing for master item:" + masterItem);
    }
  }

  private void _saveCustomRenditions() throws Exception {
    // Read all the rendition files to get all data blobs
    List<OCMExportLocation> renditionsLocList =
        ExportDataUtils.readArtifactFiles(artifactDefinition, ExportFileCategory.RENDITION);
    // With no rendition files, renditionBlobIds stays null rather than empty, and CustomRenditions
    // then resolves to null.
    if (renditionsLocList != null && !renditionsLocList.isEmpty()) {
      this.renditionBlobIds = new ArrayList<Long>();
      for (OCMExportLocation location : renditionsLocList) {
        // for each location read the blob data, and save in Sites
        this.renditionBlobIds.add(_saveExportBlobFile(location));
      }
    }
  }

  private void _buildDigitalAsset() throws Exception {
    buildItemTbl();
  }

  private void _buildDigitalAssetAttrMap() throws Exception {
    buildItemAttrMap();
  }

  private void _buildDigitalAssetMungoAndDeps() throws Exception {
    buildItemMungoAndDeps();
  }

  @Override
  protected Object getFieldValue(ImportDefinition fieldDefinition) {
    String sitesFieldName = fieldDefinition.getSitesArtifactName();

    Object fieldVal = null;

    // Native and CustomRenditions return the blob ids saved earlier, with the rendition ids in
    // export order; Slug and OCM_AssetName read top-level itemMap keys; any other built-in name
    // yields null.
    if (FieldsUtil.getSitesOOBFieldNames().contains(sitesFieldName)) {
      if ("Native".equals(sitesFieldName)) {
        fieldVal = nativeBlobId;
      } else if ("CustomRenditions".equals(sitesFieldName)) {
        fieldVal = renditionBlobIds;
      } else if ("Slug".equals(sitesFieldName)) {
        fieldVal = itemMap.get("slug");
      } else if ("OCM_AssetName".equals(sitesFieldName)) {
        fieldVal = itemMap.get("name");
      }
    } else {
      // Custom fields are read from the nested "fields" map by their export-side name, and a
      // missing key gives null.
      Map itemFields = (Map) itemMap.get("fields");
      fieldVal = itemFields.get(fieldDefinition.getOCMArtifactName());
    }
    return fieldVal;
  }


  private void _buildDigitalAssetDim() throws Exception {
    buildItemDim();
  }

  private void _buildDigitalAssetDimP() throws Exception {
    buildItemDimP();
  }

  private void _buildDigitalAssetTags() throws Exception {
    buildItemTags();
  }

  private void _buildDigitalAssetTaxonomyCategories() throws Exception {
    buildItemTaxonomiesNodes();
  }

  private void _buildWebReferences() throws Exception {
    buildWebReferences();
  }

  private void _buildAssetPublication() throws Exception {
    buildAssetPublication(getAssetType());
  }

  /**
   * Save the export file as Sites data blob file
   * @param exportLocation location of the exported file
   * @return id of the saved blob
   */
  private Long _saveExportBlobFile(OCMExportLocation exportLocation) throws Exception {
    InputStream is = null;

    String fileName = exportLocation.getFileName();
    try {
      is = ExportDataUtils.readArtifactFileData(ics, jobId, exportLocation);

      byte[] valDataBytes = null;
      long freeMemory = 0;
      // Free heap is sampled once before the read. Below 100 MB (104857600 bytes) only a warning
      // is logged and reading still goes ahead; for example, 80 MB free logs "Low Heap Space:80
      // MB".
      Map<String, Long> memoryMap = computeTotalMemory();
      try {
        freeMemory =  memoryMap.get("freeMemory");

        if(freeMemory < 100 * 1024 * 1024) {
          logger.warn("Low Heap Space:" + freeMemory/(1024*1024) + " MB while processing File:" + fileName +
              ", Total Memory (used by JVM):" + memoryMap.get("totalMemory")/(1024*1024) + " MB, " +
              "Max Memory (JVM can use):" + memoryMap.get("maxMemory")/(1024*1024) + " MB");
        }
        // The whole stream is buffered into a single byte array, so heap use grows with the file
        // size; a file larger than the heap room left before maxMemory, less 100 MB, is skipped.
        valDataBytes = toByteArray(is, memoryMap.get("maxMemory") - memoryMap.get("totalMemory") + freeMemory - 100*1024*1024);
      } catch (Throwable th) {
        // Catching Throwable also traps an OutOfMemoryError raised while buffering a large file.
        long filesizeinBytes = valDataBytes == null ? 0L : valDataBytes.length;
        if(valDataBytes == null) {
          logger.warn(th.getMessage() + " for fileName:" + fileName + ", assetId:" + artifactDefinition.getSitesArtifactLongId());
        } else {
          logger.warn("File Name:" + fileName + " with size approx:" + filesizeinBytes/(1024*1024) + " MB can not " +
              "be saved as Native file due to insufficient heap memory, for the assetid:" + artifactDefinition.getSitesArtifactLongId() +
              " Runtime free memory is only:" + freeMemory/(1024*1024) + " MB");
        }
        // On failure, the definition is marked SKIP/SKIPPED with an error key. An empty array then
        // replaces the data, so an empty blob is still saved and its id is returned.
        artifactDefinition.setErrorKey("File Name:" + fileName + " can not " +
            "be saved as Native file due to insufficient heap memory, User can upload manually" +
            " upload once the heapsize is increased for the assetid:" + artifactDefinition.getSitesArtifactLongId());
        artifactDefinition.setAction(ImportAction.SKIP.name());
        artifactDefinition.setStatus(ImportDefinitionStatus.SKIPPED.name());
        logger.error("Unable to process file:" + fileName + ", location:" + exportLocation.getPath() , th);
        valDataBytes = new byte[0];
      }
      // The bytes are wrapped as an FTVAL, the value type the blob service saves.
      FTVAL valData = FTValMap.newFTVAL(valDataBytes);
      // save val data as blob
      fileName = MigrationJobUtil.replaceRestrictedCharactersOfNameByRegex(fileName, ics);
      // Limit name to 64 bytes before save to blob
      if (fileName.getBytes().length > 64) {
        // The extension is kept when a name is cut: a 70-byte name ending ".jpeg" is truncated to
        // 64 - 5 = 59, trimmed, and ".jpeg" is appended again.
        String fileNameExtension = FileUtils.getFileExtensionWithDot(fileName);
        fileName =
            MigrationJobUtil.truncate(fileName,
                64 - fileNameExtension.length()).trim()
                + fileNameExtension;
      }
      // The seed chooses the blob directory through Utilities.getBLOBDir; for example, id 123, a
      // category whose string form is RENDITION, and a.png give "123_RENDITION_a.png".
      String storageSeed = artifactDefinition.getSitesArtifactLongId().toString();
      if (exportLocation.getFileCategory() != null) {
        storageSeed = storageSeed + "_" + exportLocation.getFileCategory();
      }
      storageSeed = storageSeed + "_" + fileName;
      String blobIdStr = null;
      // A failed save is retried once with an ASCII-normalized name. The retry seed leaves out the
      // category, and a second failure propagates to the caller.
      try {
        blobIdStr = blobService.saveBinaryData(Utilities.getBLOBDir(storageSeed), fileName, valData);
      } catch(Exception ex) {
        // Retry with the file name normalized to ASCII
        fileName = ExportDataUtils.normalizedFileNameToAscii(fileName);
        storageSeed = artifactDefinition.getSitesArtifactLongId().toString();
        storageSeed = storageSeed + "_" + fileName;
        blobIdStr = blobService.saveBinaryData(Utilities.getBLOBDir(storageSeed), fileName, valData);
      }
      // The blob service returns the id as a string, which must parse as a long or a
      // NumberFormatException is thrown.
      return Long.parseLong(blobIdStr);
    } finally {
      // The export stream is closed on every path, including when saving throws.
      if (is != null) {
        // Close the stream, if open
        IOUtils.closeQuietly(is);
      }
    }
  }

  /**
   * Walks properties, then caas-translations, then file, then inheritFromMaster in the metadata of
   * the inherited typeDefinition, and any missing level leaves the result false. The ics and jobId
   * parameters shadow the inherited fields of the same name.
   */
  private boolean _checkIfNativeFromMaster(ICS ics, String jobId, ImportDefinition artifactDefinition) throws Exception {
    boolean inheritFromMaster = false;

    Map typeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, typeDefinition);

    if(null != typeMap && null != typeMap.get("properties")) {
      Map propertiesMap = (Map)typeMap.get("properties");
      if(null != propertiesMap.get("caas-translations")) {
        Map caasTranslationsMap = (Map)propertiesMap.get("caas-translations");
        if(null != caasTranslationsMap.get("file")) {
          Map fileMap = (Map)caasTranslationsMap.get("file");
          if(null != fileMap.get("inheritFromMaster")) {
            // The flag is cast to Boolean, so a value of any other type here throws
            // ClassCastException.
            inheritFromMaster = (Boolean)fileMap.get("inheritFromMaster");
          }
        }
      }
    }

    return inheritFromMaster;
  }

  /**
   * Copies the stream in 8 KB chunks into one in-memory array until read returns -1, so the result
   * holds the entire file; an IOException ends the copy once more than maxAllowedMemory bytes were read.
   */
  private static byte[] toByteArray(final InputStream is, final long maxAllowedMemory) throws IOException {
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
      byte[] buffer = new byte[BUFFER_SIZE];
      long totalBytesRead = 0;
      int bytesRead;
      while ((bytesRead = is.read(buffer)) != -1) {
        totalBytesRead += bytesRead;
        if (totalBytesRead > maxAllowedMemory) {
          throw new IOException("File is larger than the " + maxAllowedMemory/(1024*1024) + " MB of heap it may use");
        }
        baos.write(buffer, 0, bytesRead);
      }
      return baos.toByteArray();
    }
  }

  /**
   * Current JVM memory figures in bytes
   *
   * @return total, max and free memory keyed by name
   */
  private static Map<String, Long> computeTotalMemory() {
    // All values are in bytes. totalMemory is the heap currently reserved, maxMemory is the limit
    // the JVM may grow to, and freeMemory is only the unused part of the reserved heap, so the
    // room left before maxMemory can exceed it.
    Map<String, Long> memoryMap = new HashMap<>();
    Runtime runtime = Runtime.getRuntime();
    long totalMemory = runtime.totalMemory();
    long maxMemory = runtime.maxMemory();
    long freeMemory = runtime.freeMemory();
    memoryMap.put("totalMemory", totalMemory);
    memoryMap.put("maxMemory", maxMemory);
    memoryMap.put("freeMemory", freeMemory);
    return memoryMap;
  }
}
