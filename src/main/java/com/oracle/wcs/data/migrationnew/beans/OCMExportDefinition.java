/*
 * JSON bean for one artifact entry in an export: its id, name and type, the batch and archive set
 * holding it, and its file locations. Null fields are dropped on output, and unknown input
 * properties are ignored.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OCMExportDefinition {
	
	@JsonProperty("artifactId")
	private String artifactId;
	
	@JsonProperty("name")
	private String name;
	
	/**
	 * Kept as the raw string; OCMArtifactType.forValue can turn matching text into a constant.
	 */
	@JsonProperty("artifactType")
	private String artifactType;

	@JsonProperty("batchId")
	private Integer batchId;
	
	@JsonProperty("archiveSetId")
	private Integer archiveSetId;
	
	/**
	 * The JSON key is locations while the Java property is filePaths, so renaming the annotation
	 * changes the wire format.
	 */
	@JsonProperty("locations")
	private List<OCMExportLocation> filePaths;

	public String getArtifactId() {
		return artifactId;
	}

	public void setArtifactId(String artifactId) {
		this.artifactId = artifactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtifactType() {
		return artifactType;
	}

	public void setArtifactType(String artifactType) {
		this.artifactType = artifactType;
	}

	public List<OCMExportLocation> getFilePaths() {
		return filePaths;
	}

	public void setFilePaths(List<OCMExportLocation> filePaths) {
		this.filePaths = filePaths;
	}

	public Integer getBatchId() {
		return batchId;
	}

	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}

	public Integer getArchiveSetId() {
		return archiveSetId;
	}

	public void setArchiveSetId(Integer archiveSetId) {
		this.archiveSetId = archiveSetId;
	}

}
