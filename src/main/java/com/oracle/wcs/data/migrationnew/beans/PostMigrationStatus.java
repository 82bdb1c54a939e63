/*
 * Post-migration progress, written to JSON as the lowercase name, such as "completed"; forValue
 * upper-cases text back to a constant and returns null for null.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PostMigrationStatus {

    COMPLETED,
	FAILED, PROCESSING, PENDING;
	
	 @JsonValue
	  public String apiVal() {
	    return name().toLowerCase();
	  }
  @JsonCreator
  public static PostMigrationStatus forValue(String value) {
    return (null == value) ? null : valueOf(value.toUpperCase());
  }
}
