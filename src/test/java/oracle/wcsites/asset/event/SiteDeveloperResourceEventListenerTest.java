/*
 * Builds a theme zip holding three files, a directory entry and a __MACOSX entry, and adds it
 * through the console as a SiteDeveloperResource. It then checks the SiteBuilderResource rows the
 * theme produced: name, type, owner, mimetype, stored bytes and tags. Finally it deletes the theme
 * and checks that none of those rows stay active.
 */
package oracle.wcsites.asset.event;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHome;

/** A theme zip a user adds becomes one site resource a file; deleting the theme deletes them. */
class SiteDeveloperResourceEventListenerTest {

    @TempDir
    Path dir;

    @Test
    void aThemeZipBecomesOneResourceAFile() throws Exception {
        // LinkedHashMap keeps insertion order; each key is both the zip entry path and the
        // resourcepath expected on a row, and each value is the file's content.
        Map<String, String> files = new LinkedHashMap<String, String>();
        files.put("theme/index.html", "<html></html>");
        files.put("theme/css/main.css", "body {}");
        files.put("theme/js/app.js", "var a;");
        Path zip = dir.resolve("T1.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Only the three files are expected to become resources; neither the directory entry
            // nor the __MACOSX entry may produce a row.
            out.putNextEntry(new ZipEntry("theme/"));
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry("__MACOSX/theme/._index.html"));
            out.write(new byte[] {0});
        }
        try (StandInHome host = SiteWithListeners.start(dir)) {
            String theme = (String) SiteWithListeners.run(host, "add SiteDeveloperResource T1 resourcetype=theme urlresourcefile=@" + zip).get("id");

            // Rows with status VO are left out; ordering by path keeps the result stable.
            List<Map<String, Object>> resources = host.rows("SELECT * FROM SiteBuilderResource WHERE resourceid=? AND status<>'VO'"
                    + " ORDER BY resourcepath", theme);
            // Three rows: the directory entry and the __MACOSX entry created none.
            assertEquals(3, resources.size());
            for (Map<String, Object> resource : resources) {
                String path = (String) resource.get("resourcepath");
                // The name is the last path segment, so theme/css/main.css gives main.css.
                String name = path.substring(path.lastIndexOf('/') + 1);
                assertEquals(name, resource.get("name"));
                assertEquals("SiteDeveloperResource", resource.get("type"));
                assertEquals(theme, resource.get("resourceid"));
                assertEquals(MigrationJobUtil.getMimeType(name), resource.get("mimetype"));
                // The stored file is found at urlbody under shared/Storage/SiteBuilderResource,
                // and its bytes must match the zip entry exactly.
                assertArrayEquals(files.get(path).getBytes(StandardCharsets.UTF_8),
                        Files.readAllBytes(host.home.resolve("shared/Storage/SiteBuilderResource").resolve((String) resource.get("urlbody"))));
                // Each resource carries two tags, T1 and theme, read back in name order.
                assertEquals(List.of("T1", "theme"), host.rows("SELECT name FROM FW_Tag WHERE resourcetype='SiteBuilderResource'"
                        + " AND resourceid=? ORDER BY name", resource.get("id")).stream().map(r -> r.get("name")).toList());
            }

            SiteWithListeners.run(host, "delete SiteDeveloperResource " + theme);
            // After the delete, no row with a status other than VO remains for the theme.
            assertEquals(0, host.rows("SELECT id FROM SiteBuilderResource WHERE resourceid=? AND status<>'VO'", theme).size());
        }
    }
}
