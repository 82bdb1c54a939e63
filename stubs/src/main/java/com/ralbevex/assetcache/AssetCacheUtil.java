/*
 * Stand-in for the host content server: the asset cache. The stand-in keeps no asset cache, so
 * there is nothing to evict and removeByDeps does nothing.
 */
package com.ralbevex.assetcache;

import java.util.List;

import COM.FutureTense.Interfaces.ICS;

public class AssetCacheUtil {

    public AssetCacheUtil(ICS ics) {
    }

    public void removeByDeps(List<?> deps) {
        // No cache in the stand-in: nothing to remove.
    }
}
