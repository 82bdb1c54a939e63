/*
 * Runs post-migration work for one artifact type across a job's import definitions, batch by batch
 * in ascending batch id. Each definition whose import succeeded and whose post-migration is not
 * yet done is routed by type. Digital assets are re-read and re-saved through the asset API. Site
 * developer resources first get their zip rebuilt from child site builder resources, and the other
 * listed types are added as rows to their own and the global queue tables. The helpers record each
 * outcome in the definition's internal state, which process then persists, and a failure marks
 * only that definition so the loop goes on.
 */
package com.oracle.wcs.data.migrationnew.plugins.postmigrate.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.oracle.wcs.data.migrationnew.beans.ImportAction;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionInternalState;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinitionStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.postmigrate.PostMigrationHandler;
import com.oracle.wcs.data.migrationnew.processors.db.definitions.ImportDefinitionManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.wcsites.asset.event.SiteDeveloperResourceEventListener;

public class DefaultPostMigrationHandler extends PostMigrationHandler {
    /**
     * The artifact type this handler serves; it selects which definitions are read and which
     * switch branch runs for every one of them.
     */
    private SitesArtifactType type;

    public DefaultPostMigrationHandler(SitesArtifactType type) {
        this.type = type;
    }

    @Override
    public void process(ICS ics, String jobId) throws Exception {
        final Session ses = SessionFactory.getSession(ics);
        AssetDataManager adm = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());
        ImportDefinitionManager definitionManager = MigrationFactory.getImportDefinitionManager();
        // Batch ids are read for this job and type only; the TreeSet orders them ascending, so {7,
        // 2, 5} is processed as 2, 5, 7.
        Set<Integer> batchIds = MigrationFactory.getImportDefinitionManager().getDistinctBatchIds(ics, jobId, type);
        Set<Integer> sortedBatchIds = new TreeSet<>(batchIds);
        for (Integer batchId : sortedBatchIds) {
            List<ImportDefinition> batchDefinitions =
                    definitionManager.readDefinitionsBySitesArtifactType(ics, jobId, type, batchId);
            // The counter and start time are reset per batch, so the throttling below counts only
            // within one batch.
            int processCount = 0;
            long startTime = System.currentTimeMillis();
            for (ImportDefinition definition : batchDefinitions) {
                // Skipping definitions whose import did not succeed or whose post-migration
                // already succeeded lets a rerun pick up only unprocessed ones; a definition
                // marked FAILED earlier is tried again.
                if (ImportDefinitionStatus.forValue(definition.getStatus()) != ImportDefinitionStatus.SUCCEEDED
                        || isArtifactPostMigrationCompleted(ics, definition)) {
                    continue;
                }
                try {
                    // DIGITALASSET and DOCUMENTFILE both map to the DigitalAsset type and so take
                    // the re-save path in updateOrIndexAsset; TAXONOMYNODE and CONTENTITEM reach
                    // the same method but are sent to the queues.
                    switch (type) {
                        case TAXONOMYNODE:
                            updateOrIndexAsset(ics, adm,
                                    new AssetIdImpl("OcmParent", definition.getSitesArtifactLongId()), definition);
                            break;
                        case CONTENTITEM:
                            updateOrIndexAsset(ics, adm,
                                    new AssetIdImpl("ContentItem", definition.getSitesArtifactLongId()), definition);
                            break;
                        case DIGITALASSET:
                            updateOrIndexAsset(ics, adm,
                                    new AssetIdImpl("DigitalAsset", definition.getSitesArtifactLongId()), definition);
                            break;
                        case DOCUMENTFILE:
                            updateOrIndexAsset(ics, adm,
                                    new AssetIdImpl("DigitalAsset", definition.getSitesArtifactLongId()), definition);
                            break;
                        case SITEBUILDERRESOURCE:
                            addAssetToIndexQueues(ics, new AssetIdImpl("SiteBuilderResource", definition.getSitesArtifactLongId()),
                                    definition);
                            break;
                        case SITEDEVELOPERRESOURCE:{
                        	AssetId siteDeveloperResourceId = new AssetIdImpl("SiteDeveloperResource", definition.getSitesArtifactLongId());
                        	// rebuildZipFile logs and swallows its own errors, so the indexing
                        	// step below runs even when the zip could not be rebuilt.
                        	rebuildZipFile(ics, siteDeveloperResourceId);
                        	addAssetToIndexQueues(ics, new AssetIdImpl("SiteDeveloperResource", definition.getSitesArtifactLongId()),
                                    definition);
                        	break;
                        }
                        case PAGEBUILDERRESOURCE:
                            addAssetToIndexQueues(ics, new AssetIdImpl("PageBuilderResource", definition.getSitesArtifactLongId()),
                                    definition);
                            break;
                        case PAGE:
                            addAssetToIndexQueues(ics, new AssetIdImpl("Page", definition.getSitesArtifactLongId()),
                                    definition);
                            break;
                        // Types with no post-migration work are just marked as succeeded.
                        default:
                            definition.setInternalState(
										ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_SUCCEEDED.name());
                            break;
                    }
                    // The helpers change the definition only in memory; this call persists the
                    // state they set, including FAILED recorded inside addAssetToIndexQueues,
                    // which is not thrown.
                    definitionManager.update(ics, definition);
                    processCount++;
                    // After every 1000 definitions in a batch the loop logs the seconds since the
                    // batch started and pauses one second; 2500 definitions give two pauses, after
                    // the 1000th and the 2000th.
                    if (processCount > 999) {
                        logger.info("Post Migration update assets processCount:" + processCount + " took "
                                + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
                        Thread.sleep(1000);
                        processCount = 0;
                    }
                } catch (Throwable e) {
                    logger.error("Error during post migration for artifact type - "
                            + definition.getSitesArtifactType() + " , id - " + definition.getSitesArtifactLongId(), e);
                    definition.setInternalState(
										ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED.name());
                    definitionManager.update(ics, definition);
                }
            }
            logger.info("Done post migration steps for artifact type - " + type.getName() + " , batch - " + batchId);
        }
    }

