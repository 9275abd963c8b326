package com.ge.dspnet.datariver.common.util;

import com.ge.dspmicro.river.api.IRiverStatusCallback;

import java.util.UUID;

/**
 * An application's request to a remote river: which river, what resource and of what kind. A new
 * request carries one random UUID as both its transfer and session UUID.
 */
public class DataRiverRequest
{
	private String destinationRiver;
	private String contentType;
	private String contentDisposition;
	private String contentDescription;
	private IRiverStatusCallback.ContentCategory contentCategory;
	/**
	 * Field initializers run in order, so sessionUuid starts equal to this transferUuid.
	 */
	private UUID transferUuid = UUID.randomUUID();
	private UUID sessionUuid = transferUuid;
	private long timestamp;

	/**
	 * @return The name of the river the request goes to.
	 */
	public String getDestinationRiver()
	{
		return destinationRiver;
	}

	public void setDestinationRiver(String destinationRiver)
	{
		this.destinationRiver = destinationRiver;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentDisposition()
	{
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition)
	{
		this.contentDisposition = contentDisposition;
	}

	/**
	 * @return The description naming the requested resource, such as a file path.
	 */
	public String getContentDescription()
	{
		return contentDescription;
	}

	public void setContentDescription(String contentDescription)
	{
		this.contentDescription = contentDescription;
	}

	public IRiverStatusCallback.ContentCategory getContentCategory()
	{
		return contentCategory;
	}

	public void setContentCategory(IRiverStatusCallback.ContentCategory contentCategory)
	{
		this.contentCategory = contentCategory;
	}

	public UUID getTransferUuid()
	{
		return transferUuid;
	}

	public void setTransferUuid(UUID transferUuid)
	{
		// This leaves the session UUID unchanged; set both to keep them equal.
		this.transferUuid = transferUuid;
	}

	public UUID getSessionUuid()
	{
		return sessionUuid;
	}

	public void setSessionUuid(UUID sessionUuid)
	{
		this.sessionUuid = sessionUuid;
	}

	/**
	 * @return When the request was sent, in milliseconds since the epoch.
	 */
	public long getTimestamp()
	{
		// This is 0 until setTimestamp is called.
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
