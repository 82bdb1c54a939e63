/*
 * Coarse outcome of one import definition; forValue matches names in any letter case and returns
 * null for null.
 */
package com.oracle.wcs.data.migrationnew.beans;

public enum ImportDefinitionStatus {

	SUCCEEDED, FAILED, SKIPPED, PROCESSING, PENDING; 
	public static ImportDefinitionStatus forValue(String value) {
		return (null == value) ? null : valueOf(value.toUpperCase());
	}


}