    /**
     * Only DigitalAsset ids are re-saved: the asset is read and written back unchanged and marked
     * UPDATE_SUCCEEDED. Any other type, or a failed read or update, falls back to adding the asset
     * to the index queues.
     */
    private void updateOrIndexAsset(ICS ics, AssetDataManager adm, AssetId assetId, ImportDefinition definition)
            throws Exception {
        if (assetId != null) {
            try {
            	boolean isAssetUpdateRequired = true;
            	try {
            		if(assetId.getType().equals( "DigitalAsset")) { 
            			isAssetUpdateRequired = true;
            		} else {
            			isAssetUpdateRequired = false;
            		}
            	} catch (Exception ex) {
            		logger.error("Error updating asset while file extension can not be resolved " + assetId + " " + ex.getMessage());
            		isAssetUpdateRequired = false;
            	}
            	if(isAssetUpdateRequired) {
	                // The read results are copied into a list because update takes a list of
	                // assets.
	                Iterable<AssetData> assets = adm.read(Arrays.asList(assetId));
	                List<AssetData> sAssets = new ArrayList<>();
	                for (AssetData asset : assets) {
	                    sAssets.add(asset);
	                }
	                adm.update(sAssets);
	                definition.setInternalState( ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_UPDATE_SUCCEEDED.name());
            	} else {
                    addAssetToIndexQueues(ics, assetId, definition);
            	}
            } catch (Throwable e) {
            	logger.error("Error updating asset " + assetId + " " + e.getMessage());
                addAssetToIndexQueues(ics, assetId, definition);
            }
        }
    }

