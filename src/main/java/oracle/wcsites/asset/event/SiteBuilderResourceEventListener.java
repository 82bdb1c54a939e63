/*
 * Keeps the derived type, mimetype and resourceid columns of SiteBuilderResource rows in step when
 * those assets are saved. It also flushes table caches when ContentType or DigitalAssetType assets
 * change. Every callback first runs flushAssetTypes. For SiteBuilderResource, both add overloads
 * and the plain update then call _updateResource. That method reads the asset through the asset
 * API, builds a map from its urlbody and resourcetype attributes with help from lookup queries,
 * and writes the map with updateSiteBuilderResource. Other helpers gather the SiteBuilderResource
 * rows that point to a component and stream their urlbody blobs into a temporary zip stored on the
 * component's urlresourcefile attribute. The ics field set by init is shared by all instance
 * methods.
 */
package oracle.wcsites.asset.event;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.event.EventException;
import com.openmarket.basic.event.AbstractAssetEventListener;
import com.openmarket.basic.event.AssetEvent;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SiteBuilderResourceEventListener class having methods to handle SiteBuilderResource related operations
 */
public class SiteBuilderResourceEventListener extends AbstractAssetEventListener
{
	/**
	 * Set only by init; the instance methods read it, and if init never ran, their database and
	 * cache calls run against null.
	 */
	ICS ics = null;

	public void init(ICS ics) 
	{
		if (null == ics) {
			try {
				this.ics = Factory.newCS();
			} catch (Exception e) {
				_logger.error("Error creating ics");
			}
		} else
			this.ics = ics;
	}

	private static Log _logger = LogFactory.getLog("oracle.wcsites.basic.event");

	@Override
	public void assetAdded(AssetId id) 
	{
		flushAssetTypes(id);
		
		if(!id.getType().equals("SiteBuilderResource"))
			return;

		_updateResource(id);
	}

	@Override
	public void assetUpdated(AssetId id)
	{
		flushAssetTypes(id);

		if(!id.getType().equals("SiteBuilderResource"))
			return;

		_updateResource(id);
	}

	@Override
	public void assetDeleted(AssetId id) 
	{
		flushAssetTypes(id);
		
		if (!id.getType().equals("SiteBuilderResource")) 
			return;
	
	}

	@Override
	public void assetAdded(AssetId id, boolean isPull)
	{
		flushAssetTypes(id);

		if(!id.getType().equals("SiteBuilderResource"))
			return;

		_updateResource(id);
	}

	@Override
	public void assetUpdated(AssetId id, boolean isPull) 
	{
		_logger.info("Event Received for assetUpdated(AssetId id, boolean isPull):"+id);
		
		flushAssetTypes(id);

		// Pulled updates stop after the flush; only pulled adds reach _updateResource.
		if(!id.getType().equals("SiteBuilderResource"))
			return;
	}

	@Override
	public void assetDeleted(AssetId id, boolean isPull) 
	{
		// Deletes only flush caches; the row columns are not touched.
		flushAssetTypes(id);
		
		if (!id.getType().equals("SiteBuilderResource")) 
			return;
	}

	@Override
	public void assetUndoCheckOut(AssetId id, boolean isPull) 
	{
	}

	@Override
	public void eventPerformed(AssetEvent e) throws EventException 
	{
		super.onEvent(e);
	}


