/*
 * Stand-in for the device platform's messaging framework entity factory type, which can't be had
 * here; only the member that this project calls.
 */
package com.ge.dspnet.umf.core.api;

import com.ge.dspnet.datariver.common.util.IDataRiverCallback;
import com.ge.dspnet.umf.core.api.internal.IDataRiverController;

/**
 * Gives rivers their controllers in the messaging framework.
 */
public interface IEntityFactory
{
	/**
	 * Gets the controller of a river.
	 * 
	 * @param riverName The river's name.
	 * @param callback Handed the messages that arrive for the river.
	 * @return The river's controller.
	 */
	IDataRiverController getDataRiverController(String riverName, IDataRiverCallback callback);
}
