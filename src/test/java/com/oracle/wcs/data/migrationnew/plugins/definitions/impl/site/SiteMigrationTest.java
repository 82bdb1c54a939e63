/*
 * Runs site migrations on a StandInHome for MySite, as a user would, and checks the outcome by
 * querying the host's tables and reading stored files under the temporary directory. Each test
 * gets its own host, opened in start and closed in stop. value runs a query that must return
 * exactly one row and gives back that row's single column; zipEntries and siteFile turn a stored
 * file name from such a query into the file's contents. The tests cover a full site migration,
 * detail-page URLs for items already migrated by a content job, and a second site job over the
 * first.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.PostMigrationStatus;
import com.oracle.wcs.data.migrationnew.beans.SitesArtifactType;
import com.oracle.wcs.data.migrationnew.entitylog.LogRecord;
import com.oracle.wcs.data.migrationnew.factory.MigrationFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.StandInHome;

/** A site export migrated through the service, as a user runs it, on the stand-in host. */
class SiteMigrationTest {

    /**
     * Root handed to StandInHome; the helpers read stored files from shared/Storage and
     * cs/elements beneath it.
     */
    @TempDir
    Path dir;

    private StandInHome host;

    @BeforeEach
    void start() throws Exception {
        host = new StandInHome(dir, "MySite");
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * The size check uses the SQL as its message, so a missing or duplicated match names its
     * query. Several callers discard the result and use this purely as an existence check.
     */
    private Object value(String sql, Object... params) throws Exception {
        List<Map<String, Object>> rows = host.rows(sql, params);
        assertEquals(1, rows.size(), sql);
        // Takes the first map value, which only makes sense because every caller selects a single
        // column.
        return rows.get(0).values().iterator().next();
    }

    /**
     * Resolves the stored file name under the SiteDeveloperResource storage folder and returns the
     * entry names in the zip's order.
     */
    private List<String> zipEntries(String storedFile) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(dir.resolve("shared/Storage/SiteDeveloperResource").resolve(storedFile).toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    void siteExportMigratesEndToEnd() throws Exception {
        MigrationJobBean job = host.migrate("site");
        assertEquals(JobStatus.SUCCEEDED, job.getProgress());
        assertEquals(PostMigrationStatus.COMPLETED, job.getPostMigrationStatus());

        // pages with their layout JSON, placed under the site's navigation node
        String layout = (String) value("SELECT r.urlpagefile FROM Page p JOIN Page_Mungo m ON m.cs_ownerid=p.id"
                + " JOIN PageBuilderResource r ON r.id=m.assetvalue WHERE p.name='Home' AND p.template='MySiteLayout'");
        assertTrue(Files.readString(dir.resolve("shared/Storage/PageBuilderResource").resolve(layout)).contains("scs-contentlist"));
        // The next three queries walk the site plan: the navigation node, then Home under it, then
        // the Article detail page under Home; each also fails if the match is not unique.
        Object navNode = value("SELECT t.nid FROM SitePlanTree t JOIN SiteNavigation n ON n.id=t.oid"
                + " WHERE t.otype='SiteNavigation' AND n.fw_uid='Default:SiteNavigation:MySite'");
        Object homeNode = value("SELECT t.nid FROM SitePlanTree t JOIN Page p ON p.id=t.oid WHERE p.name='Home' AND t.nparentid=?", navNode);
        value("SELECT t.nid FROM SitePlanTree t JOIN Page p ON p.id=t.oid WHERE p.name='Article' AND p.category='dtl' AND t.nparentid=?",
                homeNode);
        value("SELECT id FROM WebReferences WHERE webreferenceurl='article/welcome' AND assettype='ContentItem'");

        // theme and component with their files and zips
        assertEquals(Set.of("Hero/assets/render.js", "Hero/_folder.json"),
                Set.copyOf(zipEntries((String) value("SELECT urlresourcefile FROM SiteDeveloperResource WHERE name='Hero' AND resourcetype='component'"))));
        // The theme's stored zip must hold exactly three entries.
        assertEquals(3, zipEntries((String) value("SELECT urlresourcefile FROM SiteDeveloperResource WHERE name='BlogTheme'")).size());

        // layout templates and their element files
        Path elements = dir.resolve("cs/elements");
        // The root element matches the JSP path checked next, under cs/elements/Page.
        assertEquals("Page/MySiteLayout", value("SELECT rootelement FROM Template WHERE name='MySiteLayout'"));
        assertTrue(Files.size(elements.resolve("Page/MySiteLayout.jsp")) > 0);
        assertTrue(Files.readString(elements.resolve("WCS_Controller/oracle/webcenter/sites/controller/_MySiteLayoutController.groovy"))
                .contains("_MySiteLayoutController"));

        // each /content/ URL of the site files (.html, .js) rewritten once, and logged with its file, line,
        // modified text and artifact type; an .mjs file is left as it is
        assertTrue(siteFile("index.html").contains("src=\"/sites/web/content/"));
        assertTrue(siteFile("app.js").startsWith("fetch('/sites/web/content/published/api/v1.1/items?q=dish')"));
        assertTrue(siteFile("app.js").endsWith("var types = { url: `/sites/web/content/management/api/v1.1/types` };\n"));
        assertEquals("export const types = {\n    url: `/content/management/api/v1.1/types`\n};\n", siteFile("types.mjs"));
        List<LogRecord> log = MigrationFactory.getEntityLogService().viewLog(host.ics, job.getId());
        // Exactly three entries, each typed as a site builder resource.
        assertEquals(3, log.size());
        for (LogRecord record : log) {
            assertEquals(SitesArtifactType.SITEBUILDERRESOURCE, record.getSitesArtifactType());
        }
        // Falls back to an empty string when no message names index.html, so the next assertions
        // fail and print it.
        String text = log.stream().map(record -> record.getMessage().getMessageText())
                .filter(message -> message.contains("index.html")).findFirst().orElse("");
        assertTrue(text.startsWith("Replaced the file:/site/assets/index.html line number:5,"), text);
        assertTrue(text.contains("modified:<img src=\"/sites/web/content/published/api/v1.1/assets/"), text);
    }

    /**
     * Finds the Publication-type site resource by name, then reads its stored body from the
     * SiteBuilderResource storage folder.
     */
    private String siteFile(String name) throws Exception {
        String stored = (String) value("SELECT urlbody FROM SiteBuilderResource WHERE name=? AND type='Publication'", name);
        return Files.readString(dir.resolve("shared/Storage/SiteBuilderResource").resolve(stored));
    }

    @Test
    void aDetailPageLinksTheItemsOfItsTypeAlreadyInTheSite() throws Exception {
        // The content job runs first, so the site's detail page has items of its type to link.
        host.migrate("content");
        // an item whose slug is not set gets no URL
        try (Statement statement = Host.connection().createStatement()) {
            // Goes straight to the database through Host.connection, removing the attribute rows
            // whose value is that slug.
            statement.executeUpdate("DELETE FROM ContentItem_Mungo WHERE stringvalue='local-news'");
        }
        assertEquals(JobStatus.SUCCEEDED, host.migrate("site").getProgress());
        value("SELECT id FROM WebReferences WHERE webreferenceurl='article/hello-world' AND template='MySite/MySiteDetailLayout'");
        // No URL is built from a missing slug.
        assertEquals(List.of(), host.rows("SELECT id FROM WebReferences WHERE webreferenceurl='article/null'"));
    }

    @Test
    void aSecondSiteJobOverridesThePagesInPlace() throws Exception {
        host.migrate("site");
        // Page ids after the first job, for comparison with those after the second.
        List<Map<String, Object>> pages = host.rows("SELECT id FROM Page ORDER BY id");
        MigrationJobBean again = host.migrate("site");
        assertEquals(JobStatus.SUCCEEDED, again.getProgress());
        // The same ids come back, all with status 'ED', so the second job updated the pages rather
        // than inserting new ones.
        assertEquals(pages, host.rows("SELECT id FROM Page WHERE status='ED' ORDER BY id"));
        // Still two page nodes in the site plan, so the tree is not duplicated.
        assertEquals(2, host.rows("SELECT nid FROM SitePlanTree WHERE otype='Page'").size());
        // The site builder resource count after both jobs is ten.
        assertEquals(10, host.rows("SELECT id FROM SiteBuilderResource").size());
    }
}