    /**
     * Adds one row to the type's own queue table, named from the asset type plus "_Q" (so "Page_Q"
     * for a Page), and one to "Global_Q", then marks INDEXING_SUCCEEDED. A failure, including an
     * unknown action name in valueOf, is caught and recorded as FAILED rather than thrown; if the
     * second insert fails, the row already added to the type's table stays.
     */
    private void addAssetToIndexQueues(ICS ics, AssetId assetId, ImportDefinition definition) throws Exception {
        if (assetId != null) {
            try {
                ImportAction action = ImportAction.valueOf(definition.getAction());
                addToQueueTbl(ics, assetId.getType() + "_Q", assetId, action);
                addToQueueTbl(ics, "Global_Q", assetId, action);
                definition.setInternalState( ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_INDEXING_SUCCEEDED.name());
            } catch (Throwable e) {
                logger.error("Error adding asset to indexing queues " + assetId + " " + e.getMessage());
                definition.setInternalState( ImportDefinitionInternalState.DEFINITION_POST_MIGRATION_FAILED.name());
            }
        }
    }

    private void addToQueueTbl(ICS ics, String tblName, AssetId assetId, ImportAction action) throws Exception {
        // Only CREATE and OVERRIDE add rows; CREATE is written as action "A" and OVERRIDE as "U".
        // Any other action adds nothing, and the caller still records indexing as succeeded.
        if (ImportAction.CREATE.equals(action) || ImportAction.OVERRIDE.equals(action)) {
            FTValList lst = new FTValList();
            lst.setValString("tablename", tblName);
            lst.setValString("ftcmd", "addrow");
            lst.setValString("assettype", assetId.getType());
            lst.setVal("assetid", 4, new Long(assetId.getId()));
            lst.setValString("action", ImportAction.CREATE.equals(action) ? "A" : "U");
            _callCatalogManager(ics, lst, tblName);
        }
    }

