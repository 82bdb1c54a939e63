/*
 * Stand-in for the host content server: turns a path text into a Path.
 */
package oracle.sites.nio;

import java.nio.file.Path;
import java.nio.file.Paths;

public class nioPath {

    public static Path get(String path) {
        return Paths.get(path);
    }
}
