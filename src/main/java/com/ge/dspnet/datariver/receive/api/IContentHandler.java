package com.ge.dspnet.datariver.receive.api;

/**
 * This interface is used by DataRiver message consumer. 
 * Implementations of this interface will be used by DataReceiveCallback. 
 * As content is received over the wire, it is given to the handler by calling the handleContent method.
 * 
 * User should take care of maintaining previous context of multiple calls to handleContent in instance fields of handler class. 
 *
 * Note: handleContent method will be called with a final {@link IDataRiverResponse} object after all data is received. 
 * User should inspect the contentLength of DataRiverContent in the {@link IDataRiverResponse} object to check DataRiver 
 * transmission.
 */

public interface IContentHandler
{
    /**
     * The handleContent is called until the transfer is complete. The contentLength of the DataRiverContent in the call to 
     * the handleContent is not positive when the transfer is finished.
     * 
     * @param riverEvent This event object contains the DataRiverContent.
     *                         
     */
	void handleContent(IDataRiverResponse riverEvent);

    /**
     * This call is sent when the content handler should no longer process the transfer because it failed.
     */
	void cleanupFailedTransfer();
}
