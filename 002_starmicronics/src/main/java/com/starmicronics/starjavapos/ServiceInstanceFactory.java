package com.starmicronics.starjavapos;

import java.util.HashMap;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/** Defines the initial class for the JavaPOS instance factory.
 *  This class is responsible for determining which device service to create depending upon
 *  the top level property <b>deviceCategory</b>.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory
{
	/**
	 * Creates an instance of the JavaPOS device service.
	 * 
	 * @param	logicalName	The logical name of the device to load. This name is used to access the
	 * 			configuration information for the device.
	 * @param	jposEntry Contains all the property values for a device.
	 * 
	 * @return	The device service instance.
	 */
	public JposServiceInstance createInstance(String logicalName, JposEntry jposEntry) throws JposException
	{
		// The entry must hold deviceCategory as a String. The message says "category", but the
		// property read is deviceCategory.
		if (jposEntry.hasPropertyWithName("deviceCategory") == false ||
			jposEntry.getPropertyType("deviceCategory") != String.class)
		{
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"A required configuration property (\"category\" of type String) is missing.");
		}

		String category = (String) jposEntry.getPropertyValue("deviceCategory");
		
		// The category is matched exactly and is case-sensitive.
		if (category.equals("POSPrinter"))
		{
			// Every service created for the same logical name receives the same one-element array.
			// The claim state is therefore shared by all instances of that device made by this
			// factory.
			boolean[] claimLock = (boolean[]) 	m_printerClaimLocks.get(logicalName);
			
			// The lock is created the first time a name is seen. The map is not synchronized.
			if (claimLock == null)
			{
				claimLock = new boolean[1];
				m_printerClaimLocks.put(logicalName, claimLock);
			}
			
			// Printers, cash drawers and MICRs use separate maps, so a printer and a drawer with the
			// same logical name do not share a lock.
			return new POSPrinterService(jposEntry, claimLock);
		}
		else if (category.equals("CashDrawer"))
		{
			boolean[] claimLock = (boolean[]) 	m_cashDrawerClaimLocks.get(logicalName);
			
			if (claimLock == null)
			{
				claimLock = new boolean[1];
				m_cashDrawerClaimLocks.put(logicalName, claimLock);
			}
			
			return new CashDrawerService(jposEntry, claimLock);
		}
		else if (category.equals("MICR"))
		{
			boolean[] claimLock = (boolean[]) 	m_micrClaimLocks.get(logicalName);
			
			if (claimLock == null)
			{
				claimLock = new boolean[1];
				m_micrClaimLocks.put(logicalName, claimLock);
			}
			
			return new MICRService(jposEntry, claimLock);
		}
		else
		{
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"The specified device category is not supported.");
		}
	}
	// claim locks of printers, by logical name
	HashMap m_printerClaimLocks = new HashMap();
	
	// claim locks of cash drawers, by logical name
	HashMap m_cashDrawerClaimLocks = new HashMap();
	
	// claim locks of MICRs, by logical name
	HashMap m_micrClaimLocks = new HashMap();
}
