/*
 * Runs every prepared-statement SQL file generated for a migration job against the database, in a
 * fixed artifact-type order. execute lists the job's SQL folder, parses each file name into an
 * SQLFile, keeps only files whose Sites artifact type appears in the order list, sorts them, and
 * hands each prepared-statement file to the shared executor one at a time. An exception from any
 * file stops the loop and propagates, so later files are not run.
 */
package com.oracle.wcs.data.migrationnew.processors.db.execute;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationTask;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArtifactsImportSQLExecutionTask implements OCMMigrationTask {
	
	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	
	/**
	 * The executor has no per-file fields, so this single instance is reused for every file.
	 */
	private MigrationPrepStmtSQLFileExecutor prepStmtSQLFileExecutor = new MigrationPrepStmtSQLFileExecutor();
	
	/**
	 * Position in this list is the primary sort key: for example, a DIMENSION file (index 0)
	 * always runs before a FIELD file (index 1), and SITE, being last, runs after all others.
	 */
	private static final List<String> SITES_ARTIFACTTYPE_PROCESS_ORDER = 
			Arrays.asList(
					SitesArtifactType.DIMENSION.getName(),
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
					SitesArtifactType.SITE.getName() );


	@Override
	public void execute(ICS ics, String jobId) throws Exception {
		long t0 = System.currentTimeMillis();
		String sqlFolderPath = MigrationJobUtil.getJobPrepStmtSQLFolder(ics, jobId);
		List<String> sqlFileNames = FileUtils.listTopLevelFiles(sqlFolderPath);
		
		List<SQLFile> sqlFiles = _toSQLFiles(sqlFileNames);
		// Filtering must come before sorting, because a type missing from the order list has
		// indexOf -1 and would otherwise sort ahead of every listed type.
		sqlFiles = _filterProcessSQLFiles(sqlFiles);
		_sortByProcessOrder(sqlFiles);
		
		for (SQLFile sqlFile : sqlFiles) {
			if (!sqlFile.isPreparedStmtFile()) continue;
			prepStmtSQLFileExecutor.executeSQLFile(ics, jobId, sqlFolderPath, sqlFile);
		}
		
		long t1 = System.currentTimeMillis() - t0;
		logger.info(getClass().getSimpleName() + " took " +  t1 + " ms");
	}

	private List<SQLFile> _toSQLFiles(List<String> fileNames) {
		List<SQLFile> sqlFiles = new ArrayList<SQLFile>();
		for (String fileName : fileNames) {
			sqlFiles.add(SQLFile.parseFileName(fileName));
		}
		return sqlFiles;
	}
	
	private List<SQLFile> _filterProcessSQLFiles(List<SQLFile> sqlFiles) {
		List<SQLFile> filterSqlFiles = new ArrayList<SQLFile>();
		for (SQLFile sqlFile: sqlFiles) {
			if (SITES_ARTIFACTTYPE_PROCESS_ORDER.contains(sqlFile.getSitesArtifactType().getName())) {
				filterSqlFiles.add(sqlFile);
			}
		}
		return filterSqlFiles;
	}
	
	private void _sortByProcessOrder(List<SQLFile> sqlFiles) {
		Collections.sort(sqlFiles, new Comparator<SQLFile>() {
			@Override
			public int compare(SQLFile o1, SQLFile o2) {
				// Ties on artifact type fall back to archive set id, then to batch id, both
				// ascending; for example, two CONTENTITEM files in archive set 1 with batches 3
				// and 1 run batch 1 first.
				int ret = Integer.compare(SITES_ARTIFACTTYPE_PROCESS_ORDER.indexOf(o1.getSitesArtifactType().getName()), 
						                  SITES_ARTIFACTTYPE_PROCESS_ORDER.indexOf(o2.getSitesArtifactType().getName()));
				if (ret != 0) return ret;
				
				ret = Integer.compare(o1.getArchiveSetId(), o2.getArchiveSetId());
				if (ret != 0) return ret;
				
				ret = Integer.compare(o1.getBatchId(), o2.getBatchId());
				
				return ret;
			}
		});
	}

}
