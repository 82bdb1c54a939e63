/*
 * Job lifecycle states, covering the main run and a separate post-migration phase; forValue parses
 * names in any letter case.
 */
package com.oracle.wcs.data.migrationnew.beans;

public enum JobInternalState {
	JOB_PENDING, JOB_PROCESSING, JOB_FAILED, JOB_ABORTED, JOB_SUCCEEDED,
	POST_MIGRATION_PENDING, POST_MIGRATION_PROCESSING,
			POST_MIGRATION_COMPLETE, POST_MIGRATION_FAILED;

	public static JobInternalState forValue(String value) {
		return (null == value) ? null : valueOf(value.toUpperCase());
	}
}
