package com.ge.dspnet.datariver.receive.impl;

import com.ge.dspmicro.river.api.IRiverStatusCallback;
import com.ge.dspmicro.security.metatype.MetaConfigurable;
import com.ge.dspnet.datariver.common.idl.DataRiverContent;
import com.ge.dspnet.datariver.common.idl.DataRiverInfo;
import com.ge.dspnet.datariver.common.idl.MessageType;
import com.ge.dspnet.datariver.common.idl.StatusCode;
import com.ge.dspnet.datariver.common.util.DataRiverCommon;
import com.ge.dspnet.datariver.common.util.DataRiverRequest;
import com.ge.dspnet.datariver.common.util.IDataRiverCallback;
import com.ge.dspnet.datariver.receive.api.IContentHandler;
import com.ge.dspnet.datariver.receive.api.IContentHandlerFactory;
import com.ge.dspnet.datariver.receive.api.IDataReceive;
import com.ge.dspnet.datariver.receive.api.IDataRiverResponse;
import com.ge.dspnet.umf.core.api.IEntityFactory;
import com.ge.dspnet.umf.core.api.internal.IDataRiverController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the main implementation class of the {@link IDataReceive} API.  It also acts as the
 * {@link IDataRiverCallback} that handles handshakes, pings and content received from the remote end.
 * 
 */
public class DataReceiveCallback extends DataRiverCommon implements IDataReceive, IDataRiverCallback
{
    private static Logger _logger = LoggerFactory.getLogger(DataReceiveCallback.class);
    private static final Resources _resources = Resources.getInstance();
    
    private Map<UUID, List<IContentHandler>> sessionContentHandlers = new ConcurrentHashMap<UUID, List<IContentHandler>>();
    private Map<UUID, TimeoutClock> timeouts = new ConcurrentHashMap<UUID, TimeoutClock>();
    private List<IContentHandlerFactory> contentHandlerFactories = new CopyOnWriteArrayList<IContentHandlerFactory>();
    private DataReceiveConfig config;
    
    private ExecutorService contentReceiverService;

    /**
     * Default constructor.
     */
    public DataReceiveCallback()
	{

	}
	
	/**
	 * Constructor that initializes DataReceiveCallback with the given configuration.
	 * 
	 * @param configs The data river configuration.
	 * @param factory The IEntityFactory to use.
	 */
	public DataReceiveCallback(Dictionary<?, ?> configs, IEntityFactory factory)
	{
		// Goes through this class's init, so the executor and config exist before the parent is
		// initialised.
		init(configs, SERVICE_PID, this, factory, false);
	}

	//////////////////////////////////////////////////
	// IDataReceive Methods
	//////////////////////////////////////////////////
	@Override
	public String getDataRiverName()
	{
		return getRiverName();
	}
	
	@Override
	public UUID getDataRiverUuid()
	{
		return getRiverUuid();
	}
	
	@Override
	/**
	 * Initialize DataReceiveCallback.
	 * This method will set up the content receiver service and then call its super class's
	 * init method to initialize the parent.
	 */
	public void init(Dictionary<?, ?> configs, String servicePID,
			IDataRiverCallback serviceCallback, IEntityFactory factory,
			boolean isSendService)
	{
		// A single thread runs every content task in the order it was submitted. Each handler
		// therefore sees chunks in arrival order, and the end-of-transfer call comes after all
		// earlier chunks. A pool here would allow reordering and concurrent handleContent calls.
		contentReceiverService = Executors.newSingleThreadExecutor();
		// Config is set before the parent init so config.timeout() is ready for any session opened
		// afterwards.
		updateConfigs(configs);
		super.init(configs, servicePID, serviceCallback, factory, isSendService);
	}
	
