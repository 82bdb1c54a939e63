/*
 * Stores parent–child links between a job's import definitions in a table, which is created
 * through the catalog manager the first time links are added. Each link row holds the job id,
 * parent id, child id and relation-type name. The two readers filter by job, one side of the link
 * and type, and return the ids on the other side. The table's existence is checked by looking its
 * name up in SystemInfo, and every catalog-manager call goes through one shared errno check.
 */
package com.oracle.wcs.data.migrationnew.processors.db.definitions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * ImportDefRelationManager contains functionality to create OCMSitesImportDefinitionRelations table and
 * deals with all functionality regarding that
 *
 */
class ImportDefRelationManager {
	
	// Columns
	private static final String COLUMN_JOBID = "jobid";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_PARENTDEFID = "parentdefid";
	private static final String COLUMN_CHILDDEFID = "childdefid";
	private static final String COLUMN_RELATIONTYPE = "reltype";


	protected static final String SystemInfo="SystemInfo";
	protected static final String defRelTable="OCMSitesImportDefinitionRelations";
	/**
	 * Built only from constants, so the query needs no parameters. Any SystemInfo row with this
	 * table name counts as the table existing.
	 */
	private static String tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='"+ defRelTable + "'";

	
	/**
	 * Add list of child import definitions to parent definition object and also creates
	 * OCMSitesImportDefinitionRelations table if not existing before. 
	 */
	void addChildDefinitions(ICS ics, String jobId, ImportDefinition parent, List<ImportDefinition> children, DefinitionRelType relType) throws Exception {
		// The existence check runs on every call, which costs one SystemInfo query even once the
		// table exists. It must come before the first addrow.
		createImportDefinitionsRelationTable(ics);
		FTValList lst;
		// One addrow call per child, with no transaction around the loop, so a failure partway
		// leaves earlier rows in place. An empty list adds no rows but still ensures the table
		// exists, and a child listed twice gets two rows.
		for(ImportDefinition child : children){
			lst=new FTValList();
			lst.setValString("tablename", defRelTable);
			lst.setValString("ftcmd","addrow");
			lst.setValString(COLUMN_JOBID, jobId);
			lst.setValString(COLUMN_PARENTDEFID, Utils.safeString(parent.getId()));
			lst.setValString(COLUMN_CHILDDEFID, Utils.safeString(child.getId()));
			lst.setValString(COLUMN_RELATIONTYPE, relType.getName());
			_callCatalogManager(ics,lst);
		}
	}

	/**
	 * Gets list of children definition ids for a given parent definition
	 */
	List<Long> readChildDefinitionIds(ICS ics, String jobId, ImportDefinition parent, DefinitionRelType relType) throws Exception {
		// The three placeholders are bound by position 0, 1, 2. Each setElement below names the
		// column whose type applies to the parameter with the same index.
		String sql = "SELECT * from " + defRelTable + " where "+ COLUMN_JOBID + "=? AND " + COLUMN_PARENTDEFID + "=? AND " + COLUMN_RELATIONTYPE + "=?";

		PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(defRelTable));
		StatementParam param = stmt.newParam();

		stmt.setElement(0, defRelTable, COLUMN_JOBID);
		param.setString(0, jobId);
		
		stmt.setElement(1, defRelTable, COLUMN_PARENTDEFID);
		param.setLong(1, parent.getId());
		
		stmt.setElement(2, defRelTable, COLUMN_RELATIONTYPE);
		param.setString(2, relType.getName());
		
		// A null result or one without data yields an empty list rather than an error.
		IList results = ics.SQL(stmt, param, false);

