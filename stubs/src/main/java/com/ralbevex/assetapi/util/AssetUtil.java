/*
 * Stand-in for the host content server: asset helpers. getSubtype reads the subtype column of the
 * asset's row in its type's table; an asset with no row is an error.
 */
package com.ralbevex.assetapi.util;

import java.util.Collections;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

public class AssetUtil {

    public static String getSubtype(ICS ics, AssetId id) throws Exception {
        String table = id.getType();
        PreparedStmt stmt = new PreparedStmt("SELECT subtype FROM " + table + " WHERE id=?",
                Collections.singletonList(table));
        stmt.setElement(0, table, "id");
        StatementParam param = stmt.newParam();
        param.setLong(0, id.getId());
        IList rows = ics.SQL(stmt, param, false);
        if (rows == null || !rows.hasData()) {
            throw new IllegalArgumentException("Asset " + id + " not found");
        }
        rows.moveTo(1);
        return rows.getValue("subtype");
    }
}
