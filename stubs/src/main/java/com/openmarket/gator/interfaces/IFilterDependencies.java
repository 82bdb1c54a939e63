/*
 * Stand-in for the host content server: collects the assets a filter depends on.
 */
package com.openmarket.gator.interfaces;

public interface IFilterDependencies {

    void addExistsToDeps(String assetType, String assetId);
}
