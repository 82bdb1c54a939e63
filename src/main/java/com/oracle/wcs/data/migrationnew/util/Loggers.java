/*
 * Holds the one log category name that the migration utilities' loggers share.
 */
package com.oracle.wcs.data.migrationnew.util;

@SuppressWarnings("PMD.ClassNamingConventions")
public class Loggers {

    public static final String LOG_NAME = "oracle.wcsites.ocm.migration";

}
