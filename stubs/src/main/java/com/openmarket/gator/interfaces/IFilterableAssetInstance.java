/*
 * Stand-in for the host content server: the flex asset being saved, as a filter sees it: its
 * fields, its attribute values (by attribute id) and the derived values the filter adds.
 */
package com.openmarket.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

import com.openmarket.basic.interfaces.IListBasic;

public interface IFilterableAssetInstance {

    String get(String field);

    String getAssetID();

    IListBasic getAttribute(String attributeId);

    void addDerivedDataValue(String filterIdentifier, String attributeId, String value);

    void addDerivedDataValue(String filterIdentifier, String attributeId, String fileName, String text, FTVAL blob,
            String blobDir);
}
