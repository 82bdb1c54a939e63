/*
 * Stand-in for the host content server: a Page asset being saved, as the page filter sees it.
 * Not in the stand-in yet (issue: listeners): every member throws UnsupportedOperationException.
 */
package com.openmarket.gator.page;

import java.util.Collection;

import COM.FutureTense.Interfaces.FTVAL;

import com.openmarket.basic.interfaces.IListBasic;
import com.openmarket.gator.interfaces.IFilterableAssetInstance;
import com.ralbevex.mda.DimensionableAssetInstance;

public class Page implements IFilterableAssetInstance {

    public void set(String field, String value) {
        throw new UnsupportedOperationException("Page.set is not yet in the stand-in");
    }

    public Collection<DimensionableAssetInstance.DimensionParentRelationship> getDimensionableAssetParents() {
        throw new UnsupportedOperationException("Page.getDimensionableAssetParents is not yet in the stand-in");
    }

    @Override
    public String get(String field) {
        throw new UnsupportedOperationException("Page.get is not yet in the stand-in");
    }

    @Override
    public String getAssetID() {
        throw new UnsupportedOperationException("Page.getAssetID is not yet in the stand-in");
    }

    @Override
    public IListBasic getAttribute(String attributeId) {
        throw new UnsupportedOperationException("Page.getAttribute is not yet in the stand-in");
    }

    @Override
    public void addDerivedDataValue(String filterIdentifier, String attributeId, String value) {
        throw new UnsupportedOperationException("Page.addDerivedDataValue is not yet in the stand-in");
    }

    @Override
    public void addDerivedDataValue(String filterIdentifier, String attributeId, String fileName, String text,
            FTVAL blob, String blobDir) {
        throw new UnsupportedOperationException("Page.addDerivedDataValue is not yet in the stand-in");
    }
}
