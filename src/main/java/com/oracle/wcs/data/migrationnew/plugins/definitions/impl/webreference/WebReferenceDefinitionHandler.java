/*
 * Records a web reference URL, with its template and params, in an import definition's properties
 * under an "assetUrls" list. The definition is saved through the import definition manager only
 * when that URL and params pair is not already in the list, so repeated calls for the same pair
 * cause no further writes.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.webreference;

import COM.FutureTense.Interfaces.ICS;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebReferenceDefinitionHandler {

	public void processAssetWebReferenceUrl(ICS ics, String jobId, String webReferenceUrl, String template, String params, ImportDefinition assetDef) throws Exception {
		
		//Construct properties and record the web reference URL
		//Check to make sure no duplicates
		
		
			if (assetDef.getProperties() == null) {
				// Creates the properties map on first use, so the lookups and puts below never run
				// against a definition that had no properties.
				assetDef.setProperties(new HashMap<String, Object>());
			}
			if (assetDef.getProperties().get("assetUrls") == null) {
				// Starts an empty list the first time; later calls append to this same list held
				// inside the definition's properties.
				assetDef.getProperties().put("assetUrls", new ArrayList<Object>());
			}

			
			List<Map> assetUrls = (List<Map>)assetDef.getProperties().get("assetUrls");
			
			// Duplicates are judged on URL and params only; the template is not compared, so an
			// entry for "news/a" with params "p=1" blocks a second entry with the same two values
			// even when its template differs.
			boolean exists = exists(assetUrls, webReferenceUrl, params);
			if (!exists) {
				Map assetUrl = new HashMap();
				assetUrl.put("webReferenceUrl", webReferenceUrl);
				assetUrl.put("params", params);
				assetUrl.put("template", template);
				assetUrls.add(assetUrl);
				
				// Runs only after a new entry was appended, so the stored definition changes just
				// when the list has grown.
				MigrationFactory.getImportDefinitionManager().update(ics, assetDef);
				
			}
			
			

	}
	/**
	 * Linear scan over the stored maps, returning true on the first map whose "webReferenceUrl"
	 * and "params" values both equal the given ones.
	 */
	private boolean exists(List<Map> assetUrls, String webReferenceUrl, String params) {
		for(Map assetUrl:assetUrls) {
			if (webReferenceUrl.equals((String)assetUrl.get("webReferenceUrl")) && params.equals((String)assetUrl.get("params"))) {
				return true;
			}
		}
		return false;
	}
	public void processAssetWebReferenceUrlIfNotExistsInDefinition(ICS ics, String jobId, String webReferenceUrl, String template, String params, String assetId) throws Exception {
		Map assetUrl = new HashMap();
		assetUrl.put("webReferenceUrl", webReferenceUrl);
		assetUrl.put("params", params);
		assetUrl.put("template", template);
		
	}
}
