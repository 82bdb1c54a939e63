/*
 * Stand-in for the host content server: the index status of one asset type (and subtype) in an
 * index configuration. A JSON bean: "assettype", "subtype", "indexStatus".
 */
package com.ralbevex.rest.beans;

public class IndexStatus {

    private String assettype;
    private String subtype;
    private IndexStatusEnum indexStatus;

    public String getAssettype() {
        return assettype;
    }

    public void setAssettype(String assettype) {
        this.assettype = assettype;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public IndexStatusEnum getIndexStatus() {
        return indexStatus;
    }

    public void setIndexStatus(IndexStatusEnum indexStatus) {
        this.indexStatus = indexStatus;
    }
}
