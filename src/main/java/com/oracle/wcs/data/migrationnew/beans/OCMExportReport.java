/*
 * JSON wrapper for an export report. artifactInfo is a list of untyped maps, so each map's keys
 * and values come straight from the JSON, and null fields are omitted on output.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OCMExportReport {

	@JsonProperty("artifactInfo")
	private List<Map> artifactInfo;

	public List<Map> getArtifactInfo() {
		return artifactInfo;
	}

	public void setArtifactInfo(List<Map> artifactInfo) {
		this.artifactInfo = artifactInfo;
	}
}
