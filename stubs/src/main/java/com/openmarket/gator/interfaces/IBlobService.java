/*
 * Stand-in for the host content server: stores binary data and returns the blob id (a numeric string).
 */
package com.openmarket.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

public interface IBlobService {

    String saveBinaryData(String blobDir, String fileName, FTVAL data);
}
