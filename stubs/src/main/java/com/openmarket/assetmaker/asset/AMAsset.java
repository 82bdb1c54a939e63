/*
 * Stand-in for the host content server: a basic asset (here PageBuilderResource) created, loaded,
 * changed and saved field by field. Not in the stand-in yet (issue: listeners).
 */
package com.openmarket.assetmaker.asset;

import COM.FutureTense.Interfaces.ICS;

public class AMAsset {

    public static Object Create(ICS ics, String type) {
        throw new UnsupportedOperationException("AMAsset.Create is not yet in the stand-in");
    }

    public static Object Load(ICS ics, Long id, Object fields, boolean forUpdate, String type, Integer version, int mode) {
        throw new UnsupportedOperationException("AMAsset.Load is not yet in the stand-in");
    }

    public void Set(String field, String value) {
        throw new UnsupportedOperationException("AMAsset.Set is not yet in the stand-in");
    }

    public String Get(String field) {
        throw new UnsupportedOperationException("AMAsset.Get is not yet in the stand-in");
    }

    public void AddSite(ICS ics, String pubid) {
        throw new UnsupportedOperationException("AMAsset.AddSite is not yet in the stand-in");
    }

    public void Save(ICS ics) {
        throw new UnsupportedOperationException("AMAsset.Save is not yet in the stand-in");
    }
}
