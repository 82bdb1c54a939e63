/*
 * Builds import definitions for exported document files. process first ensures a single
 * DocumentFile type definition exists: it inserts the shared out-of-the-box fields, resolves or
 * allocates the type's Sites id and fw_uid, and attaches the OCM_AssetName and Native field
 * definitions as type fields. It then reads every CSV in the job's document exports folder and
 * creates one document file definition per data row. Each row's file is located under the folder
 * named after the CSV plus the row's folder path. Existing Sites rows are found by fw_uid or name
 * and always overridden, and new ones get a generated id.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.documents;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class DocumentsDefinitionHandler implements ImportDefinitionHandler {
	
	/**
	 * insertOOBSharedFields runs once per process call, before the document type looks up the
	 * OCM_AssetName and Native field definitions by name.
	 */
	private FieldDefinitionHandler fieldDefinitionHandler = new FieldDefinitionHandler();
	
	@Override
	public void process(ICS ics, String jobId, Integer batchId) throws Exception {
	  // The type definition must exist first, because every document definition copies its Sites
	  // name into its subType property.
	  ImportDefinition docFileTypeDef = createDocumentTypeDefinition(ics, jobId);
		  
	  //process the documents listed in the exported CSV files
	  processDocumentsFromExportCSVFiles(ics, jobId, docFileTypeDef);
	}

  @SuppressWarnings("squid:S3776")
  private void processDocumentsFromExportCSVFiles(ICS ics, String jobId, ImportDefinition docFileTypeDef) throws Exception {
    String jobDocExportsFolder = MigrationJobUtil.getJobDocExportsFolder(ics, jobId);
    List<String> docExportCSVFileNames = FileUtils.listTopLevelFiles(jobDocExportsFolder);
    
    for (String docExportCSVFileName: docExportCSVFileNames) {
      String docExportFolder = FileUtils.getFileNameWithOutExtension(docExportCSVFileName);
      String docExportCSVFilePath = jobDocExportsFolder + File.separator + docExportCSVFileName;

      try (Scanner scanner = new Scanner(new FileReader(docExportCSVFilePath))) {
        List<String> metadataFields = null;
        // The header is split on plain commas, so its column names are expected without the pipe
        // wrapping used by data rows. An empty file skips the header and the loop alike.
        if(scanner.hasNextLine()) {
          String row = scanner.nextLine();
          metadataFields = Arrays.asList(row.split(","));
        }
        
        while (scanner.hasNextLine()) {
          String docFileRow = scanner.nextLine();
          String[] docFileMetadata = parseDocFileMetadata(docFileRow);

          // Values are found by header name, so the column order in the CSV may vary. If the
          // header lacks any of the four names, indexOf returns -1 and the array access throws.
          String docFileId = docFileMetadata[metadataFields.indexOf("FILEID")];
          String docFileName = docFileMetadata[metadataFields.indexOf("ORIGINALFILENAME")];
          String docFileFolderPath = docFileMetadata[metadataFields.indexOf("OCM_FOLDERPATH")];
          String docFileTags = docFileMetadata[metadataFields.indexOf("TAGS")];
          
          // Turns forward slashes into File.separator and, when the path lacks a leading
          // File.separator, prepends one. With a "/" separator, "docs/2020" becomes
          // "/docs/2020", giving "export1/docs/2020" below.
          docFileFolderPath = docFileFolderPath.replace("/", File.separator);
          if(!docFileFolderPath.startsWith(File.separator))
            docFileFolderPath = (File.separator + docFileFolderPath);
          
          String docExportFileFolderPath = docExportFolder + docFileFolderPath;
          Map<String, String> attrs = new HashMap<>();
          // The tags travel in the attrs map and are merged into the definition's properties by
          // _createDocumentsDefinition.
          attrs.put("docFileTags", docFileTags);
          _createDocumentsDefinition(ics, jobId, docFileTypeDef, docFileId, docFileName, docExportFileFolderPath, attrs);
        }
      } catch (Throwable e) {
        throw new RuntimeException("Unable to execute the sql prepared statements", e);
      }
    }
  }

  /**
   * Splits a data row into values and strips the outer pipes. The row "|7|,|a,b.pdf|,|x|" splits
   * into "|7", "a,b.pdf" and "x|", then becomes 7, a,b.pdf and x.
   */
  private String[] parseDocFileMetadata(String docFileRow) {
    // Values are wrapped in '|' and separated by "|,|", so they may contain commas
    String[] docFileMetadata = docFileRow.split("\\|,\\|");
    if (docFileMetadata[0].startsWith("|"))
      docFileMetadata[0] = docFileMetadata[0].substring(1);
    // The closing pipe sits only on the last element after the split, so it is removed from there
    // alone.
    int last = docFileMetadata.length -1;
    if (docFileMetadata[last].endsWith("|"))
      docFileMetadata[last] = docFileMetadata[last].substring(0, docFileMetadata[last].length() - 1);
    return docFileMetadata;
  }
  
  /**
   * Walks every top-level folder of the exports folder and creates a definition for each nested
   * file, listed with "/" separators and no excluded folder names. The file's last path segment
   * serves as both OCM id and name. The full path is the export path, and no extra attributes are
   * passed.
   */
  private void processDocumentsFromBlobFolderFiles(ICS ics, String jobId, ImportDefinition docFileTypeDef) throws Exception {
    String jobDocExportsFolder = MigrationJobUtil.getJobDocExportsFolder(ics, jobId);
    List<String> docExportFolderNames = FileUtils.listTopLevelFolders(jobDocExportsFolder);
    for (String docExportFolderName: docExportFolderNames) {

      String docExportFolderPath = jobDocExportsFolder + File.separator + docExportFolderName;
      String separator = "/";
      List<String> blackListFolderNames = new ArrayList<>();
      List<String> docFilePaths = FileUtils.listAllNestedFiles(docExportFolderPath, blackListFolderNames, separator);
      
      for (String docFilePath: docFilePaths) {
        String fileName = null;
        // For "a/b/report.pdf" the name is "report.pdf". A path with no "/" is used whole.
        if (docFilePath.lastIndexOf(separator) != -1) {
          fileName = docFilePath.substring(docFilePath.lastIndexOf(separator) + 1);
        } else {
          fileName = docFilePath;
        }
        _createDocumentsDefinition(ics, jobId, docFileTypeDef, fileName, fileName, docFilePath, null);
      }
    }
  }
  
  /**
   * Builds the fixed "DocumentFile" type definition with batch and archive set 0, resolves it
   * against DigitalAssetType by name, stores it with create, and links the two field definitions
   * to it.
   */
  private ImportDefinition createDocumentTypeDefinition(ICS ics, String jobId) throws Exception {
    // insert the Sites OOB shared fields
    fieldDefinitionHandler.insertOOBSharedFields(ics,jobId);
    
    ImportDefinition docFileTypeDefinition = new ImportDefinition();
    docFileTypeDefinition.setJobId(jobId);
    docFileTypeDefinition.setOCMArtifactId("DocumentFile");
    docFileTypeDefinition.setOCMArtifactName("DocumentFile");
    docFileTypeDefinition.setOCMArtifactType(OCMArtifactType.DOCUMENTFILETYPE.getName());
    docFileTypeDefinition.setExportBatchId(0);
    docFileTypeDefinition.setExportArchiveSetId(0);
    docFileTypeDefinition.setSitesArtifactType(SitesArtifactType.DOCUMENTFILETYPE.getName());
    docFileTypeDefinition.setSitesArtifactName(docFileTypeDefinition.getOCMArtifactName());
    IList existingDigitalAssetType = readDocumentFileTypeIfExists(ics, docFileTypeDefinition.getSitesArtifactName());
    // A missing type gets a new UUID fw_uid and a generated id. An existing one keeps its fw_uid
    // and id and is always overridden, with no migration policy check.
    if (null == existingDigitalAssetType) {
      docFileTypeDefinition.setSitesArtifactFwUid(Utilities.generateUUID());
      docFileTypeDefinition.setSitesArtifactLongId(Utils.genID(ics));
      buildCreate(ics, jobId, docFileTypeDefinition);
    } else {
      String existingSitesFwUid = existingDigitalAssetType.getValue("fw_uid");
      docFileTypeDefinition.setSitesArtifactFwUid(existingSitesFwUid);
      docFileTypeDefinition.setSitesArtifactLongId(Long.parseLong(existingDigitalAssetType.getValue("id")));
      buildOverride(ics, jobId, docFileTypeDefinition);
    }
    ImportDefinitionManager importDefinitionManager = MigrationFactory.getImportDefinitionManager();
    importDefinitionManager.create(ics, docFileTypeDefinition);


    //attach the OOB OCM_AssetName and Native field definitions as type fields
    List<ImportDefinition> OOBFieldDefs = new ArrayList<>();
    // The lookup runs by Sites name within this job, which relies on insertOOBSharedFields having
    // run above.
    ImportDefinition OOBFieldOCMAssetNameDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.FIELD, "OCM_AssetName");
    OOBFieldDefs.add(OOBFieldOCMAssetNameDef);
    ImportDefinition OOBFieldNativeDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.FIELD, "Native");
    OOBFieldDefs.add(OOBFieldNativeDef);
    // Links the OCM_AssetName and Native field definitions to the type under the TYPEFIELD
    // relation.
    importDefinitionManager.addChildDefinitions(ics, jobId, docFileTypeDefinition, OOBFieldDefs, DefinitionRelType.TYPEFIELD);
    return docFileTypeDefinition;
  }

  /**
   * Creates one document file definition whose Sites fw_uid is the OCM file id, with the sanitized
   * file name as its Sites name, then stores it through create.
   */
  private void _createDocumentsDefinition(ICS ics, String jobId, ImportDefinition docFileTypeDef, String ocmFileId, String fileName, String docExpFolderPath, Map<String, String> attrs) throws Exception {
      
    ImportDefinition docFileDefinition = new ImportDefinition();
    docFileDefinition.setJobId(jobId);
    docFileDefinition.setOCMArtifactId(ocmFileId);
    docFileDefinition.setOCMArtifactName(fileName);
    docFileDefinition.setOCMArtifactType(OCMArtifactType.DOCUMENTFILE.getName());
    docFileDefinition.setExportBatchId(0);
    docFileDefinition.setExportArchiveSetId(0);
    docFileDefinition.setSitesArtifactType(SitesArtifactType.DOCUMENTFILE.getName());

    String sitesArtifactName = MigrationJobUtil.replaceRestrictedCharactersOfNameByRegex(docFileDefinition.getOCMArtifactName(), ics);
    docFileDefinition.setSitesArtifactName(sitesArtifactName);
    String sites_fw_uid = docFileDefinition.getOCMArtifactId();
    docFileDefinition.setSitesArtifactFwUid(sites_fw_uid);
    
    // The caller's attrs are copied first, so a key named docFileName, docExpFolderPath or subType
    // in attrs is overwritten by the values set below.
    Map<String,String> props = new HashMap<>();
    if (attrs != null)
      props.putAll(attrs);
    props.put("docFileName", docFileDefinition.getOCMArtifactName());
    props.put("docExpFolderPath", docExpFolderPath);
    props.put("subType", docFileTypeDef.getSitesArtifactName());
    docFileDefinition.setProperties(props);
  
    IList existingDocFile = readDocumentFileIfExists(ics, sites_fw_uid);
    // A new file gets an id from Utils.genID. A file already present as a DigitalAsset keeps its
    // id and always goes to buildOverride, whatever the migration policy.
    if (null == existingDocFile) {
      docFileDefinition.setSitesArtifactLongId(Utils.genID(ics));
      buildCreate(ics, jobId, docFileDefinition);
    } else {
      docFileDefinition.setSitesArtifactLongId(Long.parseLong(existingDocFile.getValue("id"))); 
      buildOverride(ics, jobId, docFileDefinition);
    }
    MigrationFactory.getImportDefinitionManager().create(ics, docFileDefinition);
  }

  /**
   * Document files are looked up in the DigitalAsset table by fw_uid, ignoring rows whose status
   * is 'VO'. The first row is returned positioned, or null if there is none.
   */
  private IList readDocumentFileIfExists(ICS ics, String fwUid) throws Exception {
    String query = "SELECT * from DigitalAsset where fw_uid=? AND status <> 'VO'";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("DigitalAsset"));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, "DigitalAsset", "fw_uid");
    param.setString(0, fwUid);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }

  /**
   * Finds the document type in DigitalAssetType by name, ignoring rows whose status is 'VO'. It
   * returns the first row, or null.
   */
  private IList readDocumentFileTypeIfExists(ICS ics, String name) throws Exception {
    String query = "SELECT * from DigitalAssetType where name=? AND status <> 'VO'";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("DigitalAssetType"));
    StatementParam param = stmt.newParam();
    stmt.setElement(0, "DigitalAssetType", "name");
    param.setString(0, name);
    IList results = ics.SQL(stmt, param, false);
    if (null == results || !results.hasData()) {
      return null;
    }
    results.moveTo(1);
    return results;
  }
  
}
