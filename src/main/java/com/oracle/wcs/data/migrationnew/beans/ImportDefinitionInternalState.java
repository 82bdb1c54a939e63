/*
 * Fine-grained steps of one definition's import: analysis, SQL build and SQL execution, then
 * post-migration update and indexing, each ending in success or failure. forValue upper-cases its
 * input, so "definition_sql_build_failed" resolves, and null yields null.
 */
package com.oracle.wcs.data.migrationnew.beans;

public enum ImportDefinitionInternalState {

	/**
	 * Sites import
	 * */
	DEFINITION_ANALYSE_PENDING,
	DEFINITION_ANALYSE_SUCCEEDED,
	DEFINITION_ANALYSE_FAILED,
	
	DEFINITION_SQL_BUILD_SUCCEEDED,
	DEFINITION_SQL_BUILD_FAILED,
	
	DEFINITION_SQL_EXECUTION_SUCCEEDED,
	DEFINITION_SQL_EXECUTION_FAILED,
	
	/**
	 * Sites import, Stage3: Post import
	 */
	DEFINITION_POST_MIGRATION_UPDATE_SUCCEEDED,
	DEFINITION_POST_MIGRATION_INDEXING_SUCCEEDED,
	DEFINITION_POST_MIGRATION_SUCCEEDED,
	DEFINITION_POST_MIGRATION_FAILED
;

	public static ImportDefinitionInternalState forValue(String value) {
		return (null == value) ? null : valueOf(value.toUpperCase());
	}
}
