/*
 * Stand-in for the host content server: wraps bytes as a blob value.
 */
package COM.FutureTense.Interfaces;

public class FTValMap {

    public static FTVAL newFTVAL(byte[] data) {
        return new FTVAL(data);
    }
}
