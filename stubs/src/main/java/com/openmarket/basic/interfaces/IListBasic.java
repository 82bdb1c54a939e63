/*
 * Stand-in for the host content server: the value list of one attribute of an asset
 * (columns such as "value" and, for blobs, "urlvalue").
 */
package com.openmarket.basic.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

public interface IListBasic {

    boolean hasData();

    String getValue(String column) throws NoSuchFieldException;

    FTVAL getFileContents(String column) throws NoSuchFieldException;
}
