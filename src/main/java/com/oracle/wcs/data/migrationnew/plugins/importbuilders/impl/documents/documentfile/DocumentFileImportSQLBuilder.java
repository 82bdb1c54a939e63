/*
 * Imports one exported document file as a DigitalAsset item. load() reads the required subType,
 * resolves the document file type definition and its field definitions, and creates a blob
 * service. _saveNativeFile then reads the exported file from the job's document export folder,
 * stores it as a blob and keeps the blob id in nativeBlobId. The inherited item steps follow, and
 * getFieldValue supplies the per-field values, with "Native" mapped to that blob id. Tags from the
 * ";"-separated docFileTags property go into FW_Tag, replacing the existing ones on override.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.documents.documentfile;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValMap;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.openmarket.gator.interfaces.BlobServiceFactory;
import com.openmarket.gator.interfaces.IBlobService;
import com.oracle.wcs.data.migrationnew.beans.ExportFileCategory;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.AssetTypeDefinitionUtil;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldsUtil;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.BaseItemImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class DocumentFileImportSQLBuilder extends BaseItemImportSQLBuilder {

    /**
     * Created in load(); only _saveNativeFile uses it.
     */
    private IBlobService blobService;
    /**
     * Null until _saveNativeFile succeeds; getFieldValue returns it for the "Native" field.
     */
    private Long nativeBlobId;

    public DocumentFileImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
        super(ics, jobId, artifactDefinition);
    }

    @Override
    public void build() throws Exception {
        load();
        // Runs before the item steps so that nativeBlobId is set whenever getFieldValue is asked
        // for "Native"; earlier, that field would get null.
        _saveNativeFile();
        _buildDigitalAsset();
        _buildDigitalAssetAttrMap();
        _buildDigitalAssetMungoAndDeps();
        _buildDigitalAssetDim();
        _buildDigitalAssetDimP();
        _buildDigitalAssetTags();
        _buildAssetPublication();
    }

    @Override
    protected String getAssetType() {
        return "DigitalAsset";
    }

    @Override
    protected void load() throws Exception {
        Map props = artifactDefinition.getProperties();
        // subType is both the item's type and the name used to find the type definition; without
        // it nothing is built.
        if (props.get("subType") == null) {
            throw new RuntimeException("subType missing");
        }

        itemMap = new HashMap();
        itemMap.put("type", (String) props.get("subType"));
        // The description is always empty for imported document files.
        itemMap.put("description", "");

        Date now = MigrationJobUtil.getMigrationCtxDate(ics);
        // Both dates take the same migration context timestamp.
        createdDate = now;
        updatedDate = now;

        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        // The type definition is found by its OCM name, which equals subType, under
        // DOCUMENTFILETYPE.
        typeDefinition = definitionManager.readDefinitionByOCMArtifactName(ics, jobId, OCMArtifactType.DOCUMENTFILETYPE, (String) props.get("subType"));
        fieldDefinitions = AssetTypeDefinitionUtil.getFieldDefinitions(ics, jobId, typeDefinition);

        blobService = BlobServiceFactory.make(ics);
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

    private void _buildDigitalAssetDim() throws Exception {
        buildItemDim();
    }

    private void _buildDigitalAssetDimP() throws Exception {
        buildItemDimP();
    }

    @Override
    protected Object getFieldValue(ImportDefinition fieldDefinition) {
        String sitesFieldName = fieldDefinition.getSitesArtifactName();

        Object fieldVal = null;

        // Of the out-of-the-box field names, only "Native" and "OCM_AssetName" get a value; any
        // other one returns null.
        if (FieldsUtil.getSitesOOBFieldNames().contains(sitesFieldName)) {
            if ("Native".equals(sitesFieldName)) {
                fieldVal = nativeBlobId;
            } else if ("OCM_AssetName".equals(sitesFieldName)) {
                Map props = artifactDefinition.getProperties();
                fieldVal = props.get("docFileName");
            }

        } else {
            Map props = artifactDefinition.getProperties();
            // Custom fields are read from the artifact properties by their OCM name; for example,
            // a field whose OCM name is "author" gets props.get("author").
            fieldVal = props.get(fieldDefinition.getOCMArtifactName());
        }

        return fieldVal;
    }

    private void _buildDigitalAssetTags() throws Exception {

        // On override, every existing tag for this resource id and type is deleted first, so the
        // new set replaces the old tags instead of adding to them.
        if (ImportAction.OVERRIDE.equals(artifactImportAction)) {
            TableRow deleteRow = new TableRow("FW_Tag")
                    .column("RESOURCEID", ColumnType.STRING, artifactDefinition.getSitesArtifactLongId())
                    .column("RESOURCETYPE", ColumnType.STRING, getAssetType());

            sqlQueryBuilderWrapper.buildDelete(deleteRow);
        }

        // The set drops duplicates. Tags are stored untrimmed, so "a; ;b;a" gives {"a", "b"},
        // while " a" and "a" would stay separate.
        Set<String> itemTags = new HashSet<String>();

        Map props = artifactDefinition.getProperties();

        if (props.get("docFileTags") != null) {
            String[] tags = ((String) props.get("docFileTags")).split(";");
            if(null != tags) {
                for (String tag : tags) {
                    if (tag != null && !tag.trim().isEmpty()) {
                        itemTags.add(tag);
                    }
                }
            }
        }

        if (itemTags != null) {
            Date now = MigrationJobUtil.getMigrationCtxDate(ics);

            for (String itemTag : itemTags) {
                // The cleaned form from charactersRestrictedInTags is checked for blankness and is
                // also what goes into NAME; a tag whose cleaned form is blank is skipped.
                if(null != itemTag && !MigrationJobUtil.charactersRestrictedInTags(itemTag).trim().isEmpty()){
                    TableRow tableRow = new TableRow("FW_Tag")
                                            .column("ID", ColumnType.LONG, Utils.genID(ics))
                                            .column("NAME", ColumnType.STRING, MigrationJobUtil.charactersRestrictedInTags(itemTag))
                                            .column("RESOURCETYPE", ColumnType.STRING, getAssetType())
                                            .column("RESOURCEID", ColumnType.STRING, artifactDefinition.getSitesArtifactLongId())
                                            .column("UPDATEDDATE", ColumnType.TIMESTAMP, now)
                                            .column("STATUS", ColumnType.STRING, "PL");
                    sqlQueryBuilderWrapper.buildInsert(tableRow);
                }
            }
        }
    }

    private void _saveNativeFile() throws Exception {
        InputStream is = null;

        // The stored blob name starts from the artifact name; docFileName is used only to find the
        // source file.
        String fileName = artifactDefinition.getSitesArtifactName();

        Map props = artifactDefinition.getProperties();
        if (props.get("docExpFolderPath") == null) {
            throw new RuntimeException("doc export folder path missing");
        }

        if (props.get("docFileName") == null) {
            throw new RuntimeException("doc fileName missing");
        }

        try {
            String docExpFolderPath = (String) props.get("docExpFolderPath");
            // Adds a trailing separator so that folder and file name join properly, e.g. "docs"
            // and "a.pdf" give "docs/a.pdf" rather than "docsa.pdf".
            if (!docExpFolderPath.endsWith(File.separator)) {
                docExpFolderPath = docExpFolderPath + File.separator;
            }

            String docExpFilePath = MigrationJobUtil.getJobDocExportsFolder(ics, jobId) + File.separator + docExpFolderPath + (String) props.get("docFileName");

            is = ExportDataUtils.readFileData(ics, jobId, docExpFilePath);

            // The whole file is read into memory as one byte array.
            FTVAL valData = FTValMap.newFTVAL(IOUtils.toByteArray(is));

            fileName = MigrationJobUtil.replaceRestrictedCharactersOfNameByRegex(fileName, ics);
            // The limit is measured in bytes of the default charset, so multibyte characters count
            // more than once. For example, a 70-byte name ending in ".pdf" is cut with
            // truncate(name, 60), trimmed, and gets ".pdf" back.
            if (fileName.getBytes().length > 64) {
                String fileNameExtension = FileUtils.getFileExtensionWithDot(fileName);
                fileName = MigrationJobUtil.truncate(fileName, (64 - fileNameExtension.length())).trim() + fileNameExtension;
            }

            // The seed "<longId>_<NATIVE category name>_<fileName>" is passed to
            // Utilities.getBLOBDir to choose the blob directory.
            String storageSeed = artifactDefinition.getSitesArtifactLongId().toString();
            storageSeed += "_" + ExportFileCategory.NATIVE.getName();
            storageSeed += "_" + fileName;

            String blobIdStr = null;

            try {
                blobIdStr = blobService.saveBinaryData(Utilities.getBLOBDir(storageSeed), fileName, valData);
            } catch (Exception ex) {
                fileName = ExportDataUtils.normalizedFileNameToAscii(fileName);

                //try again with an ASCII-normalized name if saving the blob fails
                storageSeed = artifactDefinition.getSitesArtifactLongId().toString();
                storageSeed += "_" + fileName;

                blobIdStr = blobService.saveBinaryData(Utilities.getBLOBDir(storageSeed), fileName, valData);
            }


            // The blob service returns the id as a string; a non-numeric value throws
            // NumberFormatException here.
            nativeBlobId = Long.parseLong(blobIdStr);

        } finally {
            // The stream is closed on every path, including the exceptions above.
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }
    }

    private void _buildAssetPublication() throws Exception {
        buildAssetPublication(getAssetType());
    }
}