    /**
	 * This method starts the transfer process by sending a handshake request to the sending DataRiver.
	 * A timeout clock is started at the beginning of the transfer, and the default timeout is 30 seconds.
	 */
	@Override
	public UUID receive(DataRiverRequest request)
	{
        // A ping gets no new UUID and opens no handler session. It keeps the request's own
        // transfer UUID, and the caller gets null back.
        if (request.getContentCategory() == IRiverStatusCallback.ContentCategory.PING)
        {
            sendPing(request);
            return null;
        }
        
        // First we need to generate a transfer and session UUID.
        UUID transferUuid = UUID.randomUUID();
        request.setTransferUuid(transferUuid);
        // Session and transfer UUID are the same for requests made here. sendErrorMsg depends on
        // this, because it passes the transfer UUID where a session UUID is expected.
        request.setSessionUuid(transferUuid);
     
        // Second, we need to add the content category to the content disposition.
        String contentDisposition = request.getContentDisposition();
        
        // Appended with a '|' separator. For example, "type=log" becomes
        // "type=log|ContentCategory=FILE". An empty or null disposition becomes just
        // "ContentCategory=FILE".
        String contentCategoryKeyValue = "ContentCategory=" + request.getContentCategory();
        
        if ((contentDisposition == null) || (contentDisposition.length() == 0))
        {
            contentDisposition = contentCategoryKeyValue;
        }
        else
        {
            contentDisposition += '|' + contentCategoryKeyValue;
        }
        
        request.setContentDisposition(contentDisposition);
        
        // Third, once the above is set, create the handshake request.
		DataRiverInfo handshakeRequest = createHandshake(request,
				StatusCode.OK, null, MessageType.TRANSFER_REQUEST);
		
		// Handlers and the timeout clock are registered before the handshake goes out, so content
		// that arrives quickly finds its session.
		initiateHandlerRequest(handshakeRequest);
		
		// We have the handshake request setup, let's send it.
		handshakeDataRiverRequest(handshakeRequest, request.getSessionUuid());

        String logMsg = _resources.getString(
                "DataReceiveCallback.request.received", transferUuid,
                RecStatusCodes.CONTINUE.code);
		
		_logger.info(logMsg);
		
        // Notify the owner of this object that the request was received.
        notifyCallbacks(transferUuid, getDataRiverName(), RecStatusCodes.CONTINUE.code, logMsg, request.getContentCategory());
	
        // Add the request to our queue of requests.
		requests.put(transferUuid, request);
		
		// Return the transfer UUID.
		return transferUuid;
	}

	private void sendPing(DataRiverRequest request)
	{
	    UUID transferUuid = request.getTransferUuid();
	    
        // Add the request to our queue of requests.
        requests.put(transferUuid, request);
	    
	    DataRiverInfo handshakeRequest = createHandshake(request, StatusCode.OK, null,
	            MessageType.TRANSFER_PING_REQUEST);
	    
	    // Set the timestamp right before sending the ping request.
	    request.setTimestamp(new Date().getTime());
	    
	    handshakeDataRiverRequest(handshakeRequest, request.getSessionUuid());
	    
	    // Start a timer for the ping request
        TimeoutClock timeoutClock = new TimeoutClock(this, request.getTransferUuid(), null, System.currentTimeMillis() + getTimeOutPeriod() * 1000L);
        Thread clockThread = new Thread(timeoutClock);
        clockThread.start();
        timeouts.put(transferUuid, timeoutClock);
	}
	
	////////////////////////////////////////////////////
	// Callback Methods
	////////////////////////////////////////////////////

    /**
     * Handles a received ping request or ping response.
     * 
     * @param ping The ping request or response.
     */
    public void processPing(DataRiverInfo ping)
    {
        // If this is the ping request just turn around and send a ping response and clean up
        // the data writer.
        Date timeReceived = new Date();
        // A ping request from the remote end is echoed back with its own status, and its writer is
        // deleted straight away. No local request is tracked for it.
        if (ping.messageType == MessageType.TRANSFER_PING_REQUEST)
        {
            DataRiverInfo handshakeRequest = createHandshake(ping.sourceId, 
                    UUID.fromString(ping.transferUuid),
                    UUID.fromString(ping.sessionUuid), 
                    ping.contentType,
                    ping.contentDisposition, 
                    ping.contentDescription,
                    ping.statusCode,
                    ping.statusMessage,
                    MessageType.TRANSFER_PING_RESPONSE);
            
            handshakeDataRiverResponse(handshakeRequest, UUID.fromString(ping.sessionUuid));
            
            getDataRiverController().deleteHandshakeDataWriter(UUID.fromString(ping.sessionUuid));   
        }
        else
        {
            // Otherwise we need to do the following......
            // 1) Get the request based on the transfer UUID.
            // 2) Generate a success notification for the ping request.  We will need to add
            //    the time difference to this response.
            // 3) Clean up the data writer and the transfer session, we don't need the session anymore.
            
            UUID transferUuid = UUID.fromString(ping.transferUuid);
            DataRiverRequest request = requests.remove(transferUuid);
            
            // The ping was unknown here or already timed out and was removed, so a late response
            // is dropped quietly.
            if (request == null)
            {
                return;
            }
            
            // Measured from just before the request was sent. For example, sent at 1000 ms and
            // received at 1250 ms gives a round trip of 250 ms.
            long roundtripTime = timeReceived.getTime() - request.getTimestamp();
            
            String infoMsg = _resources.getString(
                    "DataReceiveCallback.ping.received", Long.toString(roundtripTime));
            
            _logger.info(infoMsg);
            
            notifyCallbacks(transferUuid, ping.destinationId, RecStatusCodes.SUCCESS.code, infoMsg, IRiverStatusCallback.ContentCategory.PING);
            
            getDataRiverController().deleteHandshakeDataWriter(UUID.fromString(ping.sessionUuid));
            
            removeTransferSession(transferUuid);
        }
    }

