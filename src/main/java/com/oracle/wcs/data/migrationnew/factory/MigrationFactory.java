/*
 * Holds one shared instance of each migration manager, service, status updater, reporter, entity
 * log service and OCM definition handler, all built once when the class is first initialized, and
 * hands them out through static getters. Callers pick a definition handler by OCM artifact type
 * and always get back one of the shared handlers. SQL import builders are different: a new one is
 * created on every call, chosen by the import definition's Sites artifact type and given the ICS
 * context, the definition's job id and the definition itself. Nothing reassigns these fields after
 * the static block, so every caller sees the same objects for as long as the class stays loaded.
 */
package com.oracle.wcs.data.migrationnew.factory;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.entitylog.EntityLogService;
import com.oracle.wcs.data.migrationnew.entitylog.impl.EntityLogServiceImpl;
import com.oracle.wcs.data.migrationnew.job.JobStatusUpdater;
import com.oracle.wcs.data.migrationnew.job.OCMSitesMigrationJobManager;
import com.oracle.wcs.data.migrationnew.job.impl.JobStatusUpdaterImpl;
import com.oracle.wcs.data.migrationnew.job.impl.OCMSitesMigrationJobManagerImpl;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.AssetTypeDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.contentitem.ContentItemDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.digitalasset.DigitalAssetDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.locale.LocaleDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site.SiteDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.taxonomy.TaxonomyDefinitionHandler;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.SitesArtifactImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.contentitem.ContentItemImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.contenttype.ContentTypeImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.digitalasset.DigitalAssetImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.digitalassettype.DigitalAssetTypeImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.dimension.DimensionImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.documents.documentfile.DocumentFileImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.documents.documentfiletype.DocumentFileTypeImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.field.FieldImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.SiteImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.page.PageImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.pagebuilderresource.PageBuilderResourceImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.pagedefinition.PageDefinitionImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.sitebuilderresource.SiteBuilderResourceImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.sitedeveloperresource.SiteDeveloperResourceImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.sitenavigation.SiteNavigationImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.site.webroot.WebRootImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.taxonomynode.TaxonomyNodeImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.plugins.importbuilders.impl.webreferencepattern.WebReferencePatternImportSQLBuilder;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationProcessManager;
import com.oracle.wcs.data.migrationnew.processors.OCMMigrationProcessManagerImpl;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManagerImpl;
import com.oracle.wcs.data.migrationnew.reports.OCMMigrationReporter;
import com.oracle.wcs.data.migrationnew.reports.OCMPostMigrationReporter;
import com.oracle.wcs.data.migrationnew.service.OCMSitesMigrationService;
import com.oracle.wcs.data.migrationnew.service.impl.OCMSitesMigrationServiceImpl;

public class MigrationFactory {

    /**
     * Shared managers created in the static block; no code here reassigns them afterwards, so each
     * getter always returns the same instance.
     */
    private static OCMSitesMigrationJobManager migrationJobManager;
    private static OCMSitesMigrationService migrationService;
    private static OCMMigrationProcessManager migrationProcessManager;
    private static ImportDefinitionManager importDefinitionManager;
    
    // OCM definition handlers
    private static LocaleDefinitionHandler localeDefinitionHandler;
    private static AssetTypeDefinitionHandler assetTypeDefinitionHandler;
    private static TaxonomyDefinitionHandler taxonomyDefinitionHandler;
    private static ContentItemDefinitionHandler contentItemDefinitionHandler;
    private static DigitalAssetDefinitionHandler digitalAssetDefinitionHandler;
    private static SiteDefinitionHandler siteDefinitionHandler;
    
    /**
     * Status updater, reporters and entity log service, also built once in the static block and
     * returned as they are by their getters.
     */
    private static JobStatusUpdater jobStatusUpdater;
    private static OCMMigrationReporter migrationReporter;
    private static OCMPostMigrationReporter postMigrationReporter;
    private static EntityLogService entityLogService;

    static {
    	// Runs once during class initialization; if any constructor here throws, initialization of
    	// MigrationFactory fails and every later use of the class fails with it, not just the
    	// getter for the object that broke.
    	migrationJobManager = new OCMSitesMigrationJobManagerImpl();
        migrationProcessManager = new OCMMigrationProcessManagerImpl();
        migrationService = new OCMSitesMigrationServiceImpl();
        importDefinitionManager = new ImportDefinitionManagerImpl();        
        jobStatusUpdater = new JobStatusUpdaterImpl();
        
        // OCM definition handlers
        localeDefinitionHandler = new LocaleDefinitionHandler();
        assetTypeDefinitionHandler = new AssetTypeDefinitionHandler();
        taxonomyDefinitionHandler = new TaxonomyDefinitionHandler();
        contentItemDefinitionHandler = new ContentItemDefinitionHandler();
        digitalAssetDefinitionHandler = new DigitalAssetDefinitionHandler();
        siteDefinitionHandler = new SiteDefinitionHandler();
        migrationReporter = new OCMMigrationReporter();
        postMigrationReporter = new OCMPostMigrationReporter();     
        entityLogService = new EntityLogServiceImpl();
    }
    
    /**
     * Returns the single job manager built at class load; all callers share it, so any state it
     * keeps is shared across every job and request.
     */
    public static OCMSitesMigrationJobManager getOCMSiteMigrationJobManager() {
        return migrationJobManager;
    }
    
