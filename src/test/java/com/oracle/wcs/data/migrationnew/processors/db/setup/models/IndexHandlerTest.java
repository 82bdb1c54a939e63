/*
 * Runs a content migration and then a site migration on one host, and reads back from the search
 * service each index's configuration and the number of times it was sent. enabledTypes reduces a
 * configuration to the asset types whose status is ENABLED, in list order. Because the results are
 * compared as List.toString strings, the order is checked too.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.wcs.data.migrationnew.beans.JobStatus;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.SearchService;
import standin.StandInHome;

/** The search indexes a content and a site migration configure in the host's search service. */
class IndexHandlerTest {

    /**
     * These are the indexes a content migration sets up; Global is expected to enable ContentItem
     * and DigitalAsset, and each of the others its own type.
     */
    private static final String[] INDEXES = {"Global", "ContentItem", "DigitalAsset", "OcmParent"};

    private static final String[] SITE_TYPES = {"SiteBuilderResource", "PageBuilderResource", "SiteDeveloperResource", "Page"};

    @TempDir
    Path dir;

    @Test
    void migrationsEnableTheirIndexesOnce() throws Exception {
        try (StandInHome host = new StandInHome(dir, "MySite")) {
            SearchService search = Host.search();
            assertEquals(JobStatus.SUCCEEDED, host.migrate("content").getProgress());
            for (String name : INDEXES) {
                // Builds the expected text, for example "[ContentItem]" for the ContentItem index,
                // in List.toString form.
                String types = "Global".equals(name) ? "[ContentItem, DigitalAsset]" : "[" + name + "]";
                assertEquals(types, enabledTypes(search.configuration(name)).toString(), name);
                // Each index must have been sent to the search service exactly once.
                assertEquals(1, search.puts(name), name);
            }

            // the site migration runs the content setup again (nothing is sent again) and adds the site types
            assertEquals(JobStatus.SUCCEEDED, host.migrate("site").getProgress());
            for (String name : new String[] {"ContentItem", "DigitalAsset", "OcmParent"}) {
                // After the site migration the content indexes still count one send each, so they
                // were not sent again.
                assertEquals(1, search.puts(name), name);
            }
            for (String name : SITE_TYPES) {
                assertEquals("[" + name + "]", enabledTypes(search.configuration(name)).toString(), name);
            }
            // containsAll ignores order and allows extra types, since Global now mixes content and
            // site types.
            assertTrue(enabledTypes(search.configuration("Global")).containsAll(Arrays.asList(SITE_TYPES)));
            assertTrue(enabledTypes(search.configuration("Global")).containsAll(Arrays.asList("ContentItem", "DigitalAsset")));
        }
    }

    private static List<Object> enabledTypes(Map<String, Object> configuration) {
        // Expects statusObjects to be a list of maps; if the key is missing, get returns null and
        // stream() throws NullPointerException.
        return ((List<Map<String, Object>>) configuration.get("statusObjects")).stream()
                .filter(s -> "ENABLED".equals(s.get("indexStatus"))).map(s -> s.get("assettype")).toList();
    }
}
