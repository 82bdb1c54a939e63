/*
 * Builds the user-facing error message for a migration error by taking a MigrationErrorKey's text
 * and filling its placeholders from parameters. The parameters come either as a map or as a JSON
 * object string. Every route ends in the map-based overload, which substitutes each entry in turn.
 */
package com.oracle.wcs.data.migrationnew.exceptions;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MigrationErrorUtil
{
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    public static String buildErrorDetail(MigrationServiceException mse)
    {
        // Passes the exception's key and map, so this resolves to the map overload; an exception
        // built without params hands over a null map.
        return buildErrorDetail(mse.getErrorKey(), mse.getErrorParams());
    }

    /**
     * errorParams is a JSON object such as {"0":"mysite"}. If it fails to parse, it is logged and
     * treated as absent, and the message comes back with its placeholders unfilled.
     */
    public static String buildErrorDetail(String key, String errorParams)
    {
        MigrationErrorKey errorKey = null;
        if (key != null && !key.isEmpty())
        {
            errorKey = MigrationErrorKey.forValue(key);
        }

        Map<String, String> paramMap = null;
        if (errorParams != null && !errorParams.isEmpty())
        {
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // Raw Map.class means JSON numbers arrive as Integer or similar rather than
                // String. The string concatenation in the substitution step still renders them.
                paramMap = mapper.readValue(errorParams, Map.class);
            }
            catch (IOException e)
            {
                logger.error("Error while reading error params for key - " + key);
            }
        }
        return buildErrorDetail(errorKey, paramMap);
    }

    public static String buildErrorDetail(MigrationErrorKey errorKey, Map<String, String> paramMap)
    {
        if (errorKey == null)
        {
            errorKey = MigrationErrorKey.genericError;
        }
        String message = errorKey.getText();
        if (paramMap != null)
        {
            for (Map.Entry entry : paramMap.entrySet())
            {
                // Placeholder ''0'' with entry 0→mysite becomes ''mysite'', so the doubled quotes
                // stay around the value. quoteReplacement keeps any $ or \ in the value literal.
                message = message.replaceAll("''" + entry.getKey() + "''", Matcher.quoteReplacement("''" + entry.getValue() + "''"));
            }
        }

        return message;
    }
}
