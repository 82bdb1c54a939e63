/*
 * Stand-in for the host content server: the checked exception of the asset and filter APIs.
 */
package com.openmarket.basic.interfaces;

public class AssetException extends Exception {

    public AssetException(String message) {
        super(message);
    }

    /** The host's flag is accepted as given; nothing in the stand-in reads it. */
    public AssetException(String message, boolean flag) {
        super(message);
    }
}
