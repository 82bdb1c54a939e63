/*
 * Declares the data-access contract for import definitions, the per-artifact records of a
 * migration job. Every operation takes the ICS context, and all except create and update also take
 * a job id that scopes it. Lookups come in pairs, keyed either by an OCM artifact type or by a
 * Sites artifact type, and can be narrowed by batch id, internal state, id, fwUid or name. Parent
 * and child reads and addChildDefinitions handle links whose kind is chosen by a
 * DefinitionRelType. The SQL file executor in this package uses readDefinitionBySitesArtifactFwUid
 * to find the record for each artifact block and update to store its outcome.
 */
package com.oracle.wcs.data.migrationnew.processors.db.definitions;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactId;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;

import java.util.List;
import java.util.Set;

public interface ImportDefinitionManager {
	
	Set<String> getDistinctOCMArtifactTypes(ICS ics, String jobId);
	
	/**
	 * This overload and the next run the same batch-id query, and the static type of the
	 * artifact-type argument chooses between the OCM side and the Sites side.
	 */
	Set<Integer> getDistinctBatchIds(ICS ics, String jobId, OCMArtifactType ocmArtifactType);

	Set<Integer> getDistinctBatchIds(ICS ics, String jobId, SitesArtifactType sitesArtifactType);

	Set<String> getDistinctSitesArtifactTypes(ICS ics, String jobId);
	
	List<ImportDefinition> readFailedDefinitions(ICS ics, String jobId) throws Exception;

	/**
	 * Parent and child reads are mirror queries starting from the given definition, and relType
	 * picks which kind of link is followed.
	 */
	List<ImportDefinition> readParentDefinitions(ICS ics, String jobId, ImportDefinition childDefinition,
			DefinitionRelType relType) throws Exception;

	List<ImportDefinition> readChildDefinitions(ICS ics, String jobId, ImportDefinition parentDefinition,
			DefinitionRelType relType) throws Exception;

	void addChildDefinitions(ICS ics, String jobId, ImportDefinition parentDefinition,
			List<ImportDefinition> childDefinitions, DefinitionRelType relType) throws Exception;

	List<ImportDefinition> readDefinitionsByOCMArtifactType(ICS ics, String jobId, OCMArtifactType ocmArtifactType, Integer batchId)
			throws Exception;

	List<ImportDefinition> readDefinitionsBySitesArtifactType(ICS ics, String jobId, SitesArtifactType sitesArtifactType, Integer batchId)
			throws Exception;

	List<ImportDefinition> readDefinitionsBySitesArtifactTypeInternalState(ICS ics, String jobId,
			SitesArtifactType sitesArtifactType, Integer batchId, ImportDefinitionInternalState defInternalState)
			throws Exception;

	ImportDefinition readDefinitionByOCMArtifactId(ICS ics, String jobId, OCMArtifactId ocmArtifactId)
			throws Exception;

	ImportDefinition readDefinitionBySitesArtifactFwUid(ICS ics, String jobId, SitesArtifactType sitesArtifactType,
			String fwUId) throws Exception;

	ImportDefinition readDefinitionByOCMArtifactName(ICS ics, String jobId, OCMArtifactType ocmArtifactType,
			String ocmArtifactName) throws Exception;

	ImportDefinition readDefinitionBySitesArtifactName(ICS ics, String jobId, SitesArtifactType sitesArtifactType,
			String sitesArtifactName) throws Exception;
	
	/**
	 * Unlike readDefinitionByOCMArtifactName, this returns every match as a list rather than a
	 * single definition.
	 */
	List<ImportDefinition> readAllDefinitionsByOCMArtifactName(ICS ics, String jobId, OCMArtifactType ocmArtifactType,
			String ocmArtifactName) throws Exception;
	
	void update(ICS ics, ImportDefinition definition) throws Exception;
	
	boolean defExistsWithInternalState(ICS ics, String jobId, ImportDefinitionInternalState defInternalState) throws Exception;

	void create(ICS ics, ImportDefinition definition) throws Exception;
}
