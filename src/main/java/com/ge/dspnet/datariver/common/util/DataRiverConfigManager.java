package com.ge.dspnet.datariver.common.util;

/**
 * Holds the configuration types shared by rivers.
 */
public class DataRiverConfigManager
{
	/**
	 * The network a river transfers over.
	 */
	public enum NetworkType
	{
		/** A local network, the default. */
		LAN,
		/** A wide area network. */
		WAN
	}
}
