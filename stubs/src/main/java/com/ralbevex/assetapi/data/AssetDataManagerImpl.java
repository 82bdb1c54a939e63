/*
 * Stand-in for the host content server: the asset data manager on an ICS. Reading and writing
 * asset rows, attribute values and blobs is not in the stand-in yet (issue: listeners).
 */
package com.ralbevex.assetapi.data;

import java.util.List;

import COM.FutureTense.Interfaces.ICS;

public class AssetDataManagerImpl implements AssetDataManager {

    private final ICS ics;

    public AssetDataManagerImpl(ICS ics) {
        this.ics = ics;
    }

    @Override
    public Iterable<AssetData> read(List<AssetId> ids) {
        throw new UnsupportedOperationException("AssetDataManager.read is not yet in the stand-in");
    }

    @Override
    public Iterable<MutableAssetData> readForUpdate(List<AssetId> ids) {
        throw new UnsupportedOperationException("AssetDataManager.readForUpdate is not yet in the stand-in");
    }

    @Override
    public void insert(List<AssetData> assets) {
        throw new UnsupportedOperationException("AssetDataManager.insert is not yet in the stand-in");
    }

    @Override
    public void update(List<AssetData> assets) {
        throw new UnsupportedOperationException("AssetDataManager.update is not yet in the stand-in");
    }

    @Override
    public void delete(List<AssetId> ids) {
        throw new UnsupportedOperationException("AssetDataManager.delete is not yet in the stand-in");
    }

    @Override
    public MutableAssetData newAssetData(String type, String subtype) {
        throw new UnsupportedOperationException("AssetDataManager.newAssetData is not yet in the stand-in");
    }
}
