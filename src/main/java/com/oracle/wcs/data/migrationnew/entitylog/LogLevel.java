/*
 * Defines the three log levels, each with its text name and a numeric severity.
 */
package com.oracle.wcs.data.migrationnew.entitylog;

public enum LogLevel
{
    /**
     * A lower severity number means more severe: ERROR is 1 and INFO is 3.
     */
    INFO("INFO", 3), WARNING("WARNING", 2), ERROR("ERROR", 1);
    private String name;
    private Integer severity;

    private LogLevel(String name, Integer severity)
    {
        this.name = name;
        this.severity = severity;
    }

    public Integer getSeverity()
    {
        return this.severity;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * The match is exact and case-sensitive, so "info" throws IllegalStateException instead of
     * returning INFO.
     */
    public static LogLevel forValue(String name)
    {
        for (LogLevel e : values())
        {
            if (e.getName().equals(name))
            {
                return e;
            }
        }
        throw new IllegalStateException("No loglevel found for name - " + name);
    }

}
