/*
 * Static helpers that locate the extracted site export and read its JSON files. Page attribute
 * definitions, structure files and siteinfo files are kept per job in MigrationCachingUtil, so
 * repeated calls skip the database or the disk. Every file path starts from getSiteExportFolder,
 * which must resolve to the folder the site handler unpacked into. Structure files are
 * structure.json for the default language plus one <locale>_structure.json per translation, and
 * getSiteStructureLocale recovers the locale from either kind.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.wcs.data.migrationnew.beans.DefinitionRelType;
import com.oracle.wcs.data.migrationnew.beans.ExportFileCategory;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMExportLocation;
import com.oracle.wcs.data.migrationnew.cache.MigrationCachingUtil;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;
import com.oracle.wcs.data.migrationnew.util.ExportDataUtils;
import com.oracle.wcs.data.migrationnew.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class SiteDefinitionUtil {
    public static final String DEFAULT_STRUCTURE_JSON_FILE = "structure.json";//default site structure file
    public static final String UNDERSCORE_STRUCTURE_JSON_FILE_SUFFIX = "_structure.json";	//used for other translations
    
    /**
     * On a cache miss the PAGEDEFATTR children of the page definition are read from the database
     * and stored under the job and page definition. A null from the cache always counts as a miss.
     */
    public static List<ImportDefinition> getPageAttrDefinitions(final ICS ics, final String jobId, final ImportDefinition pageDef) throws Exception {
        List<ImportDefinition> pageAttrDefs = null;
        pageAttrDefs = MigrationCachingUtil.getPageAttributeDefinitionsFromCache(jobId, pageDef);
        if(pageAttrDefs == null) {
            pageAttrDefs = MigrationFactory.getImportDefinitionManager().readChildDefinitions(ics, jobId, pageDef, DefinitionRelType.PAGEDEFATTR);
            MigrationCachingUtil.addPageAttributeDefinitionsToCache(jobId, pageDef, pageAttrDefs);
        }
        return pageAttrDefs;
    }
    
    public static List<String> getAllSiteStructureFileNames(final ICS ics, final String jobId, final ImportDefinition siteDef) throws Exception {
    	List<String> ret = new ArrayList<String>();
    	// structure.json is always listed first, whether or not it exists on disk; translations
    	// follow in listing order.
    	ret.add(DEFAULT_STRUCTURE_JSON_FILE);
    	//read all files within the "site" folder and identify all that end with *_structure.json
    	String siteExportFolder = getSiteExportFolder(ics, jobId, siteDef);
    	List<String> files = FileUtils.listTopLevelFiles(siteExportFolder + File.separator + "site");
    	for(String file : files) {
    		// structure.json itself lacks the leading underscore, so it is never added twice. The
    		// match is case-sensitive.
    		if(file.endsWith(UNDERSCORE_STRUCTURE_JSON_FILE_SUFFIX)) {
    			ret.add(file);
    		}
    	}
    	return ret;
    }
    
    public static boolean isDefaultSiteStructure(final ICS ics, String structureFile) {
    	return DEFAULT_STRUCTURE_JSON_FILE.equals(structureFile);
    }
    
    public static Map getDefaultSiteStructureJsonAsMap(final ICS ics, final String jobId, final ImportDefinition siteDef) throws Exception {
    	return getSiteStructureJsonAsMap(ics, jobId, siteDef, DEFAULT_STRUCTURE_JSON_FILE);
    }
    
    public static Map getSiteStructureJsonAsMap(final ICS ics, final String jobId, final ImportDefinition siteDef, String structureFile) throws Exception  {
        Map map = null;
        // The cache is keyed by job, site definition and file name. A miss parses the file from
        // the site folder and caches the resulting map.
        map = MigrationCachingUtil.getSiteStructureJsonFromCache(jobId, siteDef, structureFile);
        if(map == null) {
            String siteExportFolder = getSiteExportFolder(ics, jobId, siteDef);
            String structureJsonFilePath = siteExportFolder + File.separator + "site" + File.separator + structureFile;
            InputStream is = null;
            try {
                is = FileUtils.readFile(structureJsonFilePath);
                map = new ObjectMapper().readValue(is, Map.class);
            }finally {
                if(is != null) {
                    // The stream is closed even when parsing throws; the exception still
                    // propagates and nothing is cached.
                    IOUtils.closeQuietly(is);    
                }
            }
            MigrationCachingUtil.addSiteStructureJsonToCache(jobId, siteDef, structureFile, map);
        } 
        return map;
    }
    
    public static String getSiteStructureLocale(final ICS ics, final String jobId, final ImportDefinition siteDef, String structureFile) throws Exception {
    	String locale = "";
    	// For the default file the locale is properties.defaultLanguage from siteinfo.json and
    	// stays an empty string if that is unset. Otherwise the suffix is stripped, e.g.
    	// fr-FR_structure.json gives fr-FR.
    	if(structureFile.equals(DEFAULT_STRUCTURE_JSON_FILE)) {
    		Map siteInfoMap = getDefaultSiteInfoJsonAsMap(ics, jobId, siteDef);
    		Map properties = (Map) siteInfoMap.get("properties");
    		if(properties.get("defaultLanguage") != null) {
    			locale = (String) properties.get("defaultLanguage");
    		}
    	}else {
    		locale = structureFile.substring(0, structureFile.length() - UNDERSCORE_STRUCTURE_JSON_FILE_SUFFIX.length());
    	}
    	
    	//trim anyway
    	if(locale != null) {
    		locale = locale.trim();
    	}
    	
    	return locale;
    }
    
    public static Map getDefaultSiteInfoJsonAsMap(final ICS ics, final String jobId, final ImportDefinition siteDef) throws Exception {
    	return getSiteInfoJsonAsMap(ics, jobId, siteDef, "siteinfo.json");
    }
    
    public static Map getSiteInfoJsonAsMap(final ICS ics, final String jobId, final ImportDefinition siteDef, String siteInfoFile) throws Exception {
        Map map = null;
        map = MigrationCachingUtil.getSiteInfoJsonFromCache(jobId, siteDef, siteInfoFile);
        if(map == null) {
            String siteExportFolder = getSiteExportFolder(ics, jobId, siteDef);
            String siteInfoJsonFilePath = siteExportFolder + File.separator + "site" + File.separator + siteInfoFile;
            InputStream is = null;
            try {
                is = FileUtils.readFile(siteInfoJsonFilePath);
                map = new ObjectMapper().readValue(is, Map.class);
            }finally {
                if(is != null) {
                    IOUtils.closeQuietly(is);    
                }
            }
            MigrationCachingUtil.addSiteInfoJsonToCache(jobId, siteDef, siteInfoFile, map);
        } 
        return map;
    }
    
    /**
     * Ids are compared as strings via String.valueOf, so a numeric JSON id 101 matches "101". The
     * first match wins, and the result is null when there is no pages list or no match.
     */
    public static Map getPageInfoMap(final Map structureMap, final String ocmMasterPageId) {
        Map pageInfoMap = null;
        List<Map> pageMapList = (List<Map>) structureMap.get("pages");
        if(pageMapList != null) {
            for(Map pageMap : pageMapList) {
                if(String.valueOf(pageMap.get("id")).equals(ocmMasterPageId)) {
                    pageInfoMap = pageMap;
                    break;
                }
            }
        }
        return pageInfoMap;
    }
    
    public static String getSiteExportFolder(final ICS ics, final String jobId, final ImportDefinition siteDef) throws Exception {
        // The folder is named after the second /-separated segment of the metadata path minus its
        // extension, e.g. exports/site.zip gives <folder>/site.
        OCMExportLocation location = ExportDataUtils.readArtifactFiles(siteDef, ExportFileCategory.METADATA).get(0);
        String[] innerZipEntries = location.getPath().split("/");
        
        String exportInnerFolderPath = ExportDataUtils.readArtifactFolderPath(ics, jobId, location);
        return exportInnerFolderPath + File.separator + FileUtils.getNameWithoutExtension(innerZipEntries[1]);
    }
}
