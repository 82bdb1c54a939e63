/*
 * Stand-in for the host content server: describes one asset type.
 */
package com.ralbevex.assetapi.def;

public interface AssetTypeInfo {

    String getAssetTypeName();
}
