package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.wcs.data.migrationnew.beans.JobStatus;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.SearchService;
import standin.StandInHome;

/** The search indexes a content migration configures in the host's search service. */
class IndexHandlerTest {

    private static final String[] INDEXES = {"Global", "ContentItem", "DigitalAsset", "OcmParent"};

    @TempDir
    Path dir;

    @Test
    void aContentMigrationEnablesItsIndexesOnce() throws Exception {
        try (StandInHome host = new StandInHome(dir, "MySite")) {
            SearchService search = Host.search();
            assertEquals(JobStatus.SUCCEEDED, host.migrate("content").getProgress());
            for (String name : INDEXES) {
                String types = "Global".equals(name) ? "[ContentItem, DigitalAsset]" : "[" + name + "]";
                assertEquals(types, enabledTypes(search.configuration(name)).toString(), name);
                assertEquals(1, search.puts(name), name);
            }

            host.migrate("content");
            for (String name : INDEXES) {
                assertEquals(1, search.puts(name), name);
            }
        }
    }

    private static List<Object> enabledTypes(Map<String, Object> configuration) {
        return ((List<Map<String, Object>>) configuration.get("statusObjects")).stream()
                .filter(s -> "ENABLED".equals(s.get("indexStatus"))).map(s -> s.get("assettype")).toList();
    }
}
