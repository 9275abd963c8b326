/*
 * Stand-in for the device platform's messaging framework river controller type, which can't be had
 * here; only the members that this project calls.
 */
package com.ge.dspnet.umf.core.api.internal;

import com.ge.dspnet.datariver.common.idl.DataRiverInfo;

import java.util.UUID;

/**
 * Sends a river's messages.
 */
public interface IDataRiverController
{
	/**
	 * Sends a request message for a session.
	 */
	void sendDataRiverRequest(DataRiverInfo request, UUID sessionUuid);

	/**
	 * Sends a response message for a session.
	 */
	void sendDataRiverResponse(DataRiverInfo response, UUID sessionUuid);

	/**
	 * Deletes the handshake writer of a session.
	 */
	void deleteHandshakeDataWriter(UUID sessionUuid);
}
