package com.ge.dspnet.datariver.common.idl;

/**
 * A handshake, ping or status message exchanged between two rivers. UUIDs are held in their string
 * form.
 */
public class DataRiverInfo
{
	public String sourceId;
	public String destinationId;
	public String transferUuid;
	public String sessionUuid;
	public String contentType;
	public String contentDisposition;
	public String contentDescription;
	public StatusCode statusCode;
	public String statusMessage;
	public MessageType messageType;

	@Override
	public String toString()
	{
		// Null fields print as "null". The session UUID, content type, disposition and status
		// message are left out.
		return messageType + " " + sourceId + " -> " + destinationId + " transfer=" + transferUuid + " status="
				+ statusCode + " description=" + contentDescription;
	}
}
