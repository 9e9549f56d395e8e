package com.starmicronics.starjavapos;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * The TSP100LAN, a TSP100 model: the same family and commands.
 */
public class TSP100LAN extends TSP100
{
	public TSP100LAN(JposEntry entry) throws JposException
	{
		super(entry);

	} // TSP100LAN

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
		return "Star Micronics TSP100LAN";

	} // getPhysicalDeviceName
}
