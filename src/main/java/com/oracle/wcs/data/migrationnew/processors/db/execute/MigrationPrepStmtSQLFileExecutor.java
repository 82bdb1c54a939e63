/*
 * Reads one generated SQL file of tokens, runs its prepared statements, and records the outcome on
 * the matching import definition. The file is split on a fixed end-token delimiter, and a '--
 * Artifact:' header token selects the current definition. Each statement token is followed by a
 * bind-variable count and then name/type/value triples. A COMMIT token runs the buffered
 * statements, marks the definition succeeded and clears the buffer. executeSQL binds each value by
 * position, runs the statement through ICS and flushes the table's catalog; any failure marks the
 * current definition failed and is rethrown as a MigrationServiceException.
 */
package com.oracle.wcs.data.migrationnew.processors.db.execute;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.db.Util;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.query.ColumnType;
import com.oracle.wcs.data.migrationnew.query.SQLUtils;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.File;
import java.io.FileReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MigrationPrepStmtSQLFileExecutor {
	
	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	
	/**
	 * Buffered form of one statement: the SQL text plus its bind variables in file order, which is
	 * also their parameter position order.
	 */
	private static class PrepStmt {
		List<BindVariable> variables = new ArrayList<BindVariable>();		
		private String stmt;
		
		public PrepStmt(String stmt) {
			this.stmt = stmt;
		}
		
		public void addBindVariable(BindVariable bindVariable) {
			variables.add(bindVariable);
		}
	}
	
	/**
	 * Values stay as file text until executeSQL parses them according to columnType.
	 */
	private static class BindVariable {
		private String columName;
		private ColumnType columnType;
		private String columnVal;
		
		public BindVariable(String columName, ColumnType columnType, String columnVal) {
			this.columName = columName;
			this.columnType = columnType;
			this.columnVal = columnVal;
		}
	}
	
	public void executeSQLFile(ICS ics, String jobId, String sqlFolderPath, SQLFile sqlFile) throws Exception {
		String sqlFileName = sqlFile.getFileName();
		String sqlFilePath = sqlFolderPath + File.separator + sqlFileName;
		
		long t0 = System.currentTimeMillis();
		
		ImportDefinition currentDef = null;
		ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
		
		try (Scanner scanner = new Scanner(new FileReader(sqlFilePath))) {
				// Each token ends with a semicolon, a space, the end-token comment and the
				// platform line separator, so a file written with a different line ending yields
				// one oversized token instead of separate ones.
				scanner.useDelimiter(Pattern.compile(";" + " " + "-- <SITES_SQL_END_TOKEN>" + System.lineSeparator()));
				
				List<PrepStmt> prepStmts = new ArrayList<PrepStmt>();
				
				// Statements accumulate per artifact and run only when that artifact's COMMIT
				// token arrives; statements after the last COMMIT are read but never executed.
				while(scanner.hasNext()) {
					String stmt = scanner.next();
					
					if (stmt.equals("COMMIT")) {
						// The artifact's statements run inside one transaction block, so if a later
						// statement fails, the earlier statements of the same artifact are rolled back.
						executeStmtsTrans(ics, prepStmts); 
						currentDef.setStatus(ImportDefinitionStatus.SUCCEEDED.name());
						currentDef.setInternalState(ImportDefinitionInternalState.DEFINITION_SQL_EXECUTION_SUCCEEDED.name());
						definitionManager.update(ics, currentDef);
						// Clearing currentDef means a failure before the next header has no
						// definition to mark failed.
						currentDef = null;
						prepStmts.clear();
						continue;
					} else if (stmt.startsWith("-- Artifact:")) {
						// The header layout is '-- Artifact:<type>:<fwUid>'. For '--
						// Artifact:X:Y', first is 11 and second is 13, giving type 'X' and fwUid
						// 'Y'; everything after the second colon becomes the fwUid, even if it
						// contains more colons.
						int first = stmt.indexOf(":", 0);
						int second = stmt.indexOf(":", first + 1);
						SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(stmt.substring(first + 1, second));
						String sitesArtifactFwUid = stmt.substring(second + 1);
						currentDef = definitionManager.readDefinitionBySitesArtifactFwUid(ics, jobId, sitesArtifactType, sitesArtifactFwUid);
						continue;
					}
					
					PrepStmt prepStmt = new PrepStmt(stmt);
					
					// After a statement, the next token is its bind-variable count, followed by
					// exactly three tokens per variable; a non-numeric count or an unknown type
					// name throws and fails the whole file.
					int variablesLen = Integer.parseInt(scanner.next());
					for(int i= 0; i < variablesLen; i++) {
						String columnName = scanner.next();
						ColumnType columnType = ColumnType.valueOf(scanner.next());
						String columnValue = scanner.next();
						BindVariable bindVariable = new BindVariable(columnName, columnType, columnValue);
						prepStmt.addBindVariable(bindVariable);
					}

					prepStmts.add(prepStmt);
				}

		} catch (Throwable e) {
			// Throwable is caught, so parse errors and database errors alike mark the current
			// definition FAILED, with this generic key and the file name as parameter 0, before
			// being rethrown.
			MigrationErrorKey errorKey = MigrationErrorKey.artifactSQLExecutionGenericFailedError;

			Map<String, String> errorParams = new LinkedHashMap<String, String>();
			errorParams.put("0", sqlFileName);
		 	
			if (currentDef != null) {
				currentDef.setStatus(ImportDefinitionStatus.FAILED.name());
				currentDef.setInternalState(ImportDefinitionInternalState.DEFINITION_SQL_EXECUTION_FAILED.name());
				currentDef.setErrorKey(errorKey.getKey());
				currentDef.setErrorParams(Utils.getErrorParamsAsString(errorParams));
				definitionManager.update(ics, currentDef);
			}
			throw new MigrationServiceException("Unable to execute the sql prepared statements in sql file " + sqlFileName, e , errorKey, errorParams);
		}
		
		long t1 = System.currentTimeMillis() - t0;
		logger.info(getClass().getSimpleName() + " for file " + sqlFileName + " took " + t1 + " ms");
	}
	
	/**
	 * Transactional variant: all statements run inside one TransactionBlock, any throwable inside
	 * is turned into a TransactionAbortException so the block aborts, and a block failure surfaces
	 * as a RuntimeException.
	 */
	private void executeStmtsTrans(final ICS ics, final List<PrepStmt> prepStmts) throws Exception {
		TransactionBlock block = TransactionBlockFct.newTransactionBlock();
		block.add(new TransactionUnit() {
			public void execute() throws TransactionAbortException {
				try {
				    for(PrepStmt prepStmt: prepStmts) {
				    	String tableName = SQLUtils.getTableName(prepStmt.stmt);
				    	executeSQL(ics, prepStmt, tableName);
				    }
				} catch (Throwable e) {
					/* abort the current transaction */
					throw new TransactionAbortException(e);
				}
			}
		});
		
		try {
			block.execute();
		} catch (Throwable e) {
			throw new RuntimeException("Unable to execute the sql prepared statements", e );
		}
	}
	
	private void executeStmtsNonTrans(final ICS ics, final List<PrepStmt> prepStmts) throws Exception {
		
		try {
		    for(PrepStmt prepStmt: prepStmts) {
		    	String tableName = SQLUtils.getTableName(prepStmt.stmt);
		    	executeSQL(ics, prepStmt, tableName);
		    }
		} catch (Throwable e) {
			throw new RuntimeException("Unable to execute the sql prepared statements", e );
		}
	}
	
	private void executeSQL(final ICS ics, final PrepStmt inStmt, final String table) throws Exception {
		PreparedStmt stmt = new PreparedStmt(inStmt.stmt, Collections.singletonList(table));
		StatementParam param = stmt.newParam();
		// Parameter positions start at 0 and follow the variable order from the file, so that
		// order must match the order of placeholders in the statement text.
		int pos = 0;
		for (BindVariable bindVariable : inStmt.variables) {
			switch(bindVariable.columnType) {
				case INT:
					// A non-null value is described to the statement by table and column name. The
					// null marker has no column binding, so it is declared with an explicit JDBC
					// type instead, here INTEGER. The other cases follow the same pattern.
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);
						param.setInt(pos, Integer.parseInt(bindVariable.columnVal));
					} else {
						stmt.setElement(pos, Types.INTEGER);
						param.setNull(pos);
					}
					break;
				case LONG:
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);
						param.setLong(pos, Long.parseLong(bindVariable.columnVal));
					} else {
						stmt.setElement(pos, Types.BIGINT);
						param.setNull(pos);
					}
					break;
				case DOUBLE:
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);
						param.setDouble(pos, Double.parseDouble(bindVariable.columnVal));
					} else {
						stmt.setElement(pos, Types.DOUBLE);
						param.setNull(pos);
					}
					break;
				case STRING:
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);
						param.setString(pos, bindVariable.columnVal);
					} else {
						stmt.setElement(pos, Types.VARCHAR);
						param.setNull(pos);
					}
					break;
				case TIMESTAMP:
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);

						Date date = Util.parseJdbcDate(bindVariable.columnVal); 
						param.setTimeStamp(pos, new Timestamp(date.getTime()));
					} else {
						stmt.setElement(pos, Types.TIMESTAMP);
						param.setNull(pos);
					}
					break;
				case CLOB:  
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);
						param.setString(pos, bindVariable.columnVal);
					} else {
						stmt.setElement(pos, Types.CLOB);
						param.setNull(pos);
					}
					break;
				case BLOB: 
					if (!(bindVariable.columnVal.equals("<SITES_NULL_VALUE_TOKEN>"))) {
						stmt.setElement(pos, table, bindVariable.columName);
						// The BLOB bytes come from the value text through String.getBytes, which
						// uses the platform default charset.
						param.setBinary(pos, bindVariable.columnVal.getBytes());
					} else {
						stmt.setElement(pos, Types.BLOB);
						param.setNull(pos);
					}
					break;
				default:
					throw new RuntimeException( "Unknown data type - " + bindVariable.columnType);
			}

			pos++;
		}

		// Errno is cleared first so the check after ics.SQL reflects only this statement; any
		// nonzero value, positive or negative, throws.
		ics.ClearErrno();
		if (table.equalsIgnoreCase("Field")) {
			param.toString();
		}
		ics.SQL(stmt, param, false);
		int sqlErrorNo = ics.GetErrno();
		if ((sqlErrorNo > 0) || (sqlErrorNo < 0)) {
			throw new Exception("SQL statement failed " + sqlErrorNo);
		} else {
			// The table's catalog is flushed only after a successful statement.
			flushTable(ics, table);
		}
	}
	
	private void flushTable(final ICS ics, String table) throws Exception {
		ics.ClearErrno(); 
		// FlushCatalog returning false is the failure signal, and errno, cleared just before the
		// call, supplies the code for the message.
		if (!ics.FlushCatalog(table)) {
			int sqlErrorNo = ics.GetErrno();
			throw new Exception("Flush catalog failed; error: " + sqlErrorNo); 
		}
	}

}
