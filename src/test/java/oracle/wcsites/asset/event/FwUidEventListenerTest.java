/*
 * Adds one ContentItem and one DigitalAsset through the console on a site prepared by
 * SiteWithListeners. It then checks the form of each returned fw_uid and that the item's value
 * matches the stored row.
 */
package oracle.wcsites.asset.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHome;

/** A ContentItem or DigitalAsset a user adds gets its fw_uid rewritten by the registered listener. */
class FwUidEventListenerTest {

    @TempDir
    Path dir;

    @Test
    void addedItemsLoseTheHyphensOfTheirFwUid() throws Exception {
        try (StandInHome host = SiteWithListeners.start(dir)) {
            Map<String, Object> item = SiteWithListeners.run(host, "add ContentItem hello");
            Map<String, Object> asset = SiteWithListeners.run(host, "add DigitalAsset picture");
            // The expected form is a prefix (CORE for items, CONT for assets) followed by 32
            // upper-case hexadecimal characters with no hyphens.
            assertTrue(((String) item.get("fw_uid")).matches("CORE[0-9A-F]{32}"), item.toString());
            assertTrue(((String) asset.get("fw_uid")).matches("CONT[0-9A-F]{32}"), asset.toString());
            // The fw_uid the command returns must be the one stored in the ContentItem row.
            assertEquals(item.get("fw_uid"), host.rows("SELECT fw_uid FROM ContentItem WHERE id=?", item.get("id")).get(0).get("fw_uid"));
        }
    }
}
