/*
 * Turns each added or updated SiteDeveloperResource asset of resource type component or theme into
 * one SiteBuilderResource asset per file in its uploaded zip, and removes those child assets when
 * the parent is deleted. The one-argument callbacks act only while the static sharedQueue holds an
 * "event" entry other than "ignore". An update deletes the existing children, rebuilds them
 * through assetAdded(id, isPull) and then clears sharedQueue. Every child gets two FW_Tag rows,
 * one named after the parent and one after its category. Cache entries that depend on the parent
 * are evicted after each rebuild.
 */
package oracle.wcsites.asset.event;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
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
import com.ralbevex.queue.AssetIdQueueEntry.OP_TYPE;
import com.openmarket.basic.event.AbstractAssetEventListener;
import com.openmarket.basic.event.AssetEvent;
import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.oracle.wcs.data.migrationnew.processors.db.setup.models.SQLHandler;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteDeveloperResourceEventListener extends AbstractAssetEventListener {

	/**
	 * Connection used by every reader, writer and SQL call here; init must run first or all of
	 * them get null.
	 */
	ICS ics = null;
	/**
	 * Static, so one map is shared by all listener instances; its "event" key gates the
	 * one-argument callbacks and is wiped by every update.
	 */
	public static ConcurrentHashMap<String, String> sharedQueue = new ConcurrentHashMap<String, String>();

	/**
	 * Falls back to a new connection from Factory.newCS when none is passed; if that fails the
	 * error is only logged and ics stays null.
	 */
	public void init(ICS ics) {

		if (null == ics) {
			try {
				this.ics = Factory.newCS();
			} catch (Exception e) {
				_logger.error("Error creating ics");
			}
		} else {
			this.ics = ics;
		}
	}

	// Get the logger
	private static Log _logger = LogFactory
			.getLog("oracle.wcsites.basic.event");


	public void assetAdded(AssetId id) {
		if (!id.getType().equals("SiteDeveloperResource")) {
			return;
		}
		// A missing key and the value "ignore" both suppress the rebuild; any other value,
		// including an empty string, lets it run.
		String event = sharedQueue.get("event");

		// Only react when an event marker is set and it is not "ignore"
		if (event != null
				&& !(event.equals("ignore") ) ) {

			assetAdded(id, false);
		}
	}

	public void assetUpdated(AssetId id) {
		if (!id.getType().equals("SiteDeveloperResource")) {
			return;
		}

		try {
			String event = sharedQueue.get("event");
			if (event != null
					&& !(event.equals("ignore") ) ) {

				_updateResourceFile(id, OP_TYPE.UPDATE, false);
			}

		} catch (Exception e) {
			_logger.error("Error while updating " + id + ":", e);
		}
	}

	public void assetDeleted(AssetId id) {
		// Deletion only filters by type here; removing the children happens in the two-argument
		// variant.
		if (!id.getType().equals("SiteDeveloperResource")) {
			return;
		}
	}

	/**
	 * Runs whether or not an "event" marker is set, unlike the one-argument assetAdded.
	 */
	public void assetAdded(AssetId id, boolean isPull) {
		if (!id.getType().equals("SiteDeveloperResource")) {
			return;
		}

		try {
			AssetData assetData = null;
			// Left empty, which makes _createResourceFile import every entry of the zip.
			Set<String> resourcePathSet = new HashSet<String>();
			AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);
			
			Iterable<AssetData> assetDataIterable = assetDataManager.read(Arrays.asList(id));
			Iterator<AssetData> assetDataIterator = assetDataIterable.iterator();

			while (assetDataIterator.hasNext()) {
				assetData = assetDataIterator.next();
				if (null != assetData) {
					List<AttributeData> attributeValues = assetData.getAttributeData();
					String resourceType;

					for (AttributeData attributeData : attributeValues) {
						// Only the categories "component" and "theme" produce children; any other
						// resourcetype value leaves the asset without SiteBuilderResource assets.
						if (attributeData.getAttributeName().equalsIgnoreCase("resourcetype")
								&& (attributeData.getData().equals("component") || attributeData.getData().equals("theme"))) {
							resourceType = (String) attributeData.getData();
							_createResourceFile(id, resourceType, assetData, OP_TYPE.ADD, isPull, resourcePathSet);
						}
					}
				}
			}
		} catch (Exception e) {
			_logger.error("Error while creating " + id + ":", e);
		}
	}

	public void assetUpdated(AssetId id, boolean isPull) {
		if (!id.getType().equals("SiteDeveloperResource")) {
			return;
		}
		
		try {
			String event = sharedQueue.get("event");
			if (event != null
					&& !(event.equals("ignore") ) ) {

				_updateResourceFile(id, OP_TYPE.UPDATE, isPull);
			}

		} catch (Exception e) {
			_logger.error("Error while updating " + id + ":", e);
		}
	}

	public void assetDeleted(AssetId id, boolean isPull) {
		if (!id.getType().equals("SiteDeveloperResource")) {
			return;
		}

		AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);
		try {
			// Removes every child whose resourceid matches this asset and whose status is not VO.
			List<AssetId> assetIds = readSiteBuilderResources(ics, id);
			assetDataManager.delete(assetIds);
		} catch (Exception e) {
			_logger.error("Error while deleting " + id + ":", e);
		}
	}

	public void assetUndoCheckOut(AssetId id, boolean isPull) {
	}

	public void eventPerformed(AssetEvent e) throws EventException {
		// Passes the event to the base class's onEvent.
		onEvent(e);
	}

	// Creates a SiteBuilderResource asset for each file of a component or theme zip
	private void _createResourceFile(AssetId id, String resourceCategory, AssetData assetData,
			OP_TYPE optype, boolean isPull, Set<String> resourcePathSet) throws Exception {
		ZipEntry entry = null;
		AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);

		try {
			if (null == assetData)
				return;

			// Each child gets two rows from this statement: one tag named after the parent's name
			// attribute and one named after the category, both with status PL.
			String FW_Tag_Insert = "INSERT INTO FW_Tag (ID,NAME,RESOURCETYPE,RESOURCEID,UPDATEDDATE,STATUS) VALUES (?,?,?,?,?,?)";

			List<AttributeData> attributeValues = assetData.getAttributeData();
			String componentOrThemeName = null;
			// Takes the first non-null name attribute; if there is none, the first tag row is
			// written with a null name.
			for (AttributeData attributeData : attributeValues) {
				if (attributeData.getAttributeName().equalsIgnoreCase("name") && attributeData.getData() != null) {
					componentOrThemeName = (String) attributeData.getData();
					break;
				}
			}

			for (AttributeData attributeData : attributeValues) {
				if (attributeData.getAttributeName().equalsIgnoreCase("urlresourcefile")
						&& attributeData.getData() != null) {
					if (null != attributeData.getData() && attributeData.getData() instanceof BlobObject) {

						BlobObject zipFileObject = (BlobObject) attributeData.getData();
						InputStream inputStream = zipFileObject.getBinaryStream();

						if (null != inputStream) {
							ZipInputStream zipInputStream = new ZipInputStream(inputStream);
							byte[] fileData;
							try {

							// closeEntry is called on every path, skipped or not, so getNextEntry
							// always starts at the next entry's header.
							while ((entry = zipInputStream.getNextEntry()) != null) {
								String fileName = extractFileName(entry.getName());
								// Null means the entry path ends with "/", i.e. a directory entry,
								// which gets no asset.
								if (null == fileName) {
									zipInputStream.closeEntry();
									continue;
								}

								if (entry.getName().contains("MACOSX") || entry.getName().contains("_MACOSX")
										|| entry.getName().contains("DS_Store")) {
									zipInputStream.closeEntry();
									continue;
								}
														
								// An empty set admits every entry; a non-empty set admits only
								// entries whose raw path it contains.
								if (resourcePathSet.isEmpty() || resourcePathSet.contains(entry.getName())) {
									
									MutableAssetData data = assetDataManager.newAssetData("SiteBuilderResource", "");

									data.getAttributeData("type").setData(id.getType());
									data.getAttributeData("resourcetype").setData(resourceCategory);
									data.getAttributeData("resourceid").setData(id.getId());
								
									data.getAttributeData("resourcepath").setData(MigrationJobUtil.decode(entry.getName()));
									data.getAttributeData("mimetype").setData(MigrationJobUtil.getMimeType(fileName));
									data.getAttributeData("name").setData(MigrationJobUtil.decode(fileName));
									data.getAttributeData("description").setData(MigrationJobUtil.decode(fileName));
									// Reads only the current entry's bytes, because ZipInputStream
									// reports end of stream at each entry boundary.
									fileData = readZipEntryToByteArray(zipInputStream);
									BlobObjectImpl impl = new BlobObjectImpl(fileName, null, fileData);
									data.getAttributeData("urlbody").setData(impl);
									// The insert must come first, because the tag rows below need
									// the asset id it assigns.
									assetDataManager.insert(Arrays.asList(new AssetData[] { data }));	
									// Insert tag entries for the component or theme
									try
									{
										// A tag failure is logged as a warning and does not undo
										// the inserted asset or stop the zip loop.
										Long siteBuilderResourceId = data.getAssetId().getId();
										
										//Creates a tag named after the component or theme
										Long tagId = Utils.genID(ics);
										
										Date tagDate = new Date();
										
										Timestamp tagTimestamp = new Timestamp(tagDate.getTime());
										
										SQLHandler.executeDynamicSQL(ics, FW_Tag_Insert, "FW_Tag", Arrays.asList(new String[] {"ID","NAME","RESOURCETYPE","RESOURCEID","UPDATEDDATE","STATUS"})
																														, Arrays.asList(new Object[] {tagId,componentOrThemeName,"SiteBuilderResource",siteBuilderResourceId,
																																tagTimestamp,"PL"}));
										
										//Creates a resourceCategory tag
										
										 tagId = Utils.genID(ics);
											
										SQLHandler.executeDynamicSQL(ics, FW_Tag_Insert, "FW_Tag", Arrays.asList(new String[] {"ID","NAME","RESOURCETYPE","RESOURCEID","UPDATEDDATE","STATUS"})
																														, Arrays.asList(new Object[] {tagId,resourceCategory,"SiteBuilderResource",siteBuilderResourceId,
																																tagTimestamp,"PL"}));
											
									}
									catch(Exception ex)
									{
										_logger.warn("Unable to make tags entry for id:"+id);
									}
									

								}
								zipInputStream.closeEntry();
							}
							} finally {
								zipInputStream.close();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure reading the zip or inserting an asset ends processing here; assets
			// already inserted for earlier entries remain.
			_logger.error("Error while creating component or theme zip file for resource id:" + id, ex);
		}
		finally
		{
			// Runs even after a failure, so cached pages depending on e.g.
			// "SiteDeveloperResource:12345" are evicted either way.
			AssetCacheUtil assetcacheutil = new AssetCacheUtil(ics);
			// make collection of all assets that need to be removed from cache
			String deps[] = new String[] { id.getType() + ":" + id.getId() };
			List depsList = Arrays.asList(deps);
			assetcacheutil.removeByDeps(depsList);		
		}
	}

	/**
	 * Method for update themes or components
	 */

	private void _updateResourceFile(AssetId id, OP_TYPE optype, boolean isPull) throws Exception {
		try {
			AssetDataManager assetDataManager = new AssetDataManagerImpl(ics);
			// Existing children are deleted before the rebuild so the same zip paths are not
			// duplicated.
			List<AssetId> assetIds = readSiteBuilderResources(ics, id);
			assetDataManager.delete(assetIds);
			// Sets a marker for the duration of the rebuild; the finally block clears it again.
			sharedQueue.put("SiteDeveloperResource","update");
			// Rebuilds from the current zip with an empty path set, so every file is recreated.
			assetAdded(id, isPull);

		} catch (Exception ex) {
			throw ex;
		}
		finally
		{
			// Clears the whole map, including the "event" marker, so later one-argument callbacks
			// do nothing until "event" is set again.
			sharedQueue.clear();
			AssetCacheUtil assetcacheutil = new AssetCacheUtil(ics);
			// make collection of all assets that need to be removed from cache
			String deps[] = new String[] { id.getType() + ":" + id.getId() };
			List depsList = Arrays.asList(deps);
			assetcacheutil.removeByDeps(depsList);
				
		}
	}
	
	private static byte[] readZipEntryToByteArray(ZipInputStream zipInputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies the entry in 1024-byte chunks until read returns -1 at the entry's end.
		while ((len = zipInputStream.read(buffer)) > 0) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * This method provide a filename from provided filepath
	 */
	private static String extractFileName(String filePath) {
		// Matches the run of non-slash characters at the end, e.g. "theme/css/main.css" gives
		// "main.css", while "theme/css/" gives null.
		String regex = "[^/]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(filePath);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

	/**
	 * This method provide a list of SiteBuilderResource based on provided SiteDeveloperResource
	 */
	private static List<AssetId> readSiteBuilderResources(ICS ics, AssetId id) throws Exception {
		List<AssetId> assetIds = new ArrayList<AssetId>();

		// Rows with status VO are excluded, so children in that state are never returned for
		// deletion.
		String query = "SELECT * from SiteBuilderResource where resourceid = ? and status!='VO' ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteBuilderResource"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "SiteBuilderResource", "resourceid");
		param.setString(0, String.valueOf(id.getId()));

		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			// IList rows are numbered from 1, so the loop runs from 1 to numRows inclusive.
			for (int i = 1; i <= results.numRows(); i++) {

				results.moveTo(i);

				// Parses the id column as a long; a non-numeric value throws and the whole lookup
				// fails.
				AssetId assetId = new AssetIdImpl("SiteBuilderResource", Long.parseLong(results.getValue("id")));
				assetIds.add(assetId);
			}
		}

		return assetIds;
	}
	/**
	 * This method provide a list of SiteBuilderResource path based on provided SiteDeveloperResource
	 */
	private static Map<String, AssetId> readSiteBuilderResourcesPath(ICS ics, AssetId id) throws Exception {
		Map<String, AssetId> assetIds = new HashMap<>();

		String query = "SELECT * from SiteBuilderResource where resourceid = ? and status!='VO' ";
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("SiteBuilderResource"));
		StatementParam param = stmt.newParam();
		stmt.setElement(0, "SiteBuilderResource", "resourceid");
		param.setString(0, String.valueOf(id.getId()));

		IList results = ics.SQL(stmt, param, false);

		if (null != results && results.hasData()) {
			for (int i = 1; i <= results.numRows(); i++) {

				results.moveTo(i);
				
				AssetId assetId = new AssetIdImpl("SiteBuilderResource", Long.parseLong(results.getValue("id")));	
				String resourcePath = results.getValue("resourcepath");
				assetIds.put(resourcePath,assetId);				
				
			}
		}

		return assetIds;
	}
	/**
	 * Queues a DELETE action for the asset in its type-specific queue "<type>_Q" and in Global_Q.
	 */
	private void addAssetToIndexQueues(ICS ics, AssetId assetId) throws Exception {

		if (assetId != null) {
			try {
				addToQueueTbl(ics, assetId.getType() + "_Q", assetId, OP_TYPE.DELETE);
				addToQueueTbl(ics, "Global_Q", assetId, OP_TYPE.DELETE);
			} catch (Throwable e) {
				// Any failure, including an Error, is logged and swallowed, so the caller
				// continues even if neither queue row was written.
				_logger.error("Error adding asset to indexing queues " + assetId + " " + e.getMessage());
			}
		}
	
	}
	
	/**
	 * Builds an addrow request for CatalogManager with the asset's type, id and action name as the
	 * row values.
	 */
	private void addToQueueTbl(ICS ics, String tblName, AssetId assetId, OP_TYPE action) throws Exception {
		FTValList lst = new FTValList();
		lst.setValString("tablename", tblName);
		lst.setValString("ftcmd", "addrow");
		lst.setValString("assettype", assetId.getType());
		lst.setVal("assetid", 4, new Long(assetId.getId()));
		lst.setValString("action", action.getName());
		_callCatalogManager(ics, lst, tblName);
	}
	
	private void _callCatalogManager(ICS ics, FTValList lst, String tableName) throws Exception 
	{
		// Errno is reset first so the value read afterwards belongs to this call only.
		ics.ClearErrno();
		if (!ics.CatalogManager(lst)) 
		{
			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + tableName + "'");
		}
		else 
		{
			int result = ics.GetErrno();
			
			// A call that reports success but leaves a negative errno is still treated as a
			// failure.
			if (result < 0)
			{
				throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + tableName + "'");	
			}
		}
	}

}
