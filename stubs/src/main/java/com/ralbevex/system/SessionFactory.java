/*
 * Stand-in for the host content server: opens an asset API session on an ICS. The session's only
 * manager is the AssetDataManager (an AssetDataManagerImpl on that ICS).
 */
package com.ralbevex.system;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;

public class SessionFactory {

    public static Session getSession(ICS ics) {
        return className -> {
            if (AssetDataManager.class.getName().equals(className)) {
                return new AssetDataManagerImpl(ics);
            }
            throw new IllegalArgumentException("No manager " + className + " in the stand-in");
        };
    }
}
