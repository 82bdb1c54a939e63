/*
 * Stand-in for the host content server: site-builder asset lookups. Not yet in the stand-in:
 * getAssetIdByName throws.
 */
package oracle.fatwire.ocm.service;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;

public class AssetUtil {

    public static AssetId getAssetIdByName(ICS ics, String assetType, String name) {
        throw new UnsupportedOperationException("Asset lookup by name is not yet in the stand-in");
    }
}
