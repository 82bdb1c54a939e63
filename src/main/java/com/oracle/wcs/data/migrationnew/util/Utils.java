/*
 * Provides null-tolerant conversions between strings and numbers or dates, ID generation through
 * ICS, and JSON rendering of error parameter maps, for values that may be absent.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Interfaces.ICS;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.Util;

import java.util.Date;
import java.util.Map;

public class Utils {
	
	/**
	 * Null maps to null, not to the four-character string that String.valueOf gives for a null
	 * object.
	 */
	public static String safeString(Long pLong) {
		if (pLong == null) {
			
			return null;
		}
		else return String.valueOf(pLong);
	}
	
	public static String safeString(Integer pInteger) {
		if (pInteger == null) {
			
			return null;
		}
		else return String.valueOf(pInteger);
	}
	
	/**
	 * Null or empty input gives null, but any other non-numeric text, including whitespace, throws
	 * NumberFormatException.
	 */
	public static Long safeLong(String pString) {
		if (pString == null || pString.isEmpty()) {
			
			return null;
		}
		
		return Long.parseLong(pString);
	}
	
	public static Integer safeInteger(String pString) {
		if (pString == null || pString.isEmpty()) {
			
			return null;
		}
		
		return Integer.parseInt(pString);
	}
	
	public static Long genID(ICS ics) {
		// ics.genID supplies the ID as a string, which is parsed into a Long here.
		return Long.parseLong(ics.genID(true));
	}
	
	public static Date safeDate(String pStringDate) {
		if ((pStringDate == null || pStringDate.isEmpty())) {
			
			return null;
		}
		// Only null and empty are screened here, and every other value is parsed by
		// Util.parseJdbcDate.
		return Util.parseJdbcDate(pStringDate);
		
	}
	
	public static String getErrorParamsAsString(Map<String, String> pErrorParameters) {
		if (pErrorParameters == null) {
			
			return null;
		}
		ObjectMapper objectMapper = new ObjectMapper();
        String result = null;
		try {
			// The map becomes a JSON object, so a map of a to b is written as {"a":"b"}, and a
			// serialization failure is rethrown unchecked.
			result = objectMapper.writeValueAsString(pErrorParameters);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
        
        return result;
		
	}
	
}