	/**
	 * Use this method to handle the response received for the initial
	 * handshake request. A DataRiverInfo object is passed to this method. The status code will
	 * indicate why the request failed.
	 * 
	 */
	public void processHandshakeResponse(DataRiverInfo response)
	{
		UUID transferUuid = UUID.fromString(response.transferUuid);
		// Removing the request here means a repeated response for the same transfer only logs a
		// warning.
		DataRiverRequest request = requests.remove(transferUuid);
	    if (request == null)
		{
	        String errMsg =  _resources.getString(
                    "DataReceiveCallback.response.no.transfer.found", transferUuid, RecStatusCodes.TRANSFERNOTFOUND.code);
		    _logger.warn(errMsg);
		    return;
		}
		
        String errMsg = _resources.getString(
                "DataReceiveCallback.transfer.failed", transferUuid, RecStatusCodes.FILENOTFOUND.code);
		// Incomplete and timeout statuses get a message carrying the sender's status and text.
		// Every other status is reported as file not found.
		if (response.statusCode == StatusCode.ERR_INCOMPLETE || response.statusCode == StatusCode.ERR_TIMEOUT)
		{
            errMsg = _resources.getString(
                    "DataReceiveCallback.send.service.responds.with.message", transferUuid, RecStatusCodes.TRANSFERFAILED.code, response.statusCode, response.statusMessage);
		}
		
		// The code passed to callbacks is always FILENOTFOUND, whichever message was chosen above.
		notifyCallbacks(request.getTransferUuid(), getDataRiverName(), RecStatusCodes.FILENOTFOUND.code, errMsg, request.getContentCategory());
        _logger.error(errMsg);
		
		removeTransferSession(transferUuid);
	}

    public void processHandshakeRequest(DataRiverInfo handshakeRequest)
    {
        if (_logger.isDebugEnabled())
        {
            _logger.debug(_resources.getString(
                    "DataReceiveCallback.handshake.request.received",
                    handshakeRequest.toString()));
        }

        // A transfer started by the remote side opens the same kind of local session before the
        // response is sent.
        initiateHandlerRequest(handshakeRequest);
        
        // Immediately send a handshake response so the send side knows the receive is listening. 
        DataRiverInfo handshakeResponse = createHandshake(
                handshakeRequest.sourceId,
                UUID.fromString(handshakeRequest.transferUuid),
                UUID.fromString(handshakeRequest.sessionUuid),
                handshakeRequest.contentType,
                handshakeRequest.contentDisposition,
                handshakeRequest.contentDescription,
                StatusCode.OK,
                null,
                MessageType.TRANSFER_RESPONSE);
        
        handshakeDataRiverResponse(handshakeResponse, 
                UUID.fromString(handshakeRequest.sessionUuid));
    }
    
    /**
     * If we accept a request for the DataRiver, which means we are opening a session, each registered
     * IContentHandlerFactory creates an IContentHandler instance for this data transfer and a
     * timeout clock is started for the session.
     * 
     * @param request The handshake request that opens the session.
     */
    private void initiateHandlerRequest(DataRiverInfo request)
    {
        // With no registered factories the list is empty but not null, so content for this session
        // is accepted and handled by no one.
        UUID requestUuid = UUID.fromString(request.transferUuid);
        List<IContentHandler> handlers = new ArrayList<IContentHandler>();
        Iterator<IContentHandlerFactory> iter = contentHandlerFactories.iterator();
        while (iter.hasNext())
        {
            IContentHandlerFactory factory = iter.next();
            handlers.add(factory.createContentHandler());
        }            
        // Each factory gives one new handler per session, so handler instances are never shared
        // between transfers.
        sessionContentHandlers.put(requestUuid, handlers);
        // The clock starts out holding a response built from the handshake, so a timeout before
        // any content fails that response.
        TimeoutClock clock = new TimeoutClock(this, requestUuid, new DataRiverResponseImpl(request, this), System.currentTimeMillis() + config.timeout()*1000L);
        Thread clockThread = new Thread(clock);
        clockThread.start();
        timeouts.put(requestUuid, clock);
        String logMsg = _resources.getString(
                "DataReceiveCallback.open_session", requestUuid, RecStatusCodes.OPENSESSION.code);
        _logger.info(logMsg);
        notifyCallbacks(requestUuid, getDataRiverName(), RecStatusCodes.OPENSESSION.code, logMsg, IRiverStatusCallback.ContentCategory.ALL);
    }
	
