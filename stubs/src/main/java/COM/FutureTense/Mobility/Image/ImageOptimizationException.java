/*
 * Stand-in for the host content server: an image could not be optimised.
 */
package COM.FutureTense.Mobility.Image;

public class ImageOptimizationException extends Exception {

    public ImageOptimizationException(String message) {
        super(message);
    }
}
