package com.starmicronics.starjavapos;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.utility.OutputDataSet;
import com.starmicronics.utility.OutputDataSetEmptyException;

import java.util.Vector;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService19;
import jpos.services.EventCallbacks;


/** A CashDrawerService implementation that controls a cash drawer
  * connected to a Star Micronics printer.
  */
public class CashDrawerService implements CashDrawerService19
{
	//***********************
	//*** Logical Device ***
	String m_logicalName;
	boolean m_enabled;
	/**
	 * Kept in one-element arrays so each array can serve as the monitor that guards its own value.
	 */
	int[] m_serviceState = { JposConst.JPOS_S_IDLE };
	int[] m_powerNotifyEnabled = { JposConst.JPOS_PN_DISABLED };
	int[] m_powerState = { JposConst.JPOS_PS_UNKNOWN };
	int    m_errorLevel;
	int    m_errorStation;
	String m_errorString;
	String m_checkHealthText = "";

	String m_portName;
	String m_portSettings;
	/**
	 * Null until the device is first enabled and again after close; every port access synchronizes
	 * on this array.
	 */
	StarIOPort[] m_port = new StarIOPort[1];

	//*******************
	//*** Event Proxy ***
	EventCallbacks m_eventCallbacks;

	/**
	 * Guards m_eventQueue, m_freezeEvents and m_eventThreadLife, and is the monitor the event
	 * thread waits on.
	 */
	Object m_eventLock     = new Object();
	Vector m_eventQueue    = new Vector();
	boolean m_freezeEvents = false;
	boolean m_eventThreadLife = true;
	Thread m_eventThread;

	//******************
	//*** Status sync***
	Object m_statusLock = new Object();
	boolean m_statusThreadLife = true;
	Thread m_statusThread;
	/**
	 * Starts with a default status so there is always a previous status to compare against. It is
	 * also the monitor that waitForDrawerClose waits on.
	 */
	StarPrinterStatus[] m_cachedStatus = new StarPrinterStatus[] { 
		new StarPrinterStatus()
	};

	Object m_instance = this;
	/**
	 * Supplied by the caller; services given the same array share one claim flag and its waiters.
	 */
	boolean[] m_claimLock;

	//****************************
	//*** Configurable Options ***
	boolean m_controlPrimaryDrawer  = true;
	/**
	 * Both widths are divided by 10 before being sent, so the default 200 is sent as 20.
	 */
	long    m_firePulseWidth        = 200;
	long    m_sleepPulseWidth       = 200;
	boolean m_capStatus             = true;
	boolean m_signalLevelHighWhenDrawerOpen = true;

	/** Just basic initialization here.
	  */
	public CashDrawerService(JposEntry entry, boolean[] claimLock) throws JposException
	{
		//****************************
		//*** Configurable Options ***
		if(!entry.hasPropertyWithName("portName") || entry.getPropertyType("portName") != String.class)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portName\" of type String) is missing.");
		else
			m_portName = (String) entry.getPropertyValue("portName");

