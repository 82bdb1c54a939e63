/*
 * Immutable key of an OCM artifact: an id plus a type. equals and hashCode both use the two
 * values, so the same id under two types counts as two keys in sets and maps.
 */
package com.oracle.wcs.data.migrationnew.beans;

import java.util.Objects;

public class OCMArtifactId {
	
	private String id;
	private OCMArtifactType artifactType;

	public OCMArtifactId(String id, OCMArtifactType artifactType) {
		super();
		this.id = id;
		this.artifactType = artifactType;
	}

	public String getId() {
		return id;
	}

	public OCMArtifactType getArtifactType() {
		return artifactType;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means a subclass instance never equals an OCMArtifactId.
		if (o == null || getClass() != o.getClass()) return false;
		OCMArtifactId that = (OCMArtifactId) o;
		return id.equals(that.id) &&
				artifactType.equals(that.artifactType);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(id, artifactType);
	}
	
	@Override
	public String toString() {
		return "OCMArtifactId [id=" + id + ", artifactType=" + artifactType + "]";
	}

}
