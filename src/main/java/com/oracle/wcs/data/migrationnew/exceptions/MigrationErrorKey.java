/*
 * Defines every migration error as a pair of a dotted lookup key and a default English message,
 * some with numbered ''0'' or ''1'' placeholders. MigrationErrorUtil fills those placeholders from
 * a parameter map. forValue turns a stored key string back into a constant and falls back to
 * genericError when nothing matches.
 */
package com.oracle.wcs.data.migrationnew.exceptions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum MigrationErrorKey
{
    /* Generic Error */
    genericError("migration.errors.genericError", "Generic internal error"), 

    /* For Migration Job Processing */
    artifactDefinitionAnalyzeGenericFailedError("migration.errors.artifact.definition.analyze.genericFailedError","Failed to create artifact definition due to generic internal error"), 
    artifactSQLBuildGenericFailedError("migration.errors.artifact.sqlbuild.genericFailedError","Failed to build sql for artifact due to generic internal error"), 
    artifactSQLExecutionGenericFailedError("migration.errors.artifact.sqlexecution.genericFailedError","Failed to execute sql for artifact in sql file ''0'' due to generic internal error"), 

    /* Error with Internal Server Error */
    internalServerError("migration.errors.internalServerError","An unexpected error occurred. Please contact your administrator if the problem persists"), 

    /* Job Related Errors */
    anotherJobRunning("migration.errors.job.anotherJobRunning","Another job might be running. Please wait until it is done"), 
    jobAlreadyCompleted("migration.errors.job.alreadyCompleted","Job already completed"), 
    artifactConflict("migration.errors.job.artifactConflict","Artifact conflict. Existing artifact does not match with that of ocm"), 
    artifactInvalidFieldValue("migration.errors.artifact.invalidFieldValue","The value of the field ''0'' is invalid"), 
    artifactFileMissing("migration.errors.job.artifactFileMissing","Artifact file with file category ''0'' does not exist"), 
    assetTypeMissing("migration.errors.artifact.assetTypeMissing","Type with name ''0'' does not exist in the exported archives"), 

    notAllowedSite("migration.errors.invalid.site","''0'' site is not allowed for import, please select user created site"),
    /**
     * Takes two placeholders: the map needs entries "0" for the site and "1" for the editor name.
     */
    attributeEditorMissing("migration.errors.invalid.attribute.editor","''0'' site is not installed or shared with required attribute editor, please create tinymce editor with name ''1''");

    /**
     * Must be unique among the constants: forValue returns the first constant in declaration order
     * whose key matches, so a duplicate key could never resolve to the later constant.
     */
    private final String key;
    private final String text;
    /**
     * Static, so it is initialized after all the constants; it is only read from the static
     * forValue method, never from the constructor.
     */
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    MigrationErrorKey(String key, String text)
    {
        this.key = key;
        this.text = text;
    }

    public String getKey()
    {
        return this.key;
    }

    public String getText()
    {
        return this.text;
    }

    /**
     * Reverse lookup that never returns null. An unknown or null key is logged and mapped to
     * genericError, so callers always get usable text.
     */
    public static MigrationErrorKey forValue(String key)
    {
        // Linear scan over values(); values() builds a new array on every call, which is fine for
        // this handful of constants.
        for (MigrationErrorKey e : MigrationErrorKey.values())
        {
            // Calls equals on the constant's key, which is always a non-null literal, so a null
            // argument simply matches nothing instead of throwing.
            if (e.key.equals(key))
            {
                return e;
            }
        }
        logger.error("No Error Key enum found for key - " + key);
        return genericError;
    }
}
