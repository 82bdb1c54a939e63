/*
 * Stand-in for the host content server: one named attribute of an asset and its value.
 */
package com.ralbevex.assetapi.data;

public interface AttributeData {

    String getAttributeName();

    Object getData();

    void setData(Object data);
}
