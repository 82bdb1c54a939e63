/*
 * The checked exception of the migration code. It carries a MigrationErrorKey and named
 * placeholder values alongside the ordinary message, and MigrationErrorUtil turns these into
 * display text. The message-only and cause-only constructors default the key to genericError and
 * leave the parameter map null.
 */
package com.oracle.wcs.data.migrationnew.exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class MigrationServiceException extends Exception
{
	  protected MigrationErrorKey errorKey;
	  
	  protected Map<String, String> errorParameters;
	  
	  private static final long serialVersionUID = 1L;
	
	  public MigrationServiceException(String message)
	  {
		  super(message);
		  // errorParameters stays null here; buildErrorDetail accepts a null map and returns the
		  // key text unchanged.
		  this.errorKey = MigrationErrorKey.genericError;
	  }

	  public MigrationServiceException(Throwable th)
	  {
		  super(th);
		  this.errorKey = MigrationErrorKey.genericError;
	  }

	  public MigrationServiceException(String message, MigrationErrorKey errorKey, Map<String, String> errorParams)
	  {
		  super(message);
		  this.errorKey = errorKey;
		  // The copy keeps the caller's insertion order, which is the order placeholders are
		  // substituted, and later changes to the caller's map do not reach the exception. putAll
		  // throws NullPointerException if errorParams is null, so callers must pass at least an
		  // empty map.
		  this.errorParameters = new LinkedHashMap<String, String>();
		  this.errorParameters.putAll(errorParams);
	  }
	
	  public MigrationServiceException(String message, Throwable th, MigrationErrorKey errorKey, Map<String, String> errorParams)
	  {
		  super(message, th);
		  this.errorKey = errorKey;
		  this.errorParameters = new LinkedHashMap<String, String>();
		  this.errorParameters.putAll(errorParams);
	  }
	
	  public MigrationErrorKey getErrorKey()
	  {
		  return this.errorKey;
	  }
	
	  /**
	   * Returns the exception's own map, not a copy, and returns null for the first two
	   * constructors.
	   */
	  public Map<String, String> getErrorParams()
	  {
		  return this.errorParameters;
	  }
}
