/*
 * Stand-in for the host content server: site-builder lookups (the theme of a site, the default
 * page layout of a theme). Not yet in the stand-in: both throw.
 */
package oracle.fatwire.ocm.util;

import COM.FutureTense.Interfaces.ICS;

import oracle.fatwire.ocm.model.SearchItem;

public class SQLUtil {

    public static String getSiteTheme(ICS ics, Long pubid, String resourceType) {
        throw new UnsupportedOperationException("Site theme lookup is not yet in the stand-in");
    }

    public static SearchItem getDefaultLayout(ICS ics, Long pubid, String themeName, String resourceType) {
        throw new UnsupportedOperationException("Default layout lookup is not yet in the stand-in");
    }
}