	/**
	 * This method handles data being sent to the data river.
	 */
	public void processContent(DataRiverContent dataRiverTransfer)
	{
		UUID transferUuid = UUID.fromString(dataRiverTransfer.transferUuid);
	    IDataRiverResponse responseCallback = new DataRiverResponseImpl(dataRiverTransfer, this);
		// Every chunk pushes the deadline forward. With a 30-second timeout, a chunk at time t
		// moves the deadline to t + 30000 ms. The clock also holds the latest response, so a
		// timeout fails the newest chunk.
		TimeoutClock clock = timeouts.get(transferUuid);
		if(clock!=null)
		{
            clock.setMostRecentCallback(responseCallback);
			clock.setTimeout(System.currentTimeMillis() + config.timeout()*1000L);
		}
		List<IContentHandler> handlers = null;
		// A contentLength of zero or less marks the end of the transfer. The session is torn down
		// first, and the final response is still queued to every handler.
		if(dataRiverTransfer.contentLength>0)
		{
		    handlers = sessionContentHandlers.get(transferUuid);
		}
		else
		{
			TimeoutClock sessionClock = timeouts.remove(transferUuid);
			if(sessionClock!=null)
			{
				sessionClock.stop();
			}
			handlers = sessionContentHandlers.remove(transferUuid);
			requests.remove(transferUuid);
		}
		if(handlers!=null)
		{
			for(IContentHandler handler : handlers)
			{
				ContentReceivedTask task = new ContentReceivedTask(responseCallback, handler);
				executeTask(task);
			}
		}
		else
		{
		    // No handlers means the transfer is unknown or already finished or timed out, so the
		    // sender is told the content was not received.
		    sendErrorMsg(dataRiverTransfer);
		}
	}
	
	/**
	 * Send error message to the send-service. There is no transfer with the specified
	 * transfer UUID on this receive-service.
	 */
	private void  sendErrorMsg(DataRiverContent dataRiverTransfer)
	{
	    String errMsg = _resources.getString(
                "DataReceiveCallback.no_transfer_found_error", dataRiverTransfer.transferUuid, RecStatusCodes.TRANSFERNOTFOUND.code);
        _logger.error(errMsg);
	    DataRiverInfo failMessage = createHandshake(
                dataRiverTransfer.sourceId,
                UUID.fromString(dataRiverTransfer.transferUuid),
                UUID.fromString(dataRiverTransfer.transferUuid),
                dataRiverTransfer.contentType,
    			dataRiverTransfer.contentDisposition,
    			dataRiverTransfer.contentDescription,
    			StatusCode.ERR_INCOMPLETE,
    			errMsg,
    			MessageType.CONTENT_RECEIVED_ERROR);
	    IDataRiverController controller = getDataRiverController();
	    // The controller can be null once the application has shut down; in that case the error
	    // goes only to the log.
	    if(controller!=null)
	    {
    	    // application may have shutdown
	        controller.sendDataRiverResponse(failMessage, UUID.fromString(dataRiverTransfer.transferUuid));
	    }
	}
	
	/**
     * Use this method to create the DataReceiveConfig object from the configuration dictionary.
     * 
     * @param configs The configuration dictionary.
     */
    public void updateConfigs(Dictionary<?, ?> configs)
    {
        // Missing keys take the defaults declared on DataReceiveConfig.
        setConfigs((DataReceiveConfig) MetaConfigurable.createConfigurable(DataReceiveConfig.class, configs, true));
    }

	/**
	 * Use this method to set the DataReceiveConfig object.
	 * 
	 * @param configs DataReceiveConfig 
	 */
	public void setConfigs(DataReceiveConfig configs)
	{
		config = configs;
	}

	public void executeTask(Runnable task)
	{
	   contentReceiverService.execute(task);
	}

	/**
	 * Returns the live map used by the sessions, not a snapshot.
	 */
	public Map<UUID, List<IContentHandler>> getTransferIdToContentHandlerMap()
	{
		return sessionContentHandlers;
	}
	public ExecutorService getContentReceiverService()
	{
		return contentReceiverService;
	}
	
