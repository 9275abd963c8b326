package com.ge.dspnet.datariver.receive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ge.dspmicro.river.api.IRiverStatusCallback.ContentCategory;
import com.ge.dspnet.datariver.common.idl.DataRiverContent;
import com.ge.dspnet.datariver.common.idl.DataRiverInfo;
import com.ge.dspnet.datariver.common.idl.MessageType;
import com.ge.dspnet.datariver.common.idl.StatusCode;
import com.ge.dspnet.datariver.common.util.DataRiverRequest;
import com.ge.dspnet.datariver.receive.api.IContentHandler;
import com.ge.dspnet.datariver.receive.api.IContentHandlerFactory;
import com.ge.dspnet.datariver.receive.api.IDataRiverResponse;
import com.ge.dspnet.umf.standin.StandInMessaging;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the receive river as the host joins it: configuration dictionary, the messaging stand-in,
 * registered handler factories and status callbacks.
 */
public class DataReceiveCallbackTest
{
	private final StandInMessaging messaging = new StandInMessaging();
	/**
	 * These lists may be appended to off the test thread, as in the timeout test, which polls
	 * codes while waiting.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private final List<String> texts = new CopyOnWriteArrayList<String>();
	private final List<RecordingHandler> handlers = new CopyOnWriteArrayList<RecordingHandler>();
	/**
	 * Each call builds a fresh handler and records it, so handlers.get(0) is the first handler any
	 * session asked for.
	 */
	private final IContentHandlerFactory factory = () -> add(new RecordingHandler());
	private DataReceiveCallback river = river(new Hashtable<String, Object>());

	/**
	 * This shuts down whatever river the test ends with; idleSessionTimesOut destroys its first
	 * river itself before replacing it.
	 */
	@After
	public void destroy()
	{
		river.destroy();
	}

	@Test
	public void startsFromConfiguration()
	{
		assertEquals("local", river.getDataRiverName());
		// No TIMEOUT_PROP is set, so the 30-second default applies.
		assertEquals(30, river.getTimeOutPeriod());
		UUID uuid = UUID.randomUUID();
		Hashtable<String, Object> configs = new Hashtable<String, Object>();
		// A configured UUID is used as given instead of a random one.
		configs.put(DataReceiveConfig.RIVER_UUID_PROP, uuid.toString());
		assertEquals(uuid, river(configs).getDataRiverUuid());
	}

	@Test
	public void receiveSendsRequestAndOpensSession()
	{
		river.addContentHandlerFactory(factory);
		// The same factory is registered twice and yields two handlers, so a duplicate
		// registration is not collapsed.
		river.addContentHandlerFactory(factory);
		UUID transferUuid = river.receive(request(ContentCategory.FILE, "type=log"));
		DataRiverInfo sent = messaging.messages.get(0);
		assertEquals(MessageType.TRANSFER_REQUEST, sent.messageType);
		assertEquals("remote", sent.destinationId);
		assertEquals(transferUuid.toString(), sent.transferUuid);
		// The disposition gets "|ContentCategory=FILE" appended, for example "type=log" becomes
		// "type=log|ContentCategory=FILE"; an empty disposition leaves only
		// "ContentCategory=FILE", as the second request below shows.
		assertEquals("type=log|ContentCategory=FILE", sent.contentDisposition);
		assertEquals(2, river.getTransferIdToContentHandlerMap().get(transferUuid).size());
		// Opening the session reports 201 before the request reports 100.
		assertEquals(Arrays.asList(RecStatusCodes.OPENSESSION.code, RecStatusCodes.CONTINUE.code), codes);

		river.receive(request(ContentCategory.FILE, ""));
		assertEquals("ContentCategory=FILE", messaging.messages.get(1).contentDisposition);
	}

	@Test
	public void contentReachesHandlersInOrderAndEndsSession() throws Exception
	{
		river.addContentHandlerFactory(factory);
		UUID transferUuid = river.receive(request(ContentCategory.FILE, null));
		// Chunks of 3, 2 and 0 bytes; the zero-length chunk ends the transfer.
		river.processContent(chunk(transferUuid, 3));
		river.processContent(chunk(transferUuid, 2));
		river.processContent(chunk(transferUuid, 0));
		// Handlers run on the content receiver service, so the assertions wait for it first.
		awaitHandlers();
		List<IDataRiverResponse> responses = handlers.get(0).responses;
		assertEquals(3, responses.size());
		assertEquals(3, responses.get(0).getContent().contentLength);
		assertEquals(2, responses.get(1).getContent().contentLength);
		assertEquals(0, responses.get(2).getContent().contentLength);
		assertFalse(river.getTransferIdToContentHandlerMap().containsKey(transferUuid));
		// The success answer comes from RecordingHandler on the final chunk.
		assertAnswer(MessageType.CONTENT_RECEIVED, StatusCode.OK, transferUuid);
	}

