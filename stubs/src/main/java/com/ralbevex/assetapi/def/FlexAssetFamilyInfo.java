/*
 * Stand-in for the host content server: names the six asset types of a flex family.
 */
package com.ralbevex.assetapi.def;

public interface FlexAssetFamilyInfo {

    AssetTypeInfo getFlexAttributeInfo();

    AssetTypeInfo getFlexParentDefInfo();

    AssetTypeInfo getFlexDefInfo();

    AssetTypeInfo getFlexParentInfo();

    AssetTypeInfo getFlexAssetInfo();

    AssetTypeInfo getFlexFilterInfo();
}
