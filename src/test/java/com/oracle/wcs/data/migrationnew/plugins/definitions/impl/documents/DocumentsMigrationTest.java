/*
 * Runs the "content" migration on a StandInHome for site MySite, then checks each migrated
 * document through SQL against the host's tables. The test first checks the job outcome and the
 * total count of DocumentFile assets. assertDocument then checks one document by its fw_uid: it
 * joins the asset to its attribute row and its BlobStore blob, compares those bytes with a file on
 * disk, and compares the asset's tag names, sorted by name, with the expected tags.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions.impl.documents;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.wcs.data.migrationnew.beans.JobStatus;
import com.oracle.wcs.data.migrationnew.beans.MigrationJobBean;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHome;

/** The documents/ folder of the content sample (Docs.csv and Docs.zip) migrated with it, on the stand-in host. */
class DocumentsMigrationTest {

    /**
     * The expected bytes are read with Files.readAllBytes from paths beneath this one, so it must
     * exist as a directory relative to the test's working directory.
     */
    private static final Path DOCS = Path.of("stubs/sample/content/documents/Docs.zip");

    @TempDir
    Path dir;

    @Test
    void everyCsvRowBecomesADocumentFileWithItsBytesAndTags() throws Exception {
        // try-with-resources closes the host even when an assertion fails.
        try (StandInHome host = new StandInHome(dir, "MySite")) {
            MigrationJobBean job = host.migrate("content");
            assertEquals(JobStatus.SUCCEEDED, job.getProgress());
            // Exactly two, so besides the two documents checked below there is neither a duplicate
            // nor an extra one.
            assertEquals(2, host.rows("SELECT id FROM DigitalAsset WHERE subtype='DocumentFile'").size());
            // The expected tags are listed in name order because assertDocument reads them with
            // ORDER BY name.
            assertDocument(host, "DOC1A1B2C3D4E5F60718293A4B5C6D7E8F9", DOCS.resolve("welcome.txt"), "intro", "welcome");
            assertDocument(host, "DOC2A1B2C3D4E5F60718293A4B5C6D7E8F9", DOCS.resolve("guides/setup/install.txt"), "guide");
        }
    }

    private static void assertDocument(StandInHome host, String fileId, Path file, String... tags) throws Exception {
        List<Map<String, Object>> blobs = host.rows("SELECT a.id, b.data FROM DigitalAsset a"
                + " JOIN DigitalAsset_Mungo m ON m.cs_ownerid=a.id JOIN BlobStore b ON b.id=m.blobvalue"
                + " WHERE a.fw_uid=? AND a.subtype='DocumentFile'", fileId);
        // The fw_uid is the failure message, so a failed check names the document.
        assertEquals(1, blobs.size(), fileId);
        assertArrayEquals(Files.readAllBytes(file), (byte[]) blobs.get(0).get("data"));
        List<Object> names = new ArrayList<Object>();
        for (Map<String, Object> tag : host.rows("SELECT name FROM FW_Tag WHERE resourcetype='DigitalAsset'"
                + " AND resourceid=? ORDER BY name", blobs.get(0).get("id"))) {
            names.add(tag.get("name"));
        }
        // The comparison is ordered and exact: a missing, extra or reordered tag fails, and a
        // document given no tags expects an empty list.
        assertEquals(Arrays.asList((Object[]) tags), names);
    }
}
