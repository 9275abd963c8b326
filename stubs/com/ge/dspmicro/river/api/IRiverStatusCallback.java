/*
 * Stand-in for the device platform's river status callback type, which can't be had here; only the
 * members that this project calls.
 */
package com.ge.dspmicro.river.api;

import java.util.UUID;

/**
 * Told of the status of each transfer of a river.
 */
public interface IRiverStatusCallback
{
	/**
	 * The kind of content a transfer carries.
	 */
	public enum ContentCategory
	{
		FILE, PING, ALL
	}

	/**
	 * Called with a transfer's status.
	 * 
	 * @param transferUuid The transfer.
	 * @param riverName The river that reports.
	 * @param statusCode The status code.
	 * @param statusMessage The status message.
	 * @param contentCategory The kind of content.
	 */
	void riverStatus(UUID transferUuid, String riverName, int statusCode, String statusMessage,
			ContentCategory contentCategory);
}
