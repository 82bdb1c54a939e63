/*
 * Stand-in for the host content server: the identity of an asset (its type and numeric id).
 */
package com.ralbevex.assetapi.data;

public interface AssetId {

    String getType();

    long getId();
}
