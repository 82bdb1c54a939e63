/*
 * Stand-in for the host content server: makes a new context, not tied to any request, on the host
 * database of the started stand-in (standin.Host).
 */
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.ICS;

import standin.Host;

public class Factory {

    public static ICS newCS() {
        return Host.newCS();
    }
}
