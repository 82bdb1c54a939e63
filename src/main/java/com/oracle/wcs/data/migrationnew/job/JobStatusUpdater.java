package com.oracle.wcs.data.migrationnew.job;

import COM.FutureTense.Interfaces.ICS;

/**
 * Provides methods to update status of {@link Job}
 */
public interface JobStatusUpdater {

	/**
	 * Updates the completed percentage of a Job
	 */
	void updatePercentageCompleted(ICS ics, String id, Integer percentageCompleted) throws Exception;
}
