/*
 * Analyses every asset-type definition in one batch and sends each to the content-type or
 * digital-asset-type handler, chosen by the typeCategory in its exported metadata. Shared field
 * definitions are inserted first, before any type is read. Any failure marks the current
 * definition failed and is rethrown, which ends the loop, so later definitions in the batch are
 * not processed.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.contenttype.ContentTypeDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.digitalassettype.DigitalAssetTypeDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldDefinitionHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;

import java.util.List;
import java.util.Map;

public class AssetTypeDefinitionHandler implements ImportDefinitionHandler {
	private FieldDefinitionHandler fieldDefinitionHandler = new FieldDefinitionHandler();
	private ContentTypeDefinitionHandler contentTypeDefinitionHandler = new ContentTypeDefinitionHandler();
	private DigitalAssetTypeDefinitionHandler digitalAssetTypeDefinitionHandler = new DigitalAssetTypeDefinitionHandler();

	public AssetTypeDefinitionHandler() {

	}

	@Override
	public void process(ICS ics, String jobId, Integer batchId) throws Exception {
		// create the fixed OOB field dependencies
		fieldDefinitionHandler.insertOOBSharedFields(ics, jobId);
		ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
		List<ImportDefinition> assetTypeDefinitions = definitionManager
				.readDefinitionsByOCMArtifactType(ics, jobId, OCMArtifactType.ASSETTYPE, batchId);
		for (ImportDefinition assetTypeDefinition : assetTypeDefinitions) {
			try {
				Map typeMap = ExportDataUtils.getArtifactMetadata(ics, jobId, assetTypeDefinition);

				// Only ContentType and DigitalAssetType are handled, and any other category leaves
				// the definition untouched. A missing typeCategory makes the String switch throw
				// NullPointerException, which ends in the generic failure branch.
				switch ((String) typeMap.get("typeCategory")) {
				case "ContentType":
					contentTypeDefinitionHandler.process(ics, jobId, assetTypeDefinition, typeMap);
					break;
				case "DigitalAssetType":
					digitalAssetTypeDefinitionHandler.process(ics, jobId, assetTypeDefinition, typeMap);
					break;
				}
			} catch (MigrationServiceException ex) {
				// Keeps the specific error key and parameters carried by the exception, for
				// example artifactConflict from a content type whose fw_uid differs.
				failDefinition(ics, jobId, assetTypeDefinition, ex.getErrorKey(), ex.getErrorParams());
				throw ex;
			} catch (Throwable ex) {				
				// Any other error, including runtime ones, is recorded under the generic
				// analyse-failed key with no parameters.
				failDefinition(ics, jobId, assetTypeDefinition, MigrationErrorKey.artifactDefinitionAnalyzeGenericFailedError, null);
				throw ex;
			}
		}
	}
}
