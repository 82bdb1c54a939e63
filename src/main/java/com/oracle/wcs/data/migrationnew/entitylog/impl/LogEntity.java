/*
 * Mutable bean that describes one stored import log entity: its row id, the job, the Sites artifact
 * type and long id, and the source (OCM) and target (Sites) artifact info strings. LogEntityDao
 * fills it from a table row.
 */
package com.oracle.wcs.data.migrationnew.entitylog.impl;

public class LogEntity
{
    private Long id;
    private String jobId;
    private String entityType;
    /**
     * The Sites artifact long id, kept as the raw column text.
     */
    private String entityId;
    private String sourceEntityInfo;
    private String targetEntityInfo;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getJobId()
    {
        return jobId;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getSourceEntityInfo()
    {
        return sourceEntityInfo;
    }

    public void setSourceEntityInfo(String sourceEntityInfo)
    {
        this.sourceEntityInfo = sourceEntityInfo;
    }

    public String getTargetEntityInfo()
    {
        return targetEntityInfo;
    }

    public void setTargetEntityInfo(String targetEntityInfo)
    {
        this.targetEntityInfo = targetEntityInfo;
    }
}
