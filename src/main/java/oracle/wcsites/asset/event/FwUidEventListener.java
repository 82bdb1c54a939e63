/*
 * Rewrites hyphenated fw_uid values of ContentItem and DigitalAsset assets when they are added or
 * updated, and offers a static bulk pass over one site. The add and update callbacks all go to
 * updateFwUid. It reads the hyphenated value with readAssets, reshapes it with transformFwUid,
 * writes it back with updateAssets, then drops cache entries that depend on the asset.
 * updateAssetsBySite runs the same read, transform and write for each matching row of a whole
 * publication. Instance callbacks use the ics field set by init, while the static methods take
 * their ICS as an argument.
 */
package oracle.wcsites.asset.event;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.event.EventException;
import com.openmarket.basic.event.AbstractAssetEventListener;
import com.openmarket.basic.event.AssetEvent;
import com.openmarket.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FwUidEventListener class having methods to handle FwUid related operations
 */
public class FwUidEventListener extends AbstractAssetEventListener

{
	/**
	 * Shared by every event callback and set only through init; if init never ran, or context
	 * creation failed, it stays null and each update ends in the logged error.
	 */
	ICS ics = null;

	 public void init( ICS ics )
	  {
	  	// When no context is passed, a new one comes from Factory; a failure there is logged and
	  	// ics stays null.
	  	if(null == ics)
	  	{
	  		try 
	  		{
				this.ics = Factory.newCS();
			} 
	  		catch (Exception e) 
			{
				_logger.error("Error creating ics");
			}
	  	}
	  	else
	  	this.ics = ics;
	  }

	private static Log _logger = LogFactory.getLog("oracle.wcsites.basic.event");

	@Override
	public void assetAdded(AssetId id) 
	{
		updateFwUid(id);	
		
	}

	@Override
	public void assetUpdated(AssetId id) 
	{
		updateFwUid(id);	
		
	}

	@Override
	public void assetDeleted(AssetId id) 
	{
		// Nothing to do when deleting asset
		
	}
	
	/**
	 * The isPull flag is ignored, so pulled assets get the same rewrite as locally saved ones.
	 */
	@Override
	public void assetAdded(AssetId id, boolean isPull) 
	{
		updateFwUid(id);
	}

	@Override
	public void assetUpdated(AssetId id, boolean isPull) 
	{
		updateFwUid(id);	
	}

	@Override
	public void assetUndoCheckOut(AssetId id, boolean isPull) 
	{
	}
	
	/**
	 * Dispatch is left entirely to the base class's onEvent.
	 */
	@Override
	 public void eventPerformed( AssetEvent e ) throws EventException
	  {
	    super.onEvent( e );

	  }
	
