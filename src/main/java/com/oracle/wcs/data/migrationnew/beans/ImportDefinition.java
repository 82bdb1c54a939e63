/*
 * Mutable record of one artifact in an import job. It pairs the artifact's identity in the export
 * source (OCM id, type, name) with its counterpart in Sites (fwUid, type, long id, name). It also
 * holds the batch and archive set the artifact came from and its file locations, and tracks
 * progress through the status, internalState and error fields. All values are plain fields behind
 * getters and setters, so nothing checks that action, status or internalState hold names from
 * ImportAction, ImportDefinitionStatus or ImportDefinitionInternalState.
 */
package com.oracle.wcs.data.migrationnew.beans;

import java.util.List;
import java.util.Map;

public class ImportDefinition {

	private String jobId;
	private Long id;
	private String OCMArtifactId;
	private String OCMArtifactType;
	private String OCMArtifactName;

	private String sitesArtifactFwUid;
	private String sitesArtifactType;
	private Long sitesArtifactLongId;
	private String sitesArtifactName;

	/**
	 * Together with exportArchiveSetId this is the same batch and archive-set pair that
	 * ExportZipId and OCMExportDefinition carry.
	 */
	private Integer exportBatchId;
	private Integer exportArchiveSetId;
	/**
	 * The setter stores the caller's list reference, so later changes to that list show through
	 * here.
	 */
	private List<OCMExportLocation> exportFilePaths;

	// action could be skip, override, create
	private String action;

	// performed operations
	private String status;
	private String internalState;
	private String errorKey;
	private String errorParams;
	
	/**
	 * Raw Map: key and value types are never checked, and the getter returns the stored map
	 * itself.
	 */
	private Map properties;
	
	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOCMArtifactId() {
		return OCMArtifactId;
	}

	/**
	 * The field name starts with a capital letter, so it differs from the parameter and needs no
	 * this qualifier; the same holds for the other OCM setters.
	 */
	public void setOCMArtifactId(String oCMArtifactId) {
		OCMArtifactId = oCMArtifactId;
	}

	public String getOCMArtifactType() {
		return OCMArtifactType;
	}

	public void setOCMArtifactType(String oCMArtifactType) {
		OCMArtifactType = oCMArtifactType;
	}

	public String getSitesArtifactFwUid() {
		return sitesArtifactFwUid;
	}

	public void setSitesArtifactFwUid(String sitesArtifactFwUid) {
		this.sitesArtifactFwUid = sitesArtifactFwUid;
	}

	public String getSitesArtifactType() {
		return sitesArtifactType;
	}

	public void setSitesArtifactType(String sitesArtifactType) {
		this.sitesArtifactType = sitesArtifactType;
	}

	public Long getSitesArtifactLongId() {
		return sitesArtifactLongId;
	}

	public void setSitesArtifactLongId(Long sitesArtifactLongId) {
		this.sitesArtifactLongId = sitesArtifactLongId;
	}

	public String getOCMArtifactName() {
		return OCMArtifactName;
	}

	public void setOCMArtifactName(String oCMArtifactName) {
		OCMArtifactName = oCMArtifactName;
	}

	public Integer getExportBatchId() {
		return exportBatchId;
	}

	public void setExportBatchId(Integer exportBatchId) {
		this.exportBatchId = exportBatchId;
	}

	public Integer getExportArchiveSetId() {
		return exportArchiveSetId;
	}

	public void setExportArchiveSetId(Integer exportArchiveSetId) {
		this.exportArchiveSetId = exportArchiveSetId;
	}

	public List<OCMExportLocation> getExportFilePaths() {
		return exportFilePaths;
	}

	public void setExportFilePaths(List<OCMExportLocation> exportFilePaths) {
		this.exportFilePaths = exportFilePaths;
	}

	public String getSitesArtifactName() {
		return sitesArtifactName;
	}

	public void setSitesArtifactName(String sitesArtifactName) {
		this.sitesArtifactName = sitesArtifactName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Map getProperties() {
		return properties;
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	public String getInternalState() {
		return internalState;
	}

	public void setInternalState(String internalState) {
		this.internalState = internalState;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getErrorParams() {
		return errorParams;
	}

	public void setErrorParams(String errorParams) {
		this.errorParams = errorParams;
	}

}
