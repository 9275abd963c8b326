package com.ge.dspnet.datariver.receive.impl;

/**
 * The status codes that the receive service reports to its status callbacks.
 */
public enum RecStatusCodes
{
	/** A request was sent and the transfer goes on. */
	CONTINUE(100),
	/** A ping was answered. */
	SUCCESS(200),
	/** A transfer session was opened. */
	OPENSESSION(201),
	/** The sender did not have the requested resource. */
	FILENOTFOUND(404),
	/** No content arrived within the timeout. */
	TIMEOUT(408),
	/** No transfer is known for a message. */
	TRANSFERNOTFOUND(410),
	/** The sender reported that the transfer failed. */
	TRANSFERFAILED(500);

	/** The code given to the status callbacks. */
	public final int code;

	private RecStatusCodes(int code)
	{
		// Keep codes distinct. Lookups by code, such as statusName in the example, return the
		// first match.
		this.code = code;
	}
}
