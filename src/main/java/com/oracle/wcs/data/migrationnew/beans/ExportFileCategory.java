/*
 * Classifies an exported file as metadata, native or rendition. Jackson writes the lowercase name,
 * and forValue upper-cases input before valueOf, so null gives null and unknown text throws
 * IllegalArgumentException.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExportFileCategory{

    METADATA("metadata"),
	NATIVE("native"),
	RENDITION("rendition");

  private String name;

  ExportFileCategory(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  @JsonCreator
  public static ExportFileCategory forValue(String value) {
    return (null == value) ? null : valueOf(value.toUpperCase());
  }
}
