/*
 * Parses and holds the parts of a generated SQL file name. parseFileName splits the name into
 * artifact type, batch id and archive set id, and it treats a ".txt" suffix as a prepared
 * statement file.
 */
package com.oracle.wcs.data.migrationnew.processors.db.execute;

import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SQLFile
{
    /**
     * Group 1 is the artifact type, group 2 the batch id and group 3 the archive set id. Because
     * group 1 may itself contain underscores, the last two numeric parts are taken as ids:
     * "page_3_7.sql" gives "page", 3, 7.
     */
    private static Pattern sqlFilePattern = Pattern.compile("([0-9A-Za-z_-]*)[_]([0-9]+)[_]([0-9]+).(sql|txt)");

    private String          fileName;
    private Integer         batchId;
    private Integer         archiveSetId;
    private SitesArtifactType    sitesArtifactType;
    private boolean         isPreparedStmtFile;

    private SQLFile(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Names that do not fully match the pattern throw a RuntimeException. Each returned instance
     * is fully populated.
     */
    public static SQLFile parseFileName(String fileName)
    {
        Matcher matcher = sqlFilePattern.matcher(fileName);
        if (matcher.matches()) {
            SQLFile file = new SQLFile(fileName);
            file.sitesArtifactType = SitesArtifactType.forValue(matcher.group(1));
            file.batchId = Integer.parseInt(matcher.group(2));
            file.archiveSetId = Integer.parseInt(matcher.group(3));
            file.isPreparedStmtFile = fileName.endsWith(".txt");
            return file;
        }
        throw new RuntimeException("invalid sql file name - " + fileName);
    }

    public String getFileName()
    {
        return fileName;
    }

    public Integer getBatchId()
    {
        return batchId;
    }

    public Integer getArchiveSetId()
    {
        return archiveSetId;
    }

    public SitesArtifactType getSitesArtifactType()
    {
        return sitesArtifactType;
    }

    public boolean isPreparedStmtFile()
    {
        return isPreparedStmtFile;
    }

}
