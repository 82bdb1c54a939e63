/*
 * The only provider is localarchive, and its constant name is lowercase. instance returns null for
 * null or blank text; otherwise it passes the untrimmed text to valueOf, so the text must match
 * "localarchive" exactly, with no case change.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum MigrationSourceProvider {
	localarchive("localarchive");

	String name;

	private MigrationSourceProvider(String name) {
		this.name = name;
	}

	@JsonValue
	public String getName() {
		return name;
	}

	@JsonCreator
	public static MigrationSourceProvider forValue(String value) {
		return instance(value);
	}

	public static MigrationSourceProvider instance(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		return valueOf(name);
	}

}
