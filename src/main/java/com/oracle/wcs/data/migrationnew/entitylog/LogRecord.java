/*
 * Mutable bean that describes one stored import log entry. It holds the job, the import definition
 * id, the creation time, the LogMessage, a job state string and the Sites artifact type, and
 * viewLog returns lists of these.
 */
package com.oracle.wcs.data.migrationnew.entitylog;

import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;

import java.util.Date;

public class LogRecord
{
    private String jobId;
    /**
     * A wrapper type, so it can be null.
     */
    private Long definitionId;

    /**
     * The getter and setter pass the same Date object through, so changing the returned Date
     * changes this record.
     */
    private Date createdDate;
    private LogMessage message;
    private String jobState;

    private SitesArtifactType sitesArtifactType;

    public String getJobId()
    {
        return jobId;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public Long getDefinitionId()
    {
        return definitionId;
    }

    /**
     * The parameter name differs, but the value is the same definition id that getDefinitionId
     * returns.
     */
    public void setDefinitionId(Long importDefId)
    {
        this.definitionId = importDefId;
    }

    public Date getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public LogMessage getMessage()
    {
        return message;
    }

    public void setMessage(LogMessage message)
    {
        this.message = message;
    }

    public String getJobState()
    {
        return jobState;
    }

    public void setJobState(String jobState)
    {
        this.jobState = jobState;
    }

    public SitesArtifactType getSitesArtifactType()
    {
        return sitesArtifactType;
    }

    public void setSitesArtifactType(SitesArtifactType sitesArtifactType)
    {
        this.sitesArtifactType = sitesArtifactType;
    }

}
