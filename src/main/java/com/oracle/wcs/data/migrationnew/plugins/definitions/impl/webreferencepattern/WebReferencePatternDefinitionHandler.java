/*
 * Turns a web reference pattern belonging to an asset type into its own import definition and
 * decides between creating it and skipping it. It builds the definition from the name and the type
 * definition's export batch and archive set ids, then looks the name up in the
 * WebReferencesPatterns table. When no row exists it attaches the pattern properties and a freshly
 * generated id; when one does, it reuses that row's id. Either way the definition is then stored
 * through the import definition manager.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.webreferencepattern;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.plugins.definitions.ImportDefinitionAction;
import com.oracle.wcs.data.migrationnew.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebReferencePatternDefinitionHandler implements ImportDefinitionAction {

    /**
     * Process web reference pattern
     *   - create or skip import as the resulting definition action
     * @param ics
     * @param jobId
     * @param name - Web reference pattern name in site
     * @param pattern - Web reference recipe
     * @param template
     * @param typeDef
     * @throws Exception
     */
	public void processAssetTypeWebReferencePattern(ICS ics, String jobId, String name, String pattern, String template, ImportDefinition typeDef) throws Exception {

		ImportDefinition webRefPatternDefinition = new ImportDefinition();
		webRefPatternDefinition.setJobId(jobId);
		// The pattern name serves as both the artifact id and the artifact name, so two patterns
		// sharing a name get the same id.
		webRefPatternDefinition.setOCMArtifactId(name); //TODO - Need better way to set this
		webRefPatternDefinition.setOCMArtifactName(name);
		webRefPatternDefinition.setOCMArtifactType(OCMArtifactType.SITEDETAILPAGEURL.getName());
		webRefPatternDefinition.setExportBatchId(typeDef.getExportBatchId());
		webRefPatternDefinition.setExportArchiveSetId(typeDef.getExportArchiveSetId());
		webRefPatternDefinition.setSitesArtifactType(SitesArtifactType.WEBREFERENCEPATTERN.getName());
		webRefPatternDefinition.setSitesArtifactName(name);
		
		// The lookup key is the sites artifact name, which was set to the same name just above.
		IList existingWebRefPattern = readWebRefPatternIfExists(ics, webRefPatternDefinition.getSitesArtifactName());
				
		if (null == existingWebRefPattern) {
			
			Map<String, String> props = new HashMap<String, String>();
			props.put("pattern", pattern);
			// Only a type definition whose sites artifact type equals the CONTENTTYPE name maps to
			// "ContentItem"; every other type, whatever it is, maps to "DigitalAsset".
			props.put("assettype", typeDef.getSitesArtifactType().equals(SitesArtifactType.CONTENTTYPE.getName()) ? "ContentItem" : "DigitalAsset");
			props.put("subtype", typeDef.getSitesArtifactName());
			props.put("template", template);
			webRefPatternDefinition.setProperties(props);
	
			webRefPatternDefinition.setSitesArtifactLongId(Utils.genID(ics));
			// The FW uid is the decimal text of the generated id, so an id of 1234 gives the uid
			// "1234".
			webRefPatternDefinition.setSitesArtifactFwUid(webRefPatternDefinition.getSitesArtifactLongId().toString());
	
			buildCreate(ics, jobId, webRefPatternDefinition);
		} else {
			// The existing row's id is parsed as a long for the long id and kept as text for the
			// uid; a non-numeric id value would make parseLong throw.
			webRefPatternDefinition.setSitesArtifactLongId(Long.parseLong(existingWebRefPattern.getValue("id")));
			webRefPatternDefinition.setSitesArtifactFwUid(existingWebRefPattern.getValue("id"));
			buildSkip(ics, jobId, webRefPatternDefinition);
		}
			
		//Creates Skip definition if does exist, Create for a new one
		MigrationFactory.getImportDefinitionManager().create(ics, webRefPatternDefinition);
	
	}
	
	
	/**
	 * Reads the web reference pattern with the given name.
	 * 
	 * @return the result positioned on its first row, or null if none exists
	 */
	public static IList readWebRefPatternIfExists(ICS ics, String name) throws Exception {
		// Exact match on name through a bound parameter; only the first row is used if several
		// rows share the name.
		String query = "SELECT * from WebReferencesPatterns where name=?";
	    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("WebReferencesPatterns"));
	    StatementParam param = stmt.newParam();
	    // Ties parameter index 0 to the name column of WebReferencesPatterns before the string
	    // value is bound to it.
	    stmt.setElement(0, "WebReferencesPatterns", "name");
	    param.setString(0, name);
	    IList results = ics.SQL(stmt, param, false);
	    if (null!=results && results.hasData()) {
	    	// The returned list is already on its first row, so callers can read columns such as
	    	// "id" with getValue straight away.
	    	results.moveTo(1); // 1-based
	    	return results;
	    }
	    return null;
	}	
}
