/*
 * JSON bean that says where migration input comes from: a provider value and a local archive
 * description. Null fields are left out when it is written, and unknown incoming properties are
 * ignored when it is read.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MigrationSource{

   @JsonProperty("provider")
    private MigrationSourceProvider provider;
	@JsonProperty("localarchive")
	private LocalExportArchive localarchive;
	

	public MigrationSourceProvider getProvider() {
	  return provider;
	}
	
	public void setProvider(MigrationSourceProvider provider) {
	  this.provider = provider;
	}

	public LocalExportArchive getLocalarchive() {
		return localarchive;
	}

	public void setLocalarchive(LocalExportArchive localarchive) {
		this.localarchive = localarchive;
	}

	

	
}
