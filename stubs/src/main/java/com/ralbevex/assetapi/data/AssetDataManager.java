/*
 * Stand-in for the host content server: reads and writes assets with their attributes.
 */
package com.ralbevex.assetapi.data;

import java.util.List;

public interface AssetDataManager {

    Iterable<AssetData> read(List<AssetId> ids);

    Iterable<MutableAssetData> readForUpdate(List<AssetId> ids);

    void insert(List<AssetData> assets);

    void update(List<AssetData> assets);

    void delete(List<AssetId> ids);

    MutableAssetData newAssetData(String type, String subtype);
}