		if(!entry.hasPropertyWithName("portSettings") || entry.getPropertyType("portSettings") != String.class)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portSettings\" of type String) is missing.");
		else
			m_portSettings = (String) entry.getPropertyValue("portSettings");

		// Optional properties that are absent or of another type are ignored, and the default is
		// kept; for example, firePulseWidth given as an Integer is not used.
		if(entry.hasPropertyWithName("controlPrimaryDrawer") && entry.getPropertyType("controlPrimaryDrawer") == Boolean.class)
			m_controlPrimaryDrawer = ((Boolean) entry.getPropertyValue("controlPrimaryDrawer")).booleanValue();

		if(entry.hasPropertyWithName("firePulseWidth") && entry.getPropertyType("firePulseWidth") == Long.class)
			m_firePulseWidth = ((Long) entry.getPropertyValue("firePulseWidth")).longValue();

		if(entry.hasPropertyWithName("sleepPulseWidth") && entry.getPropertyType("sleepPulseWidth") == Long.class)
			m_sleepPulseWidth = ((Long) entry.getPropertyValue("sleepPulseWidth")).longValue();

		if(entry.hasPropertyWithName("capStatus") && entry.getPropertyType("capStatus") == Boolean.class)
			m_capStatus = ((Boolean) entry.getPropertyValue("capStatus")).booleanValue();

		if(entry.hasPropertyWithName("signalLevelHighWhenDrawerOpen") && entry.getPropertyType("signalLevelHighWhenDrawerOpen") == Boolean.class)
			m_signalLevelHighWhenDrawerOpen = ((Boolean) entry.getPropertyValue("signalLevelHighWhenDrawerOpen")).booleanValue();

		m_claimLock = claimLock;
	}

	/**
	 * close fails with JPOS_E_BUSY once the state is CLOSED, so a finalize after an explicit close
	 * does nothing.
	 */
	protected void finalize()
	{
		try{ close(); }catch(Exception e){}
	}

	//***************************************
	//*** CashDrawerService19 Implementation ***
	//***************************************

	/** Firmware comparison is not supported.
	*/
	public boolean getCapCompareFirmwareVersion() throws JposException{ return false; }

	/** Not supported; always throws JPOS_E_ILLEGAL.
	*/
	public void compareFirmwareVersion(String s, int i[]) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
	}

	/** Firmware updating is not supported.
	*/
	public boolean getCapUpdateFirmware() throws JposException{ return false; }

	/** Not supported; always throws JPOS_E_ILLEGAL.
	*/
	public void updateFirmware(String s) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
	}

	/** Statistics reporting is not supported.
	*/
	public boolean getCapStatisticsReporting() throws JposException{ return false; }

	/** Statistics updating is not supported.
	*/
	public boolean getCapUpdateStatistics() throws JposException{ return false; }

	/** Not supported; always throws JPOS_E_ILLEGAL.
	*/
	public void resetStatistics(String s) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
	}

	/** Not supported; always throws JPOS_E_ILLEGAL.
	*/
    public void retrieveStatistics(String[] string) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
	}

	/** Not supported; always throws JPOS_E_ILLEGAL.
	*/
	public void updateStatistics(String s) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
	}

	/** Only a single cash drawer is monitored.
	*/
	public boolean getCapStatusMultiDrawerDetect() throws JposException{ return false; }

	/** Closes the service, ignoring any error.
	*/
	public synchronized void deleteInstance() throws JposException
	{
		try{ close(); }catch(JposException e){}
	}

	public int getCapPowerReporting() throws JposException{ return JposConst.JPOS_PR_ADVANCED; }

	/** PowerNotify: either enabled or disabled.
	  */
	public int getPowerNotify() throws JposException
	{
		synchronized(m_powerNotifyEnabled) { return m_powerNotifyEnabled[0]; }
	}

	public void setPowerNotify(int pn) throws JposException
	{
		// Any other value is rejected, and the current setting is unchanged.
		if(pn == JposConst.JPOS_PN_ENABLED || pn == JposConst.JPOS_PN_DISABLED)
			synchronized(m_powerNotifyEnabled)
				{ m_powerNotifyEnabled[0] = pn; }
		else
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the powerNotify parameter is unsupported.");
	}

	/** Set with private methods to guard against possible race conditions.
	  */
	public int getPowerState() throws JposException { synchronized(m_powerState) { return m_powerState[0]; } }
	private void setPowerState(int ps) { synchronized(m_powerState) { m_powerState[0] = ps; } }

	/** Whether drawer status can be reported (configurable).
	  */
	public boolean getCapStatus() throws JposException { return m_capStatus; }

	/** Reads the current state of the drawer from the cached printer status.
	  */
	public boolean getDrawerOpened() throws JposException
	{
		// Reads the cache that the status thread refreshes about once a second, so the result can
		// lag the drawer by up to one poll.
		if(!m_capStatus)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the device is not capable of reporting status.");
		else
		{
			synchronized(m_cachedStatus) {
				if(m_signalLevelHighWhenDrawerOpen)
					if(m_cachedStatus[0].compulsionSwitch)
						return true;
					else
						return false;
				else
					if(!m_cachedStatus[0].compulsionSwitch)
						return true;
					else
						return false;
			}
		}
	}

	/** Sends the drawer kick command to the printer.
	  */
	public void openDrawer() throws JposException
	{
		// Only an enabled service can open the drawer.
		verifyEnabledState();

		// The port lock is held across the status check and the write, so a poll cannot
		// interleave; the nested updateStatus re-enters the same monitor.
		synchronized(m_port) {
			// Refresh the status so the power state is current.
			this.updateStatus();

			// The power state changes only while PowerNotify is enabled; otherwise it stays
			// JPOS_PS_UNKNOWN, and neither check can throw.
			if(this.getPowerState() == JposConst.JPOS_PS_OFFLINE)
				throw new JposException(JposConst.JPOS_E_OFFLINE, "This print operation failed because the device is offline.");
			if(this.getPowerState() == JposConst.JPOS_PS_OFF)
				throw new JposException(JposConst.JPOS_E_NOHARDWARE, "This print operation failed because the device is off.");


			byte[] buzz;
			if(m_controlPrimaryDrawer)
			{
				byte drawer = 0x07;
				// Widths above 1279 do not fit in a byte and wrap when cast; 200 gives 20.
				byte onTime = (byte) (m_firePulseWidth / 10);
				byte offTime = (byte) (m_sleepPulseWidth / 10);
				buzz = new byte[]{
						 0x1B, drawer, onTime, offTime, drawer,
						 0x1B, 0x1F, 0x70, 0x03
				};
			}
			else
			{
				// The configured pulse widths are not used in this branch.
				buzz = new byte[]{ 0x1A, 0x1B, 0x1F, 0x70, 0x03 };
			}

			OutputDataSet buzzSet = new OutputDataSet();
			buzzSet.addOutputData(buzz);

			try {
				// Writes chunks until the set is empty; the empty exception only ends the loop.
				while(!buzzSet.isEmpty()) {
					byte[] buzzData = buzzSet.getOutputData();
					m_port[0].writePort(buzzData);
				}
			} catch(StarIOPortException e) {
				// Refreshing status here queues any power-state change. If the refresh itself
				// fails, its JPOS_E_NOHARDWARE is thrown instead of the timeout.
				this.updateStatus();
				throw new JposException(JposConst.JPOS_E_TIMEOUT);
			} catch(OutputDataSetEmptyException e) {}
		} 
	}

	/** Blocks until the drawer is closed or the thread is interrupted.
      * The beep parameters are ignored.
      */
    public void waitForDrawerClose(int beepTimeout, int beepFrequency,
									int beepDuration, int beepDelay) throws JposException
	{
		// The capability check comes before the enabled check. No timeout applies: this returns
		// only after a poll shows the drawer closed, and an interrupt becomes JPOS_E_ILLEGAL.
		if(!m_capStatus)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the device is not capable of reporting status.");

		verifyEnabledState();

		synchronized(m_cachedStatus) {
			if(m_signalLevelHighWhenDrawerOpen)
				while(m_cachedStatus[0].compulsionSwitch)
					try{ m_cachedStatus.wait(); }
					catch(InterruptedException e) { throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this thread was interrupted."); }
			else
				while(!m_cachedStatus[0].compulsionSwitch)
					try{ m_cachedStatus.wait(); }
					catch(InterruptedException e) { throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this thread was interrupted."); }
		}
	}

	/** Standard JPOS.  checkHealth stores detailed health status in checkHealthText. 
	  */
	public String getCheckHealthText() throws JposException { return m_checkHealthText; }

	/** This property indicates if the CashDrawer is
	  * <p>  TRUE when the application has claimed exclusive access to this CashDrawer,
	  * <p>  FALSE otherwise.
	  */
	public boolean getClaimed() throws JposException
	{
		synchronized(m_claimLock) { return m_claimLock[0]; }
	}

	/** This property represents whether or not the device is enabled.
	  */
	public boolean getDeviceEnabled() throws JposException{ return m_enabled; }
	public void setDeviceEnabled(boolean enable) throws JposException
	{
		// Enabling or disabling requires a claim.
		verifyClaimedState();

		// Nothing to do if the set thinks it's a no-op.
		if(enable == m_enabled)
			return;

		// Otherwise figure out what to do.
		if(enable)
		{
			// The initial read seeds the cache so the first poll compares against the real drawer
			// state, not a default. On failure, no thread is started and m_enabled stays false.
			synchronized(m_port) {
				try {
					// A port left open by an earlier enable is disposed before the new one replaces it.
					if(m_port[0] != null)
						m_port[0].dispose();
					m_port[0] = new StarIOPort(m_portName, m_portSettings);
					m_cachedStatus[0] = m_port[0].retreiveStatus();
				} catch(StarIOPortException e) {
					throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The device communications channel could not be opened, chech the device and retry.");
				}
			}

			// Threads start before m_enabled is set, so a failure here leaves the service
			// disabled.
			this.startEventThread();
			this.startStatusThread();

			m_enabled = true;
		}
		else // !enable
		{
			// Reached only while enabled, so both threads exist. The poller is stopped first so no
			// poll runs once the event thread has stopped; undelivered events stay queued for the
			// next enable.
			this.killStatusThread();
			this.killEventThread();

			m_enabled = false;
		}
	}

	/** Describes the manufacturer and model of this service.
	  */
	public String getDeviceServiceDescription() throws JposException
	{
		return "Star Micronics JavaPOS CashDrawer Service Driver";
	}

	/** The service version, encoded as a 7-digit integer.
	  */ 
	public int getDeviceServiceVersion() throws JposException { return 1009001; }

	/** Determines whether events can occur as soon as they happen or later
	  * <p>  <b>TRUE:</b> Events are not allowed to occur.  They are queued for delivery
	  * at later time.
	  * <p>  <b>FALSE:</b> Events are allowed to occur as soon as they happen.
	  * Default = FALSE.
	  */
	public boolean getFreezeEvents() throws JposException
	{
		synchronized(m_eventLock) { return m_freezeEvents; }
	}

	public void setFreezeEvents(boolean freeze) throws JposException
	{
		synchronized(m_eventLock) {
			m_freezeEvents = freeze;
			// Wakes the event thread so unfreezing delivers queued events at once.
			m_eventLock.notifyAll();
		}
	}

	/** Physical device description.
	  */
	public String getPhysicalDeviceDescription() throws JposException { return "Printer controlled cash drawer"; }

	/** Physical device name.
	  */
	public String getPhysicalDeviceName() throws JposException { return "Star Micronics Cash Drawer Controller"; }

	public int getState() throws JposException { synchronized(m_serviceState) { return m_serviceState[0]; } }

	/**
	 * JPOS_FOREVER waits until another service sharing the claim releases it; any other time of 0
	 * or less means no waiting. A claim still held when the time runs out, even by this service,
	 * ends in a timeout.
	 */
	public synchronized void claim(int time) throws JposException
	{
		synchronized(m_claimLock) {
			while(m_claimLock[0] && (time > 0 || time == JposConst.JPOS_FOREVER)) {
				try {
					if(time == JposConst.JPOS_FOREVER) { m_claimLock.wait(); continue; }
					long beforeWaiting = System.currentTimeMillis();
					m_claimLock.wait(time);

					long timeSpentWaiting = (System.currentTimeMillis() - beforeWaiting);
					// Tracks the remaining time; for example, 500 ms with 300 ms spent waiting
					// leaves 200 ms.
					if(timeSpentWaiting > time) { time = 0; }
					else                        { time -= timeSpentWaiting; }
				} catch(InterruptedException e) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "The claim operation was aborted because of thread interruption.");
				}
			}

			if(m_claimLock[0])
				throw new JposException(JposConst.JPOS_E_TIMEOUT, "The claim operation timed out");
			else
				m_claimLock[0] = true;
		}
	}

	/** Disables and releases the device, disposes the port and marks the service closed.
      * Fails if the service is not idle.
	  */
	public synchronized void close() throws JposException
	{
		// Only close sets the state away from IDLE, so a second close fails here.
		if(this.getState() != JposConst.JPOS_S_IDLE)
			throw new JposException(JposConst.JPOS_E_BUSY, "This request is illegal because the service is busy processing asynchronous output.");

		// Errors are ignored; the device may already be disabled or released.
		try{ this.setDeviceEnabled(false); }catch(JposException e){}
		// release is attempted even though disabling may already have failed.
		try{ this.release(); }catch(JposException e){}

		// Disabling leaves the port open; it is disposed here or when the next enable replaces it.
		if(m_port[0] != null)
		{
			m_port[0].dispose();
			m_port[0] = null;
		}

		synchronized(m_serviceState) { m_serviceState[0] = JposConst.JPOS_S_CLOSED; }
	}

	/** Opens the drawer as a health check and stores the result in checkHealthText.
      *
      * @param level This value must be JPOS_CH_EXTERNAL
      */
	public void checkHealth(int level) throws JposException
	{
		// Only JPOS_CH_EXTERNAL is accepted, and the check physically opens the drawer.
		if(level != JposConst.JPOS_CH_EXTERNAL)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified checkHealth level is unsupported.");

		// If this throws, checkHealthText keeps its previous value.
		verifyEnabledState();

		try
		{
			this.openDrawer();
			m_checkHealthText = "The execution of checkHealth succeeded.";
		}
		catch(JposException je)
		{
			// The message is recorded before rethrowing, so callers can read it after a failure.
			m_checkHealthText = je.getMessage();
			throw je;
		}
	}

	/** No directIO commands are supported.
      */
	public void directIO(int command, int[] data, Object object) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified command parameter is unsupported.");
	}

	/** Stores the logical name and the event callbacks.
     */
	public synchronized void open(String name, EventCallbacks cb) throws JposException
	{
		// Touches no device and changes no state.
		m_logicalName    = name;
		m_eventCallbacks = cb;
	}

	/** Removes claim from this device. It will be available to other servers.
	  * if the device was never claimed, the method throws an exception. 
	  */
	public synchronized void release() throws JposException
	{
		synchronized(m_claimLock) {
			if(m_claimLock[0] == false)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the service is not already claimed.");

			// Disabling must come before clearing the flag, because setDeviceEnabled requires a
			// claim.
			this.setDeviceEnabled(false);
			m_claimLock[0] = false;
			// Wakes any claim calls waiting on this shared flag.
			m_claimLock.notifyAll();
		}
	}

	//**************
	//*** Events ***

	private void addEvent(JposEvent event)
	{
		synchronized(m_eventLock) {
			m_eventQueue.add(event);
			m_eventLock.notifyAll();
		}
	}

	/**
	 * Blocks while frozen or empty. Returns null on shutdown or interrupt, which ends the event
	 * thread and leaves queued events in place.
	 */
	private JposEvent consumeEventOrDie()
	{
		synchronized(m_eventLock) {
			while((m_freezeEvents || m_eventQueue.isEmpty()) && m_eventThreadLife)
				try{ m_eventLock.wait(); }catch(InterruptedException e){ return null; }

			if(m_eventThreadLife)
				return (JposEvent) m_eventQueue.remove(0);
			else
				return null;
		}
	}

	private void startEventThread()
	{
		// Calling this again while a thread is running does nothing.
		if(m_eventThread != null) return;

		// The flag must be set before start, or the new thread could exit at once.
		m_eventThreadLife = true;
		m_eventThread = new Thread(new EventServer());
		m_eventThread.start();
	}

	private void killEventThread()
	{
		synchronized(m_eventLock) {
			m_eventThreadLife = false;
			// Wakes the consumer if it is blocked in wait.
			m_eventLock.notifyAll();
		}

		try
		{
			// Waits for any callback in progress to return.
			m_eventThread.join();
		}
		catch(InterruptedException e) {}
		finally
		{
			m_eventThread = null;
		}
	}

	private class EventServer implements Runnable
		{ public void run()
			{ JposEvent event;
				// Event types not listed below are dropped.
				while((event = consumeEventOrDie()) != null)
				{
					if(event instanceof jpos.events.StatusUpdateEvent) m_eventCallbacks.fireStatusUpdateEvent((jpos.events.StatusUpdateEvent) event);
					else if(event instanceof jpos.events.OutputCompleteEvent) m_eventCallbacks.fireOutputCompleteEvent((jpos.events.OutputCompleteEvent) event);
					else if(event instanceof jpos.events.DataEvent) m_eventCallbacks.fireDataEvent((jpos.events.DataEvent) event);
					else if(event instanceof jpos.events.ErrorEvent) m_eventCallbacks.fireErrorEvent((jpos.events.ErrorEvent) event);
					else if(event instanceof jpos.events.DirectIOEvent) m_eventCallbacks.fireDirectIOEvent((jpos.events.DirectIOEvent) event);
				}
			}
		}

	//**********************
	//*** Polling Server ***

	private void startStatusThread()
	{
		if(m_statusThread != null) return;
		m_statusThreadLife = true;
		m_statusThread = new Thread(new StatusServer());
		m_statusThread.start();
	}

	private void killStatusThread()
	{
		synchronized(m_statusLock) {
			m_statusThreadLife = false;
			m_statusLock.notifyAll();
		}

		try
		{
			m_statusThread.join();
		}
		catch(InterruptedException e) {}
		finally
		{
			m_statusThread = null;
		}
	}

	private class StatusServer implements Runnable
		{ public void run()
			{
				// Polls, then waits up to 1000 ms; the notify in killStatusThread cuts the wait
				// short. Poll errors are ignored here because their power events are already
				// queued.
				while(true)
				{
					synchronized(m_statusLock) { if(!m_statusThreadLife) break; }

					try{ updateStatus(); }catch(JposException e){}

					synchronized(m_statusLock) {
						try{ m_statusLock.wait(1000); } catch(InterruptedException e) { }
					}
				}
			}
		}

	//******************
	//*** Status sync***

	/** Beware this method holds onto the port for
	  * the duration of its call.
	  */
	private void updateStatus() throws JposException
	{
		// Holds the port for the whole read. A communication failure sets OFF once. Recovering
		// from OFF passes through OFFLINE: a successful online read fires OFFLINE, then ONLINE.
		synchronized(m_port) {
			StarPrinterStatus status;

			try { status = m_port[0].retreiveStatus(); }
			catch(StarIOPortException e)
			{
				if(this.getPowerNotify() == JposConst.JPOS_PN_ENABLED)
					if(this.getPowerState() != JposConst.JPOS_PS_OFF)
					{
						this.setPowerState(JposConst.JPOS_PS_OFF);
						this.addEvent(new StatusUpdateEvent(m_instance, JposConst.JPOS_PS_OFF));
					}
				throw new JposException(JposConst.JPOS_E_NOHARDWARE, "This print operation failed because device communication failed.");
			}

			if(this.getPowerNotify() == JposConst.JPOS_PN_ENABLED)
				if(status.offline)
				{
					if(this.getPowerState() != JposConst.JPOS_PS_OFFLINE)
					{
						this.setPowerState(JposConst.JPOS_PS_OFFLINE);
						this.addEvent(new StatusUpdateEvent(m_instance, JposConst.JPOS_PS_OFFLINE));
					}
				}
				else
					if(this.getPowerState() == JposConst.JPOS_PS_OFF)
					{
						this.setPowerState(JposConst.JPOS_PS_OFFLINE);
						this.addEvent(new StatusUpdateEvent(m_instance, JposConst.JPOS_PS_OFFLINE));
					}

			try
			{
				updateStatus(status);
			}
			finally
			{
				// Runs even if the status update throws, so an online read always leaves the state
				// ONLINE while PowerNotify is enabled.
				if(this.getPowerNotify() == JposConst.JPOS_PN_ENABLED && 
					!status.offline && this.getPowerState() != JposConst.JPOS_PS_ONLINE)
				{
					this.setPowerState(JposConst.JPOS_PS_ONLINE);
					this.addEvent(new StatusUpdateEvent(m_instance, JposConst.JPOS_PS_ONLINE));
				}
			}
		}
	}

	private void updateStatus(StarPrinterStatus status) throws JposException
	{
		if(this.getPowerNotify() == JposConst.JPOS_PN_ENABLED)
			if(status.offline)
			{
				if(this.getPowerState() != JposConst.JPOS_PS_OFFLINE)
				{
					this.setPowerState(JposConst.JPOS_PS_OFFLINE);
					this.addEvent(new StatusUpdateEvent(m_instance, JposConst.JPOS_PS_OFFLINE));
				}
			}
			else
				if(this.getPowerState() != JposConst.JPOS_PS_ONLINE)
				{
					this.setPowerState(JposConst.JPOS_PS_ONLINE);
					this.addEvent(new StatusUpdateEvent(m_instance, JposConst.JPOS_PS_ONLINE));
				}

		StarPrinterStatus oldStatus;
		// The swap and notify happen under the cache monitor so drawer-close waiters see the new
		// status.
		synchronized(m_cachedStatus) { oldStatus = m_cachedStatus[0]; m_cachedStatus[0] = status; m_cachedStatus.notifyAll(); }

		// Report drawer open/close transitions.
		if(m_signalLevelHighWhenDrawerOpen)
			if(status.compulsionSwitch)
				{ if(!oldStatus.compulsionSwitch) this.addEvent(new StatusUpdateEvent(m_instance, CashDrawerConst.CASH_SUE_DRAWEROPEN)); }
			else
				{ if(oldStatus.compulsionSwitch) this.addEvent(new StatusUpdateEvent(m_instance, CashDrawerConst.CASH_SUE_DRAWERCLOSED)); }
		else // !m_signalLevelHighWhenDrawerOpen
			if(!status.compulsionSwitch)
				{ if(oldStatus.compulsionSwitch) this.addEvent(new StatusUpdateEvent(m_instance, CashDrawerConst.CASH_SUE_DRAWEROPEN)); }
			else
				{ if(!oldStatus.compulsionSwitch) this.addEvent(new StatusUpdateEvent(m_instance, CashDrawerConst.CASH_SUE_DRAWERCLOSED)); }
	}

	//*****************
	//*** Internals ***

	private void verifyClaimedState() throws JposException
	{
		synchronized(m_claimLock) { if(!m_claimLock[0]) throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "The service is not claimed."); }
	}

	private void verifyEnabledState() throws JposException
	{
		if(!m_enabled)
			throw new JposException(JposConst.JPOS_E_DISABLED, "The service is not enabled.");
	}
}
