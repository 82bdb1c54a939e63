/*
 * Works out the Sites attribute settings for a field import definition: description, data type,
 * value style, whether it is required, editor, embed type and reference details. Three sources are
 * tried in order: the Sites out-of-the-box field row, the definition's own properties when
 * includeFieldConfig is true, and the OCM field map taken from the parent type's exported
 * metadata, whose OCM datatype is translated to a Sites type. loadConfig caches the result per job
 * and definition, and FieldImportConfig exposes it read-only to other classes.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.cache.MigrationCachingUtil;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FieldImportConfigResolver {

	protected final static Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	/**
	 * On a cache miss the config is built. The put after the check runs on hits as well, storing
	 * the same object again.
	 */
	public static FieldImportConfig loadConfig(ICS ics, String jobId, ImportDefinition fieldDef) throws Exception {

		FieldImportConfig fieldConfig = MigrationCachingUtil.getFieldImportConfigFromCache(jobId, fieldDef);

		// Resolve the config from the field definition when it is not cached
		if(fieldConfig == null) {
			fieldConfig = _populateConfig(ics, jobId, fieldDef);
		}

		MigrationCachingUtil.addFieldImportConfigToCache(jobId, fieldDef, fieldConfig);

		return fieldConfig;
	}

	/**
	 * Each later source is consulted only while fieldConfig is still null, so an out-of-the-box
	 * match wins over properties, and properties win over the exported type metadata.
	 */
	private static FieldImportConfig _populateConfig(ICS ics, String jobId, ImportDefinition fieldDef) throws Exception {
		FieldImportConfig fieldConfig = null;

		// Check for out of the box sites field
		if (FieldsUtil.getSitesOOBFieldNames().contains(fieldDef.getSitesArtifactName())) {

			// The lookup is by the definition's fw_uid rather than its name. The field's extension
			// row, read by the Sites id, supplies the type and value style.
			IList existingField = FieldsUtil.readFieldByFwUidIfExists(ics, fieldDef.getSitesArtifactFwUid());

			if (null == existingField) // this field is defined by sites out of the box so should always exist
				throw new RuntimeException("Field " + fieldDef.getSitesArtifactName() + " does not exist");

			IList fieldExtension = FieldsUtil.readFieldExtension(ics, Long.parseLong(existingField.getValue("id")));

			fieldConfig = new FieldImportConfig();
			fieldConfig.description = existingField.getValue("description");
			fieldConfig.dataType = fieldExtension.getValue("type");
			fieldConfig.valueStyle = fieldExtension.getValue("valuestyle");

			switch (fieldDef.getSitesArtifactName()) {
				// Among the out-of-the-box fields, only Native is required.
				case "Native":
					fieldConfig.isRequired = true;
					break;

				default:
					fieldConfig.isRequired = false;
					break;
			}
		}

		// Use the field config supplied in the definition properties, if requested there
		if(fieldConfig == null) {
			Map props = fieldDef.getProperties();
			if(props != null) {
				// String.valueOf turns a missing key into "null", which parseBoolean reads as
				// false, so this source is used only when the flag is true.
				String val = String.valueOf(props.get("includeFieldConfig"));
				if(Boolean.parseBoolean(val)) {
					fieldConfig = new FieldImportConfig();
					fieldConfig.description = (String) props.get("description");
					fieldConfig.valueStyle = (String) props.get("valueStyle");
					// When the flag is set, "required" must be present as a Boolean, because
					// unboxing null throws.
					fieldConfig.isRequired = (Boolean) props.get("required");
					fieldConfig.dataType = (String) props.get("dataType");
				}
			}
		}

		if(fieldConfig == null) {
			// The OCM field must be found by name in the parent type's metadata, since a null map
			// here throws on the first get.
			Map fieldMap = getFieldMapFromType(ics, jobId, fieldDef);

			fieldConfig = new FieldImportConfig();
			fieldConfig.description = (String) fieldMap.get("description");
			fieldConfig.valueStyle = getFieldValueStyle(fieldMap);
			fieldConfig.isRequired = (Boolean) fieldMap.get("required");

			// Go through datatype specific config
			populateDataTypeSpecificFieldDetails(ics, jobId, fieldConfig, fieldMap);
		}

		// The Sites name always comes from the definition, whichever source supplied the rest.
		fieldConfig.name = fieldDef.getSitesArtifactName();

		return fieldConfig;
	}

	/**
	 * Expects fieldMap.referenceType.types to be a list of OCM type names.
	 */
	private static List<String> getReferredTypes(Map fieldMap) {
			return (List<String>) ((Map) fieldMap.get("referenceType")).get("types");
	}

	/**
	 * Uses the first TYPEFIELD parent of the field definition, loads that type's exported
	 * metadata, and returns the field entry whose "name" equals the OCM name. It returns null when
	 * no entry matches.
	 */
	private static Map getFieldMapFromType(ICS ics, String jobId, ImportDefinition fieldDef) throws Exception {
		ImportDefinitionManager importDefinitionManager= MigrationFactory.getImportDefinitionManager();
		ImportDefinition typeDefinition = importDefinitionManager.readParentDefinitions(ics, jobId, fieldDef, DefinitionRelType.TYPEFIELD).get(0);
		Map typeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, typeDefinition);

		List<Map> fields = (List<Map>) typeMap.get("fields");

		Map fieldMap = null;

		for (Map field : fields) {
			if (fieldDef.getOCMArtifactName().equals(field.get("name"))) {
				fieldMap = field;
				break;
			}
		}
		return fieldMap;
	}

	/**
	 * "single" gives S and "list" gives O (multi-valued); any other value leaves null. valuecount
	 * must be present, because a switch on a null String throws.
	 */
	private static String getFieldValueStyle(Map fieldMap) {
		String valueStyle = null;
		switch ((String) fieldMap.get("valuecount")) {
			case "single":
				valueStyle = "S";
				break;

			case "list":
				valueStyle = "O";
				break;

		}
		return valueStyle;
	}

	/**
	 * Maps OCM datatypes to Sites types: text and boolean become string, largetext and json become
	 * text, decimal becomes float, number becomes int, datetime becomes date, and reference
	 * becomes asset. Any other datatype aborts the field with a RuntimeException. The editor name
	 * is read first for every datatype, so "settings" must be present on all fields.
	 */
	private static void populateDataTypeSpecificFieldDetails(ICS ics,
														String jobId,
														FieldImportConfig fieldConfig,
														Map fieldMap) {
		fieldConfig.ocmEditorName = getOCMFieldEditorName(fieldMap);
		String ocmDataType = (String) fieldMap.get("datatype");

		switch (ocmDataType) {
			case "text":
				fieldConfig.dataType = "string";
				break;

			case "largetext":
				fieldConfig.dataType = "text";

				// Add attribute editor for rich text and markdown
				if (null != fieldConfig.ocmEditorName) {
					if (fieldConfig.ocmEditorName.equals("rich-text-editor")) {
						fieldConfig.attributeEditor = MigrationJobUtil.getAttributeEditorId(ics, jobId, "OCMCKEditor");
						fieldConfig.embedType = "H";
					} else if (fieldConfig.ocmEditorName.equals("markdown-editor")) {
						fieldConfig.attributeEditor = MigrationJobUtil.getAttributeEditorId(ics, jobId, "OCMCKEditor");
						fieldConfig.embedType = "H";
					}
				}
				break;

			case "json":
				fieldConfig.dataType = "text";
				break;

			case "boolean":
				fieldConfig.dataType = "string";
				break;

			case "decimal":
				fieldConfig.dataType = "float";
				break;

			case "number":
				fieldConfig.dataType = "int";
				break;

			case "datetime":
				fieldConfig.dataType = "date";
				break;

			case "reference":

				// References are always stored as asset
				fieldConfig.dataType = "asset";
				fieldConfig.referenceAssetTypeName = getReferenceAssetTypeName(fieldMap);
				// A reference field needs a "referenceType" map with "typeCategory" and "types",
				// and a "properties" map.
				fieldConfig.refDepType = getDepType(fieldMap);
				fieldConfig.referredTypes = getReferredTypes(fieldMap);
				break;

			default:
				throw new RuntimeException("Unknown source field data type " + ocmDataType);
		}
	}

	/**
	 * "settings" must exist, while its "caas" and "editor" entries may be missing, in which case
	 * the result is null.
	 */
	private static String getOCMFieldEditorName(Map fieldMap) {
		String editorName = null;
		Map<String, Object> caasMap = (Map<String, Object>) ((Map) fieldMap.get("settings")).get("caas");
		if (null != caasMap) {
			Map<String, Object> editorMap = (Map<String, Object>) caasMap.get("editor");
			if (null != editorMap) {
				editorName = (String) editorMap.get("name");
			}
		}
		return editorName;
	}

	/**
	 * A missing or empty publishingDependency counts as "required" and gives V; "optional" gives
	 * E; any other value gives null.
	 */
	private static String getDepType(Map fieldMap) {
		String depType = null;
		String publishDep = (String) ((Map) fieldMap.get("properties")).get("publishingDependency");
		if (StringUtils.isEmpty(publishDep)) {
			publishDep = "required";
		}
		switch (publishDep) {
			case "required":
				depType = "V";
				break;
			case "optional":
				depType = "E";
				break;
		}
		return depType;
	}

	/**
	 * DigitalAssetType references point at DigitalAsset and ContentType references at ContentItem;
	 * any other category gives null.
	 */
	private static String getReferenceAssetTypeName(Map fieldMap) {
		String refAssetTypeName = null;
		String typeCategory = (String) ((Map) fieldMap.get("referenceType")).get("typeCategory");
		switch (typeCategory) {
			case "DigitalAssetType":
				refAssetTypeName = "DigitalAsset";
				break;
			case "ContentType":
				refAssetTypeName = "ContentItem";
				break;
		}
		return refAssetTypeName;
	}

	/**
	 * The enclosing resolver writes these private fields directly, and other classes can only read
	 * them through the getters.
	 */
	public static class FieldImportConfig {
		private String name;
		private String description;
		private String valueStyle;
		private String dataType;
		private String refDepType;
		private boolean isRequired;
		private Long attributeEditor;
		private String embedType;
		private String referenceAssetTypeName;
		private String ocmEditorName;
		private List<String> referredTypes;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getValueStyle() {
			return valueStyle;
		}

		public String getDataType() {
			return dataType;
		}

		public String getRefDepType() {
			return refDepType;
		}

		public String getReferenceAssetTypeName() {
			return referenceAssetTypeName;
		}

		public List<String> getReferredTypes() {
			return referredTypes;
		}

		/**
		 * True only for reference fields, whose data type is always set to "asset".
		 */
		public boolean isReferenceType() {
			return (dataType != null && dataType.equals("asset"));
		}

		/**
		 * Requires a non-null value style; a value style of O means the field holds a list.
		 */
		public boolean isMultiValued() {
			return (valueStyle.equals("O"));
		}

		public boolean getIsRequired() {
			return isRequired;
		}

		public Long getAttributeEditor() {
			return attributeEditor;
		}

		public String getEmbedType() {
			return embedType;
		}

		public boolean allowsEmbeddedRefs() {
			return "H".equals(embedType);
		}

		public String getOcmEditorName() {
			return ocmEditorName;
		}
	}
}
