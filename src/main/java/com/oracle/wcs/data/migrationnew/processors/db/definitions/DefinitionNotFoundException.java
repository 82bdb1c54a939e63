/*
 * Thrown when a lookup finds no import definition row for the requested job and artifact. It is a
 * checked exception of its own, separate from MigrationServiceException, so callers can catch "not
 * found" apart from other failures.
 */
package com.oracle.wcs.data.migrationnew.processors.db.definitions;

public class DefinitionNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DefinitionNotFoundException(String message)
	{
		super(message);
	}
}
