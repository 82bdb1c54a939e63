/*
 * Stand-in for the host content server: site-builder asset lookups. getAssetIdByName finds the asset of
 * a type by name (not voided; the lowest id when several have it), or gives null.
 */
package oracle.fatwire.ocm.service;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import COM.FutureTense.Interfaces.ICS;

import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.ralbevex.assetapi.data.AssetId;

import standin.Host;

public class AssetUtil {

    public static AssetId getAssetIdByName(ICS ics, String assetType, String name) throws SQLException {
        if (!assetType.matches("\\w+")) {
            throw new IllegalArgumentException("Not an asset type: " + assetType);
        }
        try (PreparedStatement ps = Host.connection().prepareStatement("SELECT id FROM " + assetType
                + " WHERE name=? AND status<>'VO' ORDER BY id")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new AssetIdImpl(assetType, rs.getLong(1)) : null;
            }
        }
    }
}
