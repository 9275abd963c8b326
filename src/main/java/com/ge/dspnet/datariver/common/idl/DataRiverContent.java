package com.ge.dspnet.datariver.common.idl;

/**
 * One chunk of the content of a transfer. A chunk whose contentLength is not positive ends the
 * transfer.
 */
public class DataRiverContent
{
	public String sourceId;
	public String transferUuid;
	public String contentType;
	public String contentDisposition;
	public String contentDescription;
	/**
	 * Handlers here read only the first contentLength bytes of content.
	 */
	public int contentLength;
	public byte[] content;
}
