/*
 * Pairs a log level and an ImportLogKey with named parameters. getMessageText renders the key's
 * template by replacing each <name> with that parameter's value.
 */
package com.oracle.wcs.data.migrationnew.entitylog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LogMessage
{
    private ImportLogKey logKey;
    private Map<String, String> parameters;
    private LogLevel level;

    public LogMessage(LogLevel level, ImportLogKey logKey)
    {
        super();
        this.logKey = logKey;
        this.level = level;
        // The raw Collections.EMPTY_MAP is immutable, so calling put on the map that getParameters
        // returns fails for messages built this way.
        this.parameters = Collections.EMPTY_MAP;
    }

    public LogMessage(LogLevel level, ImportLogKey logKey, Map<String, String> parameters)
    {
        super();
        this.logKey = logKey;
        // Keeps the caller's map as given, without copying it. A null map is allowed, and
        // getMessageText then returns the template unchanged.
        this.parameters = parameters;
        this.level = level;
    }

    /**
     * Builds a one-entry mutable map for the common case of a single placeholder.
     */
    public LogMessage(LogLevel level, ImportLogKey logKey, String param1, String value1)
    {
        super();
        this.logKey = logKey;
        this.parameters = new HashMap<>(1);
        this.parameters.put(param1, value1);
        this.level = level;

    }

    public String getMessageKey()
    {
        return this.logKey.getKey();
    }

    public Map<String, String> getParameters()
    {
        return this.parameters;
    }


    public LogLevel getLevel()
    {
        return level;
    }


    /**
     * Example: the template "line number:<lineNumber>" with {"lineNumber"="12"} renders as "line
     * number:12". Placeholders that have no matching parameter stay in the text as they are.
     */
    public String getMessageText()
    {
        String text = this.logKey.getText();
        if (this.parameters != null)
        {
            for (Map.Entry<String, String> entry : this.parameters.entrySet())
            {
                // parameter values are literal text, not regex replacements
                text = text.replace("<" + entry.getKey() + ">", entry.getValue());
            }
        }
        return text;
    }

}
