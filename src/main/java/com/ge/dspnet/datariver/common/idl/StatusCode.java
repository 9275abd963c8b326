package com.ge.dspnet.datariver.common.idl;

/**
 * The status that a river message carries.
 */
public enum StatusCode
{
	/** All is well. */
	OK,
	/** The transfer did not complete. */
	ERR_INCOMPLETE,
	/** The transfer timed out. */
	ERR_TIMEOUT,
	/** The sender does not have the requested resource. */
	ERR_NOT_FOUND
}