	@Test
	public void contentForUnknownTransferIsAnsweredWithError()
	{
		UUID transferUuid = UUID.randomUUID();
		// No session exists for this UUID, so no handler sees the chunk and the sender gets an
		// error answer.
		river.processContent(chunk(transferUuid, 3));
		assertAnswer(MessageType.CONTENT_RECEIVED_ERROR, StatusCode.ERR_INCOMPLETE, transferUuid);
	}

	@Test
	public void pushedHandshakeOpensSessionAndIsAnswered()
	{
		UUID transferUuid = UUID.randomUUID();
		river.processHandshakeRequest(remoteMessage(transferUuid, MessageType.TRANSFER_REQUEST));
		assertTrue(river.getTransferIdToContentHandlerMap().containsKey(transferUuid));
		assertAnswer(MessageType.TRANSFER_RESPONSE, StatusCode.OK, transferUuid);
	}

	@Test
	public void failedHandshakeResponseReportsAndDropsSession()
	{
		UUID transferUuid = river.receive(request(ContentCategory.FILE, null));
		DataRiverInfo response = remoteMessage(transferUuid, MessageType.TRANSFER_RESPONSE);
		response.statusCode = StatusCode.ERR_NOT_FOUND;
		// ERR_NOT_FOUND is reported as 404 and the session is dropped.
		river.processHandshakeResponse(response);
		assertEquals(RecStatusCodes.FILENOTFOUND.code, (int) last(codes));
		assertFalse(river.getTransferIdToContentHandlerMap().containsKey(transferUuid));

		response = remoteMessage(river.receive(request(ContentCategory.FILE, null)), MessageType.TRANSFER_RESPONSE);
		response.statusCode = StatusCode.ERR_TIMEOUT;
		response.statusMessage = "disk gone";
		river.processHandshakeResponse(response);
		// Other error statuses are reported with a text holding both the status name and the
		// remote's message.
		assertTrue(last(texts).contains("ERR_TIMEOUT") && last(texts).contains("disk gone"));

		int reported = codes.size();
		// A response for an unknown transfer reports nothing.
		river.processHandshakeResponse(remoteMessage(UUID.randomUUID(), MessageType.TRANSFER_RESPONSE));
		assertEquals(reported, codes.size());
	}

	@Test
	public void pingOutReportsRoundTrip()
	{
		// A ping returns no transfer UUID; the sent ping's own transferUuid identifies it.
		assertNull(river.receive(request(ContentCategory.PING, null)));
		DataRiverInfo ping = last(messaging.messages);
		assertEquals(MessageType.TRANSFER_PING_REQUEST, ping.messageType);
		river.processPing(remoteMessage(UUID.fromString(ping.transferUuid), MessageType.TRANSFER_PING_RESPONSE));
		assertEquals(RecStatusCodes.SUCCESS.code, (int) last(codes));

		int reported = codes.size();
		river.processPing(remoteMessage(UUID.randomUUID(), MessageType.TRANSFER_PING_RESPONSE));
		// A second response to an answered ping reports nothing, so the ping is forgotten after
		// its first answer.
		river.processPing(remoteMessage(UUID.fromString(ping.transferUuid), MessageType.TRANSFER_PING_RESPONSE));
		assertEquals(reported, codes.size());
	}

	@Test
	public void pingInIsAnswered()
	{
		UUID transferUuid = UUID.randomUUID();
		river.processPing(remoteMessage(transferUuid, MessageType.TRANSFER_PING_REQUEST));
		assertAnswer(MessageType.TRANSFER_PING_RESPONSE, StatusCode.OK, transferUuid);
		// Answering a ping deletes exactly one writer, the one for the ping's UUID.
		assertEquals(Arrays.asList(transferUuid), messaging.deletedWriters);
	}

