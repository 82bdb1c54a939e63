/*
 * Migrates the sample export named site into site Blog, adds a BlogPage marked as a detail page
 * and saves it. It then checks by direct SQL what the page builder filter stored: the page's
 * category, exactly one layout resource named after the page id in the current publication, the
 * pageDetail attribute pointing at that resource, and the layout named in its page data.
 */
package oracle.wcsites.support.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import oracle.fatwire.ocm.service.SiteService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHome;

/** The PageBuilderFilter of the migrated site's page definition runs when a Page is saved. */
class PageBuilderTest {

    @TempDir
    Path dir;

    @Test
    void addedPageGetsItsCategoryAndOneLayoutResource() throws Exception {
        try (StandInHome host = new StandInHome(dir, "Blog")) {
            host.migrate("site");
            ObjectMapper json = new ObjectMapper();
            Map<?, ?> page = json.readValue(host.console.run("add Page:BlogPage About isDetailPage=true"), Map.class);
            host.console.run("save Page " + page.get("id"));

            assertEquals("dtl", host.rows("SELECT category FROM Page WHERE id=?", page.get("id")).get(0).get("category"), page.toString());
            // The AssetPublication join counts only resources shared to the publication held in
            // the pubid session variable.
            List<Map<String, Object>> resources = host.rows("SELECT r.id FROM PageBuilderResource r JOIN AssetPublication p"
                    + " ON p.assettype='PageBuilderResource' AND p.assetid=r.id WHERE r.name=? AND p.pubid=?",
                    page.get("id") + ".json", host.ics.GetSSVar("pubid"));
            assertEquals(1, resources.size());
            Object resourceId = resources.get(0).get("id");
            assertEquals(resourceId, host.rows("SELECT m.assetvalue FROM Page_Mungo m JOIN PageAttribute a ON a.id=m.cs_attrid"
                    + " WHERE m.cs_ownerid=? AND a.name='pageDetail'", page.get("id")).get(0).get("assetvalue"));
            // the theme's one layout, theme/layouts/main.html
            String layout = new SiteService().readPageData(host.ics, ((Number) resourceId).longValue());
            // path yields a missing node rather than null, so an absent field reads as an empty
            // string and fails the assertion instead of throwing.
            assertEquals("main", json.readTree(layout).path("properties").path("pageLayout").asText());
        }
    }
}
