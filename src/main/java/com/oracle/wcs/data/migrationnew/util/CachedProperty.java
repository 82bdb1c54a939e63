/*
 * Caches ICS property values in a static map shared by every caller, so each key is read from ICS
 * once and later lookups are served from the map.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Interfaces.ICS;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedProperty {
	
	private static Map<String, Object> extendedPropertyMap = new ConcurrentHashMap<>(); 
	
	public static Object getValue(String key, ICS ics) {
		if (!extendedPropertyMap.containsKey(key)) {
			Object value = ics.GetProperty(key);
			if (value == null) {
				return null;
			}
			extendedPropertyMap.put(key, value);
		} 
		return extendedPropertyMap.get(key);
	}
}
