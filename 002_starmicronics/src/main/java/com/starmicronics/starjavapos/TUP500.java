package com.starmicronics.starjavapos;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * The TUP500, an 80 mm thermal receipt printer: the commands and 576-dot line of the TSP100.
 */
public class TUP500 extends TSP100
{
	public TUP500(JposEntry entry) throws JposException
	{
		super(entry);

	} // TUP500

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
		return "Star Micronics TUP500";

	} // getPhysicalDeviceName
}
