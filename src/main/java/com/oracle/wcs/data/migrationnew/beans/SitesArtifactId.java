/*
 * Immutable identity of a Sites artifact: a numeric id, an fwUid and a type. Unlike OCMArtifactId,
 * it keeps Object's equals and hashCode, so two instances with equal values are not equal.
 */
package com.oracle.wcs.data.migrationnew.beans;

public class SitesArtifactId {
	
	private Long id;
	private String fwUid;	
	private SitesArtifactType artifactType;
	
	public SitesArtifactId(Long id, String fwUid, SitesArtifactType artifactType) {
		super();
		this.id = id;
		this.fwUid = fwUid;
		this.artifactType = artifactType;
	}
	
	public Long getId() {
		return id;
	}
	
	
	public String getFwUid() {
		return fwUid;
	}
	public SitesArtifactType getArtifactType() {
		return artifactType;
	}

}
