/*
 * Checks, before a migration job runs, that the asset types it depends on are registered in
 * Content Server, and fails the job with an exception if any are missing. validate builds the
 * content item and digital asset flex families and expands each into its six member asset type
 * names. It then loads each name with AssetType.Load and collects every name that loads as null.
 * Both flex families are checked and reported together first. The Dimension and DimensionSet types
 * are checked only if all flex types exist, so a missing dimension type is never reported in the
 * same error as a missing flex type.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.FlexAssetFamilyInfo;
import com.openmarket.xcelerate.asset.AssetType;
import com.oracle.wcs.data.migrationnew.job.JobValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state apart from the shared logger, so one instance can run validate any number of
 * times.
 */
public class FlexFamilyValidator implements JobValidator {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    @Override
    public void validate(ICS ics) throws Exception {

        List<String> flexModels = new ArrayList<>();
        FlexAssetFamilyInfo contentItemFamily = new FlexAssetContentItemFamilyInfoImpl();
        FlexAssetFamilyInfo digitalAssetFamily = new FlexAssetDigitalAssetFamilyInfoImpl();

        Map<String, String> contentItemFamilyCheck = checkIfFlexModelExists(ics, contentItemFamily);
        Map<String, String> digitalAssetFamilyCheck = checkIfFlexModelExists(ics, digitalAssetFamily);

        if (null != contentItemFamilyCheck && !contentItemFamilyCheck.isEmpty()) {
            flexModels.addAll(contentItemFamilyCheck.keySet());
        }

        if (null != digitalAssetFamilyCheck && !digitalAssetFamilyCheck.isEmpty()) {
            flexModels.addAll(digitalAssetFamilyCheck.keySet());
        }

        // Throwing here stops validation before the dimension check, so the first failure lists
        // only the flex family types that are missing.
        if (!flexModels.isEmpty()) {
            logger.error("Required Flex Models:" + flexModels + " do not exist in the system");
            throw new Exception("Required Flex Models:" + flexModels + " do not exist in the system");
        }

        Map<String, String> dimensionCheck =checkIfDimensionModelExists(ics);

        if (null != dimensionCheck && !dimensionCheck.isEmpty()) {
            flexModels.addAll(dimensionCheck.keySet());
        }

        // flexModels is still empty when this point is reached, because any earlier entry would
        // have thrown above, so the list here holds only missing dimension type names.
        if (!flexModels.isEmpty()) {
            logger.error("Required Dimension Models:" + flexModels + " do not exist in the system");
            throw new Exception("Required Dimension Models:" + flexModels + " do not exist in the system");
        }
    }

    /**
     * Maps each asset type name that fails to load to a readable message, and an empty map means
     * all six types exist. validate uses only the keys, so the messages are never shown.
     */
    private Map<String, String> checkIfFlexModelExists(ICS _ics, FlexAssetFamilyInfo flexFamilyInfo) {
        Map<String, String> assetTypesExistCheckMap = new HashMap<>();
        List<String> assetTypes = flexFamilyAssetTypes(flexFamilyInfo);

        for (String assetType : assetTypes) {
            AssetType exist = AssetType.Load(_ics, assetType);

            if (null == exist) {
                assetTypesExistCheckMap.put(assetType, "Asset Type " + assetType + " does not exist in Content Server");
            }
        }

        return assetTypesExistCheckMap;
    }

    private Map<String, String> checkIfNativeModelExists(ICS _ics, FlexAssetFamilyInfo flexFamilyInfo) {
        Map<String, String> assetTypesExistCheckMap = new HashMap<>();
        List<String> assetTypes = flexFamilyAssetTypes(flexFamilyInfo);
        for (String assetType : assetTypes) {
            AssetType exist = AssetType.Load(_ics, assetType);
            if (null == exist) {
                assetTypesExistCheckMap.put(assetType, "Asset Type " + assetType + " does not exist in Content Server");
            }
        }

        return assetTypesExistCheckMap;
    }

    private Map<String, String> checkIfDimensionModelExists(ICS _ics) {
        Map<String, String> assetTypesExistCheckMap = new HashMap<>();
        List<String> assetTypes = Arrays.asList("Dimension", "DimensionSet");
        for (String assetType : assetTypes) {
            AssetType exist = AssetType.Load(_ics, assetType);
            if (null == exist) {
                assetTypesExistCheckMap.put(assetType, "Asset Type " + assetType + " does not exist in Content Server");
            }
        }

        return assetTypesExistCheckMap;
    }

    /**
     * Names are listed as attribute, parent definition, parent, definition, asset and filter.
     * validate uses only the resulting names, so this order affects only the order in which they
     * appear in the error message.
     */
    private List<String> flexFamilyAssetTypes(FlexAssetFamilyInfo flexFamilyInfo) {
        List<String> assetTypes = Arrays.asList(flexFamilyInfo.getFlexAttributeInfo().getAssetTypeName(),
                flexFamilyInfo.getFlexParentDefInfo().getAssetTypeName(),
                flexFamilyInfo.getFlexParentInfo().getAssetTypeName(),
                flexFamilyInfo.getFlexDefInfo().getAssetTypeName(),
                flexFamilyInfo.getFlexAssetInfo().getAssetTypeName(),
                flexFamilyInfo.getFlexFilterInfo().getAssetTypeName());

        return assetTypes;
    }
}
