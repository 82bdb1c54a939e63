/*
 * Lists the known import log messages. Each pairs a message key with a text template whose <name>
 * placeholders LogMessage fills in.
 */
package com.oracle.wcs.data.migrationnew.entitylog;

public enum ImportLogKey
{

    /**
     * Placeholder names in these templates must match the parameter keys that callers pass to
     * LogMessage, because substitution is a literal text replace.
     */
    artifactdataincomplete("ocm.import.importing.artifact.data.incomplete",
            "artifact data incomplete"), migrationurlcomplete("migration.url.replacement",
                    "Replaced the file:<file> line number:<lineNumber>, original:<url>, modified:<modifiedUrl>, isModified:<isModified>");

    private String key;
    private String text;

    private ImportLogKey(String key, String text)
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
     * Does a linear scan on the exact key. An unknown or null key throws IllegalStateException
     * rather than returning null.
     */
    public static ImportLogKey forValue(String key)
    {
        for (ImportLogKey e : values())
        {
            if (e.key.equals(key))
            {
                return e;
            }
        }
        throw new IllegalStateException("No log found for key - " + key);
    }
}
