/*
 * Holds the job summary written to the job report: the job's id, name, description, creator, dates,
 * status, progress, the original request as a parsed JSON map and the error detail. The dates are
 * the formatted JDBC date strings. Jackson binds each field through the key in its annotation,
 * ignores unknown keys on read and drops null fields on write. The class has no logic beyond its
 * accessors.
 */
package com.oracle.wcs.data.migrationnew.reports.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JobReport
{
	@JsonProperty("jobId")
	private String jobId;

	@JsonProperty("name")
	private String name;

	@JsonProperty("description")
	private String description;

	@JsonProperty("createdBy")
	private String createdBy;

	@JsonProperty("createdDate")
	private String createdDate;

	@JsonProperty("updatedBy")
	private String updatedBy;

	@JsonProperty("updatedDate")
	private String updatedDate;

	@JsonProperty("status")
	private String status;

	@JsonProperty("completedPercentage")
	private Integer completedPercentage;

	@JsonProperty("startTime")
	private String startTime;

	@JsonProperty("endTime")
	private String endTime;

	/**
	 * The stored request parsed into a raw Map, so it appears as a nested object in the JSON.
	 */
	@JsonProperty("jobRequest")
	private Map jobRequest;

	@JsonProperty("errorDetail")
	private String errorDetail;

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

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	public String getUpdatedBy()
	{
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy)
	{
		this.updatedBy = updatedBy;
	}

	public String getUpdatedDate()
	{
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate)
	{
		this.updatedDate = updatedDate;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public Integer getCompletedPercentage()
	{
		return completedPercentage;
	}

	public void setCompletedPercentage(Integer completedPercentage)
	{
		this.completedPercentage = completedPercentage;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public Map getJobRequest()
	{
		return jobRequest;
	}

	public void setJobRequest(Map jobRequest)
	{
		this.jobRequest = jobRequest;
	}

	public String getErrorDetail()
	{
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail)
	{
		this.errorDetail = errorDetail;
	}
}
