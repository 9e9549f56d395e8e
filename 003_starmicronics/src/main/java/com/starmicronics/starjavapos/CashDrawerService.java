/*
 * Implements the JavaPOS CashDrawerService19 interface, the service layer a jpos.CashDrawer
 * control calls into. It declares state for a StarIOPort connection, a status thread, an event
 * thread with its queue, power reporting and error reporting. As shown, the constructor, both
 * nested Runnable classes and every method throw java.lang.Error when reached, so no instance is
 * created and none of these fields is read or written. Error is unchecked and is not a
 * JposException, so it passes through any caller that catches only JposException.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.stario.StarIOPort;

import java.util.Vector;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.JposEvent;
import jpos.services.CashDrawerService19;
import jpos.services.EventCallbacks;

public class CashDrawerService implements CashDrawerService19
{
	boolean m_statusThreadLife;
	
	Thread m_statusThread;
	
	int[] m_serviceState;
	
	int[] m_powerState;
	int[] m_powerNotifyEnabled;
	boolean m_enabled;
	
	String m_logicalName;
	
	Object m_instance;
	
	boolean m_eventThreadLife;
	
	EventCallbacks m_eventCallbacks;
	
	StarIOPort m_port;
	
	String m_portName;
	String m_portSettings;
	
	int m_ioTimeoutMillis;
	int m_ioProgressTimeout;
	
	boolean[] m_claimLock;

	boolean m_signalLevelHighWhenDrawerOpen;
	
	long m_sleepPulseWidth;
	long m_firePulseWidth;

	boolean m_controlPrimaryDrawer;

	Object m_statusLock;
	
	boolean m_capStatus;
	
	Object m_eventLock;
	
	Thread m_eventThread;
	Vector m_eventQueue;
	boolean m_freezeEvents;
	
	int m_errorLevel;
	int m_errorStation;
	String m_errorString;
	
	String m_checkHealthText;

	/**
	 * Takes the configuration entry and a shared boolean array but throws Error before storing
	 * either, so the declared JposException never comes from this constructor.
	 */
	public CashDrawerService(JposEntry jposEntry, boolean[] claimLock) throws JposException
	{
		throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n");
	}
	
	
	/**
	 * Runnable whose private constructor can be called only from inside CashDrawerService, and
	 * that constructor throws Error, so construction never completes.
	 */
	private class EventServer implements Runnable
	{
		private EventServer()
		{
			throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n");
		}

		public void run()
		{
			throw new Error("Unresolved compilation problem: \n");
		}
	}
	
	/**
	 * Built the same way as EventServer: it is a Runnable with a private constructor that throws
	 * Error, so it never finishes construction.
	 */
	private class StatusServer implements Runnable
	{
		private StatusServer()
		{
			throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n");
		}

		public void run()
		{
			throw new Error("Unresolved compilation problem: \n");
		}
	}
	
	protected void finalize()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getCapUpdateFirmware() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void updateFirmware(String firmwareFileName) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getCapStatisticsReporting() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getCapUpdateStatistics() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void resetStatistics(String statisticsBuffer) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void updateStatistics(String statisticsBuffer) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getCapStatusMultiDrawerDetect() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * deleteInstance, claim, close, open and release are the synchronized methods, so calls to
	 * them on the same instance run one at a time.
	 */
	public synchronized void deleteInstance() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getCapPowerReporting() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getPowerNotify() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void setPowerNotify(int powerNotify) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getPowerState() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void setPowerState(int powerState)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getCapStatus() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getDrawerOpened() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n\tm_cachedStatus cannot be resolved\n");
	}
	
	public void openDrawer() throws JposException
	{
		throw new Error("Unresolved compilation problems: \n" +
						"\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n" +
						"\tStarIOPortException cannot be resolved to a type\n");
	}
	
	public void waitForDrawerClose(int beepTimeout, int beepFrequency,
			int beepDuration, int beepDelay) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n\tm_cachedStatus cannot be resolved\n");
	}
	
	public String getCheckHealthText() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getClaimed() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getDeviceEnabled() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException
	{
		throw new Error("Unresolved compilation problems: \n" +
						"\tm_cachedStatus cannot be resolved\n" +
						"\tThe method retreiveStatus() is undefined for the type StarIOPort\n" +
						"\tStarIOPortException cannot be resolved to a type\n");
	}
	
	public String getDeviceServiceDescription() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getDeviceServiceVersion() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public boolean getFreezeEvents() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void setFreezeEvents(boolean freezeEvents) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public String getPhysicalDeviceDescription() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public String getPhysicalDeviceName() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public int getState() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * Being synchronized on this instance, a claim cannot overlap with an open, close, release or
	 * deleteInstance call on the same object.
	 */
	public synchronized void claim(int timeout) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	public synchronized void close() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	public void checkHealth(int level) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}


	public void directIO(int command, int[] data, Object object) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	public synchronized void release() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void addEvent(JposEvent jposEvent)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private JposEvent consumeEventOrDie()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void startEventThread()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void startStatusThread()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void killStatusThread()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void killEventThread()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void updateStatus() throws JposException
	{
		throw new Error("Unresolved compilation problems: \n" +
						"\tStarPrinterStatus cannot be resolved to a type\n" +
						"\tThe method retreiveStatus() is undefined for the type StarIOPort\n" +
						"\tStarIOPortException cannot be resolved to a type\n");
	}
	
	
	private void verifyClaimedState() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	
	private void verifyEnabledState() throws JposException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

}
