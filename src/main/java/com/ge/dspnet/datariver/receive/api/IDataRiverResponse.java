package com.ge.dspnet.datariver.receive.api;

import com.ge.dspnet.datariver.common.idl.DataRiverContent;

/**
 * This interface outlines the methods available to the consumer directly from the data receive service.
 */
public interface IDataRiverResponse
{
	/**
	 * This method allows you to get the received content information.
	 * 
	 * @return {@link DataRiverContent} object
	 * 
	 */
	DataRiverContent getContent();
	
	/**
	 * This is called to notify that the content has been received successfully.
	 */
	void success();
	
	/**
	 * This is called to notify that an error occurred when attempting to receive the content.
	 */
	void fail();
}
