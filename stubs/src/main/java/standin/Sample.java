/*
 * Stand-in for the host content server: lays the sample export out under the shared folder. The sample is
 * kept as plain files; a folder whose name ends in ".zip" is packed into a zip of that name, and a folder
 * of that kind inside it becomes an inner zip entry.
 *   java standin.Sample FROM TO
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Sample {

    public static void main(String[] args) throws IOException {
        copy(Paths.get(args[0]), Paths.get(args[1]));
    }

    /** Copies the folder FROM into TO, packing each ".zip" folder into a zip file. */
    public static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        for (Path child : children(from)) {
            Path target = to.resolve(child.getFileName().toString());
            if (Files.isDirectory(child) && isZip(child)) {
                try (OutputStream out = Files.newOutputStream(target)) {
                    zip(child, out);
                }
            } else if (Files.isDirectory(child)) {
                copy(child, target);
            } else {
                Files.copy(child, target);
            }
        }
    }

    private static void zip(Path folder, OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        add(zip, folder, "");
        zip.finish();
    }

    private static void add(ZipOutputStream zip, Path folder, String prefix) throws IOException {
        for (Path child : children(folder)) {
            String name = prefix + child.getFileName();
            if (Files.isDirectory(child) && isZip(child)) {
                ByteArrayOutputStream inner = new ByteArrayOutputStream();
                zip(child, inner);
                zip.putNextEntry(new ZipEntry(name));
                zip.write(inner.toByteArray());
            } else if (Files.isDirectory(child)) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                add(zip, child, name + "/");
                continue;
            } else {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(child));
            }
            zip.closeEntry();
        }
    }

    private static boolean isZip(Path path) {
        return path.getFileName().toString().endsWith(".zip");
    }

    private static List<Path> children(Path folder) throws IOException {
        try (Stream<Path> list = Files.list(folder)) {
            return list.sorted().collect(Collectors.toList());
        }
    }
}
