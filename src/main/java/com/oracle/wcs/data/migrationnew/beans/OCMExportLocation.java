/*
 * JSON bean for one file location of an exported artifact: the outer zip file, the path inside it
 * in the form Inner.zip/file, the file category (metadata, native or rendition) and the file name.
 * It is read from an export definition's locations and stored as JSON with the import definition.
 * Null fields are dropped on output, and unknown input properties are ignored.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OCMExportLocation {

	@JsonProperty("zipFile")
	private String zipFile;

	@JsonProperty("path")
	private String path;

	/**
	 * Kept as the raw lowercase text, compared with ExportFileCategory.getName.
	 */
	@JsonProperty("fileCategory")
	private String fileCategory;

	@JsonProperty("fileName")
	private String fileName;

	public String getZipFile() {
		return zipFile;
	}

	public void setZipFile(String zipFile) {
		this.zipFile = zipFile;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileCategory() {
		return fileCategory;
	}

	public void setFileCategory(String fileCategory) {
		this.fileCategory = fileCategory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
