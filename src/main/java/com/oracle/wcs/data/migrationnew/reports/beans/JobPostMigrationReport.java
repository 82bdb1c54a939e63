/*
 * Holds the job summary written to the post migration report: the job id, the job name and the
 * post migration status as the enum constant name. Jackson binds each field through the key in its
 * annotation, ignores unknown keys on read and drops null fields on write.
 */
package com.oracle.wcs.data.migrationnew.reports.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JobPostMigrationReport
{
	@JsonProperty("jobId")
	private String jobId;

	@JsonProperty("name")
	private String name;

	@JsonProperty("postMigrationStatus")
	private String postMigrationStatus;

	public String getJobId()
	{
		return jobId;
	}

	public void setJobId(String jobId)
	{
		this.jobId = jobId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPostMigrationStatus()
	{
		return postMigrationStatus;
	}

	public void setPostMigrationStatus(String postMigrationStatus)
	{
		this.postMigrationStatus = postMigrationStatus;
	}
}
