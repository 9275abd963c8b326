package com.ge.dspnet.datariver.common.util;

import com.ge.dspnet.datariver.common.idl.DataRiverContent;
import com.ge.dspnet.datariver.common.idl.DataRiverInfo;

/**
 * The messaging layer calls these methods as messages arrive for a river.
 */
public interface IDataRiverCallback
{
	/**
	 * Handles a ping request or ping response.
	 * 
	 * @param ping The ping message.
	 */
	void processPing(DataRiverInfo ping);

	/**
	 * Handles a remote river's request to open a transfer.
	 * 
	 * @param handshakeRequest The handshake request.
	 */
	void processHandshakeRequest(DataRiverInfo handshakeRequest);

	/**
	 * Handles a remote river's answer to a handshake request.
	 * 
	 * @param response The handshake response.
	 */
	void processHandshakeResponse(DataRiverInfo response);

	/**
	 * Handles one chunk of content.
	 * 
	 * @param content The content chunk.
	 */
	void processContent(DataRiverContent content);
}
