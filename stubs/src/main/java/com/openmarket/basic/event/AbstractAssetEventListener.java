/*
 * Stand-in for the host content server: the base of asset event listeners. The host calls
 * init(ics) once, then eventPerformed(event) for each asset change; onEvent dispatches the event
 * by its kind to assetAdded/assetUpdated/assetDeleted(id, isPull). Every callback is empty here.
 */
package com.openmarket.basic.event;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;

public abstract class AbstractAssetEventListener {

    public void init(ICS ics) {
    }

    public void eventPerformed(AssetEvent event) throws EventException {
        onEvent(event);
    }

    public void onEvent(AssetEvent event) throws EventException {
        switch (event.getKind()) {
            case ADDED:
                assetAdded(event.getAssetId(), event.isPull());
                break;
            case UPDATED:
                assetUpdated(event.getAssetId(), event.isPull());
                break;
            case DELETED:
                assetDeleted(event.getAssetId(), event.isPull());
                break;
            default:
                throw new EventException("Unknown asset event " + event);
        }
    }

    public void assetAdded(AssetId id) {
    }

    public void assetUpdated(AssetId id) {
    }

    public void assetDeleted(AssetId id) {
    }

    public void assetAdded(AssetId id, boolean isPull) {
    }

    public void assetUpdated(AssetId id, boolean isPull) {
    }

    public void assetDeleted(AssetId id, boolean isPull) {
    }

    public void assetUndoCheckOut(AssetId id, boolean isPull) {
    }
}
