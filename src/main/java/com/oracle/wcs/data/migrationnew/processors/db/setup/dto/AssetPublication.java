/*
 * Holds one AssetPublication record, which links an asset to a publication: the row id, the
 * publication id, the asset type and the asset id, each with a plain getter and setter. The ids are
 * boxed Longs so they bind as numbers. The object is mutable and unsynchronized, with no
 * validation, conversion or defaults.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.dto;

public class AssetPublication {

    private String id;
    private Long pubId;
    private String assetType;
    private Long assetId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPubId() {
        return pubId;
    }

    public void setPubId(Long pubId) {
        this.pubId = pubId;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }
}
