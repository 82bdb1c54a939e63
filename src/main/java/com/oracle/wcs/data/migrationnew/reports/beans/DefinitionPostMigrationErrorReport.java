/*
 * Carries one record of a definition post-migration error report, identifying a single source
 * artifact by job, fwuid, type, numeric id and name. Jackson maps each field through the key in
 * its annotation, skips unknown keys when reading and leaves out null fields when writing.
 */
package com.oracle.wcs.data.migrationnew.reports.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefinitionPostMigrationErrorReport
{
	@JsonProperty("jobId")
	private String jobId;

	@JsonProperty("sitesArtifactFwUid")
	private String sitesArtifactFwUid;

	@JsonProperty("sitesArtifactType")
	private String sitesArtifactType;

	/**
	 * Boxed Long so that an absent id stays null and, under the non-null rule, is left out of the
	 * JSON instead of being written as 0.
	 */
	@JsonProperty("sitesArtifactLongId")
	private Long sitesArtifactLongId;

	@JsonProperty("sitesArtifactName")
	private String sitesArtifactName;

	public String getJobId()
	{
		return jobId;
	}

	public void setJobId(String jobId)
	{
		this.jobId = jobId;
	}

	public String getSitesArtifactFwUid()
	{
		return sitesArtifactFwUid;
	}

	public void setSitesArtifactFwUid(String sitesArtifactFwUid)
	{
		this.sitesArtifactFwUid = sitesArtifactFwUid;
	}

	public String getSitesArtifactType()
	{
		return sitesArtifactType;
	}

	public void setSitesArtifactType(String sitesArtifactType)
	{
		this.sitesArtifactType = sitesArtifactType;
	}

	public Long getSitesArtifactLongId()
	{
		return sitesArtifactLongId;
	}

	public void setSitesArtifactLongId(Long sitesArtifactLongId)
	{
		this.sitesArtifactLongId = sitesArtifactLongId;
	}

	public String getSitesArtifactName()
	{
		return sitesArtifactName;
	}

	public void setSitesArtifactName(String sitesArtifactName)
	{
		this.sitesArtifactName = sitesArtifactName;
	}
}
