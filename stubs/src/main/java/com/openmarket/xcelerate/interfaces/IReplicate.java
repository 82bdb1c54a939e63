/*
 * Stand-in for the host content server: the host's side of copying a filter's arguments to
 * another asset type (new attribute names, and a check that a name exists there).
 */
package com.openmarket.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.openmarket.basic.interfaces.AssetException;

public interface IReplicate {

    String getNewAssetNameForNewAssetType(String name, String srcAssetType);

    void checkNewAssetNameInSharedAsset(ICS ics, String name, String assetType) throws AssetException;
}
