package com.starmicronics.starjavapos;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * The TSP100GT, a TSP100 model: the same family and commands.
 */
public class TSP100GT extends TSP100
{
	public TSP100GT(JposEntry entry) throws JposException
	{
		super(entry);

	} // TSP100GT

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
		return "Star Micronics TSP100GT";

	} // getPhysicalDeviceName
}
