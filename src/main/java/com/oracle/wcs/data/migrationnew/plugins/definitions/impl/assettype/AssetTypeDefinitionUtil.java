/*
 * Returns the field definitions linked to an asset-type definition, reading through a per-job
 * cache so repeated lookups skip the database.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.cache.MigrationCachingUtil;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetTypeDefinitionUtil {
	protected static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	public static List<ImportDefinition> getFieldDefinitions(ICS ics, String jobId, ImportDefinition typeDef) throws Exception {
		List<ImportDefinition> fieldDefs = null;
		fieldDefs = MigrationCachingUtil.getTypeFieldDefinitionsFromCache(jobId, typeDef);
		// A null from the cache means a miss. The fields are then read through the TYPEFIELD
		// relation, which ContentTypeDefinitionHandler uses to link them, and cached for later
		// calls with the same job and type.
		if (fieldDefs == null) {
			fieldDefs = MigrationFactory.getImportDefinitionManager().readChildDefinitions(ics, jobId, typeDef,
					DefinitionRelType.TYPEFIELD);
			MigrationCachingUtil.addTypeFieldDefinitionsToCache(jobId, typeDef, fieldDefs);
		}
		return fieldDefs;
	}
	
}
