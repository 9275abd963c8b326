package com.ge.dspnet.datariver.receive.impl;

import com.ge.dspnet.datariver.receive.api.IContentHandler;
import com.ge.dspnet.datariver.receive.api.IDataRiverResponse;

/**
 * This class is used to submit a new ContentReceivedTask that will call the handleContent method on the 
 * {@link IContentHandler}.  This turns the handleContent based programming model into one that is queue based.
 * 
 */
public class ContentReceivedTask implements Runnable
{
	private IDataRiverResponse response;
	private IContentHandler contentHandler;
	
	public ContentReceivedTask(IDataRiverResponse response, IContentHandler handler)
	{
		this.response = response;
		this.contentHandler = handler;
	}
	
	@Override
	public void run()
	{
		// Runs on the receiver's single-thread executor, so calls for one handler happen in
		// submission order and never overlap, including the final zero-length call.
		contentHandler.handleContent(response);
	}
}
