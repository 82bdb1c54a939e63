/*
 * Generates the SQL that imports one Field artifact: a Field row, one Field_Extension row,
 * Field_SubTypes rows for reference fields, and then the asset publication. load must run first,
 * because every step reads fieldConfig and it stays null until then. The import action picks the
 * statements: CREATE inserts the Field row, OVERRIDE updates it by ID and first deletes the old
 * extension and subtype rows by OWNERID. The new extension and subtype rows are then inserted the
 * same way for both actions.
 */
package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.field;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldImportConfigResolver;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.TableRow;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FieldImportSQLBuilder extends SitesArtifactImportSQLBuilder {
	
	/**
	 * Resolved per-field settings such as editor, data type, value style and reference targets,
	 * filled by load.
	 */
	private FieldImportConfigResolver.FieldImportConfig fieldConfig;
	
	public FieldImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
		super(ics, jobId, artifactDefinition);
	}
	
	@Override
	public void build() throws Exception {
		load();

		_buildField();
		_buildFieldExtension();
		_buildFieldSubTypes();
		
		_buildAssetPublication();
	}

	private void load() throws Exception{
		this.fieldConfig = FieldImportConfigResolver.loadConfig(ics, jobId, this.artifactDefinition);
	}

	private void _buildField() throws Exception {
		Date now = MigrationJobUtil.getMigrationCtxDate(ics);
		// CREATE writes a full row with status "PL", creator and updater both set to the context
		// user, and both timestamps set to the same value.
		if(ImportAction.CREATE.equals(this.artifactImportAction)) {
			TableRow fieldRow = new TableRow("Field")
					.column("ID",  			ColumnType.LONG,   artifactDefinition.getSitesArtifactLongId())
					.column("NAME",  		ColumnType.STRING, artifactDefinition.getSitesArtifactName())
					.column("ATTRIBUTETYPE",ColumnType.LONG,   fieldConfig.getAttributeEditor())
					.column("STATUS", 	    ColumnType.STRING, "PL")
					.column("CREATEDBY",    ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
					.column("CREATEDDATE",  ColumnType.TIMESTAMP,  now)
					.column("UPDATEDBY",    ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
					.column("UPDATEDDATE",  ColumnType.TIMESTAMP,  now)
					.column("DESCRIPTION",  ColumnType.STRING, fieldConfig.getDescription())
					.column("FW_UID",  		ColumnType.STRING, artifactDefinition.getSitesArtifactFwUid());
			sqlQueryBuilderWrapper.buildInsert(fieldRow);
		}else if(ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
			TableRow fieldRow = new TableRow("Field")
					.column("ID",  			ColumnType.LONG,   artifactDefinition.getSitesArtifactLongId())
					.column("NAME",  		ColumnType.STRING, artifactDefinition.getSitesArtifactName())
					.column("ATTRIBUTETYPE",ColumnType.LONG,   fieldConfig.getAttributeEditor())
					.column("STATUS", 	    ColumnType.STRING, "ED")
					.column("UPDATEDBY",    ColumnType.STRING, MigrationJobUtil.getMigrationCtxUser(ics))
					.column("UPDATEDDATE",  ColumnType.TIMESTAMP,  now)
					.column("DESCRIPTION",  ColumnType.STRING, fieldConfig.getDescription());
			sqlQueryBuilderWrapper.buildUpdate(fieldRow, Arrays.asList("ID"));
		}
		
	}
	
	private void _buildFieldExtension() throws Exception {
		
		if(ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
			// On OVERRIDE, removing every extension row owned by this field lets the single insert
			// below replace them instead of adding a second row.
			TableRow deleteRow = new TableRow("Field_Extension")
					.column("OWNERID",  	  ColumnType.LONG,   artifactDefinition.getSitesArtifactLongId());
			sqlQueryBuilderWrapper.buildDelete(deleteRow);
		}
		
		TableRow fieldRow = new TableRow("Field_Extension")
				.column("ID", 			ColumnType.LONG,   Utils.genID(ics))
				.column("OWNERID",  	ColumnType.LONG,   artifactDefinition.getSitesArtifactLongId())
				.column("TYPE",    		ColumnType.STRING, fieldConfig.getDataType())
				.column("STORAGE",    	ColumnType.STRING, "L")
				.column("EDITING",    	ColumnType.STRING, "L")
				.column("VALUESTYLE",   ColumnType.STRING, fieldConfig.getValueStyle())
				.column("EMBEDTYPE",   	ColumnType.STRING, fieldConfig.getEmbedType())
				;
		
		// Only reference fields carry the target asset type name and dependency type. Other fields
		// leave these two columns out of the insert.
		if(fieldConfig.isReferenceType()) {
			fieldRow=fieldRow.column("ASSETTYPENAME", ColumnType.STRING, fieldConfig.getReferenceAssetTypeName());
			fieldRow=fieldRow.column("DEPTYPE", ColumnType.STRING, fieldConfig.getRefDepType());
		}
		
		sqlQueryBuilderWrapper.buildInsert(fieldRow);
		
	}
	
	private void _buildFieldSubTypes() throws Exception{
		
		if(ImportAction.OVERRIDE.equals(this.artifactImportAction)) {
			// On OVERRIDE, clearing the old subtype rows by OWNERID stops types left over from an
			// earlier import from staying linked.
			TableRow deleteRow = new TableRow("Field_SubTypes")
					.column("OWNERID",  	  ColumnType.LONG,   artifactDefinition.getSitesArtifactLongId());
			sqlQueryBuilderWrapper.buildDelete(deleteRow);
		}
		
		if(fieldConfig.isReferenceType()) {
			List<String> refTypes = fieldConfig.getReferredTypes();
			// A reference field with a null list of referred types gets no subtype rows.
			if(refTypes!=null) {
				for(String refType : refTypes) {
					// Each referred type is given by its OCM name. Its import definition is looked
					// up so that SUBTYPE stores the Sites artifact name instead.
					ImportDefinition refTypeDef = MigrationFactory.getImportDefinitionManager().readDefinitionByOCMArtifactName(this.ics, jobId, OCMArtifactType.ASSETTYPE, refType);
					TableRow fieldRow=new TableRow("Field_SubTypes")
							.column("ID",  		ColumnType.LONG,   Utils.genID(ics))
							.column("OWNERID",  ColumnType.LONG,   artifactDefinition.getSitesArtifactLongId())
							.column("SUBTYPE", 	ColumnType.STRING, refTypeDef.getSitesArtifactName());
					sqlQueryBuilderWrapper.buildInsert(fieldRow);
				}
			}
		}

	}
	
	private void _buildAssetPublication() throws Exception {
		super.buildAssetPublication("Field");
	}

}
