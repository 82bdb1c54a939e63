/*
 * Holds one row of an import definition report. Under a job id it pairs an OCM artifact (id, type,
 * name) with its source artifact (fwuid, type, numeric id, name), and records the export batch and
 * archive set the artifact came from along with its action, status, internal state and error
 * detail. Jackson binds each field through the key in its annotation, ignores unknown keys on read
 * and drops null fields on write, so a row shows only the values that were set. The class has no
 * logic beyond its accessors.
 */
package com.oracle.wcs.data.migrationnew.reports.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportDefinitionReport
{
	@JsonProperty("jobId")
	private String jobId;

	/**
	 * The explicit key keeps the upper-case OCMArtifactId spelling in the JSON. The three OCM
	 * fields depend on their annotations for this, because the default bean name Jackson derives
	 * from getOCMArtifactId would not match it.
	 */
	@JsonProperty("OCMArtifactId")
	private String OCMArtifactId;

	@JsonProperty("OCMArtifactType")
	private String OCMArtifactType;

	@JsonProperty("OCMArtifactName")
	private String OCMArtifactName;

	@JsonProperty("sitesArtifactFwUid")
	private String sitesArtifactFwUid;

	@JsonProperty("sitesArtifactType")
	private String sitesArtifactType;

	@JsonProperty("sitesArtifactLongId")
	private Long sitesArtifactLongId;

	@JsonProperty("sitesArtifactName")
	private String sitesArtifactName;

	/**
	 * Export batch and archive set ids are boxed Integers, so a row with no export source keeps
	 * them null and they are left out of the output instead of appearing as 0.
	 */
	@JsonProperty("exportBatchId")
	private Integer exportBatchId;

	@JsonProperty("exportArchiveSetId")
	private Integer exportArchiveSetId;

	@JsonProperty("action")
	private String action;

	@JsonProperty("status")
	private String status;

	@JsonProperty("internalState")
	private String internalState;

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

	public String getOCMArtifactId()
	{
		return OCMArtifactId;
	}

	public void setOCMArtifactId(String OCMArtifactId)
	{
		this.OCMArtifactId = OCMArtifactId;
	}

	public String getOCMArtifactType()
	{
		return OCMArtifactType;
	}

	public void setOCMArtifactType(String OCMArtifactType)
	{
		this.OCMArtifactType = OCMArtifactType;
	}

	public String getOCMArtifactName()
	{
		return OCMArtifactName;
	}

	public void setOCMArtifactName(String OCMArtifactName)
	{
		this.OCMArtifactName = OCMArtifactName;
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

	public Integer getExportBatchId()
	{
		return exportBatchId;
	}

	public void setExportBatchId(Integer exportBatchId)
	{
		this.exportBatchId = exportBatchId;
	}

	public Integer getExportArchiveSetId()
	{
		return exportArchiveSetId;
	}

	public void setExportArchiveSetId(Integer exportArchiveSetId)
	{
		this.exportArchiveSetId = exportArchiveSetId;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getInternalState()
	{
		return internalState;
	}

	public void setInternalState(String internalState)
	{
		this.internalState = internalState;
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
