/*
 * JSON bean for a migration job as the service exposes it: the job's identity and description, who
 * created it and when, its progress and whether it has completed, the source to migrate from, the
 * reports folder and the post-migration status. A new job's request is stored as this bean's JSON
 * and read back to recover the source. Null fields are dropped on output, and unknown input
 * properties are ignored.
 */
package com.oracle.wcs.data.migrationnew.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MigrationJobBean {

	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("description")
	private String description;

	@JsonProperty("createdBy")
	private String createdBy;

	/**
	 * Dates are written in Jackson's default form, as epoch milliseconds.
	 */
	@JsonProperty("createdAt")
	private Date createdAt;

	@JsonProperty("completedAt")
	private Date completedAt;

	@JsonProperty("progress")
	private JobStatus progress;

	@JsonProperty("completedPercentage")
	private Integer completedPercentage;

	/**
	 * Boxed so that a request without it stays null and is left out of the stored JSON; the
	 * service always sets it before reading it.
	 */
	@JsonProperty("completed")
	private Boolean completed;

	@JsonProperty("source")
	private MigrationSource source;

	@JsonProperty("reportsPath")
	private String reportsPath;

	@JsonProperty("postMigrationStatus")
	private PostMigrationStatus postMigrationStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getCompletedAt() {
		return completedAt;
	}

	public void setCompletedAt(Date completedAt) {
		this.completedAt = completedAt;
	}

	public JobStatus getProgress() {
		return progress;
	}

	public void setProgress(JobStatus progress) {
		this.progress = progress;
	}

	public Integer getCompletedPercentage() {
		return completedPercentage;
	}

	public void setCompletedPercentage(Integer completedPercentage) {
		this.completedPercentage = completedPercentage;
	}

	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public MigrationSource getSource() {
		return source;
	}

	public void setSource(MigrationSource source) {
		this.source = source;
	}

	public String getReportsPath() {
		return reportsPath;
	}

	public void setReportsPath(String reportsPath) {
		this.reportsPath = reportsPath;
	}

	public PostMigrationStatus getPostMigrationStatus() {
		return postMigrationStatus;
	}

	public void setPostMigrationStatus(PostMigrationStatus postMigrationStatus) {
		this.postMigrationStatus = postMigrationStatus;
	}
}
