package com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;

/**
 * Site builder that generates no statements: the constructor passes the context and definition to
 * the superclass, and build is overridden with an empty body.
 */
public class SiteImportSQLBuilder extends SitesArtifactImportSQLBuilder {

	public SiteImportSQLBuilder(ICS ics, String jobId, ImportDefinition artifactDefinition) {
		super(ics, jobId, artifactDefinition);
	}

	@Override
	public void build() throws Exception {
	}
	
}