	/**
	 * Method will read the fw_uid of the asset if it contains a hyphen
	 * 
	 * @param ics The ICS context
	 * @param id The id of the asset
	 * @return the matching fw_uid values of the asset
	 */
	private static List<String> readAssets(ICS ics,AssetId id) throws Exception  
	{
		List<String> fwUids = new ArrayList<>();

		// The asset type is used as the table name and concatenated in; only the id is bound. Only
		// rows whose fw_uid contains '-' come back, so an already rewritten value yields an empty
		// list and is not rewritten again.
		String query = "SELECT fw_uid from "+ id.getType() +" where fw_uid like '%-%' and id = ? ";
		
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(id.getType()));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, id.getType(), "id");
		
		param.setString(0, String.valueOf(id.getId()));
		
		IList results = ics.SQL(stmt,param,false);
		if (null != results && results.hasData())
		{
			// IList rows are 1-based, so the loop runs from 1 to numRows inclusive.
			for (int i = 1; i <= results.numRows(); i++)
			{
				
				results.moveTo(i);
				
				fwUids.add(results.getValue("fw_uid"));
			}
		}

		return fwUids;
	}
	/**
	 * Joins AssetPublication to the assetType table on asset id and keeps rows with a hyphenated
	 * fw_uid whose pubid equals siteId. Any failure ends the whole pass and is only logged, and
	 * rows written before it stay written.
	 */
	public static void updateAssetsBySite(ICS ics, String siteId, String assetType)
	{
		try
		{
			String readAssetQuery = "select c.id,c.fw_uid from AssetPublication ap, " + assetType+" c where c.id=ap.assetid and c.fw_uid like '%-%' and ap.pubid=?";
			PreparedStmt stmt = new PreparedStmt(readAssetQuery, Arrays.asList("AssetPublication", assetType));
			StatementParam param = stmt.newParam();
			
			stmt.setElement(0, "AssetPublication", "pubid");
			param.setString(0, siteId);
			
			IList results = ics.SQL(stmt, param, false);
			
			if(null != results && results.hasData())
			{
				int totalUpdated = 0;
				
				for (int i = 1; i <= results.numRows(); i++)
				{
					results.moveTo(i);
					
					String fw_uid = results.getValue("fw_uid"); 
					
					fw_uid = transformFwUid(assetType,fw_uid);
					
					// The id column is parsed as a long, so a non-numeric value throws and ends
					// the pass through the catch below.
					AssetId assetId = new AssetIdImpl(assetType,Long.parseLong(results.getValue("id")));
					
					updateAssets(ics,assetId,fw_uid);
					
					totalUpdated++;
				}
				// Logged only when the query returned rows.
				_logger.info("updateAssetsBySite:totalUpdated:"+totalUpdated);
			}
		}
		catch(Throwable th)
		{
			_logger.error("Error while updateAssetsBySite:"+th.getMessage());
		}
	}
	private static void updateAssets(ICS ics, AssetId id,String fwUid) throws Exception
	{
		// Assuming table schema to have attribute "fw_uid"

		String query = "update "+ id.getType() +" set fw_uid =? where id = ? ";
		
		// Binds the new fw_uid at index 0 and the asset id at index 1, matching the order of the
		// placeholders.
		PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(id.getType()));
		
		StatementParam param = stmt.newParam();
		
		stmt.setElement(0, id.getType(), "fw_uid");
		
		param.setString(0, fwUid);
		
		stmt.setElement(1, id.getType(), "id");
		
		param.setString(1, String.valueOf(id.getId()));
		
		ics.SQL(stmt, param, false);
		
		// Clears cached query results for the type's table so later reads see the new fw_uid.
		ics.FlushCatalog(id.getType());
		
		return;
	}

	 private static String transformFwUid(String assetType,String fwUid) 
	 {
		fwUid = fwUid.replace("-", "").toUpperCase();
		
		// Hyphens are removed and the rest is upper-cased, then any type other than "ContentItem"
		// gets "CONT". For example, "ab-12-cd" becomes "COREAB12CD" for ContentItem and
		// "CONTAB12CD" for DigitalAsset.
		fwUid = assetType.equals("ContentItem")? "CORE"+fwUid:"CONT"+fwUid;
		
		return fwUid;
	}
	private void updateFwUid(AssetId id)
	{
		try 
		{
			// Assets of every other type are ignored.
			if(id.getType().equals("ContentItem") || id.getType().equals("DigitalAsset"))
			{
				List<String> fwUidExists=readAssets(ics,id);
				// Only the first returned value is used.
				if (!fwUidExists.isEmpty())
				{
					String fwUid = transformFwUid(id.getType(),fwUidExists.get(0));
					
					updateAssets(ics, id,fwUid);
					
					// Cache dependencies are keyed "type:id", for example "ContentItem:123".
					new AssetCacheUtil(ics).removeByDeps(Arrays.asList(id.getType()+":"+id.getId()));
				}
			}
		}
		catch (Throwable e) 
		{
			// Catching Throwable keeps any failure from reaching the event dispatcher; it is only
			// logged.
			_logger.error("Error while creating "+id+":",e);
		} 
	}
	
}
