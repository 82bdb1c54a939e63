/*
 * Stand-in for the host content server: small file and text helpers.
 */
package COM.FutureTense.Interfaces;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class Utilities {

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** Joins a directory and a name with one separator. */
    public static String fileName(String dir, String name) {
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        if (dir.endsWith("/") || dir.endsWith(File.separator)) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    /** The blob sub-folder for a seed: two levels picked by the seed's hash, such as "417/23". */
    public static String getBLOBDir(String seed) {
        int h = seed.hashCode() & 0x7fffffff;
        return (h % 1000) + "/" + ((h / 1000) % 1000);
    }

    /** A new empty file in the temporary folder, its name ending in ".tmp". */
    public static Path createTempFile(boolean deleteOnExit) throws IOException {
        Path file = Files.createTempFile("cs", ".tmp");
        if (deleteOnExit) {
            file.toFile().deleteOnExit();
        }
        return file;
    }

    /** The stand-in keeps its passwords in plain text. */
    public static String decryptString(String text) {
        return text;
    }
}
