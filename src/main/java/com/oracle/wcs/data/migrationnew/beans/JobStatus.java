/*
 * Job status exposed in JSON as the lowercase constant name, so BLOCKED becomes "blocked";
 * forValue upper-cases it back, so the two round-trip.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum JobStatus{

    SUCCEEDED,
	FAILED, PROCESSING, PENDING, BLOCKED, ABORTED;
	
	 @JsonValue
	  public String apiVal() {
	    return name().toLowerCase();
	  }
  @JsonCreator
  public static JobStatus forValue(String value) {
    return (null == value) ? null : valueOf(value.toUpperCase());
  }
}
