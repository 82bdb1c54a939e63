/*
 * Adds a CSS file as a SiteBuilderResource through the console on a site prepared by
 * SiteWithListeners, then reads the row back. It checks that type, mimetype and resourceid were
 * filled in for the current site.
 */
package oracle.wcsites.asset.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHome;

/** A site resource a user adds gets its type, mimetype and resourceid from the registered listener. */
class SiteBuilderResourceEventListenerTest {

    @TempDir
    Path dir;

    @Test
    void anAddedSiteResourceBelongsToItsSite() throws Exception {
        try (StandInHome host = SiteWithListeners.start(dir)) {
            Path css = Files.writeString(dir.resolve("site.css"), "body { color: red; }");
            // The @ before the path passes the file written above as the urlbody value.
            Map<String, Object> added = SiteWithListeners.run(host, "add SiteBuilderResource site.css resourcetype=site urlbody=@" + css);
            Map<String, Object> row = host.rows("SELECT type, mimetype, resourceid FROM SiteBuilderResource WHERE id=?",
                    added.get("id")).get(0);
            assertEquals("Publication", row.get("type"));
            // The expected mimetype comes from the same MigrationJobUtil call applied to the file
            // name.
            assertEquals(MigrationJobUtil.getMimeType("site.css"), row.get("mimetype"));
            // resourceid must equal the site's pubid from the session variable.
            assertEquals(host.ics.GetSSVar("pubid"), row.get("resourceid"));
        }
    }
}
