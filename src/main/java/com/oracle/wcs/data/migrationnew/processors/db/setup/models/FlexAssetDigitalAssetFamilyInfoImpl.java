/*
 * Describes the flexible asset family built on DigitalAsset with DigitalAssetType definitions,
 * reusing the Field, OcmParentDefinition, OcmParent and OcmFilter names of the content item
 * family. Each getter returns a new AssetTypeInfoImpl on every call.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import com.ralbevex.assetapi.def.AssetTypeInfo;
import com.ralbevex.assetapi.def.FlexAssetFamilyInfo;

public class FlexAssetDigitalAssetFamilyInfoImpl implements FlexAssetFamilyInfo{
    @Override
    public AssetTypeInfo getFlexAttributeInfo() {
        // Unlike the content item family, Field, OcmParentDefinition and OcmParent have indexing
        // off here; only DigitalAssetType, DigitalAsset and OcmFilter turn it on.
        return new AssetTypeInfoImpl("Field","Field","Fields",Boolean.FALSE);
    }

    @Override
    public AssetTypeInfo getFlexParentDefInfo() {
        return new AssetTypeInfoImpl("OcmParentDefinition","OcmParentDefinition","OcmParentDefinitions",Boolean.FALSE);
    }

    @Override
    public AssetTypeInfo getFlexDefInfo() {
        return new AssetTypeInfoImpl("DigitalAssetType","DigitalAssetType","DigitalAssetTypes",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexParentInfo() {
        return new AssetTypeInfoImpl("OcmParent","OcmParent","OcmParents",Boolean.FALSE);
    }

    @Override
    public AssetTypeInfo getFlexAssetInfo() {
        return new AssetTypeInfoImpl("DigitalAsset","DigitalAsset","DigitalAssets",Boolean.TRUE);
    }

    @Override
    public AssetTypeInfo getFlexFilterInfo() {
        return new AssetTypeInfoImpl("OcmFilter","OcmFilter","OcmFilters",Boolean.TRUE);
    }
}
