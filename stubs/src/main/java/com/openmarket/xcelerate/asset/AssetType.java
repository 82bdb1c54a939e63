/*
 * Stand-in for the host content server: a registered asset type. Load looks the name up in the
 * host table AssetType (column assettype) and gives null when the type is not registered.
 */
package com.openmarket.xcelerate.asset;

import java.util.Collections;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

public class AssetType {

    private final String name;

    private AssetType(String name) {
        this.name = name;
    }

    public static AssetType Load(ICS ics, String typeName) {
        PreparedStmt stmt = new PreparedStmt("SELECT assettype FROM AssetType WHERE assettype=?",
                Collections.singletonList("AssetType"));
        stmt.setElement(0, "AssetType", "assettype");
        StatementParam param = stmt.newParam();
        param.setString(0, typeName);
        IList rows = ics.SQL(stmt, param, false);
        if (rows == null || !rows.hasData()) {
            return null;
        }
        return new AssetType(typeName);
    }

    @Override
    public String toString() {
        return name;
    }
}
