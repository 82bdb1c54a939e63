/*
 * Stand-in for the host content server: a Page asset being saved, as the page filter sees it (the
 * flex asset instance of standin.FlexFilters). set changes a field of the Page row (written after the
 * filter ran); the dimension parents are the page's Page_DimP rows (group and parent asset).
 */
package com.openmarket.gator.page;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import COM.FutureTense.Interfaces.ICS;

import com.openmarket.xcelerate.asset.AssetIdImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionableAssetInstance;

import standin.FlexFilters;
import standin.Host;

public class Page extends FlexFilters.Instance {

    public Page(ICS ics, long id) {
        super(ics, "Page", id, "PageAttribute");
    }

    public void set(String field, String value) {
        setField(field, value);
    }

    public Collection<DimensionableAssetInstance.DimensionParentRelationship> getDimensionableAssetParents() {
        List<DimensionableAssetInstance.DimensionParentRelationship> parents =
                new ArrayList<DimensionableAssetInstance.DimensionParentRelationship>();
        try (PreparedStatement ps = Host.connection().prepareStatement("SELECT cs_dimensiongroup,"
                + " cs_dimensionparenttype, cs_dimensionparentid FROM Page_DimP WHERE cs_ownerid=? ORDER BY id")) {
            ps.setLong(1, assetId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String group = rs.getString(1);
                    String type = rs.getString(2) == null ? "Page" : rs.getString(2);
                    AssetId parent = new AssetIdImpl(type, rs.getLong(3));
                    parents.add(new DimensionableAssetInstance.DimensionParentRelationship() {
                        @Override
                        public String getGroup() {
                            return group;
                        }

                        @Override
                        public AssetId getParent() {
                            return parent;
                        }
                    });
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not read the dimension parents of Page:" + assetId, e);
        }
        return parents;
    }
}
