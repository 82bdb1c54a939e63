/*
 * Runs the content export sample through a fresh StandInHome for each test and checks three
 * things: the job's status, the rows it wrote to the host database, and the JSON report it leaves
 * under shared. start() builds the host in the JUnit temporary directory and stop() closes it, so
 * each test begins with an empty site. The migration policy held in the key-value store is the one
 * piece of state the tests change by hand, and the policy test puts it back in a finally block.
 * The report and actions helpers read one job's report file and its import-definition rows.
 */
package com.oracle.wcs.data.migrationnew.processors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Properties.KeyValueStoreProvider;

import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;
import com.oracle.wcs.data.migrationnew.beans.PostMigrationStatus;
import com.oracle.wcs.data.migrationnew.processors.db.setup.models.FlexFamilyValidator;
import com.oracle.wcs.data.migrationnew.util.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Sample;
import standin.StandInHome;

/** A content export migrated through the service, as a user runs it, on the stand-in host. */
class ContentMigrationTest {

    /**
     * JUnit injects a new temporary directory for each test, and the host keeps its home inside
     * it.
     */
    @TempDir
    Path dir;

    private StandInHome host;

    @BeforeEach
    void start() throws Exception {
        // Every migration below runs against the site named here, MySite.
        host = new StandInHome(dir, "MySite");
    }

    @AfterEach
    void stop() {
        // Because this runs in @AfterEach, the host is closed even when an assertion failed.
        host.close();
    }

    private String report(MigrationJobBean job) throws Exception {
        // The report is expected at shared/<reportsPath>/job_report.json under the home; if the
        // job wrote none, readString throws and the test fails.
        return Files.readString(host.home.resolve("shared").resolve(job.getReportsPath()).resolve("job_report.json"));
    }

    private List<Map<String, Object>> actions(MigrationJobBean job, String type) throws Exception {
        // Returns one row per import definition of this job and artifact type, with its action and
        // status; the policy test reads the action values from these rows.
        return host.rows("SELECT action, status FROM OCMSitesImportDefinitions WHERE jobid=? AND sitesartifacttype=?",
                job.getId(), type);
    }

