package com.ge.dspnet.datariver.receive.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Gives the receive service's log and status messages from its message bundle.
 */
public class Resources
{
	private static final Resources _instance = new Resources();

	/**
	 * If the bundle is missing, class initialization fails and getInstance throws.
	 */
	private final ResourceBundle bundle = ResourceBundle.getBundle("com.ge.dspnet.datariver.receive.impl.messages");

	private Resources()
	{
	}

	/**
	 * @return The one instance.
	 */
	public static Resources getInstance()
	{
		return _instance;
	}

	/**
	 * Formats the message for a key with its arguments.
	 * 
	 * @param key The message key.
	 * @param args The values that fill the message's {0}, {1} and so on.
	 * @return The formatted message.
	 */
	public String getString(String key, Object... args)
	{
		// A key absent from the bundle throws MissingResourceException. In the patterns, single
		// quotes are escape characters for MessageFormat.
		return MessageFormat.format(bundle.getString(key), args);
	}
}
