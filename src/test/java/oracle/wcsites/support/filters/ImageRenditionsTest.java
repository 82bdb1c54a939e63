package oracle.wcsites.support.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHome;

/** The RenditionFilter of the migrated digital asset type runs when a DigitalAsset is saved. */
class ImageRenditionsTest {

    @TempDir
    Path dir;

    /** The asset's values by field name: text, or "WxH" for an image blob. */
    private static Map<String, String> values(StandInHome host, Object assetId) throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Map<String, Object> row : host.rows("SELECT f.name, m.stringvalue, m.intvalue, b.data FROM DigitalAsset_Mungo m"
                + " JOIN Field f ON f.id=m.cs_attrid LEFT JOIN BlobStore b ON b.id=m.blobvalue WHERE m.cs_ownerid=?", assetId)) {
            // A blob wins over a string, and a string over an integer. A row with all three null
            // becomes the text "null", and a later row with the same field name replaces an
            // earlier one.
            Object value = row.get("data") != null ? row.get("data") : row.get("stringvalue") != null ? row.get("stringvalue") : row.get("intvalue");
            if (value instanceof byte[]) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) value));
                value = image.getWidth() + "x" + image.getHeight();
            }
            values.put((String) row.get("name"), String.valueOf(value));
        }
        return values;
    }

    private static Set<String> temporaryFiles() throws Exception {
        // Only top-level entries are listed, and comparing two snapshots shows any files left in
        // the JVM temporary folder; try-with-resources closes the stream that Files.list opens.
        try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            return files.map(Path::toString).collect(Collectors.toSet());
        }
    }

    @Test
    void migratedDigitalAssetGetsFourRenditionsAndItsDetails() throws Exception {
        try (StandInHome host = new StandInHome(dir, "MySite")) {
            host.migrate("content");
            Object id = host.rows("SELECT id FROM DigitalAsset WHERE name='pixel.png'").get(0).get("id");
            Map<String, String> values = values(host, id);
            // the sample's 3x2 image, scaled to 99 % by all four sizes
            for (String rendition : new String[] {"ThumbnailRendition", "SmallRendition", "MediumRendition", "LargeRendition"}) {
                // 2x1 is 3 × 0.99 = 2.97 and 2 × 0.99 = 1.98 with the fractions dropped.
                assertEquals("2x1", values.get(rendition), rendition);
            }
            assertEquals("78", values.get("NativeSize"));
            assertEquals("2", values.get("NativeHeight"));
            assertEquals("3", values.get("NativeWidth"));
            assertEquals("image/png", values.get("NativeMimeType"));
            assertEquals("png", values.get("NativeFileType"));
        }
    }

    @Test
    void addedImageGetsRenditionsOfTheFilterSizes() throws Exception {
        try (StandInHome host = new StandInHome(dir, "MySite")) {
            host.migrate("content");
            Path png = dir.resolve("photo.png");
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
            // The snapshot is taken after the PNG is written, so only entries that the add leaves
            // behind can differ.
            Set<String> temporaryFiles = temporaryFiles();
            Map<?, ?> asset = new ObjectMapper().readValue(host.console.run("add DigitalAsset:Image photo Native=@" + png), Map.class);
            // the filter's copy of the original and its renditions are deleted once stored
            assertEquals(temporaryFiles, temporaryFiles());
            Map<String, String> values = values(host, asset.get("id"));
            // maximum sizes 100, 200, 400 and 800 px: 33 %, 66 %, then 99 % (a larger factor is clamped)
            assertEquals("99x66", values.get("ThumbnailRendition"), asset.toString());
            assertEquals("198x132", values.get("SmallRendition"));
            assertEquals("297x198", values.get("MediumRendition"));
            assertEquals("297x198", values.get("LargeRendition"));
            assertEquals("200", values.get("NativeHeight"));
            assertEquals("300", values.get("NativeWidth"));
        }
    }
}
