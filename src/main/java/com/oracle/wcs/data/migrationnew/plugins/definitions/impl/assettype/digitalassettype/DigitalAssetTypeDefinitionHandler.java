/*
 * Turns an OCM digital asset type description (the typeMap) into an import definition for a Sites
 * DigitalAssetType. process looks up a non-voided Sites row with the same name and either plans a
 * create with a new id or, when the stored fw_uid matches, an override. It then saves the
 * definition and registers the type's custom fields through FieldDefinitionHandler, leaving out
 * OCM's built-in digital fields, and attaches four shared fields. Last, it hands any layout
 * mapping to SiteBuilderResourceDefinitionHandler. The type's Sites name and long id must be set
 * before the fields are built, because field names are derived from them.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.digitalassettype;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.DefinitionUtils;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.sitebuilderresource.SiteBuilderResourceDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigitalAssetTypeDefinitionHandler implements ImportDefinitionAction
{
	/**
	 * Table that is searched and its lookup column; the table name is also passed to PreparedStmt
	 * as the list of tables the query touches.
	 */
	private final static String digitalassettype_storage = "DigitalAssetType";
	private final static String digitalassettype_column_name = "name";

	private FieldDefinitionHandler fieldDefinitionHandler = new FieldDefinitionHandler();
	private SiteBuilderResourceDefinitionHandler siteBuilderResourceDefHandler = new SiteBuilderResourceDefinitionHandler();

	/**
	 * OCM digital asset field names that never become custom Sites fields; they are matched
	 * exactly and case-sensitively against each field map's "name".
	 */
	private static final List<String> IGNORED_OCM_DIGITAL_FIELD_NAMES = new ArrayList<>();

	static {
		IGNORED_OCM_DIGITAL_FIELD_NAMES.addAll(Arrays.asList("metadata",
				"renditions",
				"mimeType",
				"size",
				"native",
				"fileGroup",
				"fileType",
				"advancedVideoInfo",
				"version"));
	}

	/**
	 * Both the new and the override paths set the Sites artifact type, name, fw_uid and long id
	 * before the definition is saved, so the later field handling can read them from the
	 * definition.
	 */
	public void process(ICS ics, String jobId, ImportDefinition assetTypeDefinition, Map typeMap) throws Exception
	{
		ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();

		assetTypeDefinition.setSitesArtifactType(SitesArtifactType.DIGITALASSETTYPE.getName());
		assetTypeDefinition.setSitesArtifactName(assetTypeDefinition.getOCMArtifactName());

		// typeMap must hold the OCM type id as a String under "id"; its derived uid is what an
		// existing Sites row has to match.
		String migratedSitesFwUid = DefinitionUtils.genSitesUUID((String) typeMap.get("id"));

		IList existingDigitalAssetType = readDigitalAssetTypeIfExists(ics, assetTypeDefinition.getSitesArtifactName());

		// No live row with this name means a fresh long id from Utils.genID and a create plan.
		if (null == existingDigitalAssetType)
		{
			assetTypeDefinition.setSitesArtifactFwUid(migratedSitesFwUid);
			assetTypeDefinition.setSitesArtifactLongId(Utils.genID(ics));
			buildCreate(ics, jobId, assetTypeDefinition);
		}
		else
		{
			String existingSitesFwUid = existingDigitalAssetType.getValue("fw_uid");

			// A same-named type whose fw_uid differs was not produced from this OCM type, so the
			// import stops with artifactConflict instead of overwriting it.
			if (!existingSitesFwUid.equals(migratedSitesFwUid))
				throw new MigrationServiceException("Existing digitalassettype " + assetTypeDefinition.getOCMArtifactName() + " does not match with that of ocm", MigrationErrorKey.artifactConflict, new HashMap());

			assetTypeDefinition.setSitesArtifactFwUid(existingSitesFwUid);
			// The override keeps the existing row's id, so the Sites asset type keeps its
			// identity.
			assetTypeDefinition.setSitesArtifactLongId(Long.parseLong(existingDigitalAssetType.getValue("id")));
			buildOverride(ics, jobId, assetTypeDefinition);
		}

		// Saved before the fields are processed, because insertTypeCustomField and
		// addChildDefinitions link children to this definition.
		definitionManager.update(ics, assetTypeDefinition);

		_createFieldDefinitions(ics, jobId, assetTypeDefinition, typeMap);

		processAssetTypeLayoutMapping(ics, jobId, assetTypeDefinition, typeMap);
	}

	/**
	 * Returns the first row of a case-sensitive name match whose status is not 'VO', already
	 * positioned for getValue, or null when nothing matches. If several rows match, only the first
	 * is used.
	 */
	private IList readDigitalAssetTypeIfExists(ICS ics, String name) throws Exception {

		String query = "SELECT * from " + digitalassettype_storage + " where " + digitalassettype_column_name + "=? AND status <> 'VO'";

		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(digitalassettype_storage));

		StatementParam param = stmt.newParam();

		// Binds parameter 0 to the name column so the driver knows its column type before the
		// string value is set.
		stmt.setElement(0, digitalassettype_storage, digitalassettype_column_name);
		param.setString(0, name);

		IList results = ics.SQL(stmt, param, false);

		if(null!= results && results.hasData())
		{
			// Positions the list on its first row so the caller's getValue calls read that row.
			results.moveTo(1);

			return results;
		}

		return null;
	}

	/**
	 * Each non-ignored entry in typeMap's "fields" list becomes a custom field definition and is
	 * linked to the type one at a time. The shared fields Slug, OCM_AssetName, Native and
	 * CustomRenditions are then read by Sites name for this job and linked in a single call. They
	 * must already exist for the job, for example as created by insertOOBSharedFields.
	 */
	private void _createFieldDefinitions(ICS ics, String jobId, ImportDefinition typeDefinition, Map typeMap) throws Exception {

		for (Map fieldMap : (List<Map>) typeMap.get("fields")) {

			if (!IGNORED_OCM_DIGITAL_FIELD_NAMES.contains(fieldMap.get("name"))) {
				fieldDefinitionHandler.insertTypeCustomField(ics, jobId, typeDefinition, typeMap, fieldMap);
			}
		}

		// Attach the out of the box shared fields to the type
		ImportDefinitionManager importDefinitionManager = MigrationFactory.getImportDefinitionManager();
		List<ImportDefinition> OOBFieldDefs = new ArrayList<>();

		ImportDefinition OOBFieldSlugDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.FIELD, "Slug");
		OOBFieldDefs.add(OOBFieldSlugDef);

		ImportDefinition OOBFieldOCMAssetNameDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.FIELD, "OCM_AssetName");
		OOBFieldDefs.add(OOBFieldOCMAssetNameDef);

		ImportDefinition OOBFieldNativeDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.FIELD, "Native");
		OOBFieldDefs.add(OOBFieldNativeDef);

		ImportDefinition OOBFieldCustomRenditionsDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId, SitesArtifactType.FIELD, "CustomRenditions");
		OOBFieldDefs.add(OOBFieldCustomRenditionsDef);

		importDefinitionManager.addChildDefinitions(ics, jobId, typeDefinition, OOBFieldDefs, DefinitionRelType.TYPEFIELD);
	}

	/**
	 * Only whether "layoutMapping" is present matters here: its contents are not passed on, and
	 * the resource handler works from the type definition alone.
	 */
	private void processAssetTypeLayoutMapping(ICS ics, String jobId, ImportDefinition typeDefinition, Map typeMap) throws Exception {

		Map layoutMapping = (Map) typeMap.get("layoutMapping");

		if(layoutMapping==null)
			return;

		siteBuilderResourceDefHandler.processAssetTypeLayoutMappingFile(ics, jobId, typeDefinition);
	}
}
