package com.ge.dspnet.datariver.receive.api;

/**
 * This interface is used by DataRiver message consumer.
 * Implementors of this interface can create a new IContentHandler. 
 * 
 * The DataReceiveCallback class will use the instance to create a new instance of the content handler. 
 * The newly created content handler will be used to handle the content received for one transfer session. 
 * 
 * The handler should not do anything that will cause the transfer to be delayed significantly. 
 * These handlers should just connect the DataRiver to whatever system will handle the content.
 *
 */

public interface IContentHandlerFactory
{
	/**
	 * Creates a new content handler.
	 * 
	 * @return A new IContentHandler.
	 */
	IContentHandler createContentHandler();

}
