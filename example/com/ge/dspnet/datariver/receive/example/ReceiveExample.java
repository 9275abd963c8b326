/*
 * An example that plays the device platform's part, on the messaging stand-in in stubs/: it pulls the
 * files named on the command line from a remote river, handing over what the remote would send, and
 * pings the remote river.
 */
package com.ge.dspnet.datariver.receive.example;

import com.ge.dspmicro.river.api.IRiverStatusCallback.ContentCategory;
import com.ge.dspnet.datariver.common.idl.DataRiverContent;
import com.ge.dspnet.datariver.common.idl.DataRiverInfo;
import com.ge.dspnet.datariver.common.idl.MessageType;
import com.ge.dspnet.datariver.common.idl.StatusCode;
import com.ge.dspnet.datariver.common.util.DataRiverRequest;
import com.ge.dspnet.datariver.receive.api.IContentHandler;
import com.ge.dspnet.datariver.receive.api.IDataRiverResponse;
import com.ge.dspnet.datariver.receive.impl.DataReceiveCallback;
import com.ge.dspnet.datariver.receive.impl.DataReceiveConfig;
import com.ge.dspnet.datariver.receive.impl.RecStatusCodes;
import com.ge.dspnet.umf.standin.StandInMessaging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Receives files through a {@link DataReceiveCallback} and pings the remote river.
 */
public class ReceiveExample
{
	private static final String LOCAL = "local";
	private static final String REMOTE = "remote";
	private static final int CHUNK_SIZE = 4096;

	/**
	 * @param args The output folder, then the files to receive.
	 * @throws Exception When the example can't go on.
	 */
	public static void main(String[] args) throws Exception
	{
		// The output folder is args[0]; running with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		File outputFolder = new File(args[0]);
		outputFolder.mkdirs();
		StandInMessaging messaging = new StandInMessaging();
		DataReceiveCallback river = createRiver(LOCAL, messaging);
		DataReceiveCallback remote = createRiver(REMOTE, messaging);
		river.addStatusCallback((transferUuid, riverName, statusCode, statusMessage, contentCategory) -> System.out
				.println("Status " + statusName(statusCode) + " (" + statusCode + "): " + statusMessage));
		// The lambda makes a new collector on every call, so collectors never share a buffer.
		river.addContentHandlerFactory(() -> new FileCollector(outputFolder));

		for (int i = 1; i < args.length; i++)
		{
			// The chunks below must carry this UUID so the river can find this transfer's
			// handlers.
			UUID transferUuid = river.receive(request(ContentCategory.FILE, args[i]));
			File file = new File(args[i]);
			if (file.isFile())
			{
				// What the remote sender sends: the file in chunks, then a zero-length chunk.
				byte[] bytes = Files.readAllBytes(file.toPath());
				// A 10000-byte file gives chunks of 4096, 4096 and 1808 bytes. An empty file sends
				// only the end chunk below.
				for (int offset = 0; offset < bytes.length; offset += CHUNK_SIZE)
				{
					river.processContent(chunk(transferUuid, args[i],
							Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + CHUNK_SIZE))));
				}
				// The zero-length chunk ends the transfer, and the collector then writes its file.
				river.processContent(chunk(transferUuid, args[i], new byte[0]));
			}
			else
			{
				// For a path that is not a file, the remote answers with ERR_NOT_FOUND and uses
				// the transfer UUID as the session UUID too.
				river.processHandshakeResponse(remote.createHandshake(LOCAL, transferUuid, transferUuid, null, null,
						args[i], StatusCode.ERR_NOT_FOUND, "No such file", MessageType.TRANSFER_RESPONSE));
			}
		}
		// The handlers run on the river's single content thread; this waits until they are done.
		river.getContentReceiverService().submit(() -> { }).get();

		// A ping returns no transfer UUID, so each side reads the latest message: first the
		// request, then the remote's answer.
		river.receive(request(ContentCategory.PING, null));
		remote.processPing(last(messaging.messages));
		river.processPing(last(messaging.messages));

		river.destroy();
		remote.destroy();
		for (DataRiverInfo message : messaging.messages)
		{
			System.out.println("Message " + message);
		}
	}

	private static DataReceiveCallback createRiver(String name, StandInMessaging messaging)
	{
		Hashtable<String, Object> configs = new Hashtable<String, Object>();
		configs.put(DataReceiveConfig.RIVER_NAME_PROP, name);
		configs.put(DataReceiveConfig.TIMEOUT_PROP, 5);
		return new DataReceiveCallback(configs, messaging);
	}

	private static DataRiverRequest request(ContentCategory category, String description)
	{
		DataRiverRequest request = new DataRiverRequest();
		request.setDestinationRiver(REMOTE);
		request.setContentCategory(category);
		request.setContentDescription(description);
		return request;
	}

	private static DataRiverContent chunk(UUID transferUuid, String description, byte[] bytes)
	{
		DataRiverContent content = new DataRiverContent();
		content.sourceId = REMOTE;
		content.transferUuid = transferUuid.toString();
		content.contentDescription = description;
		content.contentLength = bytes.length;
		content.content = bytes;
		return content;
	}

	private static DataRiverInfo last(List<DataRiverInfo> messages)
	{
		return messages.get(messages.size() - 1);
	}

	private static String statusName(int statusCode)
	{
		for (RecStatusCodes status : RecStatusCodes.values())
		{
			if (status.code == statusCode)
			{
				return status.name();
			}
		}
		// A code not in RecStatusCodes is printed as UNKNOWN.
		return "UNKNOWN";
	}

	/**
	 * Collects the chunks of one transfer and, when it ends, writes them to a file of the same name in
	 * the output folder.
	 */
	private static class FileCollector implements IContentHandler
	{
		private final File outputFolder;
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		FileCollector(File outputFolder)
		{
			this.outputFolder = outputFolder;
		}

		@Override
		public void handleContent(IDataRiverResponse riverEvent)
		{
			DataRiverContent content = riverEvent.getContent();
			// A positive length adds to the buffer; zero or less ends the transfer.
			if (content.contentLength > 0)
			{
				// Only the first contentLength bytes of content are kept.
				bytes.write(content.content, 0, content.contentLength);
				return;
			}
			// getName drops any folders in the description, so the file always lands directly in
			// outputFolder.
			File file = new File(outputFolder, new File(content.contentDescription).getName());
			try
			{
				// An existing file of that name is overwritten.
				Files.write(file.toPath(), bytes.toByteArray());
			}
			catch (IOException e)
			{
				System.out.println("Could not write " + file + ": " + e);
				// fail answers the sender with CONTENT_RECEIVED_ERROR.
				riverEvent.fail();
				return;
			}
			System.out.println("Wrote " + bytes.size() + " bytes to " + file);
			riverEvent.success();
		}

		@Override
		public void cleanupFailedTransfer()
		{
			bytes.reset();
		}
	}
}