	public void addContentHandlerFactory(IContentHandlerFactory factory)
	{
		contentHandlerFactories.add(factory);
	}
	
	public void removeContentHandlerFactory(IContentHandlerFactory factory)
	{
		contentHandlerFactories.remove(factory);
	}
	
	/**
	 * Only the handlers and the clock are dropped here. Any entry in requests is left to the
	 * caller.
	 */
	public void removeTransferSession(UUID transferUuid)
	{
		sessionContentHandlers.remove(transferUuid);
		TimeoutClock timeout = timeouts.remove(transferUuid);			
		if(timeout!=null)
		{
			timeout.stop();
		}
	}
	
	@Override
	public void destroy()
	{
        // Handlers of open sessions are told the transfer failed. shutdownNow then interrupts a
        // running content task and discards any queued ones.
        super.destroy();
		if(requests!=null)
		{
			requests.clear();
		}
		if(sessionContentHandlers!=null)
		{
			for(Map.Entry<UUID, List<IContentHandler>> handlers : sessionContentHandlers.entrySet())
			{
				for(IContentHandler handler : handlers.getValue())
				{
					handler.cleanupFailedTransfer();
				}
			}
			sessionContentHandlers.clear();
			sessionContentHandlers = null;
		}
		if(timeouts!=null)
		{
			for(Map.Entry<UUID, TimeoutClock> timeoutClock : timeouts.entrySet())
			{
				timeoutClock.getValue().stop();
			}
			timeouts.clear();
			timeouts = null;
		}
		if(contentHandlerFactories!=null)
		{
			contentHandlerFactories.clear();
		}
		if(contentReceiverService !=null)
		{
			contentReceiverService.shutdownNow();
			contentReceiverService = null;
		}
		config = null;
	}

	/**
	 * Runs in a background thread for each request sent. If the time out occurs before the data is received, the
	 * most recent response is failed, its request is dropped, the callbacks are notified and the transfer
	 * session is removed.
	 */
	static class TimeoutClock implements Runnable
	{
		/**
		 * The deadline is checked once per second, so a timeout can fire up to about one second
		 * late.
		 */
		private static final long CHECK_INTERVAL = 1000L;
		
		private UUID transferUuid;
		private volatile IDataRiverResponse response;
		private DataReceiveCallback cb;
		private volatile long timeoutTime;
		private volatile boolean valid = true;
		
		private static Logger _timeoutLogger = LoggerFactory.getLogger(TimeoutClock.class);
		private static final Resources _timeoutResources = Resources.getInstance();
		
		public TimeoutClock(DataReceiveCallback cb, UUID transferUuid, IDataRiverResponse response, long time)
		{
			this.cb = cb;
			this.transferUuid = transferUuid;
			this.timeoutTime = time;
			this.response = response;
		}
		
		@Override
		public void run()
		{
			while (valid)
			{
				long currentTime = System.currentTimeMillis();
				
				// Strictly later than the deadline. A chunk arriving in time moves timeoutTime
				// forward before this check.
				if (currentTime > timeoutTime)
				{
				    String errMsg = _timeoutResources.getString(
                            "TimeoutClock.timeout_occured",
                            transferUuid, RecStatusCodes.TIMEOUT.code);
				    
				    _timeoutLogger.error(errMsg);
					if(response!=null)
					{
						response.fail();
					}
					cb.requests.remove(transferUuid);
					cb.notifyCallbacks(transferUuid, cb.getDataRiverName(), RecStatusCodes.TIMEOUT.code, errMsg, IRiverStatusCallback.ContentCategory.ALL);
					cb.removeTransferSession(transferUuid);
					valid = false;
					break;
				}
				
				try
				{
					TimeUnit.MILLISECONDS.sleep(CHECK_INTERVAL);
				}
				catch (InterruptedException ee)
				{
				    // An interrupt does not end the clock. Only stop() or reaching the deadline
				    // ends the loop.
				    _timeoutLogger.error(
				            _timeoutResources.getString("TimeoutClock.delay_error"), ee);
				}
			}
		}
		
		public void stop()
		{
			valid = false;
		}
		
		public void setTimeout(long time)
		{
			// Overwrites the deadline outright, so a later chunk extends the session rather than
			// adding time to it.
			timeoutTime = time;
		}
		
		public void setMostRecentCallback(IDataRiverResponse response)
		{
            this.response = response;
        }

    }

}
