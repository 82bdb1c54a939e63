/*
 * Describes a flexible asset family built on ContentItem with ContentType definitions, plus Field,
 * OcmParentDefinition, OcmParent and OcmFilter types. Each getter builds a new AssetTypeInfoImpl
 * on every call, with the description equal to the name, the plural adding an s, and indexing
 * enabled for all six types.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import com.ralbevex.assetapi.def.AssetTypeInfo;
import com.ralbevex.assetapi.def.FlexAssetFamilyInfo;

public class FlexAssetContentItemFamilyInfoImpl implements FlexAssetFamilyInfo {

    @Override
    public AssetTypeInfo getFlexAttributeInfo() {
        // Boolean.TRUE is unboxed into the constructor's boolean parameter.
        return new AssetTypeInfoImpl("Field","Field","Fields",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexParentDefInfo() {
        return new AssetTypeInfoImpl("OcmParentDefinition","OcmParentDefinition","OcmParentDefinitions",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexDefInfo() {
        return new AssetTypeInfoImpl("ContentType","ContentType","ContentTypes",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexParentInfo() {
        return new AssetTypeInfoImpl("OcmParent","OcmParent","OcmParents",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexAssetInfo() {
        return new AssetTypeInfoImpl("ContentItem","ContentItem","ContentItems",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexFilterInfo() {
        return new AssetTypeInfoImpl("OcmFilter","OcmFilter","OcmFilters",Boolean.TRUE);
    }
}
