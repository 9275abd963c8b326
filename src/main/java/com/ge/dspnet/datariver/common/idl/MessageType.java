package com.ge.dspnet.datariver.common.idl;

/**
 * The kinds of message that rivers exchange.
 */
public enum MessageType
{
	/** A request that opens a transfer. */
	TRANSFER_REQUEST,
	/** The answer to a transfer request. */
	TRANSFER_RESPONSE,
	/** A request that the remote river answers straight away. */
	TRANSFER_PING_REQUEST,
	/** The answer to a ping request. */
	TRANSFER_PING_RESPONSE,
	/** The receiver tells the sender that the content of a transfer arrived. */
	CONTENT_RECEIVED,
	/** The receiver tells the sender that the content of a transfer did not arrive. */
	CONTENT_RECEIVED_ERROR
}
