/*
 * Holds a process-wide, static, in-memory cache of intermediate import results so that one
 * migration job does not rebuild them. These results are field import configs, asset type metadata
 * maps, field and page attribute definition lists, and site structure and site info JSON maps.
 * Each kind has a getter, an adder and a private key builder, and the getter and adder build the
 * key the same way. A null key means the definition does not qualify: the getter then returns null
 * and the adder stores nothing. Every key starts with jobId + "_", which is how flushAll finds and
 * drops a job's entries.
 */
package com.oracle.wcs.data.migrationnew.cache;

import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.plugins.definitions.impl.assettype.field.FieldImportConfigResolver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class MigrationCachingUtil
{
    /**
     * Shared by all jobs and threads, and entries stay until flushAll removes them.
     * ConcurrentHashMap rejects null values, so caching a null result fails inside _putInCache and
     * is swallowed. Values are stored as Object, so each getter casts to the type its adder took.
     */
    private static Map<String, Object> _cache = new ConcurrentHashMap<>();

    /**
     * Returns null both when the definition has no Sites fw uid and when nothing has been cached
     * yet, so callers cannot tell these cases apart.
     */
    public static FieldImportConfigResolver.FieldImportConfig getFieldImportConfigFromCache(String jobId,
            ImportDefinition field)
    {
        String key = getFieldImportConfigCacheKey(jobId, field);
        if (key != null)
        {
            return (FieldImportConfigResolver.FieldImportConfig) _cache.get(key);
        }
        return null;
    }

    public static void addFieldImportConfigToCache(String jobId, ImportDefinition field,
            FieldImportConfigResolver.FieldImportConfig config)
    {
        String key = getFieldImportConfigCacheKey(jobId, field);
        _putInCache(key, config);
    }

    private static String getFieldImportConfigCacheKey(String jobId, ImportDefinition field)
    {

        // The key depends only on the fw uid, with no artifact type in it. For example, jobId "j1"
        // and uid "abc" give "j1_fieldimportconfig_abc".
        if (StringUtils.isNotEmpty(field.getSitesArtifactFwUid()))
        {
            return jobId + "_fieldimportconfig_" + field.getSitesArtifactFwUid();
        }
        return null;
    }

    public static Map getArtifactMetadataMapFromCache(String jobId, ImportDefinition definition)
    {
        String key = getArtifactMetadataMapCacheKey(jobId, definition);
        if (key != null)
        {
            return (Map) _cache.get(key);
        }
        return null;
    }

    public static void addArtifactMetadataMapToCache(String jobId, ImportDefinition definition, Map metadataMap)
    {
        String key = getArtifactMetadataMapCacheKey(jobId, definition);
        _putInCache(key, metadataMap);
    }

    /**
     * Only ASSETTYPE definitions that have an OCM artifact name get a key. Every other type falls
     * out of the switch with key still null, so nothing is cached for it.
     */
    private static String getArtifactMetadataMapCacheKey(String jobId, ImportDefinition definition)
    {
        String key = null;
        OCMArtifactType ocmArtifactType = OCMArtifactType.forValue(definition.getOCMArtifactType());
        switch (ocmArtifactType)
        {
        case ASSETTYPE:
            if (StringUtils.isNotEmpty(definition.getOCMArtifactName()))
            {
                // For example, jobId "j1" and name "Article" give "j1_artifactmetadatamap_" + the
                // ASSETTYPE name + "_Article".
                key = jobId + "_artifactmetadatamap_" + ocmArtifactType.getName() + "_" + definition.getOCMArtifactName();
            }
            break;

        }
        return key;

    }

    public static List<ImportDefinition> getTypeFieldDefinitionsFromCache(String jobId, ImportDefinition typeDef)
    {
        String key = getTypeFieldDefinitionsCacheKey(jobId, typeDef);
        if (key != null)
        {
            // The raw cast is unchecked, so an entry of the wrong shape would fail later, where
            // its elements are used.
            return (List) _cache.get(key);
        }
        return null;
    }

    public static void addTypeFieldDefinitionsToCache(String jobId, ImportDefinition typeDef,
            List<ImportDefinition> fieldDefs)
    {
        String key = getTypeFieldDefinitionsCacheKey(jobId, typeDef);
        _putInCache(key, fieldDefs);
    }

    private static String getTypeFieldDefinitionsCacheKey(String jobId, ImportDefinition typeDef)
    {
        // The type is compared as a string against the ASSETTYPE name. The "_typeFields_" marker
        // keeps this key apart from the metadata-map key for the same asset type.
        if (typeDef.getOCMArtifactType().equals(OCMArtifactType.ASSETTYPE.getName())
                && StringUtils.isNotEmpty(typeDef.getOCMArtifactName()))
        {
            return jobId + "_typeFields_" + typeDef.getOCMArtifactName();
        }
        return null;
    }


    public static List<ImportDefinition> getPageAttributeDefinitionsFromCache(String jobId,
            ImportDefinition pageDef)
    {
        String key = getPageAttributeDefinitionsCacheKey(jobId, pageDef);
        if (key != null)
        {
            return (List) _cache.get(key);
        }
        return null;
    }

    public static void addPageAttributeDefinitionsToCache(String jobId, ImportDefinition pageDef,
            List<ImportDefinition> pageAttrDefs)
    {
        String key = getPageAttributeDefinitionsCacheKey(jobId, pageDef);
        _putInCache(key, pageAttrDefs);
    }

    private static String getPageAttributeDefinitionsCacheKey(String jobId, ImportDefinition pageDef)
    {
        // Page definitions are keyed by their Sites artifact type and name, not by their OCM ones.
        if (pageDef.getSitesArtifactType().equals(SitesArtifactType.PAGEDEFINITION.getName())
                && StringUtils.isNotEmpty(pageDef.getSitesArtifactName()))
        {
            return jobId + "_pageAttrs_" + pageDef.getSitesArtifactName();
        }
        return null;
    }

    public static Map getSiteStructureJsonFromCache(String jobId, ImportDefinition siteDef,
            String structureFile)
    {
        String key = getSiteStructureJsonCacheKey(jobId, siteDef, structureFile);
        if (key != null)
        {
            return (Map) _cache.get(key);
        }
        return null;
    }

    public static void addSiteStructureJsonToCache(String jobId, ImportDefinition siteDef, String structureFile,
            Map structureJson)
    {
        String key = getSiteStructureJsonCacheKey(jobId, siteDef, structureFile);
        _putInCache(key, structureJson);
    }

    private static String getSiteStructureJsonCacheKey(String jobId, ImportDefinition siteDef,
            String structureFile)
    {
        // The structure file name is part of the key, so one site can cache several structure
        // files side by side. Through string concatenation, a null file name becomes "null" in the
        // key.
        if (siteDef.getOCMArtifactType().equals(OCMArtifactType.SITE.getName())
                && StringUtils.isNotEmpty(siteDef.getOCMArtifactName()))
        {
            return jobId + "_siteStructure_" + siteDef.getOCMArtifactName() + "_" + structureFile;
        }
        return null;
    }

    public static Map getSiteInfoJsonFromCache(String jobId, ImportDefinition siteDef, String siteInfoFile)
    {
        String key = getSiteInfoJsonCacheKey(jobId, siteDef, siteInfoFile);
        if (key != null)
        {
            return (Map) _cache.get(key);
        }
        return null;
    }

    public static void addSiteInfoJsonToCache(String jobId, ImportDefinition siteDef, String siteInfoFile,
            Map siteInfoJson)
    {
        String key = getSiteInfoJsonCacheKey(jobId, siteDef, siteInfoFile);
        _putInCache(key, siteInfoJson);
    }

    private static String getSiteInfoJsonCacheKey(String jobId, ImportDefinition siteDef, String siteInfoFile)
    {
        // Uses the same condition as the structure key, but the "_siteInfo_" marker keeps the two
        // kinds of entry for the same site and file apart.
        if (siteDef.getOCMArtifactType().equals(OCMArtifactType.SITE.getName())
                && StringUtils.isNotEmpty(siteDef.getOCMArtifactName()))
        {
            return jobId + "_siteInfo_" + siteDef.getOCMArtifactName() + "_" + siteInfoFile;
        }
        return null;
    }

    /**
     * Caching is best effort. A null key means the definition did not qualify, and any failure to
     * store, such as a null value, is swallowed so that the import goes on without the cache.
     */
    private static void _putInCache(String key, Object obj)
    {
        if (key != null)
        {
            try
            {
                _cache.put(key, obj);
            } catch (Throwable e)
            {
                // ignore caching if error occurred
            }
        }
    }

    /**
     * Matches keys on the prefix jobId + "_" only. The weakly consistent iterator of
     * ConcurrentHashMap allows removal while other threads write, without a
     * ConcurrentModificationException.
     */
    public static void flushAll(String jobId)
    {
        Iterator<Map.Entry<String, Object>> iterator = _cache.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Object> entry = iterator.next();
            if (entry.getKey().startsWith(jobId + "_"))
            {
                iterator.remove();
            }
        }
    }

}
