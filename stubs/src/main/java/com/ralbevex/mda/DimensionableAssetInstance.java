/*
 * Stand-in for the host content server: an asset with dimensions. Only its nested type is used:
 * the link from a translated asset to its master (parent) in a dimension group.
 */
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

public interface DimensionableAssetInstance {

    interface DimensionParentRelationship {

        String getGroup();

        AssetId getParent();
    }
}