    /**
     * Same shared-instance rule as the other getters: one entity log service for every caller.
     */
    public static EntityLogService getEntityLogService(){
    	return entityLogService;
    }

    /**
     * Returns the shared migration service; repeated calls never create a new one.
     */
    public static OCMSitesMigrationService getMigrationService() {
        return migrationService;
    }

    public static JobStatusUpdater getJobStatusUpdater() {
        return jobStatusUpdater;
    }
    
    /**
     * Returns the shared process manager created in the static block.
     */
    public static OCMMigrationProcessManager getMigrationProcessManager() {
        return migrationProcessManager;
    }

    /**
     * Returns the shared import definition manager created in the static block.
     */
    public static ImportDefinitionManager getImportDefinitionManager() {
        return importDefinitionManager;
    }

    /**
     * Maps an OCM artifact type to one of the six shared handlers; a null argument makes the
     * switch throw NullPointerException before any case is tried.
     */
    public static ImportDefinitionHandler getImportDefinitionHandler(OCMArtifactType ocmArtifactType) {
    	ImportDefinitionHandler definitionHandler = null;
    	// The same type always yields the same object, e.g. CONTENTITEM always gives
    	// contentItemDefinitionHandler, so one handler instance serves every job that asks for it.
    	switch (ocmArtifactType) {
    		case CUSTOMLOCALE:
    			definitionHandler = localeDefinitionHandler;
    			break;
    		case ASSETTYPE:
    			definitionHandler = assetTypeDefinitionHandler;
    			break;
    		case TAXONOMY:
    			definitionHandler = taxonomyDefinitionHandler;
    			break;
    		case CONTENTITEM:
    			definitionHandler = contentItemDefinitionHandler;
    			break;
    		case DIGITALASSET:
    			definitionHandler = digitalAssetDefinitionHandler;
    			break;
    		case SITE:
    			definitionHandler = siteDefinitionHandler;
    			break;
    		// Any enum constant not listed above leaves definitionHandler null, and null is
    		// returned, so callers must check the result before use.
    		default:
    			break;
    	}
        
        return definitionHandler;
    }

    /**
     * Builds a new SQL builder on every call, unlike the shared definition handlers. The
     * definition's Sites artifact type value is first converted to a SitesArtifactType, which then
     * picks the builder class; every builder receives the same three arguments.
     */
    public static SitesArtifactImportSQLBuilder newArtifactImportSQLBuilder(ICS ics, ImportDefinition importDefinition) {
    	// If forValue yields null for an unrecognized value, the switch below throws
    	// NullPointerException instead of reaching default.
    	SitesArtifactType sitesArtifactType = SitesArtifactType.forValue(importDefinition.getSitesArtifactType());
    	SitesArtifactImportSQLBuilder importSQLBuilder = null;
    	switch (sitesArtifactType) {
    		case DIMENSION:
    			// Example: a definition whose artifact type converts to DIMENSION gets new
    			// DimensionImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition),
    			// and a second call with the same definition gets a second, separate builder.
    			importSQLBuilder = new DimensionImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case FIELD:
    			importSQLBuilder = new FieldImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case CONTENTTYPE:
    			importSQLBuilder = new ContentTypeImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case DIGITALASSETTYPE:
    			importSQLBuilder = new DigitalAssetTypeImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case TAXONOMYNODE:
    			importSQLBuilder = new TaxonomyNodeImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case CONTENTITEM:
    			importSQLBuilder = new ContentItemImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case DIGITALASSET:
    			importSQLBuilder = new DigitalAssetImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case SITEBUILDERRESOURCE:
    			importSQLBuilder = new SiteBuilderResourceImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case SITEDEVELOPERRESOURCE:
    			importSQLBuilder = new SiteDeveloperResourceImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case WEBROOT:
    			importSQLBuilder = new WebRootImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case PAGEDEFINITION:
    			importSQLBuilder = new PageDefinitionImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case PAGE:
    			importSQLBuilder = new PageImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case PAGEBUILDERRESOURCE:
    			importSQLBuilder = new PageBuilderResourceImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case SITENAVIGATION:
    			importSQLBuilder = new SiteNavigationImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case SITE:
    			importSQLBuilder = new SiteImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case WEBREFERENCEPATTERN:
    			importSQLBuilder = new WebReferencePatternImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case DOCUMENTFILETYPE:
    			importSQLBuilder = new DocumentFileTypeImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		case DOCUMENTFILE:
    			importSQLBuilder = new DocumentFileImportSQLBuilder(ics, importDefinition.getJobId(), importDefinition);
    			break;
    		// Any enum constant without a case here leaves importSQLBuilder null, so callers must
    		// handle a missing builder rather than assume one exists for every type.
    		default:
    			break;
    	}
    	
    	return importSQLBuilder;
    }
    
    /**
     * Returns the shared reporter for the migration run itself; the post-migration reporter is a
     * separate object with its own getter.
     */
    public static OCMMigrationReporter getMigrationReporter(){
    	return migrationReporter;    	
    }
    
    /**
     * Returns the shared post-migration reporter built in the static block.
     */
    public static OCMPostMigrationReporter getPostMigrationReporter(){
    	return postMigrationReporter;
    }
}
