/*
 * JSON bean that describes a local export archive: the folder, relative to the shared directory,
 * that holds the exported files. Null fields are dropped on output, and unknown input properties
 * are ignored.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalExportArchive {

	@JsonProperty("folderPath")
	private String folderPath;

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
}