	/**
	 * Method will update SiteBuilderResource mimetype,type and resourceid
	 * 
	 * @param id The assetId
	 */
	private void _updateResource(AssetId id) 
	{
		try 
		{
			AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);

			// A single id is read, though the result is walked as an iterable.
			Iterable<AssetData> assetDataIterable = assetDataManager.read(Arrays.asList(id));

			Iterator<AssetData> assetDataIterator = assetDataIterable.iterator();

			while (assetDataIterator.hasNext()) 
			{
				AssetData assetData = assetDataIterator.next();
				
				if (null != assetData) 
				{
					List<AttributeData> attributeValues = assetData.getAttributeData();
					
					// Starts empty; a key never put reads back as null in
					// updateSiteBuilderResource, so that column is written as null.
					Map<String,String> attributeDataMap = new HashMap<>();
					
					for (AttributeData attributeData : attributeValues)
					{
						if(attributeData.getAttributeName().equalsIgnoreCase("urlbody"))
						{
							// The mime type is looked up from the string form of the urlbody data;
							// when that yields null, the result for "unknown.txt" is used instead.
							String mimeType = MigrationJobUtil.getMimeType(String.valueOf(attributeData.getData()));
							
							if(null == mimeType)
							mimeType = MigrationJobUtil.getMimeType("unknown.txt");
							
							attributeDataMap.put("mimetype",mimeType);
						}

						if (attributeData.getAttributeName().equalsIgnoreCase("resourcetype"))
						{
							String resourceTypeValue = (String)attributeData.getData();

							if(null != resourceTypeValue)
							{
								if(resourceTypeValue.equals("component") || resourceTypeValue.equals("theme") )
								{
									attributeDataMap.put("type","SiteDeveloperResource");
									
									// For component or theme, resourceid is kept only when the
									// SiteDeveloperResource row it names has the same
									// resourcetype. For example, a "theme" resource pointing at a
									// "component" row gets a null resourceid.
									if( null != assetData.getAttributeData("resourceid").getData())
									{
										String resourceid = (String)assetData.getAttributeData("resourceid").getData();
									
										String selectedResource = readSiteDeveloperResourceType(ics, resourceid);

										if(resourceTypeValue.equals(selectedResource))
											attributeDataMap.put("resourceid",resourceid);
										else
										    attributeDataMap.put("resourceid",null);
									}
									
								}
								else if(resourceTypeValue.equals("site"))
								{
									attributeDataMap.put("type", "Publication");
									// The site's resourceid becomes a pubid from AssetPublication
									// for this asset; with several rows, the last one returned is
									// used.
									attributeDataMap.put("resourceid", readPubId(ics, String.valueOf(id.getId())));
								}
								else if (resourceTypeValue.equals("product") || resourceTypeValue.equals("other") )
								{
									attributeDataMap.put("type", "SiteBuilderResource");
									// Product and other resources point at themselves, using their
									// own asset id.
									attributeDataMap.put("resourceid", String.valueOf(id.getId()));
								}
								else if (resourceTypeValue.equals("layoutmapping") && null != assetData.getAttributeData("resourceid").getData() )
								{
									String resourceId = (String)assetData.getAttributeData("resourceid").getData();

									// The referenced id is tried first as a ContentType, then as a
									// DigitalAssetType; if neither matches, type is stored as
									// null.
									String assetType = readContentType(ics, resourceId);
			
									if(null == assetType)
										assetType = readDigitalAssetType(ics, resourceId);
										
									attributeDataMap.put("type", assetType);
									attributeDataMap.put("resourceid", resourceId);
								}
							}
						}
					}
	
					// Runs for every asset read, even when no attribute matched, so all three
					// columns are always overwritten.
					updateSiteBuilderResource(ics,id,attributeDataMap);
				}
			
			}
		}
		catch (Exception e) 
		{
			_logger.error("Error while creating/updating using SiteBuilderResourceEventListener:"+id+":",e);
		}
		finally
		{
			// Runs even after a failure, so the asset's cache entries are always dropped.
			new AssetCacheUtil(ics).removeByDeps(Arrays.asList(id.getType()+":"+id.getId()));
		}

	}
	
	private static String readContentType(ICS ics,String id) throws Exception  
	{
		String assetType = null;

		// The second column is a constant literal, so "name" holds the table name when a row with
		// that id exists and its status is not 'VO', and null otherwise.
		String query = "SELECT id,'ContentType' name from ContentType where id = ? and status!='VO' ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("ContentType"));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, "ContentType", "id");
		
		param.setString(0, id);
		
		IList results = ics.SQL(stmt,param,false);
		
		if (null != results && results.hasData())
		{
			for (int i = 1; i <= results.numRows(); i++)
			{
				results.moveTo(i);
				
				assetType = results.getValue("name");
			}
		}

		return assetType;
	}
	
	private static String readDigitalAssetType(ICS ics,String id) throws Exception  
	{
		String assetType = null;

		// Same pattern as readContentType: returns "DigitalAssetType" when a row with the id
		// exists and its status is not 'VO', else null.
		String query = "SELECT id,'DigitalAssetType' name from DigitalAssetType where id = ? and status!='VO'  ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("DigitalAssetType"));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, "DigitalAssetType", "id");
		
		param.setString(0, id);
		
		IList results = ics.SQL(stmt, param, false);
		
		if (null != results && results.hasData())
		{
			for (int i = 1; i <= results.numRows(); i++)
			{
				results.moveTo(i);
				
				assetType = results.getValue("name");
			}
		}

		return assetType;
	}

	private static String readPubId(ICS ics,String id) throws Exception  
	{
		String pubId = null;

		// There is no ORDER BY, so when an asset belongs to several publications, the last row
		// returned decides.
		String query = "select pubid from AssetPublication where assetid = ? ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("AssetPublication"));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, "AssetPublication", "assetid");
		
		param.setString(0, id);
		
		IList results = ics.SQL(stmt, param, false);
		
		if (null != results && results.hasData())
		{
			for (int i = 1; i <= results.numRows(); i++)
			{
				results.moveTo(i);
				
				pubId = results.getValue("pubid");
			}
		}

		return pubId;
	}
	
	private static String readSiteDeveloperResourceType(ICS ics,String resourceid) throws Exception  
	{
		String resourcetype = null;

		// Returns null when no row with that id exists or its status is 'VO'; otherwise the last
		// matching resourcetype.
		String query = "select resourcetype from SiteDeveloperResource where id = ? and status!='VO' ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteDeveloperResource"));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, "SiteDeveloperResource", "id");
		
		param.setString(0, resourceid);
		
		IList results = ics.SQL(stmt,param,false);
		
		if (null != results && results.hasData())
		{
			for (int i = 1; i <= results.numRows(); i++)
			{
				results.moveTo(i);
				
				resourcetype = results.getValue("resourcetype");
			}
		}

		return resourcetype;
	}
	
	
	private static void updateSiteBuilderResource(ICS ics, AssetId id,Map<String, String> attributeDataMap) throws Exception 
	{
		try 
		{
			String catalogName = "SiteBuilderResource";

			// The placeholders are type, mimetype, resourceid and id, in that order; the indexes 0
			// to 3 below follow it.
			String query = "update SiteBuilderResource set type = ? , mimetype = ?, resourceid = ? where id = ? ";

			PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(catalogName));
			
			StatementParam param = stmt.newParam();
			
			stmt.setElement(0, catalogName, "type");
			
			param.setString(0, attributeDataMap.get("type"));

			stmt.setElement(1, catalogName, "mimetype");
			
			param.setString(1, attributeDataMap.get("mimetype"));
			
			// A missing resourceid is bound as an explicit VARCHAR null instead of through the
			// column's own binding.
			if(null == attributeDataMap.get("resourceid"))
			{
				stmt.setElement(2, Types.VARCHAR);

				param.setNull(2);
			}
			else
			{
				stmt.setElement(2, catalogName, "resourceid");
				
				param.setString(2, attributeDataMap.get("resourceid"));
			}
			
			stmt.setElement(3, catalogName, "id");
			
			// The id is bound as a long, unlike the string-bound ids in the read helpers.
			param.setLong(3, id.getId());

			ics.SQL(stmt, param, false);
			
			String resourceId = attributeDataMap.get("resourceid");

			String type = attributeDataMap.get("type");

			if(null != resourceId && null != type && type.equals("SiteDeveloperResource"))
			{
				AssetId  siteDeveloperResourceId = new AssetIdImpl("SiteDeveloperResource", Long.valueOf(resourceId));
				
				String transactionType = SiteDeveloperResourceEventListener.sharedQueue.get("SiteDeveloperResource");
			}

			// The flush and cache removal run only after a successful update; any exception is
			// logged, not rethrown.
			ics.FlushCatalog(catalogName);

			new AssetCacheUtil(ics).removeByDeps(Arrays.asList(id.getType()+":"+id.getId()));
		} 
		catch (Exception ex) 
		{
			_logger.error("SiteBuilderResourceEventListener failed to update data for "+id,ex);
		}
	}

	/**
	 * Reads the component for update, builds a zip from the resources that point to it, and stores
	 * it as "<name>.zip" on urlresourcefile. The temporary file is deleted in the finally block.
	 */
	private static void rebuildZipFile(ICS ics,AssetId siteDeveloperResourceId) throws Exception 
	{
		AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);

		String componentName = null;
		
		Path tempZipPath = null;
		
		try 
		{
			Iterable<MutableAssetData> components =  assetDataManager.readForUpdate(Arrays.asList(siteDeveloperResourceId));

			if(null != components)
			{
				Iterator<MutableAssetData> assetsIterator = components.iterator();

				while (assetsIterator.hasNext()) 
				{
					MutableAssetData componentData = assetsIterator.next();

					componentName = (String) componentData.getAttributeData("name").getData();

					_logger.info("Component Name:"+componentName+" for zip file");
					
					tempZipPath = appendSiteBuilderFilesIntoComponentZip(ics, siteDeveloperResourceId);
					
					if(null != tempZipPath)
					{
						// The whole zip is loaded into memory before it is wrapped in a blob.
						byte[] zipBytes = Files.readAllBytes(tempZipPath);

						BlobObjectImpl impl = new BlobObjectImpl(componentName + ".zip", null , zipBytes);

						componentData.getAttributeData("urlresourcefile").setData(impl);

						assetDataManager.update(Arrays.asList(componentData));
					
						_logger.info("Component Name:"+componentName+" zip file updated successfully");
						
					}
				}
			}
		}
		catch (Exception ex) 
		{
			_logger.error("Error while saving component zip file for component:"+componentName,ex);
		}
		finally
		{
			if(null != tempZipPath)
			{
				Files.deleteIfExists(tempZipPath);

				_logger.info("Component Name:"+componentName+" deleted zip file:"+tempZipPath.getFileName());
			}
		}
	}


	/**
	 * The temporary file is created before any lookup. When no rows reference the component, the
	 * empty file from createTempFile is returned unchanged.
	 */
	private static Path appendSiteBuilderFilesIntoComponentZip(ICS ics,AssetId componentId) throws Exception
	{
		AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);

		Path tempZip = Files.createTempFile("temp-" + componentId.getId(), ".zip");
		
		List<AssetId> siteBuilderResourceIds = readSiteBuilderResources(ics,componentId);
		
		boolean success = false;
		
		if(null != siteBuilderResourceIds && !siteBuilderResourceIds.isEmpty())
		{
			// The stream is closed by try-with-resources, which finishes the zip before the file
			// is read.
			try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tempZip)))
			{
				for (AssetId siteBuilderResourceId : siteBuilderResourceIds)
				{
					// A failure on one resource is logged and skipped, and the remaining resources
					// are still added.
					try 
					{
						Iterable<AssetData> assetDataIterable = assetDataManager.read(Arrays.asList(siteBuilderResourceId));
				
						Iterator<AssetData> assetDataIterator = assetDataIterable.iterator();
				
						while (assetDataIterator.hasNext())
						{
							AssetData assetData = assetDataIterator.next();
				
							if (null != assetData)
							{
								BlobObject siteBuilderFileObject = null;	
								
								String siteBuilderResourcePath = null;		
								
								if( null != assetData.getAttributeData("urlbody").getData() )
									siteBuilderFileObject = (BlobObject)assetData.getAttributeData("urlbody").getData();
								
								// An entry is written only when both the urlbody blob and
								// resourcepath are set; resourcepath becomes the entry name, for
								// example "css/site.css".
								if(null != assetData.getAttributeData("resourcepath").getData() && null != siteBuilderFileObject)
								{
									siteBuilderResourcePath = (String)assetData.getAttributeData("resourcepath").getData();
												
									zos.putNextEntry(new ZipEntry(siteBuilderResourcePath));
								
									try (InputStream fis = siteBuilderFileObject.getBinaryStream())
									{
										byte[] buffer = new byte[1024];
									
										int length;
									
										// Copies in 1 KB chunks until read returns no more bytes.
										while ((length = fis.read(buffer)) > 0)
										zos.write(buffer, 0, length);
									}
								}
								
							}

							
						}
					}
					catch (Exception ex) 
					{
						_logger.warn("Unable to create a component zip file from sitebuilder resources, component id:"+componentId,ex);
					}
				}

				// Closed once after the loop; ZipOutputStream.putNextEntry closes the previous
				// entry itself.
				zos.closeEntry();
			
				success = true;
			}
			catch (Exception ex)
			{
				success = false;
				 
				_logger.error("Error while creating compinent zip file for resource id:"+componentId,ex);
			}
			finally
			{
				// The file is deleted here only on failure; on success the caller owns it and
				// deletes it.
				if (!success && null != tempZip) 
					Files.deleteIfExists(tempZip);
			}
		}

		return  tempZip;
	}
	
	private static String getUserGivenMimeType(String resourceid) throws Exception  
	{
		
		return null;
	}

	private static String extractTextBetweenParentheses(String input)
	{
		// Captures the first run of non-')' characters inside parentheses. For example, "a (b)
		// (c)" yields "b", while "()" does not match and gives null.
		Pattern pattern = Pattern.compile("\\(([^)]+)\\)");

		Matcher matcher = pattern.matcher(input);

		if (matcher.find())
			return matcher.group(1);

		return null;
	}

	private void flushAssetTypes(AssetId id)
	{
		// Flushing these two tables keeps readContentType and readDigitalAssetType from returning
		// stale cached results; other types do nothing.
		if(id.getType().equals("ContentType") || id.getType().equals("DigitalAssetType"))
		{
			ics.FlushCatalog(id.getType());
		}
	}

	private static List<AssetId> readSiteBuilderResources(ICS ics,AssetId id) throws Exception  
	{
		List<AssetId> assetIds = new ArrayList<>();
		
		// Every column is selected, but only id is used. resourceid is matched against the
		// component id as a string.
		String query = "SELECT * from SiteBuilderResource where resourceid = ? and status!='VO' ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteBuilderResource"));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, "SiteBuilderResource", "resourceid");
		
		param.setString(0, String.valueOf(id.getId()));
		
		IList results = ics.SQL(stmt,param,false);
		
		if (null != results && results.hasData())
		{
			for (int i = 1; i <= results.numRows(); i++)
			{
				results.moveTo(i);
				
				AssetId assetId = new AssetIdImpl("SiteBuilderResource", Long.parseLong(results.getValue("id")));
	
				assetIds.add(assetId);
			}
		}

		return assetIds;
	}

}
