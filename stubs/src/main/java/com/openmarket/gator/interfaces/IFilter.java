/*
 * Stand-in for the host content server: a flex filter. The host builds it with its configuration
 * (a public constructor taking an FTValList) and calls filterAsset when an asset of a definition
 * that uses the filter is saved.
 */
package com.openmarket.gator.interfaces;

import COM.FutureTense.Interfaces.FTValList;

import com.openmarket.basic.interfaces.AssetException;
import com.openmarket.xcelerate.interfaces.IReplicate;

public interface IFilter {

    String getFilterEditURL(IFilterEnvironment env, String filterIdentifier, String defTypeName, FTValList args)
            throws AssetException;

    void filterAsset(IFilterEnvironment env, String filterIdentifier, FTValList args, IFilterableAssetInstance asset)
            throws AssetException;

    void describeDerivedAttributes(IFilterEnvironment env, String filterIdentifier, FTValList args, String defTypeName,
            String groupDefTypeName, IFilterDescription description) throws AssetException;

    void getDependencies(IFilterEnvironment env, String filterIdentifier, FTValList args, String defTypeName,
            String groupDefTypeName, IFilterDependencies dependencies) throws AssetException;

    FTValList getLegalArguments(IFilterEnvironment env, String filterIdentifier) throws AssetException;

    String[] getArgumentLegalValues(IFilterEnvironment env, String filterIdentifier, String defTypeName)
            throws AssetException;

    FTValList replicateArguments(IFilterEnvironment env, String filterIdentifier, FTValList args, IReplicate replicate)
            throws AssetException;

    void checkArguments(IFilterEnvironment env, String filterIdentifier, FTValList args, IReplicate replicate)
            throws AssetException;
}