	@Test
	public void idleSessionTimesOut() throws Exception
	{
		Hashtable<String, Object> configs = new Hashtable<String, Object>();
		configs.put(DataReceiveConfig.TIMEOUT_PROP, 1);
		river.destroy();
		river = river(configs);
		UUID transferUuid = river.receive(request(ContentCategory.FILE, null));
		// Polls for up to 50 × 100 ms, five times the one-second timeout.
		for (int i = 0; i < 50 && !codes.contains(RecStatusCodes.TIMEOUT.code); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(codes.contains(RecStatusCodes.TIMEOUT.code));
		assertFalse(river.getTransferIdToContentHandlerMap().containsKey(transferUuid));
		// On timeout the river tells the sender that the content did not arrive.
		assertAnswer(MessageType.CONTENT_RECEIVED_ERROR, StatusCode.ERR_INCOMPLETE, transferUuid);

		int reported = codes.size();
		// A late response for the timed-out transfer is ignored.
		river.processHandshakeResponse(remoteMessage(transferUuid, MessageType.TRANSFER_RESPONSE));
		assertEquals(reported, codes.size());
	}

	@Test
	public void removedFactoryGivesNoHandler()
	{
		river.addContentHandlerFactory(factory);
		river.removeContentHandlerFactory(factory);
		UUID transferUuid = river.receive(request(ContentCategory.FILE, null));
		// The session still opens, but with an empty handler list.
		assertTrue(river.getTransferIdToContentHandlerMap().get(transferUuid).isEmpty());
	}

	@Test
	public void destroyCleansUpOpenSessions()
	{
		river.addContentHandlerFactory(factory);
		river.receive(request(ContentCategory.FILE, null));
		river.destroy();
		// Destroying the river with a session open makes its handler clean up.
		assertTrue(handlers.get(0).cleanedUp);
	}

	private DataReceiveCallback river(Hashtable<String, Object> configs)
	{
		// The name is written into the caller's dictionary, so a passed-in table is changed.
		configs.put(DataReceiveConfig.RIVER_NAME_PROP, "local");
		DataReceiveCallback created = new DataReceiveCallback(configs, messaging);
		created.addStatusCallback((transferUuid, riverName, statusCode, statusMessage, contentCategory) ->
		{
			texts.add(statusMessage);
			codes.add(statusCode);
		});
		return created;
	}

	private RecordingHandler add(RecordingHandler handler)
	{
		handlers.add(handler);
		return handler;
	}

	private void awaitHandlers() throws Exception
	{
		// Waits for an empty task submitted after the chunks were handed over.
		river.getContentReceiverService().submit(() -> { }).get();
	}

	/**
	 * Checks only the most recent message sent by the river.
	 */
	private void assertAnswer(MessageType messageType, StatusCode statusCode, UUID transferUuid)
	{
		DataRiverInfo answer = last(messaging.messages);
		assertEquals(messageType, answer.messageType);
		assertEquals(statusCode, answer.statusCode);
		assertEquals("remote", answer.destinationId);
		assertEquals(transferUuid.toString(), answer.transferUuid);
	}

	private static <T> T last(List<T> list)
	{
		return list.get(list.size() - 1);
	}

	private static DataRiverRequest request(ContentCategory category, String disposition)
	{
		DataRiverRequest request = new DataRiverRequest();
		request.setDestinationRiver("remote");
		request.setContentCategory(category);
		// Sets the disposition, not the description, which is what
		// receiveSendsRequestAndOpensSession inspects.
		request.setContentDisposition(disposition);
		return request;
	}

	private static DataRiverInfo remoteMessage(UUID transferUuid, MessageType messageType)
	{
		DataRiverInfo info = new DataRiverInfo();
		info.sourceId = "remote";
		info.destinationId = "local";
		info.transferUuid = transferUuid.toString();
		// Session and transfer UUID are the same, as in a new DataRiverRequest; status starts at
		// OK and tests change it afterwards.
		info.sessionUuid = transferUuid.toString();
		info.statusCode = StatusCode.OK;
		info.messageType = messageType;
		return info;
	}

	private static DataRiverContent chunk(UUID transferUuid, int length)
	{
		DataRiverContent content = new DataRiverContent();
		content.sourceId = "remote";
		content.transferUuid = transferUuid.toString();
		content.contentLength = length;
		// The array length matches contentLength, so a length of 0 gives the empty chunk that ends
		// a transfer.
		content.content = new byte[length];
		return content;
	}

	/**
	 * Keeps what it is handed and answers success at the end of the transfer.
	 */
	private static class RecordingHandler implements IContentHandler
	{
		private final List<IDataRiverResponse> responses = new CopyOnWriteArrayList<IDataRiverResponse>();
		/**
		 * volatile so the test thread sees the flag whichever thread runs the cleanup.
		 */
		private volatile boolean cleanedUp;

		@Override
		public void handleContent(IDataRiverResponse riverEvent)
		{
			responses.add(riverEvent);
			// Matches the end-of-transfer rule of DataRiverContent, where a non-positive length
			// ends a transfer.
			if (riverEvent.getContent().contentLength <= 0)
			{
				riverEvent.success();
			}
		}

		@Override
		public void cleanupFailedTransfer()
		{
			cleanedUp = true;
		}
	}
}
