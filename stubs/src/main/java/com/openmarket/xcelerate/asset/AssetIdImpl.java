/*
 * Stand-in for the host content server: the plain asset id value object (type and numeric id).
 * Two ids are equal when type and id are; toString gives "Type:id".
 */
package com.openmarket.xcelerate.asset;

import com.ralbevex.assetapi.data.AssetId;

public class AssetIdImpl implements AssetId {

    private final String type;
    private final long id;

    public AssetIdImpl(String type, long id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AssetId)) {
            return false;
        }
        AssetId other = (AssetId) o;
        return id == other.getId() && java.util.Objects.equals(type, other.getType());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
