/*
 * Converts OCM identifiers into the dashed, lowercase UUID form used for Sites fw_uid values, and
 * picks an OCM artifact type for an item id from its prefix.
 */
package com.oracle.wcs.data.migrationnew.plugins.definitions;

import com.oracle.wcs.data.migrationnew.beans.OCMArtifactType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefinitionUtils {
	
	// 00000000-0000-0000-0000-dd2bf5605ct2
	private static Pattern pattern = Pattern.compile("([0-9A-Za-z]{8})([0-9A-Za-z]{4})([0-9A-Za-z]{4})([0-9A-Za-z]{4})([0-9A-Za-z]{12})");
	/**
	 * The input must be exactly 32 letters or digits. For example,
	 * AAAAAAAABBBBCCCCDDDDEEEEEEEEEEEE becomes aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee, while input
	 * that already has dashes or has another length throws RuntimeException.
	 */
	public static String  genSitesUUID(String ocmUUID) {
		Matcher matcher = pattern.matcher(ocmUUID);
		if (matcher.matches()) {
			return  (matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3) + "-" + matcher.group(4) + "-" + matcher.group(5)).toLowerCase();
		} 
		throw new RuntimeException("invalid - " + ocmUUID);
	}
	
	public static OCMArtifactType getOCMItemArtifactTypeForItem(String ocmItemId) throws Exception {
		return ocmItemId.startsWith("CORE") ? OCMArtifactType.CONTENTITEM : OCMArtifactType.DIGITALASSET;
	}
	
	/**
	 * Removes the first occurrence of the prefix before converting, so what remains must be the
	 * 32-character id.
	 */
	public static String  genSitesUUIDForOCMItemId(String ocmItemId) throws Exception {
		return ocmItemId.startsWith("CORE") ? genSitesUUID(ocmItemId.replaceFirst("CORE", "")) :
			genSitesUUID(ocmItemId.replaceFirst("CONT", ""));		
	}
}
