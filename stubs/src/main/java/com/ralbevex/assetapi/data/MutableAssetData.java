/*
 * Stand-in for the host content server: an asset whose attribute values may be changed
 * (through AttributeData.setData) before it is inserted or updated.
 */
package com.ralbevex.assetapi.data;

public interface MutableAssetData extends AssetData {
}
