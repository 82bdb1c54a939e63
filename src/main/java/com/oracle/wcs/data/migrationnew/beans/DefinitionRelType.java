/*
 * Two definition relation kinds, which Jackson writes as their lowercase names; forValue
 * upper-cases the input, so "typefield" and "TypeField" both map to TYPEFIELD.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DefinitionRelType{

    TYPEFIELD("typefield"),
	PAGEDEFATTR("pagedefattr");

  private String name;

  DefinitionRelType(String name) {
    this.name = name;
  }

  @JsonValue
  public String getName() {
    return name;
  }

  @JsonCreator
  public static DefinitionRelType forValue(String value) {
    return (null == value) ? null : valueOf(value.toUpperCase());
  }
}
