/*
 * Runs the post-migration step for every artifact type of a job in one fixed order. The handler
 * for each type must finish before the next type starts. FIELD and SITENAVIGATION use dedicated
 * handlers, and every other type uses DefaultPostMigrationHandler built for that type. Any failure
 * stops the loop, is logged with the job id, and is rethrown.
 */
package com.oracle.wcs.data.migrationnew.processors.db.postmigrate;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.plugins.postmigrate.impl.DefaultPostMigrationHandler;
import com.oracle.wcs.data.migrationnew.plugins.postmigrate.impl.field.FieldPostMigrationHandler;
import com.oracle.wcs.data.migrationnew.plugins.postmigrate.impl.sitenavigation.SiteNavigationPostMigrationHandler;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationTask;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArtifactsPostMigrationTask implements OCMMigrationTask {
	private static final Log logger = LogFactory
			.getLog("oracle.wcsites.ocm.migration");

	/**
	 * This list alone sets the order in which handlers run. A type missing from it never gets a
	 * post-migration step, and moving an entry changes which types are already processed when its
	 * handler runs.
	 */
	private static final List<String> SITES_ARTIFACTTYPE_PROCESS_ORDER = Arrays
			.asList(SitesArtifactType.DIMENSION.getName(),
					SitesArtifactType.FIELD.getName(),
					SitesArtifactType.CONTENTTYPE.getName(),
					SitesArtifactType.DIGITALASSETTYPE.getName(),
					SitesArtifactType.DOCUMENTFILETYPE.getName(),
					SitesArtifactType.TAXONOMYNODE.getName(),
					SitesArtifactType.CONTENTITEM.getName(),
					SitesArtifactType.DIGITALASSET.getName(),
					SitesArtifactType.DOCUMENTFILE.getName(),
					SitesArtifactType.SITEDEVELOPERRESOURCE.getName(),
					SitesArtifactType.SITEBUILDERRESOURCE.getName(),
					SitesArtifactType.PAGEBUILDERRESOURCE.getName(),
					SitesArtifactType.WEBROOT.getName(),
					SitesArtifactType.PAGEATTRIBUTE.getName(),
					SitesArtifactType.PAGEDEFINITION.getName(),
					SitesArtifactType.PAGE.getName(),
					SitesArtifactType.WEBREFERENCEPATTERN.getName(),
					SitesArtifactType.SITENAVIGATION.getName(),
					SitesArtifactType.SITE.getName());

	@Override
	public void execute(ICS ics, String jobId) throws Exception {

		try {
			long t0 = System.currentTimeMillis();

			for (String artifactType : SITES_ARTIFACTTYPE_PROCESS_ORDER) {
	    		// Each handler is created fresh per type, so no handler state carries over between
	    		// types.
	    		SitesArtifactType type = SitesArtifactType.forValue(artifactType);
				if (type.equals(SitesArtifactType.FIELD)) {
					new FieldPostMigrationHandler().process(ics, jobId);
				} else if (type.equals(SitesArtifactType.SITENAVIGATION)) {
					new SiteNavigationPostMigrationHandler()
							.process(ics, jobId);
				} else {
					new DefaultPostMigrationHandler(type).process(ics,
							jobId);
				}
				logger.info("Done post migration steps for for all artifacts of type - "
						+ artifactType);
			}
			long t1 = System.currentTimeMillis() - t0;
			logger.info(this.getClass().getSimpleName() + " took " + t1
					+ " ms");
		} catch (Throwable e) {
			logger.error("Error running post migration task for job " + jobId,
					e);
			throw e;
		}

	}
}