		List<Long> childDefIds = new ArrayList<Long>();
		if (null != results && results.hasData()) {
			// IList rows are addressed from 1, so the loop runs from 1 through numRows inclusive.
			for (int i = 1; i <= results.numRows(); i++) {
				results.moveTo(i);
				try {
					// A stored value such as "42" becomes 42L. A non-numeric value throws
					// NumberFormatException, which is wrapped in an unchecked RuntimeException.
					childDefIds.add(Long.parseLong(results.getValue(COLUMN_CHILDDEFID)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		return childDefIds;
	}
	
	/**
	 * Gets list of parent definition ids for a given child definition.
	 */
	List<Long> readParentDefinitionIds(ICS ics, String jobId, ImportDefinition child, DefinitionRelType relType) throws Exception {
		// Same query shape as readChildDefinitionIds with the roles swapped: it filters on the
		// child id and collects parent ids.
		String sql = "SELECT * from " + defRelTable + " where "+ COLUMN_JOBID + "=? AND " + COLUMN_CHILDDEFID + "=? AND " + COLUMN_RELATIONTYPE + "=?";

		PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(defRelTable));
		StatementParam param = stmt.newParam();

		stmt.setElement(0, defRelTable, COLUMN_JOBID);
		param.setString(0, jobId);
		
		stmt.setElement(1, defRelTable, COLUMN_CHILDDEFID);
		param.setLong(1, child.getId());
		
		stmt.setElement(2, defRelTable, COLUMN_RELATIONTYPE);
		param.setString(2, relType.getName());
		
		IList results = ics.SQL(stmt, param, false);

		List<Long> parentDefIds = new ArrayList<Long>();
		if (null != results && results.hasData()) {
			for (int i = 1; i <= results.numRows(); i++) {
				results.moveTo(i);
				try {
					parentDefIds.add(Long.parseLong(results.getValue(COLUMN_PARENTDEFID)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		return parentDefIds;
	}

	private void createImportDefinitionsRelationTable(ICS ics) throws Exception {
		boolean tableExists=isTableExist(ics);
		if(!tableExists){
			FTValList lst;
			// Column type names come from properties rather than literals, so the same DDL request
			// adapts to the configured database, e.g. the varchar name plus "(255) NOT NULL".
			String varcharValue=XcelProperties.getRequiredProperty(ics, "cc.varchar");
			String longValue=XcelProperties.getRequiredProperty(ics, "cc.bigint");

			lst=new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", defRelTable);
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");
			
			// jobid
			lst.setValString("colname0",COLUMN_JOBID); 
			lst.setValString("colvalue0",varcharValue+"(255) NOT NULL");
			
			// Id
			lst.setValString("colname1",COLUMN_ID); 
			lst.setValString("colvalue1",longValue+"(32) NOT NULL");
			
			// parentdefid 
			lst.setValString("colname2",COLUMN_PARENTDEFID);
			lst.setValString("colvalue2",longValue+"(32) NOT NULL");
			
			// childdefid
			lst.setValString("colname3",COLUMN_CHILDDEFID);
			lst.setValString("colvalue3",longValue+"(32) NOT NULL");
			
			// reltype
			lst.setValString("colname4",COLUMN_RELATIONTYPE);
			lst.setValString("colvalue4",varcharValue+"(255) NOT NULL");
			// Execute the command to create the table
			_callCatalogManager(ics,lst);
			
			// Create indexes
			createImportDefRelationsTableIndex(ics, COLUMN_JOBID);
			// Indexes are added one column at a time after the table exists. If one fails, the
			// exception escapes after the table was created, and later calls then find the table
			// and skip this whole block.
			createImportDefRelationsTableIndex(ics, COLUMN_CHILDDEFID);
			createImportDefRelationsTableIndex(ics, COLUMN_PARENTDEFID);
			createImportDefRelationsTableIndex(ics, COLUMN_RELATIONTYPE);
		}
	}
	
	/**
	 * Builds a single-column index request for the relation table and sends it through the shared
	 * catalog-manager check.
	 */
	private void createImportDefRelationsTableIndex(ICS ics, String column) throws Exception {
    	FTValList list = new FTValList();
    	list.setValString("ftcmd", "creteIndex");
    	list.setValString("tablename", defRelTable);
    	list.setValString("colname0", column);
    	_callCatalogManager(ics, list);
	}

	/**
	 * Checks if OCMSitesImportDefinitionRelations table exists.
	 */
	protected boolean isTableExist(ICS ics) {
		boolean ret=false;
		PreparedStmt stmt=new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param=stmt.newParam();
		IList result=ics.SQL(stmt, param, false);
		// Presence of any row is enough; the row contents are not inspected.
		if(null!=result && result.hasData()){
			ret=true;
		}
		return ret;
	}
	
	/**
	 * helper method to call catalog manager.
	 */
	private void _callCatalogManager(ICS ics, FTValList lst) throws Exception {
		// Clear error number
		ics.ClearErrno();
		// Call the catalog manager with the given command
		if (!ics.CatalogManager(lst))
		{
			// Command failed: determine the error and exit
			int result = ics.GetErrno();
			// A false return from CatalogManager is treated as failure, and the errno read after
			// it is included in the message.
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + defRelTable + "'");
		}
		// Check the result of the command
		int result = ics.GetErrno();
		// Because errno was cleared before the call, a negative value here comes from this command
		// alone. Zero or a positive value counts as success.
		if (result < 0)
		{
			// Command failed: report and exit
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + defRelTable + "'");
		}
	}

}
