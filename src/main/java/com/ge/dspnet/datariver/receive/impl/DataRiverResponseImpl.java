package com.ge.dspnet.datariver.receive.impl;

import com.ge.dspnet.datariver.common.idl.DataRiverContent;
import com.ge.dspnet.datariver.common.idl.DataRiverInfo;
import com.ge.dspnet.datariver.common.idl.MessageType;
import com.ge.dspnet.datariver.common.idl.StatusCode;
import com.ge.dspnet.datariver.common.util.DataRiverCommon;
import com.ge.dspnet.datariver.receive.api.IDataRiverResponse;
import com.ge.dspnet.umf.core.api.internal.IDataRiverController;

import java.util.Objects;
import java.util.UUID;

/**
 * The {@link IDataRiverResponse} given to content handlers. success and fail answer the sender of the
 * content for its transfer.
 */
public class DataRiverResponseImpl implements IDataRiverResponse
{
	/**
	 * This holds the given chunk, not a copy.
	 */
	private DataRiverContent content;
	private DataRiverCommon river;

	/**
	 * Creates the response for a content chunk.
	 * 
	 * @param content The content chunk.
	 * @param river The river the content arrived at.
	 */
	public DataRiverResponseImpl(DataRiverContent content, DataRiverCommon river)
	{
		this.content = content;
		this.river = river;
	}

	/**
	 * Creates the response for the handshake that opened a session, before any content arrived. Its
	 * content is empty and comes from the other end of the handshake.
	 * 
	 * @param handshake The handshake that opened the session.
	 * @param river The river that opened the session.
	 */
	public DataRiverResponseImpl(DataRiverInfo handshake, DataRiverCommon river)
	{
		this(new DataRiverContent(), river);
		// The answer goes to the other end of the handshake. For river "local", a handshake local
		// -> remote gives "remote", and remote -> local gives "remote" too.
		content.sourceId = Objects.equals(river.getRiverName(), handshake.sourceId) ? handshake.destinationId
				: handshake.sourceId;
		content.transferUuid = handshake.transferUuid;
		content.contentType = handshake.contentType;
		content.contentDisposition = handshake.contentDisposition;
		content.contentDescription = handshake.contentDescription;
		// contentLength stays 0, so this chunk reads as the end of a transfer.
		content.content = new byte[0];
	}

	@Override
	public DataRiverContent getContent()
	{
		return content;
	}

	@Override
	public void success()
	{
		answer(StatusCode.OK, MessageType.CONTENT_RECEIVED);
	}

	@Override
	public void fail()
	{
		answer(StatusCode.ERR_INCOMPLETE, MessageType.CONTENT_RECEIVED_ERROR);
	}

	/**
	 * Answers the sender for this transfer; the transfer UUID is also the session UUID. Nothing is
	 * sent once the river is shut down.
	 */
	private void answer(StatusCode statusCode, MessageType messageType)
	{
		IDataRiverController controller = river.getDataRiverController();
		// The controller is null after destroy; success and fail then send nothing.
		if (controller != null)
		{
			// content.transferUuid must be a UUID string, or IllegalArgumentException is thrown.
			UUID transferUuid = UUID.fromString(content.transferUuid);
			controller.sendDataRiverResponse(river.createHandshake(content.sourceId, transferUuid, transferUuid,
					content.contentType, content.contentDisposition, content.contentDescription, statusCode, null,
					messageType), transferUuid);
		}
	}
}
