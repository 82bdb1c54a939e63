/*
 * Analyses one OCM content type: it decides whether to create a new Sites ContentType or override
 * an existing one with the same name, saves that decision, links field definitions and passes any
 * layout mapping to the site builder resource handler. The Sites fw_uid is derived from the OCM
 * type id, so an existing type is reused only when its fw_uid equals that derived value; otherwise
 * a conflict is thrown for the caller to record.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.contenttype;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentTypeDefinitionHandler implements ImportDefinitionAction {

	/**
	 * Table and column names used to declare the storage and to type the bind parameter of the
	 * lookup query.
	 */
	private static final String contenttype_storage = "ContentType";
	private static final String contenttype_column_name = "name";
	private FieldDefinitionHandler fieldDefinitionHandler = new FieldDefinitionHandler();
	private SiteBuilderResourceDefinitionHandler siteBuilderResourceDefHandler = new SiteBuilderResourceDefinitionHandler();
	
	public ContentTypeDefinitionHandler() {

	}

	public void process(ICS ics, String jobId, ImportDefinition assetTypeDefinition, Map typeMap) throws Exception {
		ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
		assetTypeDefinition.setSitesArtifactType(SitesArtifactType.CONTENTTYPE.getName());
		// The Sites name is the OCM name unchanged, and it is the key used to look for an existing
		// type.
		assetTypeDefinition.setSitesArtifactName(assetTypeDefinition.getOCMArtifactName());
		String migratedSitesFwUid = DefinitionUtils.genSitesUUID((String) typeMap.get("id"));
		IList existingContentType =  readContentTypeIfExists(ics, assetTypeDefinition.getSitesArtifactName());
		// A new type gets the derived fw_uid and a freshly generated numeric id.
		if (null == existingContentType) {
			assetTypeDefinition.setSitesArtifactFwUid(migratedSitesFwUid);
			assetTypeDefinition.setSitesArtifactLongId(Utils.genID(ics));
			buildCreate(ics, jobId, assetTypeDefinition);			
		} else {
			String existingSitesFwUid = existingContentType.getValue("fw_uid");
			// The comparison is case-sensitive against the lowercased derived value. A mismatch
			// throws before anything is saved, and AssetTypeDefinitionHandler then marks the
			// definition failed.
			if (!existingSitesFwUid.equals(migratedSitesFwUid)) {
				throw new MigrationServiceException("Existing contenttype " + assetTypeDefinition.getOCMArtifactName() +
						     " does not match with that of ocm", MigrationErrorKey.artifactConflict, new HashMap<String,String>());
			}
			assetTypeDefinition.setSitesArtifactFwUid(existingSitesFwUid);
			// Reuses the existing row's identifiers so the override targets the same asset; a
			// non-numeric id throws NumberFormatException, which the caller records as a generic
			// failure.
			assetTypeDefinition.setSitesArtifactLongId(Long.parseLong(existingContentType.getValue("id")));
			buildOverride(ics, jobId, assetTypeDefinition);
		}
		// Saves the action, status and identifiers set above, because the build methods only
		// change the bean.
		definitionManager.update(ics, assetTypeDefinition);
		_createFieldDefinitions(ics, jobId, assetTypeDefinition, typeMap);	
		processAssetTypeLayoutMapping (ics, jobId, assetTypeDefinition, typeMap);
	}
	
	/**
	 * fetch the contentype by name if it exists, or null otherwise
	 */
	private IList readContentTypeIfExists(ICS ics, String name) throws Exception{
		String query = "SELECT * from ContentType where name=? AND status <> 'VO'";
		// The single placeholder is index 0, typed by the name column of the ContentType table;
		// rows with status VO are left out.
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(contenttype_storage));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, contenttype_storage, contenttype_column_name);
		param.setString(0, name);
		
		IList results = ics.SQL(stmt, param,false);
		// An empty result means no such type. Otherwise the list is placed on its first row so
		// that getValue reads that row.
		if (null != results && results.hasData()){
			// If a resultset is returned from the database, never use hasMoreElements(). Calling this method will shift the 
			// index and you will lose the first row of the result set. Make sure to always explicitly call moveTo, 
			// passing the correct parameter (typically 1).
			results.moveTo(1);
			return results;
		} else
			return null;
		
	}
	
	private void _createFieldDefinitions(ICS ics, String jobId, ImportDefinition typeDefinition, Map typeMap)
			throws Exception {
		
		// The unchecked cast assumes fields is a list of maps, and a missing fields entry throws
		// NullPointerException here.
		for (Map fieldMap : (List<Map>) typeMap.get("fields")) {
			   fieldDefinitionHandler.insertTypeCustomField(ics, jobId, typeDefinition, typeMap, fieldMap);
		}
		// Now we will add the two business (mandatory) fields defintions for ContentType   																													
		ImportDefinitionManager importDefinitionManager = MigrationFactory.getImportDefinitionManager();
		List<ImportDefinition> OOBFieldDefs = new ArrayList<ImportDefinition>();

		// The two shared fields are found by their Sites names and linked along with the custom
		// ones, so every content type also carries OCM_AssetName and Slug.
		ImportDefinition OOBFieldOCMAssetNameDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics,
				jobId, SitesArtifactType.FIELD, "OCM_AssetName");
		OOBFieldDefs.add(OOBFieldOCMAssetNameDef);

		ImportDefinition OOBFieldSlugDef = importDefinitionManager.readDefinitionBySitesArtifactName(ics, jobId,
				SitesArtifactType.FIELD, "Slug");
		OOBFieldDefs.add(OOBFieldSlugDef);

		// TYPEFIELD is the relation that AssetTypeDefinitionUtil.getFieldDefinitions reads back.
		importDefinitionManager.addChildDefinitions(ics, jobId, typeDefinition, OOBFieldDefs, DefinitionRelType.TYPEFIELD);
	}

	private void processAssetTypeLayoutMapping(ICS ics, String jobId, ImportDefinition typeDefinition, Map typeMap) throws Exception {
		  Map layoutMapping =  (Map)typeMap.get("layoutMapping");
		   // Only the presence of layoutMapping is checked; its contents are not passed on, only
		   // the type definition.
		   if (layoutMapping != null) {
			   siteBuilderResourceDefHandler.processAssetTypeLayoutMappingFile(ics, jobId, typeDefinition);
		   }
	}
	
}
