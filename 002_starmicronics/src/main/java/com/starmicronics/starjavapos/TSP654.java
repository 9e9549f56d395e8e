package com.starmicronics.starjavapos;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * The TSP654, an 80 mm thermal receipt printer: the commands and 576-dot line of the TSP100.
 */
public class TSP654 extends TSP100
{
	public TSP654(JposEntry entry) throws JposException
	{
		super(entry);

	} // TSP654

	/**
	 * The same description as the other TSP100 models; only the device name tells this model
	 * apart.
	 */
	public String getPhysicalDeviceDescription()
	{
		return "Star Micronics single station thermal printer";

	} // getPhysicalDeviceDescription

	public String getPhysicalDeviceName()
	{
		return "Star Micronics TSP654";

	} // getPhysicalDeviceName
}
