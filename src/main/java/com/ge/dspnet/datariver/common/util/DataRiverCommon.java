package com.ge.dspnet.datariver.common.util;

import com.ge.dspmicro.river.api.IRiverStatusCallback;
import com.ge.dspnet.datariver.common.idl.DataRiverInfo;
import com.ge.dspnet.datariver.common.idl.MessageType;
import com.ge.dspnet.datariver.common.idl.StatusCode;
import com.ge.dspnet.umf.core.api.IEntityFactory;
import com.ge.dspnet.umf.core.api.internal.IDataRiverController;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of a river. It reads the river's name, UUID and timeout from the configuration, holds the
 * river's controller in the messaging layer, the requests in flight and the registered status
 * callbacks.
 */
public abstract class DataRiverCommon
{
	/**
	 * The requests in flight, by transfer UUID. Timeout clocks and the messaging layer use it from
	 * their own threads.
	 */
	protected Map<UUID, DataRiverRequest> requests = new ConcurrentHashMap<UUID, DataRiverRequest>();

	/**
	 * A copy-on-write list lets callbacks be added while another thread is notifying them; each
	 * loop works on a snapshot.
	 */
	private List<IRiverStatusCallback> statusCallbacks = new CopyOnWriteArrayList<IRiverStatusCallback>();
	private String riverName;
	private UUID riverUuid;
	private int timeOutPeriod;
	/**
	 * Volatile, so threads that read the controller see the null written by destroy.
	 */
	private volatile IDataRiverController dataRiverController;

	/**
	 * Initialize the river from its configuration and get its controller from the messaging layer.
	 * 
	 * @param configs The configuration dictionary. The keys are servicePID followed by ".river.name",
	 *            ".river.uuid" (a random UUID when absent) and ".timeout" (seconds, 30 when absent).
	 * @param servicePID The service PID that starts each key.
	 * @param serviceCallback The callback that handles the messages that arrive for this river.
	 * @param factory The messaging layer's entity factory.
	 * @param isSendService Whether this river is a send service.
	 */
	public void init(Dictionary<?, ?> configs, String servicePID, IDataRiverCallback serviceCallback,
			IEntityFactory factory, boolean isSendService)
	{
		// An absent key gives a null river name.
		riverName = Objects.toString(configs.get(servicePID + ".river.name"), null);
		String uuid = Objects.toString(configs.get(servicePID + ".river.uuid"), null);
		// A value that is not a UUID throws IllegalArgumentException.
		riverUuid = (uuid == null) ? UUID.randomUUID() : UUID.fromString(uuid);
		// Objects.toString turns an Integer 5 into "5", which gives 5 seconds. A value that is not
		// a whole number throws NumberFormatException.
		timeOutPeriod = Integer.parseInt(Objects.toString(configs.get(servicePID + ".timeout"), "30"));
		// The controller is fetched last because it is looked up by the river name read above.
		dataRiverController = factory.getDataRiverController(riverName, serviceCallback);
	}

	/**
	 * Drops the river's controller; nothing is sent after this.
	 */
	public void destroy()
	{
		dataRiverController = null;
	}

	public String getRiverName()
	{
		return riverName;
	}

	public UUID getRiverUuid()
	{
		return riverUuid;
	}

	/**
	 * @return The timeout period in seconds.
	 */
	public int getTimeOutPeriod()
	{
		return timeOutPeriod;
	}

	/**
	 * @return The river's controller, or null once the river is destroyed.
	 */
	public IDataRiverController getDataRiverController()
	{
		return dataRiverController;
	}

	/**
	 * Registers a callback that is told of the status of each transfer.
	 * 
	 * @param callback The status callback.
	 */
	public void addStatusCallback(IRiverStatusCallback callback)
	{
		statusCallbacks.add(callback);
	}

	/**
	 * Tells every registered status callback of a transfer's status.
	 */
	protected void notifyCallbacks(UUID transferUuid, String riverName, int statusCode, String statusMessage,
			IRiverStatusCallback.ContentCategory contentCategory)
	{
		for (IRiverStatusCallback callback : statusCallbacks)
		{
			// A callback that throws stops the remaining callbacks from being told.
			callback.riverStatus(transferUuid, riverName, statusCode, statusMessage, contentCategory);
		}
	}

	/**
	 * Creates a message from this river to the request's destination river.
	 */
	public DataRiverInfo createHandshake(DataRiverRequest request, StatusCode statusCode, String statusMessage,
			MessageType messageType)
	{
		return createHandshake(request.getDestinationRiver(), request.getTransferUuid(), request.getSessionUuid(),
				request.getContentType(), request.getContentDisposition(), request.getContentDescription(),
				statusCode, statusMessage, messageType);
	}

	/**
	 * Creates a message from this river to the given destination river.
	 */
	public DataRiverInfo createHandshake(String destinationId, UUID transferUuid, UUID sessionUuid,
			String contentType, String contentDisposition, String contentDescription, StatusCode statusCode,
			String statusMessage, MessageType messageType)
	{
		DataRiverInfo info = new DataRiverInfo();
		info.sourceId = riverName;
		info.destinationId = destinationId;
		// Both UUIDs must be non-null; toString on null throws NullPointerException.
		info.transferUuid = transferUuid.toString();
		info.sessionUuid = sessionUuid.toString();
		info.contentType = contentType;
		info.contentDisposition = contentDisposition;
		info.contentDescription = contentDescription;
		info.statusCode = statusCode;
		info.statusMessage = statusMessage;
		info.messageType = messageType;
		return info;
	}

	/**
	 * Sends a request message for the given session.
	 */
	protected void handshakeDataRiverRequest(DataRiverInfo request, UUID sessionUuid)
	{
		// Call this only before destroy, since the controller is read without a null check.
		dataRiverController.sendDataRiverRequest(request, sessionUuid);
	}

	/**
	 * Sends a response message for the given session.
	 */
	protected void handshakeDataRiverResponse(DataRiverInfo response, UUID sessionUuid)
	{
		// The same rule applies here: the controller must not be null.
		dataRiverController.sendDataRiverResponse(response, sessionUuid);
	}
}
