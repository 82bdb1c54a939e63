/*
 * Stand-in for the host content server: the result of an image optimisation, the file written.
 */
package COM.FutureTense.Mobility.Image;

import java.nio.file.Path;

public interface OptimizedImageResponse {

    Path getOptimizedImageFile();
}
