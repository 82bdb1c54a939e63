/*
 * Stand-in for the host content server: finds what a page layout JSON refers to (component names
 * under "components", content ids under "assets"). Not yet in the stand-in: it throws.
 */
package oracle.wcsites.asset.pagebuilder.contentdetails;

import java.util.Map;
import java.util.Set;

import COM.FutureTense.Interfaces.ICS;

public class PageBuilderResourceHelper {

    public static Map<String, Set<String>> getPageBuilderRelatedResourcesForMigration(ICS ics, Map pageJson) {
        throw new UnsupportedOperationException("Page resource analysis is not yet in the stand-in");
    }
}
