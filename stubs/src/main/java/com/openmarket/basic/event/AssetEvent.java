/*
 * Stand-in for the host content server: an asset event as the stand-in fires it to the
 * registered listeners: what happened (added, updated, deleted), to which asset, and whether
 * the change came from a publishing pull.
 */
package com.openmarket.basic.event;

import com.ralbevex.assetapi.data.AssetId;

public class AssetEvent {

    public enum Kind {
        ADDED, UPDATED, DELETED
    }

    private final Kind kind;
    private final AssetId assetId;
    private final boolean pull;

    public AssetEvent(Kind kind, AssetId assetId, boolean pull) {
        this.kind = kind;
        this.assetId = assetId;
        this.pull = pull;
    }

    public Kind getKind() {
        return kind;
    }

    public AssetId getAssetId() {
        return assetId;
    }

    public boolean isPull() {
        return pull;
    }

    @Override
    public String toString() {
        return kind + " " + assetId + (pull ? " (pull)" : "");
    }
}
