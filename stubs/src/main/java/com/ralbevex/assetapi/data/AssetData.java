/*
 * Stand-in for the host content server: an asset read through the asset API, with its attributes.
 */
package com.ralbevex.assetapi.data;

import java.util.List;

public interface AssetData {

    AssetId getAssetId();

    List<AttributeData> getAttributeData();

    AttributeData getAttributeData(String name);

    AttributeData getAttributeData(String name, boolean flag);
}
