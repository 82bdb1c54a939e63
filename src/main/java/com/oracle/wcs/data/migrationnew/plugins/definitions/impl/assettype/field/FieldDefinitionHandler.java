/*
 * Creates import definitions for Sites fields. insertOOBSharedFields records each out-of-the-box
 * shared field once per job, taking its uid and id from the existing Sites row and marking it to
 * be skipped. insertTypeCustomField turns one OCM field of a type into a definition with a derived
 * fw_uid, decides between create and override by looking that uid up in Sites, and links it to the
 * type as a TYPEFIELD child. FieldsUtil supplies the Sites lookups and the out-of-the-box name
 * list; the ImportDefinitionManager from MigrationFactory stores the definitions.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.DefinitionUtils;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldDefinitionHandler implements ImportDefinitionAction {

    private static final String field_column_fw_uid = "fw_uid";

    // Insert the sites out of the box shared fields defined by sites
    public void insertOOBSharedFields(ICS ics,
                                      String jobId) throws Exception {

        // Each out-of-the-box field must already exist in Sites; otherwise the whole run stops
        // with a RuntimeException.
        for (String OOBFieldName : FieldsUtil.getSitesOOBFieldNames()) {

            IList existingField = FieldsUtil.readFieldByNameIfExists(ics, OOBFieldName);

            if (existingField == null) // this field is defined by sites out of the box so should always exist
                throw new RuntimeException("Field " + OOBFieldName + " does not exist");

            ImportDefinition fieldImportDefinition = new ImportDefinition();
            fieldImportDefinition.setJobId(jobId);
            // The Sites field name is used as the OCM id and OCM name, and the batch and
            // archive-set ids are fixed at 1, because no OCM export backs these fields.
            fieldImportDefinition.setOCMArtifactId(OOBFieldName);
            fieldImportDefinition.setOCMArtifactName(OOBFieldName);
            fieldImportDefinition.setOCMArtifactType(OCMArtifactType.FIELD.getName());

            fieldImportDefinition.setExportBatchId(1);
            fieldImportDefinition.setExportArchiveSetId(1);
            fieldImportDefinition.setSitesArtifactType(SitesArtifactType.FIELD.getName());
            fieldImportDefinition.setSitesArtifactFwUid(existingField.getValue(field_column_fw_uid));
            fieldImportDefinition.setSitesArtifactName(OOBFieldName);
            fieldImportDefinition.setSitesArtifactLongId(Long.parseLong(existingField.getValue("id")));

            // Skip because the Sites field already exists and only needs to be referenced by the
            // types.
            buildSkip(ics, jobId, fieldImportDefinition);

            // we only create the child as the parent will be each type definition
            ImportDefinition def = null;
            // A failed lookup is treated the same as a missing one, so the definition gets
            // created. When a definition is found, repeated calls within the same job add no
            // duplicates.
            try {
                def = MigrationFactory.getImportDefinitionManager().readDefinitionBySitesArtifactName(ics,
                                                                                                     jobId,
                                                                                                     SitesArtifactType.FIELD,
                                                                                                     fieldImportDefinition.getSitesArtifactName());
            } catch (Exception e) {

            }

            if (def == null) {
                MigrationFactory.getImportDefinitionManager().create(ics, fieldImportDefinition);
            }
        }
    }

    /**
     * The fw_uid is derived from the OCM field id, so the lookup is by uid rather than name. A
     * match keeps the existing Sites long id and plans an override; otherwise a new id is
     * generated and a create is planned. The export batch and archive-set ids are copied from the
     * parent type definition.
     */
    public void insertTypeCustomField(ICS ics, String jobId,
                                      ImportDefinition typeDefinition, Map typeMap, Map fieldMap) throws Exception {

        ImportDefinition fieldImportDefinition = new ImportDefinition();
        fieldImportDefinition.setJobId(jobId);
        fieldImportDefinition.setOCMArtifactId((String) fieldMap.get("id"));
        fieldImportDefinition.setOCMArtifactName((String) fieldMap.get("name"));
        fieldImportDefinition.setOCMArtifactType(OCMArtifactType.FIELD.getName());
        fieldImportDefinition.setExportBatchId(typeDefinition.getExportBatchId());
        fieldImportDefinition.setExportArchiveSetId(typeDefinition.getExportArchiveSetId());
        fieldImportDefinition.setSitesArtifactType(SitesArtifactType.FIELD.getName());
        fieldImportDefinition.setSitesArtifactFwUid(DefinitionUtils.genSitesUUID(((String) fieldMap.get("id"))));

        IList existingField = FieldsUtil.readFieldByFwUidIfExists(ics, fieldImportDefinition.getSitesArtifactFwUid());

        if (null == existingField) // create the field
        {
            fieldImportDefinition.setSitesArtifactLongId(Utils.genID(ics));
            // The long id is set before the name is resolved, because the last naming fallback
            // uses the field's own long id.
            String sitesFieldName = resolveSitesFieldName(typeDefinition, fieldImportDefinition, (String) fieldMap.get("name"));
            fieldImportDefinition.setSitesArtifactName(sitesFieldName);
            buildCreate(ics, jobId, fieldImportDefinition);
        } else // override the field
        {
            fieldImportDefinition.setSitesArtifactLongId(Long.parseLong(existingField.getValue("id")));
            String sitesFieldName = resolveSitesFieldName(typeDefinition, fieldImportDefinition, (String) fieldMap.get("name"));
            fieldImportDefinition.setSitesArtifactName(sitesFieldName);
            buildOverride(ics, jobId, fieldImportDefinition);
        }

        // don't want custom field to clash with out of the box field names
        for (String OOBFieldName : FieldsUtil.getSitesOOBFieldNames()) {
            if (OOBFieldName.equalsIgnoreCase(fieldImportDefinition.getSitesArtifactName()))
                throw new RuntimeException("Field name conflict - " + fieldImportDefinition.getSitesArtifactName());
        }

        // Both branches end here: the definition is stored and linked to the type as its only
        // child in this call.
        MigrationFactory.getImportDefinitionManager().create(ics, fieldImportDefinition);

        List<ImportDefinition> children = new ArrayList<ImportDefinition>(1);
        children.add(fieldImportDefinition);
        MigrationFactory.getImportDefinitionManager().addChildDefinitions(ics, jobId,
                                                                          typeDefinition, children, DefinitionRelType.TYPEFIELD);
    }

    /**
     * Builds a name of at most 64 characters. For type "Image" and field "caption" the result is
     * "image_caption". If a 50-character type name and a 20-character field name give 71
     * characters, the type's long id replaces the type name, so an id of 1234567890123 gives
     * "1234567890123_" plus the field name. If that is still too long, the field's long id is
     * joined to the first 32 characters of the field name. Since a long prints in at most 20
     * characters, that result is at most 53.
     */
    private String resolveSitesFieldName(ImportDefinition typeDef, ImportDefinition fieldDef, String ocmFieldName) {
        String sitesFieldName = (typeDef.getSitesArtifactName().toLowerCase() + "_" + ocmFieldName);

        // if the combined length of the above is too large then just use the longId of the type or field
        if (sitesFieldName.length() > 64)
            sitesFieldName = (typeDef.getSitesArtifactLongId() + "_" + ocmFieldName);

        if (sitesFieldName.length() > 64) // just in case the above is still too large then just use first 32 characters of custom field name
            sitesFieldName = (fieldDef.getSitesArtifactLongId() + "_" + ocmFieldName.substring(0,
                                                                                               Math.min(ocmFieldName.length(), 32)));

        return sitesFieldName;
    }
}
