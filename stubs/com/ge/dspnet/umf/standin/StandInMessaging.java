/*
 * A plain stand-in for the device platform's messaging framework, which can't be had here. It sends
 * nothing over a network: it logs each message it is given and keeps it, in order, for the example
 * and the tests to read and hand on.
 */
package com.ge.dspnet.umf.standin;

import com.ge.dspnet.datariver.common.idl.DataRiverInfo;
import com.ge.dspnet.datariver.common.util.IDataRiverCallback;
import com.ge.dspnet.umf.core.api.IEntityFactory;
import com.ge.dspnet.umf.core.api.internal.IDataRiverController;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An entity factory whose one controller serves every river and keeps what it is given.
 */
public class StandInMessaging implements IEntityFactory, IDataRiverController
{
	private static Logger _logger = LoggerFactory.getLogger(StandInMessaging.class);

	/** Every message sent, requests and responses, in order. */
	public final List<DataRiverInfo> messages = new CopyOnWriteArrayList<DataRiverInfo>();

	/** The sessions whose handshake writers were deleted, in order. */
	public final List<UUID> deletedWriters = new CopyOnWriteArrayList<UUID>();

	@Override
	public IDataRiverController getDataRiverController(String riverName, IDataRiverCallback callback)
	{
		return this;
	}

	@Override
	public void sendDataRiverRequest(DataRiverInfo request, UUID sessionUuid)
	{
		keep(request);
	}

	@Override
	public void sendDataRiverResponse(DataRiverInfo response, UUID sessionUuid)
	{
		keep(response);
	}

	@Override
	public void deleteHandshakeDataWriter(UUID sessionUuid)
	{
		_logger.info("Handshake writer deleted for session {}", sessionUuid);
		deletedWriters.add(sessionUuid);
	}

	private void keep(DataRiverInfo message)
	{
		_logger.info("Message {} from {} to {}, transfer {}, status {}", message.messageType, message.sourceId,
				message.destinationId, message.transferUuid, message.statusCode);
		messages.add(message);
	}
}
