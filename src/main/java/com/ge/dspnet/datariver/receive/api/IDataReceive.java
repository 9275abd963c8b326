package com.ge.dspnet.datariver.receive.api;

import com.ge.dspnet.datariver.common.util.DataRiverRequest;

import java.util.UUID;

/**
 * This interface is used by applications to receive data from a remote source. Use the receive method to 
 * receive the requested data from the remote location specified by the {@link DataRiverRequest}.
 * <p>
 * Content handlers are set up to handle the receive of this content in the consuming application.  
 *
 */
public interface IDataReceive
{
	/**
	 * Service pid. for DataReceive.
	 */
	public static final String SERVICE_PID = "com.ge.dspnet.datariver.receive"; 
	
	/**
	 * Initiates the transfer of content from a source.
	 * 
	 * @param request A {@link DataRiverRequest} object, which specifies a resource location and 
	 * all of the other required information needed to receive data.
	 * <p>
	 * @return This transfer session's UUID, or null when the request content category is PING.
	 */
	UUID receive(DataRiverRequest request);
	
	/**
	 * Return the data river name.
	 * 
	 * @return The data river name.
	 */
	String getDataRiverName();
	
	/**
     * Return the data river UUID.
     * 
     * @return The data river UUID.
     */
	UUID getDataRiverUuid();
}
