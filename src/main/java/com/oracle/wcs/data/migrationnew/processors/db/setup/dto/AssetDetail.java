/*
 * Holds one Sites asset reference as three String properties, the asset id (the Sites long id as
 * text), name and asset type, each with a plain getter and setter. The object is mutable and
 * unsynchronized, with no validation, conversion or defaults.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.dto;

public class AssetDetail {

    private String id;
    private String name;
    private String assetType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }
}
