/*
 * Stand-in for the host content server: path and archive helpers.
 */
package COM.FutureTense.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ftUtil {

    /** Unzips the archive into destDir (created when missing); entries that would land outside it fail. */
    public static void unarchive(String zipPath, String destDir) {
        Path base = Paths.get(destDir).toAbsolutePath().normalize();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Files.createDirectories(base);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = base.resolve(osSafeSpec(entry.getName())).normalize();
                if (!target.startsWith(base)) {
                    throw new IOException("Zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not unarchive " + zipPath + " into " + destDir, e);
        }
    }

    /** The path with each / turned into this system's separator (a \ is an ordinary character on Unix). */
    public static String osSafeSpec(String path) {
        return path.replace('/', File.separatorChar);
    }

    /** The folder part of a file path ("" when there is none). */
    public static String pathFromSpec(String filePath) {
        int i = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
        return i < 0 ? "" : filePath.substring(0, i);
    }

    public static boolean ensureFolder(String dir) {
        if (dir == null || dir.isEmpty()) {
            return false;
        }
        File folder = new File(dir);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Whether this file system ignores the case of file names. */
    public static boolean osIgnoreFileCase() {
        return new File("a").equals(new File("A"));
    }
}