    private void _callCatalogManager(ICS ics, FTValList lst, String tableName) throws Exception {
        // Errno is cleared first so a value left by an earlier call is not read as this call's
        // result; the call fails when CatalogManager returns false or leaves a negative errno, and
        // the message carries both the errno and the table name.
        ics.ClearErrno();
        if (!ics.CatalogManager(lst)) {
            int result = ics.GetErrno();
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + tableName + "'");
        }
        int result = ics.GetErrno();
        if (result < 0) {
            throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + tableName + "'");
        }
    }
    
	/**
	 * Reads the component for update and builds a zip of its site builder resources in a temp
	 * file. The bytes are stored as a blob named after the component's name attribute plus ".zip"
	 * in urlresourcefile, then the asset is saved and the temp file deleted. Errors are logged,
	 * not thrown.
	 */
	private static void rebuildZipFile(ICS ics, AssetId siteDeveloperResourceId) throws Exception {

		AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);
		String componentName = null;
		Path tempZipPath = null;
		try {
			// ignore the event while appending zip content with siteBuilderResources
			// the shared queue is cleared again once the zip content is updated
			SiteDeveloperResourceEventListener.sharedQueue.put("event", "ignore");
			Iterable<MutableAssetData> components = assetDataManager.readForUpdate(Arrays.asList(siteDeveloperResourceId));
			if (null != components) {
				Iterator<MutableAssetData> assetsIterator = components.iterator();
				while (assetsIterator.hasNext()) {
					MutableAssetData componentData = assetsIterator.next();
					componentName = (String)componentData.getAttributeData("name").getData();
					tempZipPath = appendSiteBuilderFilesIntoComponentZip(ics, siteDeveloperResourceId);
					if (null != tempZipPath) {
						byte[] zipBytes = Files.readAllBytes(tempZipPath);
						BlobObjectImpl impl = new BlobObjectImpl(componentName + ".zip", null, zipBytes);
						componentData.getAttributeData("urlresourcefile").setData(impl);
						assetDataManager.update(Arrays.asList(componentData));
						Files.deleteIfExists(tempZipPath);
						logger.info("Component Name:" +componentName + " deleted zip file:" +tempZipPath.getFileName());
						logger.info("Component Name:" +componentName + " zip file updated successfully");
					}
				}
			}
		}catch(Exception ex) {
			logger.error("Error while saving component zip file for component:" +componentName, ex);
		}finally {
			if(null != tempZipPath) {
				Files.deleteIfExists(tempZipPath);
				logger.info("Component Name:" +componentName + " deleted zip file:" +tempZipPath.getFileName());
			}
			SiteDeveloperResourceEventListener.sharedQueue.clear();
		}
	}
	
	/**
	 * The temp file name starts with "temp-" and the component id, so id 123 gives a name like
	 * temp-123...zip. Each site builder resource whose urlbody blob and resourcepath are both set
	 * becomes one entry, named by resourcepath and holding the blob's bytes. A resource that fails
	 * to read is logged and skipped, so the rest still go in, and the zip stream is opened only
	 * when at least one resource id is found.
	 */
	private static Path appendSiteBuilderFilesIntoComponentZip(ICS ics, AssetId componentId) throws Exception {
		
		AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);
		Path tempZip = Files.createTempFile("temp-" + componentId.getId(), ".zip");
		List<AssetId> siteBuilderResourceIds = readSiteBuilderResources(ics, componentId);
		boolean success = false;
		if(null != siteBuilderResourceIds && !siteBuilderResourceIds.isEmpty()) {
			try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tempZip))) {
				
				for(AssetId siteBuilderResourceId : siteBuilderResourceIds) {
					try {
						Iterable<AssetData> assetDataIterable = assetDataManager.read(Arrays.asList(siteBuilderResourceId));
						Iterator<AssetData> assetDataIterator = assetDataIterable.iterator();
						while(assetDataIterator.hasNext()) {
							AssetData assetData = assetDataIterator.next();
							if (null != assetData) {
								BlobObject siteBuilderFileObject = null;
								String siteBuilderResourcePath = null;
								if(null != assetData.getAttributeData("urlbody").getData()) {
									siteBuilderFileObject = (BlobObject)assetData.getAttributeData("urlbody").getData();
								}
								if (null != assetData.getAttributeData("resourcepath").getData()) {
									if(null != siteBuilderFileObject) {
										siteBuilderResourcePath = (String)assetData.getAttributeData("resourcepath").getData();
										zos.putNextEntry(new ZipEntry(siteBuilderResourcePath));
										try (InputStream fis = siteBuilderFileObject.getBinaryStream()) {
									           final byte[] buffer = new byte[1024];
									           int length;
									           // Copies the blob in 1024-byte chunks until read
									           // returns no more bytes.
									           while ((length = fis.read(buffer)) > 0) {
									              zos.write(buffer, 0, length);
									           }
										}
									}
								}
							}
						}
					}catch(Exception ex) {
						logger.warn("Unable to create a component zip file from sitebuilder resources, component id:" +componentId, ex);
					}
				}
				zos.closeEntry();
				success = true;
			}catch(Exception ex) {
				success = false;
				logger.error("Error while creating compinent zip file for resource id:" +componentId,ex);
			}finally {
				// When the zip stream as a whole fails, the temp file is deleted so it is not left
				// on disk.
				if(!success) {
					if(null != tempZip) {
						Files.deleteIfExists(tempZip);
					}
				}
			}
		} else {
			Files.deleteIfExists(tempZip);
		}
		return success ? tempZip : null;
	}
	
	/**
	 * Selects SiteBuilderResource rows whose resourceid equals the component id and whose status
	 * is not 'VO', and returns their ids as SiteBuilderResource asset ids; with no rows the list
	 * is empty, never null.
	 */
	private static List<AssetId> readSiteBuilderResources(ICS ics, AssetId id) throws Exception {
		
		List<AssetId> assetIds = new ArrayList<AssetId>();
		String query = "SELECT * from SiteBuilderResource where resourceid = ? and status!='VO' ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteBuilderResource"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "SiteBuilderResource", "resourceid");
		param.setString(0, String.valueOf(id.getId()));
		IList results = ics.SQL(stmt, param, false);
		if(null != results && results.hasData()) {
			// IList rows are numbered from 1, so the loop moves to rows 1 through numRows
			// inclusive.
			for (int i = 1; i <= results.numRows(); ++i) {
				results.moveTo(i);
				AssetId assetId = new AssetIdImpl("SiteBuilderResource", Long.parseLong(results.getValue("id")));
				assetIds.add(assetId);
			}
		}
		return assetIds;
	}
}