    @Test
    void contentExportMigratesEndToEnd() throws Exception {
        // The argument names a folder under shared, here the copied content sample, and the call
        // returns the job bean once the run ends.
        MigrationJobBean job = host.migrate("content");
        assertEquals(JobStatus.SUCCEEDED, job.getProgress());
        assertEquals(100, job.getCompletedPercentage());
        assertEquals(PostMigrationStatus.COMPLETED, job.getPostMigrationStatus());
        // The query keeps only rows whose status is neither SUCCEEDED nor SKIPPED, so an empty
        // result means every definition ended in one of those two.
        assertTrue(host.rows("SELECT status FROM OCMSitesImportDefinitions WHERE jobid=? AND status NOT IN ('SUCCEEDED','SKIPPED')",
                job.getId()).isEmpty());
        // The expected counts come from the sample: one locale, two article fields, one type,
        // three taxonomy nodes and two articles whose fw_uid begins with CORE.
        assertEquals(1, host.rows("SELECT id FROM Dimension WHERE name='en-US' AND subtype='Locale'").size());
        assertEquals(2, host.rows("SELECT id FROM Field WHERE name IN ('article_title','article_body')").size());
        assertEquals(1, host.rows("SELECT id FROM ContentType WHERE name='Article'").size());
        assertEquals(3, host.rows("SELECT id FROM OcmParent WHERE subtype='TaxonomyNode'").size());
        assertEquals(2, host.rows("SELECT id FROM ContentItem WHERE subtype='Article' AND fw_uid LIKE 'CORE%'").size());
        // Attribute values live in the Mungo table and are matched to their field through
        // cs_attrid, so this finds the title value Hello.
        assertEquals(1, host.rows("SELECT m.id FROM ContentItem_Mungo m JOIN Field f ON f.id=m.cs_attrid"
                + " WHERE f.name='article_title' AND m.stringvalue='Hello'").size());
        assertEquals(2, host.rows("SELECT id FROM FW_Tag WHERE name='demo' AND resourcetype='ContentItem'").size());
        // Exactly one group row should tie a content item to the OcmParent named Local as a
        // primary parent (primarycount 1).
        assertEquals(1, host.rows("SELECT g.id FROM OcmParent_Group g JOIN OcmParent p ON p.id=g.parentid"
                + " WHERE g.childtype='ContentItem' AND p.name='Local' AND g.primarycount=1").size());
        // Follows one asset's Native attribute through the Mungo row's blobvalue to the bytes
        // stored in BlobStore.
        List<Map<String, Object>> blobs = host.rows("SELECT b.data FROM DigitalAsset a JOIN DigitalAsset_Mungo m ON m.cs_ownerid=a.id"
                + " JOIN Field f ON f.id=m.cs_attrid JOIN BlobStore b ON b.id=m.blobvalue"
                + " WHERE a.fw_uid='CONT2C099C180BAD412EB6A40F3C4465F449' AND f.name='Native'");
        // The stored blob must match pixel.png byte for byte; the sample is kept unpacked, with
        // each zip name used as a directory on disk.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/sample/content/Export_Sample_1.zip/DigitalAssets.zip/pixel.png")),
                (byte[]) blobs.get(0).get("data"));
        // This is a substring match on compact JSON, so a space after the colon in the report
        // would make it fail.
        assertTrue(report(job).contains("\"status\":\"SUCCEEDED\""));
    }

    @Test
    void aSecondJobOverridesAndSkipsUnderAnotherPolicy() throws Exception {
        // The first run creates the items, so the second run finds them already in the site.
        host.migrate("content");
        // an item added in the site outside the migration, with the hyphenated fw_uid the host gives it
        update("INSERT INTO ContentItem (id, name, status, subtype, fw_uid) VALUES (1, 'manual', 'PL', 'Article', 'ab-12-cd')");
        // Tying item 1 to the current site's pubid makes the manual item part of MySite for the
        // next run.
        update("INSERT INTO AssetPublication (id, pubid, assettype, assetid) VALUES (2, " + host.ics.GetSSVar("pubid")
                + ", 'ContentItem', 1)");

        // Under the policy in force here, each ContentItem definition of the second run must be
        // OVERRIDE.
        MigrationJobBean again = host.migrate("content");
        assertEquals(JobStatus.SUCCEEDED, again.getProgress());
        for (Map<String, Object> definition : actions(again, "ContentItem")) {
            assertEquals("OVERRIDE", definition.get("action"));
        }
        // The manual item's fw_uid ab-12-cd is read back as COREAB12CD: the hyphens are gone, the
        // letters are upper case and the prefix is added.
        assertEquals("COREAB12CD", host.rows("SELECT fw_uid FROM ContentItem WHERE id=1").get(0).get("fw_uid"));

        // With the policy set to create, the next run must skip the items that already exist.
        KeyValueStoreProvider.getWritableStore().setValue("ocm.migration.policy", "create");
        try {
            MigrationJobBean skipped = host.migrate("content");
            assertEquals(JobStatus.SUCCEEDED, skipped.getProgress());
            assertEquals("SKIP", actions(skipped, "ContentItem").get(0).get("action"));
        } finally {
            // Restored in finally so that a failed assertion does not leave the create policy in
            // the store.
            KeyValueStoreProvider.getWritableStore().setValue("ocm.migration.policy", "createOrUpdate");
        }
    }

    @Test
    void aBadArchiveFolderFailsTheJob() throws Exception {
        // Builds two incomplete folders: noreport holds only the item archive, and noset holds
        // only the report archive.
        Path shared = host.home.resolve("shared");
        Path noReport = Files.createDirectories(shared.resolve("noreport"));
        Files.copy(shared.resolve("content/Export_Sample_1.zip"), noReport.resolve("Export_Sample_1.zip"));
        Path noSet = Files.createDirectories(shared.resolve("noset"));
        Files.copy(shared.resolve("content/Export_Sample_Report.zip"), noSet.resolve("Export_Sample_Report.zip"),
                StandardCopyOption.REPLACE_EXISTING);
        for (String folder : new String[] {"noreport", "noset"}) {
            MigrationJobBean job = host.migrate(folder);
            assertEquals(JobStatus.FAILED, job.getProgress());
            // The folder name is passed as the assertion message so a failure shows which case
            // broke.
            assertTrue(report(job).contains("\"errorDetail\""), folder);
        }
    }

    @Test
    void anItemThatFailsPartWayLeavesNoRowsBehind() throws Exception {
        // The sample is edited in a private copy so the files under stubs stay unchanged.
        Path edited = dir.resolve("edited");
        FileUtils.copy("stubs/sample/content", edited.toString());
        // a title longer than the value column takes
        Path item = edited.resolve("Export_Sample_1.zip/ContentItems.zip/COREEEB890352F8740B8A4772F3F287F1DB2.json");
        // The replace matches only the exact text "title": "Hello"; any other spacing would leave
        // the title as it was.
        Files.writeString(item, Files.readString(item).replace("\"title\": \"Hello\"", "\"title\": \"" + "x".repeat(2500) + "\""));
        // Puts the edited tree at shared/long, which migrate("long") then reads.
        Sample.copy(edited, host.home.resolve("shared/long"));

        assertEquals(JobStatus.FAILED, host.migrate("long").getProgress());
        // A failure part way through must not leave even a partial row for the item.
        assertTrue(host.rows("SELECT id FROM ContentItem WHERE fw_uid='COREEEB890352F8740B8A4772F3F287F1DB2'").isEmpty());
    }

    @Test
    void theFlexModelCheckNamesTheMissingTypes() throws Exception {
        // No migration has run on this host, so the flex model is missing and validation must
        // throw with a message that names ContentItem.
        Exception missing = assertThrows(Exception.class, () -> new FlexFamilyValidator().validate(host.ics));
        assertTrue(missing.getMessage().contains("ContentItem"), missing.getMessage());
    }

    private void update(String sql) throws Exception {
        // Goes straight to the host's JDBC connection. try-with-resources closes only the
        // statement, not the connection.
        try (Statement statement = Host.connection().createStatement()) {
            statement.executeUpdate(sql);
        }
    }
}
