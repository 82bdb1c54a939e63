/*
 * Supplies asset type metadata through the AssetTypeInfo interface from four values fixed at
 * construction: a type name, a description, a plural and an indexing flag. There are no setters,
 * so the full constructor is the only way to give the fields values.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import com.ralbevex.assetapi.def.AssetTypeInfo;

public class AssetTypeInfoImpl implements AssetTypeInfo {
    private String assetTypeName;

    private String description;

    private String plural;

    private boolean assetTypeIndexingEnabled;

    /**
     * Leaves every String field null and the indexing flag false, and nothing can change them
     * afterwards.
     */
    public AssetTypeInfoImpl() {
        super();
    }

    public AssetTypeInfoImpl(final String assetTypeName, final String description, final String plural, final boolean assetTypeIndexingEnabled) {
        super();
        this.assetTypeName = assetTypeName;
        this.description = description;
        this.plural = plural;
        this.assetTypeIndexingEnabled = assetTypeIndexingEnabled;
    }

    @Override
    public String getAssetTypeName() {
        return this.assetTypeName;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPlural() {
        return this.plural;
    }

    public boolean isAssetTypeIndexingEnabled() {
        return this.assetTypeIndexingEnabled;
    }

    @Override
    public String toString() {
        return "AssetTypeInfoImpl [assetTypeName=" + assetTypeName + ", description=" + description + ", plural="
                + plural + ", assetTypeIndexingEnabled=" + assetTypeIndexingEnabled + "]";
    }

}
