/*
 * Mutable pair of a batch id and an archive set id, both boxed Integers that stay null until set.
 */
package com.oracle.wcs.data.migrationnew.beans;

public class ExportZipId {    

    private Integer batchId;
	private Integer archiveSetId;
	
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
