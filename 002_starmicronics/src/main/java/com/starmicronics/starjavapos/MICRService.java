/*
 * Implements a JavaPOS MICR check-reader service on a StarIO port. It reads its settings from the
 * configuration entry and handles claim, enable and close. It drives check insertion, scanning and
 * ejection with raw command bytes, and splits the scanned character line into serial, transit,
 * bank and account fields. Enabling opens the port and starts two threads: a status thread that
 * polls the device about once a second, updating the power state and the check-presence flag, and
 * an event thread that passes queued events to the callbacks. Callers must claim and then enable
 * before any insertion, removal or health-check call.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.utility.OutputDataSet;

import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.MICRService19;

/**
 * Each instance serves one device entry. Its port, threads and event queue are its own, but the
 * claim flag array may be shared with other instances.
 */
public class MICRService implements MICRService19
{

    /**
     * Current state of the reply parser in requestScanMicr; it holds one of the four constants
     * below and is reset to INIT at the start of each scan.
     */
    int READSTATE;

    /**
     * Parser state that drops bytes until 0x1b moves it to MICRSTART or a byte from the length set
     * moves it to NSB.
     */
    static final int INIT = 0;

    /**
     * Parser state that collects check characters until a 0x0a followed later by 0x00 ends the
     * line.
     */
    static final int MICR = 1;

    /**
     * Parser state that drops a fixed number of bytes, with the number set by the byte that led
     * into it.
     */
    static final int NSB = 2;

    /**
     * Parser state entered on 0x1b that skips bytes until a comma (0x2c) switches it to MICR.
     */
    static final int MICRSTART = 3;

    // -----------------------------------------------------
    // configuration properties
    //
    String m_model;

    /**
     * Exactly "CMC7" (case-sensitive equals) selects the CMC7 command byte and symbol filter in
     * requestScanMicr; any other string uses the other filter.
     */
    String m_format;

    // -----------------------------------------------------
    // internal
    //

    String m_logicalName;

    boolean m_enabled;

    /**
     * Opened by setDeviceEnabled(true) and set back to null on disable or close; the object also
     * serves as the monitor that keeps port writes, reads and status reads from interleaving.
     */
    StarIOPort m_port;

    String m_portName;

    String m_portSettings;

    /**
     * Set by open; the event thread calls into it, so open must come before the device is enabled.
     */
    EventCallbacks m_eventCallbacks;

    /**
     * Guards the event queue, m_dataCount, m_freezeEvents and m_dataEventEnabled; notifyAll on it
     * wakes the event thread to look at the queue again.
     */
    Object m_eventLock = new Object();

    /**
     * Pending events in arrival order; consumeEventOrDie removes them one at a time, not always
     * from the head.
     */
    Vector m_eventQueue = new Vector();

    /**
     * One-element flag that is also its own monitor; claim sets it and release clears it.
     */
    boolean[] m_claimLock;

    /**
     * Held in an array so it can be its own lock; it starts IDLE and the only change made in this
     * class is to CLOSED in close.
     */
    int[] m_serviceState = {JposConst.JPOS_S_IDLE};

    /**
     * Cleared by killEventThread so that consumeEventOrDie returns null and the event thread ends.
     */
    boolean m_eventThreadLife = true;

    Thread m_eventThread;

    /**
     * Read and cleared under m_statusLock; once false, the status thread exits at its next check.
     */
    boolean m_statusThreadLife = true;

    Thread m_statusThread;

    Object m_statusLock = new Object();

    /**
     * Latest status read, replaced by each updateStatus under the array's own monitor, which is
     * notified on every replacement.
     */
    StarPrinterStatus m_cachedStatus[] = {new StarPrinterStatus()};

    /**
     * Source object given to every event this service queues.
     */
    Object m_instance = this;

    /**
     * Passed to StarIOPort.getPort on enable; an optional ioTimeoutMillis property of type Integer
     * overrides the 5000 ms default.
     */
    int m_ioTimeoutMillis = 5000;

    /**
     * No-progress limit in ms for writes: a write stops only after this long with no bytes
     * accepted, because each partial write restarts the clock.
     */
    int m_ioProgressTimeout = 10000;

    // -----------------------------------------------------
    // properties
    //
    int[] m_powerNotifyEnabled = {JposConst.JPOS_PN_DISABLED};

    /**
     * Set from status byte 6 by updateStatus(StarPrinterStatus); insertion, removal and
     * checkHealth decide on it.
     */
    boolean m_slipPaperPresent = false;

    // -----------------------------------------------------
    // common properties
    //
    boolean m_autoDisable;

    boolean m_capCompareFirmwareVersion;

    int m_capPowerReporting;

    boolean m_capStatisticsReporting;

    boolean m_capUpdateFirmware;

    boolean m_capUpdateStatistics;

    String m_checkHealthText = "";

    boolean m_claimed;

    int m_dataCount;

    boolean m_dataEventEnabled;

    boolean m_deviceEnabled;

    boolean m_freezeEvents;

    int m_powerNotify;

    /**
     * Array so it can be its own lock; it moves among UNKNOWN, OFF, OFFLINE and ONLINE only while
     * power notify is enabled.
     */
    int[] m_powerState = {JposConst.JPOS_PS_UNKNOWN};

    int m_state;

    String m_deviceControlDescription;

    int m_deviceControlVersion;

    String m_deviceServiceDescription;

    int m_deviceServiceVersion;

    String m_physicalDeviceDescription;

    String m_physicalDeviceName;

    boolean m_capValidationDevice;

    // -----------------------------------------------------
    // MICR data
    //
    String m_rawData = "";

    /**
     * This and the other number fields are refilled by getParsedRawData after each valid scan.
     */
    String m_accountNumber = "";

    String m_amount = "";

    String m_bankNumber = "";

    String m_EPC = "";

    String m_serialNumber = "";

    String m_transitNumber = "";

    /**
     * getParsedRawData sets personal or business; it stays unknown until the first valid scan.
     */
    int m_checkType = jpos.MICRConst.MICR_CT_UNKNOWN;

    /**
     * getParsedRawData sets this back to unknown on every parse.
     */
    int m_countryCode = jpos.MICRConst.MICR_CC_UNKNOWN;

    // -----------------------------------------------------
    // constructors/finalize
    //

    public MICRService(JposEntry entry, boolean[] claimLock) throws JposException
    {
        // Each required property must exist with type exactly String; a missing or differently
        // typed entry fails with JPOS_E_NOSERVICE and stops construction.
        if (!entry.hasPropertyWithName("model") || entry.getPropertyType("model") != String.class)
            throw new JposException(
                    JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"model\" of type String) is missing."
            );
        m_model = (String) entry.getPropertyValue("model");

        if (!entry.hasPropertyWithName("portName") || entry.getPropertyType("portName") != String.class)
            throw new JposException(
                    JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"portName\" of type String) is missing."
            );
        m_portName = (String) entry.getPropertyValue("portName");

        if (!entry.hasPropertyWithName("portSettings") || entry.getPropertyType("portSettings") != String.class)
            throw new JposException(
                    JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"portSettings\" of type String) is missing."
            );
        m_portSettings = (String) entry.getPropertyValue("portSettings");
        // ioTimeoutMillis is optional: when absent or not an Integer, the default stays.
        if (entry.hasPropertyWithName("ioTimeoutMillis") && entry.getPropertyType("ioTimeoutMillis") == Integer.class)
            m_ioTimeoutMillis = ((Integer) entry.getPropertyValue("ioTimeoutMillis"))
                    .intValue();

        if (!entry.hasPropertyWithName("format") || entry.getPropertyType("format") != String.class)
            throw new JposException(
                    JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"format\" of type String) is missing."
            );
        m_format = (String) entry.getPropertyValue("format");

        // The array is stored by reference, so every service built with the same array shares one
        // claim flag and one monitor.
        m_claimLock = claimLock;
    }

    /**
     * Tries to close when the object is collected and drops any failure, such as the BUSY error a
     * second close raises because the state is then CLOSED.
     */
    protected void finalize()
    {
        try
        {
            close();
        } catch (Exception e)
        {
        }
    }

    /*
    * interface Service
    */

    public synchronized void open(String logicalName, EventCallbacks callbacks) throws JposException
    {
        // Only records the name and callbacks; no device I/O happens until the device is enabled.
        m_logicalName = logicalName;
        m_eventCallbacks = callbacks;
    }

    public void close() throws JposException
    {
        // Only an IDLE service closes; after the first close the state is CLOSED, so a repeat
        // close throws JPOS_E_BUSY.
        if (getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(
                    JposConst.JPOS_E_BUSY,
                    "This request is illegal because the service is busy processing asynchoronous output."
            );
        try
        {
            // Disable and release failures are ignored so closing goes on even when the service
            // was never claimed or enabled.
            setDeviceEnabled(false);
        } catch (JposException e)
        {
        }

        try
        {
            release();
        } catch (JposException e)
        {
        }
        // Releases a port left open if the disable step above failed.
        if (m_port != null)
        {
            StarIOPort.releasePort(m_port);
            m_port = null;
        }
        synchronized (m_serviceState)
        {
            m_serviceState[0] = JposConst.JPOS_S_CLOSED;
        }
    }

    /**
     * The flag and monitor are the array handed to the constructor, so services built with the
     * same array share one claim. Waits up to timeout ms for release() to free it, or for as long
     * as it takes with JPOS_FOREVER. Any other timeout of 0 or less fails at once if claimed.
     */
    public void claim(int timeout) throws JposException
    {
        synchronized (m_claimLock)
        {
            // Waits only while the flag is set and time remains; each timed wait subtracts the
            // measured time, e.g. timeout 1000 with a wakeup after 300 ms leaves 700 for the next
            // wait.
            while (m_claimLock[0] && (timeout > 0 || timeout == JposConst.JPOS_FOREVER))
            {
                try
                {
                    if (timeout == JposConst.JPOS_FOREVER)
                    {
                        m_claimLock.wait();
                        continue;
                    }
                    long started = System.currentTimeMillis();
                    m_claimLock.wait(timeout);
                    long finished = System.currentTimeMillis();
                    long elapsed = finished - started;
                    // A wait that overran the budget sets it to 0, which ends the loop; the flag
                    // test below then decides between success and timeout.
                    if (elapsed > timeout)
                        timeout = 0;
                    else
                        timeout = (int) (timeout - elapsed);
                } catch (InterruptedException e)
                {
                    // An interrupt aborts the claim with JPOS_E_ILLEGAL and leaves the flag
                    // untouched.
                    throw new JposException(
                            JposConst.JPOS_E_ILLEGAL,
                            "The claim operation was aborted because of thread interruption."
                    );
                }
            }
            if (m_claimLock[0])
                throw new JposException(
                        JposConst.JPOS_E_TIMEOUT,
                        "The claim operation timed out"
                );
            m_claimLock[0] = true;
        }
    }

    public void release() throws JposException
    {
        synchronized (m_claimLock)
        {
            if (!m_claimLock[0])
                throw new JposException(
                        JposConst.JPOS_E_ILLEGAL,
                        "This request is illegal because the service is not already claimed."
                );
            // setDeviceEnabled(false) runs while m_claimLock is held; its own claimed check locks
            // the same monitor again, which Java allows because monitors are reentrant.
            setDeviceEnabled(false);
            m_claimLock[0] = false;
            // Wakes every thread waiting in claim so that one of them can take the flag.
            m_claimLock.notifyAll();
        }
    }

    public void checkHealth(int level) throws JposException
    {

        String status = "";

        // Only the external level is accepted. The text is rebuilt on each call and records
        // progress, so after a failure it still shows how far the check got.
        if (level != JposConst.JPOS_CH_EXTERNAL)
            throw new JposException(
                    JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the specified checkHealth level is unsupported."
            );

        verifyEnabledState();

        m_checkHealthText = "Doing checkHealth...\n";

        try
        {
            // Data events are turned on so that the DataEvent queued by a successful scan can be
            // delivered.
            setDataEventEnabled(true);
        } catch (JposException e)
        {
            m_checkHealthText = m_checkHealthText + "    failure - " + e.getMessage() + "\n";
            m_checkHealthText = m_checkHealthText + "aborted!\n";
            throw e;
        }

        // Refreshes m_slipPaperPresent right before the test instead of relying on the last poll.
        updateStatus();
        if (!m_slipPaperPresent)
        {
            m_checkHealthText = m_checkHealthText + "  failure";
            throw new JposException(
                    JposConst.JPOS_E_EXTENDED,
                    jpos.MICRConst.JPOS_EMICR_NOCHECK,
                    "CheckHealth failed because a check is not detected.\n                    Please insert a check."
            );
        }

        // On a failed scan the check is ejected and the call waits without limit for its removal
        // before throwing NODATA.
        if (!requestScanMicr())
        {

            beginRemoval(-1);
            endRemoval();

            throw new JposException(
                    JposConst.JPOS_E_EXTENDED,
                    jpos.MICRConst.JPOS_EMICR_NODATA,
                    "CheckHealth failed because the entire input data stream was unreadable.\n                    No data is available."
            );

        } else
        {
            try
            {
                // The getters return the fields getParsedRawData filled during the scan just made.
                m_checkHealthText = m_checkHealthText + "  RawData\t= " + getRawData() + "\n";
                m_checkHealthText = m_checkHealthText + "  AccountNumber\t= " + getAccountNumber() + "\n";
                m_checkHealthText = m_checkHealthText + "  BankNumber\t= " + getBankNumber() + "\n";
                m_checkHealthText = m_checkHealthText + "  SerialNumber\t= " + getSerialNumber() + "\n";
                m_checkHealthText = m_checkHealthText + "  TransitNumber\t= " + getTransitNumber() + "\n";

                String ct;

                // Any value outside the known constants is printed as MICR_CT_UNKNOWN; the country
                // code below works the same way.
                switch (getCheckType())
                {

                    case jpos.MICRConst.MICR_CT_PERSONAL:
                        ct = "MICR_CT_PERSONAL";
                        break;

                    case jpos.MICRConst.MICR_CT_BUSINESS:
                        ct = "MICR_CT_BUSINESS";
                        break;

                    case jpos.MICRConst.MICR_CT_UNKNOWN:
                        ct = "MICR_CT_UNKNOWN";
                        break;

                    default:
                        ct = "MICR_CT_UNKNOWN";
                        break;

                }

                m_checkHealthText = m_checkHealthText + "  CheckType\t= " + ct + "\n";

                String cc;

                switch (getCountryCode())
                {

                    case jpos.MICRConst.MICR_CC_USA:
                        cc = "MICR_CC_USA";
                        break;

                    case jpos.MICRConst.MICR_CC_CANADA:
                        cc = "MICR_CC_CANADA";
                        break;

                    case jpos.MICRConst.MICR_CC_MEXICO:
                        cc = "MICR_CC_MEXICO";
                        break;

                    case jpos.MICRConst.MICR_CC_UNKNOWN:
                        cc = "MICR_CC_UNKNOWN";
                        break;

                    default:
                        cc = "MICR_CC_UNKNOWN";
                        break;

                }

                m_checkHealthText = m_checkHealthText + "  CountryCode\t= " + cc + "\n";

                // Ejects the check and waits without limit for removal, so checkHealth returns
                // only after the check is taken out.
                beginRemoval(-1);
                endRemoval();
            } catch (JposException e)
            {
                // Failures from the removal steps also land here and are written to the text
                // before being rethrown.
                m_checkHealthText = m_checkHealthText + "  failure - " + e.getMessage() + "\n";
                m_checkHealthText = m_checkHealthText + "aborted!\n";
                throw e;
            }
        }

        m_checkHealthText = m_checkHealthText + "success!\n";
    }

    public void clearInput()
    {
        // Drops every pending event, status and error events as well as data, and zeroes the data
        // count.
        synchronized (m_eventLock)
        {
            m_eventQueue.clear();
            m_dataCount = 0;
        }
    }

    public void directIO(int command, int[] data, Object object) throws JposException
    {
        // This method and the firmware and statistics methods below always reject the call with
        // JPOS_E_ILLEGAL, in line with the false capability getters.
        throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request failed because this function is not supported."
        );
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
    {
        throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request failed because this function is not supported."
        );
    }

    public void resetStatistics(String statisticsBuffer) throws JposException
    {
        throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request failed because this function is not supported."
        );
    }

    public void retrieveStatistics(String[] statisticsBuffer) throws JposException
    {
        throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request failed because this function is not supported."
        );
    }

    public void updateFirmware(String firmwareFileName) throws JposException
    {
        throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request failed because this function is not supported."
        );
    }

    public void updateStatistics(String statisticsBuffer) throws JposException
    {
        throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request failed because this function is not supported."
        );
    }

    public void beginInsertion(int timeout) throws JposException
    {
        boolean infinity = false;
        verifyEnabledState();
        // Status is read before the checks, so a check already present lets timeout 0 succeed: the
        // loop then never runs and the test after it passes.
        updateStatus();
        if (getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(
                    JposConst.JPOS_E_BUSY,
                    "This request is illegal because the service is busy."
            );

        // -1 means wait forever; anything below -1 is rejected.
        if (timeout < -1)
            throw new JposException(
                    JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal. An invalid timeout parameter was specified."
            );
        if (timeout == -1)
        {
            infinity = true;
        }

        // Presence is read again on each pass; the wait is measured from one start time.
        long started = System.currentTimeMillis();
        // The loop polls without pausing, so while waiting it issues status reads back to back,
        // each under the port monitor.
        while (infinity || System.currentTimeMillis() - started < timeout)
        {
            updateStatus();
            if (m_slipPaperPresent)
                return;
        }
        if (m_slipPaperPresent)
            return;
        throw new JposException(
                JposConst.JPOS_E_TIMEOUT,
                "The beginInsertion operation timed out because a check is not inserted."
        );
    }

    public void beginRemoval(int timeout) throws JposException
    {
        boolean infinity = false;
        verifyEnabledState();
        if (getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(
                    JposConst.JPOS_E_BUSY,
                    "This request is illegal because the service is busy."
            );

        if (timeout < -1)
            throw new JposException(
                    JposConst.JPOS_E_ILLEGAL,
                    "This beginRemoval operation is illegal. An invalid timeout parameter was specified."
            );

        // Unlike beginInsertion, this sends the eject command before waiting, then polls the
        // sensor until the check reads as absent.
        requestEjectMicr();

        if (timeout == -1)
        {
            infinity = true;
        }

        updateStatus();
        long started = System.currentTimeMillis();
        // With timeout 0 the loop never runs and only the read made just before it decides the
        // result.
        while (infinity || System.currentTimeMillis() - started < timeout)
        {
            updateStatus();
            if (!m_slipPaperPresent)
                return;
        }
        if (!m_slipPaperPresent)
            return;
        throw new JposException(
                JposConst.JPOS_E_TIMEOUT,
                "The beginRemoval operation timed out because a check is not removed."
        );
    }

    public void endInsertion() throws JposException
    {
        verifyEnabledState();

        if (getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(
                    JposConst.JPOS_E_BUSY,
                    "This request is illegal because the service is busy."
            );

        // Relies on the presence flag from the last status read, such as the status thread's poll
        // or beginInsertion.
        if (m_slipPaperPresent == false)
            throw new JposException(
                    JposConst.JPOS_E_EXTENDED,
                    jpos.MICRConst.JPOS_EMICR_NOCHECK,
                    "This endInsertion operation failed because a check is not detected."
            );

        // The boolean result is not used; the outcome reaches the application as a DataEvent or a
        // NODATA error event.
        requestScanMicr();
    }

    public void endRemoval() throws JposException
    {
        verifyEnabledState();

        if (getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(
                    JposConst.JPOS_E_BUSY,
                    "This request is illegal because the service is busy."
            );

        // The flag tested after this command is the one left by the most recent status read, since
        // requestEndRemoval refreshes the status only on its failure paths.
        requestEndRemoval();

        if (m_slipPaperPresent)
        {
            throw new JposException(
                    JposConst.JPOS_E_EXTENDED,
                    jpos.MICRConst.JPOS_EMICR_CHECK,
                    "This endRemoval operation failed because a check is detected."
            );
        }
    }

    // -----------------------------------------------------
    // property set/get
    //
    public boolean getAutoDisable() throws JposException
    {
        return m_autoDisable;
    }

    public void setAutoDisable(boolean autoDisable) throws JposException
    {
        m_autoDisable = autoDisable;
    }

    public boolean getCapCompareFirmwareVersion() throws JposException
    {
        return false;
    }

    public int getCapPowerReporting() throws JposException
    {
        // Advanced reporting matches updateStatus, which queues OFF, OFFLINE and ONLINE status
        // events while power notify is enabled.
        return JposConst.JPOS_PR_ADVANCED;
    }

    public boolean getCapStatisticsReporting() throws JposException
    {
        return false;
    }

    public boolean getCapUpdateFirmware() throws JposException
    {
        return false;
    }

    public boolean getCapUpdateStatistics() throws JposException
    {
        return false;
    }

    public String getCheckHealthText() throws JposException
    {
        return m_checkHealthText;
    }

    public boolean getClaimed() throws JposException
    {
        // Reads the shared flag, so the result is true when any service sharing the array holds
        // the claim.
        synchronized (m_claimLock)
        {
            return m_claimLock[0];
        }
    }

    public int getDataCount() throws JposException
    {
        // Counts DataEvents still queued: raised on each valid scan, lowered when one is delivered
        // and zeroed by clearInput.
        return m_dataCount;
    }

    public boolean getDataEventEnabled() throws JposException
    {
        return m_dataEventEnabled;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
    {
        synchronized (m_eventLock)
        {
            m_dataEventEnabled = dataEventEnabled;
            // Wakes the event thread so data and error events held back while disabled can go out
            // once enabled.
            m_eventLock.notifyAll();
        }
    }

    public boolean getDeviceEnabled() throws JposException
    {
        return m_enabled;
    }

    public void setDeviceEnabled(boolean enabled) throws JposException
    {
        // Requires the claim and the IDLE state; asking for the current value returns without any
        // I/O.
        verifyClaimedState();

        if (getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(
                    JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the device is busy."
            );

        if (enabled == m_enabled)
            return;

        if (enabled)
        {
            try
            {
                m_port = StarIOPort.getPort(
                        m_portName,
                        m_portSettings,
                        m_ioTimeoutMillis
                );
                // Seeds the cache so the first updateStatus has a previous status to replace.
                m_cachedStatus[0] = m_port.retreiveStatus();
            } catch (StarIOPortException e)
            {
                // A port that opened before the status read failed is released, not kept.
                if (m_port != null)
                {
                    StarIOPort.releasePort(m_port);
                    m_port = null;
                }
                throw new JposException(
                        JposConst.JPOS_E_NOHARDWARE,
                        "The device communications channel could not be opened, chech the device and retry."
                );
            }
            // Threads start only after the port and the first status are in place, because both
            // threads use m_port.
            startEventThread();
            startStatusThread();
            m_enabled = true;
        } else
        {
            // The status thread is stopped before the port is released, so it is not inside a
            // status read at release; the event thread is joined next, and undelivered events stay
            // queued for the next enable.
            killStatusThread();
            killEventThread();
            StarIOPort.releasePort(m_port);
            m_port = null;
            m_enabled = false;
        }
    }

    public boolean getFreezeEvents() throws JposException
    {
        synchronized (m_eventLock)
        {
            return m_freezeEvents;
        }
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException
    {
        synchronized (m_eventLock)
        {
            m_freezeEvents = freezeEvents;
            // Wakes the event thread to look again; while frozen it delivers nothing and events
            // pile up.
            m_eventLock.notifyAll();
        }
    }

    public int getPowerNotify() throws JposException
    {
        synchronized (m_powerNotifyEnabled)
        {
            return m_powerNotifyEnabled[0];
        }
    }

    public void setPowerNotify(int powerNotify) throws JposException
    {
        // Only DISABLED or ENABLED are accepted; the value gates every power-state change in
        // updateStatus.
        if ((powerNotify != JposConst.JPOS_PN_DISABLED)
                && (powerNotify != JposConst.JPOS_PN_ENABLED))
            throw new JposException(
                    JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the powerNotify parameter is unsupported."
            );
        synchronized (m_powerNotifyEnabled)
        {
            m_powerNotifyEnabled[0] = powerNotify;
        }
    }

    public int getPowerState() throws JposException
    {
        synchronized (m_powerState)
        {
            return m_powerState[0];
        }
    }

    /**
     * Changes only the stored state; callers queue the matching StatusUpdateEvent themselves.
     */
    private void setPowerState(int state)
    {
        synchronized (m_powerState)
        {
            m_powerState[0] = state;
        }
    }

    public int getState() throws JposException
    {
        synchronized (m_serviceState)
        {
            return m_serviceState[0];
        }
    }

    public String getDeviceServiceDescription() throws JposException
    {
        return "Star Micronics JavaPOS MICR Service Driver";
    }

    public int getDeviceServiceVersion() throws JposException
    {
        return 1009012;
    }

    public String getPhysicalDeviceDescription() throws JposException
    {
        return "MICR";
    }

    public String getPhysicalDeviceName() throws JposException
    {
        return "Star Micronics MICR";
    }

    public String getAccountNumber() throws JposException
    {
        return m_accountNumber;
    }

    public String getAmount() throws JposException
    {
        return m_amount;
    }

    public String getBankNumber() throws JposException
    {
        return m_bankNumber;
    }

    public boolean getCapValidationDevice()
    {
        return true;
    }

    public int getCheckType() throws JposException
    {
        return m_checkType;
    }

    public int getCountryCode() throws JposException
    {
        return m_countryCode;
    }

    public String getEPC() throws JposException
    {
        return m_EPC;
    }

    public String getRawData() throws JposException
    {
        return m_rawData;
    }

    public String getSerialNumber() throws JposException
    {
        return m_serialNumber;
    }

    public String getTransitNumber() throws JposException
    {
        return m_transitNumber;
    }

    /**
     * Closes and ignores the BUSY error raised when the service is already closed.
     */
    public synchronized void deleteInstance() throws JposException
    {
        try
        {
            close();
        } catch (JposException e)
        {
        }
    }

    /* private machinery */


    private void addEvent(JposEvent event)
    {
        synchronized (m_eventLock)
        {
            // notifyAll wakes the event thread in consumeEventOrDie; callers that queue a
            // DataEvent raise m_dataCount themselves.
            m_eventQueue.add(event);
            m_eventLock.notifyAll();
        }
    }

    private JposEvent consumeEventOrDie()
    {
        // Blocks under m_eventLock until an event may be delivered, and returns null when the
        // thread is told to stop or is interrupted. With data events enabled the head of the queue
        // is taken; with them disabled the first event that is neither a DataEvent nor an
        // ErrorEvent is taken, so data and error events wait in order.
        synchronized (m_eventLock)
        {
            while (true)
            {
                boolean dataEnabled;
                try
                {
                    dataEnabled = getDataEventEnabled();
                } catch (JposException e)
                {
                    return null;
                }
                // Checked on every wakeup before the queue, so killEventThread ends the loop even
                // with events still queued.
                if (!m_eventThreadLife)
                    return null;
                int i = 0;
                if (!m_freezeEvents && !m_eventQueue.isEmpty())
                {
                    // i stays 0 when data events are enabled, so the head of the queue is chosen.
                    boolean found = true;
                    if (!dataEnabled)
                    {
                        // while data events are disabled only other events may be delivered
                        found = false;
                        for (i = 0; i < m_eventQueue.size(); ++i)
                        {
                            if (!
                                    (m_eventQueue.elementAt(i) instanceof DataEvent ||
                                            m_eventQueue.elementAt(i) instanceof ErrorEvent
                                    )
                            )
                            {
                                found = true;
                                break;
                            }
                        }
                    }
                    // Example: queue [DataEvent, StatusUpdateEvent] with data events off delivers
                    // the status event at index 1 and leaves the DataEvent queued.
                    if (found)
                    {
                        // A delivered DataEvent lowers m_dataCount so getDataCount tracks what is
                        // still queued.
                        if (m_eventQueue.elementAt(i) instanceof DataEvent)
                            --m_dataCount;
                        return (JposEvent) m_eventQueue.remove(i);
                    }
                }
                try
                {
                    // Waits without timeout; addEvent and the data-enable, freeze and stop paths
                    // notify this monitor.
                    m_eventLock.wait();
                } catch (InterruptedException e)
                {
                    return null;
                }
            }
        }
    }

    private void startEventThread()
    {
        // Does nothing if a thread is already recorded; the life flag is set before start so the
        // new thread does not exit at once.
        if (m_eventThread != null)
            return;
        m_eventThreadLife = true;
        m_eventThread = new Thread(new EventServer());
        m_eventThread.start();
    }

    private void killEventThread()
    {
        synchronized (m_eventLock)
        {
            // The flag is set under the lock the thread waits on, so the wakeup cannot be missed;
            // join then waits for the thread to leave.
            m_eventThreadLife = false;
            m_eventLock.notifyAll();
        }
        try
        {
            m_eventThread.join();
        } catch (InterruptedException e)
        {
        } finally
        {
            // The field is cleared even if the join is interrupted, so a later enable starts a
            // fresh thread.
            m_eventThread = null;
        }
    }

    private void startStatusThread()
    {
        if (m_statusThread != null)
            return;
        m_statusThreadLife = true;
        m_statusThread = new Thread(new StatusServer());
        m_statusThread.start();
    }

    private void killStatusThread()
    {
        synchronized (m_statusLock)
        {
            // The notifyAll cuts short the one-second wait in StatusServer so the join below does
            // not wait out the pause.
            m_statusThreadLife = false;
            m_statusLock.notifyAll();
        }
        try
        {
            m_statusThread.join();
        } catch (InterruptedException e)
        {
        } finally
        {
            m_statusThread = null;
        }
    }

    private void updateStatus() throws JposException
    {
        StarPrinterStatus newStatus;
        // Reads the device status under the port monitor and turns failures and recoveries into
        // power-state changes; it locks m_port, so it needs an enabled service. Example with power
        // notify on: a failed read from ONLINE sets OFF, queues POWER_OFF and throws NOHARDWARE;
        // the next read that reports offline sets OFFLINE once, and a later online read sets
        // ONLINE once.
        synchronized (m_port)
        {
            // check for unexpected power-off
            try
            {
                newStatus = m_port.retreiveStatus();
            } catch (StarIOPortException e)
            {
                // cannot talk to the printer....
                if (getPowerNotify() == JposConst.JPOS_PN_ENABLED &&
                        getPowerState() != JposConst.JPOS_PS_OFF)
                {
                    setPowerState(JposConst.JPOS_PS_OFF);
                    addEvent(
                            new StatusUpdateEvent(
                                    m_instance,
                                    JposConst.JPOS_SUE_POWER_OFF
                            )
                    );
                }
                // The exception is thrown on every failed read, while the POWER_OFF event is
                // queued only on the change into OFF.
                throw new JposException(
                        JposConst.JPOS_E_NOHARDWARE,
                        "this print operation failed because device communication failed."
                );
            }
            // device is reachable again after power-off but still offline
            if (getPowerNotify() == JposConst.JPOS_PN_ENABLED &&
                    newStatus.offline && getPowerState() == JposConst.JPOS_PS_OFF)
            {
                setPowerState(JposConst.JPOS_PS_OFFLINE);
                addEvent(
                        new StatusUpdateEvent(
                                m_instance,
                                JposConst.JPOS_SUE_POWER_OFFLINE
                        )
                );
            }
            // The finally part runs even if the inner update throws, so a return to online is
            // still reported; when the inner call has already set ONLINE, this check finds it and
            // queues nothing more.
            try
            {
                // dispatch status
                updateStatus(newStatus);
            } finally
            {
                // check for power-on
                if (getPowerNotify() == JposConst.JPOS_PN_ENABLED &&
                        !newStatus.offline && getPowerState() != JposConst.JPOS_PS_ONLINE)
                {
                    setPowerState(JposConst.JPOS_PS_ONLINE);
                    addEvent(
                            new StatusUpdateEvent(
                                    m_instance,
                                    JposConst.JPOS_SUE_POWER_ONLINE
                            )
                    );
                }
            }
        }
    }

    private void updateStatus(StarPrinterStatus newStatus) throws JposException
    {
        // Power events come only with power notify enabled, and each only on a change of state, so
        // repeated offline reads queue a single OFFLINE event.
        if (getPowerNotify() == JposConst.JPOS_PN_ENABLED)
        {
            if (newStatus.offline)
            {
                if (getPowerState() != JposConst.JPOS_PS_OFFLINE)
                {
                    setPowerState(JposConst.JPOS_PS_OFFLINE);
                    addEvent(
                            new StatusUpdateEvent(
                                    m_instance,
                                    JposConst.JPOS_SUE_POWER_OFFLINE
                            )
                    );
                }
            } else
            {
                if (getPowerState() != JposConst.JPOS_PS_ONLINE)
                {
                    setPowerState(JposConst.JPOS_PS_ONLINE);
                    addEvent(
                            new StatusUpdateEvent(
                                    m_instance,
                                    JposConst.JPOS_SUE_POWER_ONLINE
                            )
                    );
                }
            }
        }
        synchronized (m_cachedStatus)
        {
            m_cachedStatus[0] = newStatus;
            m_cachedStatus.notifyAll();

            // slip paper sensor bits of the status
            if (newStatus.rawLength >= 9)
            {
                if ((newStatus.raw[6] & 0x60) == 0x60)
                {
                    m_slipPaperPresent = false;
                } else
                {
                    m_slipPaperPresent = true;
                }
            }
        }
    }

    private void verifyClaimedState() throws JposException
    {
        synchronized (m_claimLock)
        {
            if (!m_claimLock[0])
                throw new JposException(
                        JposConst.JPOS_E_NOTCLAIMED,
                        "This service is not claimed."
                );
        }
    }

    private void verifyEnabledState() throws JposException
    {
        if (!m_enabled)
            throw new JposException(
                    JposConst.JPOS_E_DISABLED,
                    "The service is not enabled."
            );
    }


    private boolean requestScanMicr() throws JposException
    {
        // Sends the read command, waits 3 s, makes one read and runs the reply through the
        // READSTATE parser. A valid line is stored in m_rawData, parsed into fields and announced
        // by a DataEvent, returning true; anything else clears m_rawData, queues a NODATA error
        // event and returns false. The port monitor is held throughout, so status polls wait until
        // the scan ends.
        verifyEnabledState();

        int i;
        int limit = 0;

        synchronized (m_port)
        {
            // verify printer online
            updateStatus();
            // The power state changes only while power notify is enabled; with it disabled from
            // the start the state stays UNKNOWN and neither check fails.
            if (getPowerState() == JposConst.JPOS_PS_OFFLINE)
            {
                throw new JposException(
                        JposConst.JPOS_E_OFFLINE,
                        "This print operation failed because the device is offline."
                );
            }
            if (getPowerState() == JposConst.JPOS_PS_OFF)
            {
                throw new JposException(
                        JposConst.JPOS_E_NOHARDWARE,
                        "This print operation failed because the device is off."
                );
            }

            // send MICR read command
            byte[] rawCommands = {
                    (byte) 0x1b,
                    (byte) 0x2b,
                    (byte) 0x41,
                    (byte) 0x33,
                    (byte) 0x1b,
                    (byte) 0x1c,
                    (byte) 0x4d,
                    (byte) 0x31,
                    m_format.equals("CMC7") ? (byte) 0x31 : (byte) 0x30,
            };

            // The last command byte depends on m_format: 0x31 for exactly "CMC7", 0x30 otherwise.
            OutputDataSet commands = new OutputDataSet();
            commands.addOutputData(rawCommands);

            // verify printer online
            updateStatus();
            try
            {
                m_port.beginCheckedBlock();
                for (i = 0; i < commands.getSize(); ++i)
                {
                    byte[] currentData = commands.getOutputData(i);

                    // printer i/o
                    long started = System.currentTimeMillis();
                    int transferred = 0;
                    int deltaTransferred;
                    // The limit counts time without progress: each call that writes bytes restarts
                    // the clock. Example: 3 bytes every 8 s keeps going, while 10 s of zero-byte
                    // writes ends the loop.
                    while ((System.currentTimeMillis() - started < m_ioProgressTimeout) &&
                            (transferred < currentData.length))
                    {
                        deltaTransferred = m_port.writePort(
                                currentData,
                                transferred,
                                currentData.length - transferred
                        );
                        transferred += deltaTransferred;
                        if (deltaTransferred != 0)
                            started = System.currentTimeMillis();
                    }

                    // did it time out?
                    if (transferred < currentData.length)
                    {
                        // An incomplete write refreshes the status, which may queue power events,
                        // then throws TIMEOUT.
                        updateStatus();
                        throw new JposException(JposConst.JPOS_E_TIMEOUT);
                    }
                }


                // starting to read in from MICR
                READSTATE = MICRService.INIT;
                boolean readingMicr = true;
                boolean valid = false;
                boolean lastchar0x0a = false;
                String buffer = "";

                byte[] lineBuffer = new byte[100];
                int cnt = 0;
                // sleep waits on this object's monitor for 3 s while the port monitor stays held,
                // giving the device time to send its reply before the single read below.
                sleep(3000);
                // This one read of at most 99 bytes supplies all the input for the scan.
                int n = m_port.readPort(lineBuffer, 0, 99);

                if (n == 0)
                {
                    // Detected timeout without receiving anything.
                    valid = false;
                    readingMicr = false;
                }

                // The loop walks lineBuffer up to its full 100 bytes; slots past the n bytes read
                // keep their initial 0, and a 0 in INIT falls to the default case and stays in
                // INIT.
                while (readingMicr == true && cnt < lineBuffer.length)
                {
                    // The byte is sign-extended to int, so values 0x80 and up become negative and
                    // match no case.
                    int c = lineBuffer[cnt];

                    // ------------------------------------------------------------
                    // skip over everything that is not the start of NSB
                    if (READSTATE == MICRService.INIT)
                    {
                        // 0x1b opens a check line, a byte from the length set opens a block to
                        // skip, and every other byte is dropped.
                        if (c == 0x1b)
                        {
                            READSTATE = MICRService.MICRSTART;
                        } else
                        {
                            READSTATE = MICRService.NSB;
                            switch (c)
                            { // Start lengthcount for NSB.
                                // Example: a lead byte 0x21 sets limit 7, so NSB drops the next 7
                                // bytes and then returns to INIT.
                                case 0x0f:
                                    limit = 6;
                                    break;
                                case 0x21:
                                    limit = 7;
                                    break;
                                case 0x23:
                                    limit = 8;
                                    break;
                                case 0x25:
                                    limit = 9;
                                    break;
                                case 0x27:
                                    limit = 10;
                                    break;
                                case 0x29:
                                    limit = 11;
                                    break;
                                case 0x2b:
                                    limit = 12;
                                    break;
                                case 0x2d:
                                    limit = 13;
                                    break;
                                case 0x2f:
                                    limit = 14;
                                    break;
                                default:
                                    READSTATE = MICRService.INIT;
                            }
                        }
                    }
                    // ------------------------------------------------------------
                    // This is an NSB record ....
                    // .. just reject it.
                    else if (READSTATE == MICRService.NSB)
                    {

                        // this must be an NSB -- skip bytes
                        --limit;
                        if (limit == 0)
                        {
                            READSTATE = MICRService.INIT;
                        }
                    }
                    // ------------------------------------------------------------
                    // skip everything until there is a comma
                    else if (READSTATE == MICRService.MICRSTART)
                    {
                        // Bytes between 0x1b and the first comma are skipped.
                        if (c == 0x2c)
                        {
                            READSTATE = MICRService.MICR;
                        }
                    }
                    // ------------------------------------------------------------
                    // process MICR bytes ....
                    // ... looking for a series of two bytes of 0x0A 0x00
                    else if (READSTATE == MICRService.MICR)
                    {
                        // The flag stays set once a 0x0a is seen, so any later 0x00 ends the line;
                        // 0x0a itself is never added to the buffer.
                        if (c == 0x0a)
                        {
                            lastchar0x0a = true;
                        } else if (c == 0x00 && lastchar0x0a == true)
                        {
                            // found end of micr, break.
                            READSTATE = MICRService.INIT;
                            readingMicr = false;
                            if (buffer == "")
                            {
                                valid = false;
                            } else
                            {
                                valid = true;
                            }
                        } else if (c == 0x00 && lastchar0x0a == false)
                        {
                            // A 0x00 with no earlier 0x0a ends the scan as invalid.
                            READSTATE = MICRService.INIT;
                            readingMicr = false;
                            valid = false;
                        } else if (m_format.equals("CMC7"))
                        {
                            // The CMC7 filter keeps digits, space and the symbols # / = > ^ as
                            // they are; any other byte ends the scan as invalid.
                            switch (c)
                            {
                                case 0x20:     // ' '
                                case 0x23:     // '#'
                                case 0x2f:     // '/'
                                case 0x30:     // '0'
                                case 0x31:     // '1'
                                case 0x32:     // '2'
                                case 0x33:     // '3'
                                case 0x34:     // '4'
                                case 0x35:     // '5'
                                case 0x36:     // '6'
                                case 0x37:     // '7'
                                case 0x38:     // '8'
                                case 0x39:     // '9'
                                case 0x3d:     // '='
                                case 0x3e:     // '>'
                                case 0x5e:     // '^'
                                    buffer += (char) c;
                                    break;
                                default:
                                    READSTATE = MICRService.INIT;
                                    readingMicr = false;
                                    valid = false;
                                    break;
                            }
                        } else
                        {
                            // The other filter keeps digits and spaces and maps A, O, T and D to
                            // a, o, t and -, the markers getParsedRawData looks for; any other
                            // byte ends the scan as invalid.
                            switch (c)
                            {
                                case 0x20:     // ' '
                                case 0x30:     // '0'
                                case 0x31:     // '1'
                                case 0x32:     // '2'
                                case 0x33:     // '3'
                                case 0x34:     // '4'
                                case 0x35:     // '5'
                                case 0x36:     // '6'
                                case 0x37:     // '7'
                                case 0x38:     // '8'
                                case 0x39:     // '9'
                                    buffer += (char) c;
                                    break;
                                case 0x41:     // 'A'
                                    buffer += 'a';
                                    break;
                                case 0x4f:     // 'O'
                                    buffer += 'o';
                                    break;
                                case 0x54:     // 'T'
                                    buffer += 't';
                                    break;
                                case 0x44:     // 'D'
                                    buffer += '-';
                                    break;
                                default:
                                    READSTATE = MICRService.INIT;
                                    readingMicr = false;
                                    valid = false;
                                    break;
                            }
                        }

                    } else
                    {
                        // This must be a very messed up record.
                        READSTATE = MICRService.INIT;
                        readingMicr = false;
                        valid = false;
                    }
                    // Read the next byte
                    ++cnt;
                }

                // ------------------------------------------------------------------------
                if (valid == true)
                {
                    // The line replaces m_rawData before parsing, because getParsedRawData works
                    // from that field.
                    m_rawData = buffer;
                    getParsedRawData();
                    // The count is raised before the event is queued, matching the decrement in
                    // consumeEventOrDie on delivery.
                    m_dataCount++;
                    addEvent(
                            new DataEvent(
                                    m_instance,
                                    0
                            )
                    );
                    if (getAutoDisable())
                    {
                        return true;
                    }
                    return true;
                }
                // On failure the raw data is cleared, but the parsed fields from the last valid
                // scan keep their values.
                m_rawData = "";
                // Reports NODATA with CLEAR as its response; like a DataEvent it is held back
                // while data events are disabled.
                addEvent(
                        new WaitableErrorEvent(
                                this.m_instance,
                                JposConst.JPOS_E_EXTENDED,
                                jpos.MICRConst.JPOS_EMICR_NODATA,
                                JposConst.JPOS_EL_INPUT,
                                JposConst.JPOS_ER_CLEAR
                        )
                );
                return false;

                // end starting to read in from MICR

            } catch (StarIOPortException e)
            {
                // Port errors during the write or the read refresh the status and surface as
                // TIMEOUT.
                updateStatus();
                throw new JposException(JposConst.JPOS_E_TIMEOUT);
            }
        }
    }

    private void requestEjectMicr() throws JposException
    {
        // Writes the eject command with the same no-progress write loop as the scan, under the
        // port monitor; it reads no reply and does not check the power state first.
        synchronized (m_port)
        {
            try
            {
                // command check eject
                byte[] rawCommands =
                        {
                                (byte) 0x1b,
                                (byte) 0x2b,
                                (byte) 0x41,
                                (byte) 0x33,
                                (byte) 0x1b,
                                (byte) 0x0c,
                                (byte) 0x32
                        };
                OutputDataSet commands = new OutputDataSet();
                commands.addOutputData(rawCommands);

                m_port.beginCheckedBlock();
                for (int i = 0; i < commands.getSize(); ++i)
                {
                    byte[] currentData = commands.getOutputData(i);

                    // printer i/o
                    long started = System.currentTimeMillis();
                    int transferred = 0;
                    int deltaTransferred;
                    while ((System.currentTimeMillis() - started < m_ioProgressTimeout) &&
                            (transferred < currentData.length))
                    {
                        deltaTransferred = m_port.writePort(
                                currentData,
                                transferred,
                                currentData.length - transferred
                        );
                        transferred += deltaTransferred;
                        if (deltaTransferred != 0)
                            started = System.currentTimeMillis();
                    }

                    // did it time out?
                    if (transferred < currentData.length)
                    {
                        updateStatus();
                        throw new JposException(JposConst.JPOS_E_TIMEOUT);
                    }
                }
            } catch (StarIOPortException e)
            {
                updateStatus();
                throw new JposException(JposConst.JPOS_E_TIMEOUT);
            }
        }
    }

    private void requestEndRemoval() throws JposException
    {
        // Writes the end-removal command in the same way as requestEjectMicr, again without
        // reading a reply.
        synchronized (m_port)
        {
            try
            {
                // command end of check removal
                byte[] rawCommands =
                        {
                                (byte) 0x1b,
                                (byte) 0x2b,
                                (byte) 0x41,
                                (byte) 0x30
                        };
                OutputDataSet commands = new OutputDataSet();
                commands.addOutputData(rawCommands);

                m_port.beginCheckedBlock();
                for (int i = 0; i < commands.getSize(); ++i)
                {
                    byte[] currentData = commands.getOutputData(i);

                    // printer i/o
                    long started = System.currentTimeMillis();
                    int transferred = 0;
                    int deltaTransferred;
                    while ((System.currentTimeMillis() - started < m_ioProgressTimeout) &&
                            (transferred < currentData.length))
                    {
                        deltaTransferred = m_port.writePort(
                                currentData,
                                transferred,
                                currentData.length - transferred
                        );
                        transferred += deltaTransferred;
                        if (deltaTransferred != 0)
                            started = System.currentTimeMillis();
                    }

                    // did it time out?
                    if (transferred < currentData.length)
                    {
                        updateStatus();
                        throw new JposException(JposConst.JPOS_E_TIMEOUT);
                    }
                }
            } catch (StarIOPortException e)
            {
                updateStatus();
                throw new JposException(JposConst.JPOS_E_TIMEOUT);
            }
        }
    }

    private void getParsedRawData() throws JposException
    {
        // Splits m_rawData into serial, transit, bank and account numbers and sets the check type,
        // using 'o' and 't' as field markers and skipping '-'. It reads charAt(0), so m_rawData
        // must hold at least one character. The index i carries over from the transit search into
        // the account and serial searches that follow.
        int i = 0;

        m_serialNumber = "";
        m_transitNumber = "";
        m_bankNumber = "";
        m_accountNumber = "";
        m_countryCode = jpos.MICRConst.MICR_CC_UNKNOWN;

        // A leading 'o' marks a business check: the serial is the run of digits and dashes right
        // after it, kept only if an 'o' closes it. Example: "o1234ot123456789t98765o" gives serial
        // 1234, transit 123456789, bank 45678 and account 98765.
        if (m_rawData.charAt(0) == 'o')
        {
            m_checkType = jpos.MICRConst.MICR_CT_BUSINESS;

            for (i = 1; i < m_rawData.length(); ++i)
            {
                if (m_rawData.charAt(i) >= '0' && m_rawData.charAt(i) <= '9')
                {
                    m_serialNumber += m_rawData.charAt(i);
                    continue;
                }
                if (m_rawData.charAt(i) == '-')
                    continue;
                break;
            }
            // Running off the end, or stopping at any character other than 'o', discards the
            // serial.
            if (i == m_rawData.length())
            {
                // business checks must have an o at the end of the serial.
                m_serialNumber = "";
            } else
            {
                if (m_rawData.charAt(i) != 'o')
                {
                    m_serialNumber = "";
                }
            }
        } else
        {
            // Otherwise the check is personal and the serial is the run of digits and dashes at
            // the end, read backward and prepended so order is kept. Example:
            // "t123456789t12345678o1234" gives serial 1234, transit 123456789, bank 45678 and
            // account 12345678.
            m_checkType = jpos.MICRConst.MICR_CT_PERSONAL;

            for (i = m_rawData.length(); i > 0; --i)
            {
                if (m_rawData.charAt(i - 1) >= '0' && m_rawData.charAt(i - 1) <= '9')
                {
                    m_serialNumber = m_rawData.charAt(i - 1) + m_serialNumber;
                    continue;
                }
                if (m_rawData.charAt(i - 1) == '-')
                    continue;
                break;
            }
        }

        // Only the first 't' is used, and its digits count only if a second 't' closes them; with
        // no 't' at all, i ends at the length and the searches below find nothing.
        for (i = 0; i < m_rawData.length(); ++i)
        {
            if (m_rawData.charAt(i) == 't')
            {
                // extract the transit number
                for (++i; i < m_rawData.length(); ++i)
                {
                    if (m_rawData.charAt(i) >= '0' && m_rawData.charAt(i) <= '9')
                    {
                        m_transitNumber += m_rawData.charAt(i);
                        continue;
                    }
                    if (m_rawData.charAt(i) == '-')
                        continue;
                    break;
                }
                if (i == m_rawData.length())
                {
                    // transit number must have a t at the end in the raw data.
                    m_transitNumber = "";
                } else
                {
                    if (m_rawData.charAt(i) != 't')
                    {
                        m_transitNumber = "";
                    }
                }
                // After the break i points at the closing 't', or wherever the digit run stopped,
                // which is where the account search starts.
                break;
            }
        }

        // the transit number is a 9-digit number; the bank number is taken
        // from its 4th to 8th digits.
        if (m_transitNumber.length() == 9)
        {
            m_bankNumber = m_transitNumber.substring(3, 8);
        } else
        {
            // Any other length clears the transit number, and the bank number stays empty.
            m_transitNumber = "";
        }

        // if a serial number was already found, the account number is the
        // first run of digits after the transit number.
        if (m_serialNumber.length() > 0)
        {
            // The first digit after i starts the account; digits and dashes then extend it until
            // any other character.
            for (++i; i < m_rawData.length(); ++i)
            {
                if (m_rawData.charAt(i) >= '0' && m_rawData.charAt(i) <= '9')
                {
                    m_accountNumber += m_rawData.charAt(i);
                    break;
                }
            }
            // No digit after the transit means no account; the serial and transit are kept.
            if (m_accountNumber.length() <= 0)
            {
                return;
            }
            for (++i; i < m_rawData.length(); ++i)
            {
                if (m_rawData.charAt(i) >= '0' && m_rawData.charAt(i) <= '9')
                {
                    m_accountNumber += m_rawData.charAt(i);
                    continue;
                }
                if (m_rawData.charAt(i) == '-')
                    continue;
                break;
            }
            return;
        }

        // otherwise take the serial number and the account number from the
        // digits after the transit number: the serial number gets at most the
        // first 4 digits and the account number whatever follows
        for (++i; i < m_rawData.length(); ++i)
        {
            if (m_rawData.charAt(i) >= '0' && m_rawData.charAt(i) <= '9')
            {
                m_serialNumber += m_rawData.charAt(i);
                break;
            }
        }

        // Example: "t123456789t0012345678o" has no trailing digits, so the serial becomes 0012 and
        // the account 345678.
        if (m_serialNumber.length() > 0)
        {
            for (++i; i < m_rawData.length(); ++i)
            {
                if (m_rawData.charAt(i) >= '0' && m_rawData.charAt(i) <= '9')
                {
                    if (m_serialNumber.length() < 4)
                    {
                        m_serialNumber += m_rawData.charAt(i);
                    } else
                    {
                        m_accountNumber += m_rawData.charAt(i);
                    }
                    continue;
                }
                if (m_rawData.charAt(i) == '-')
                    continue;
                return;
            }
            return;
        }

    }

    /**
     * Synchronized on this service; wait releases this object's monitor during the pause, and an
     * interrupt just ends the pause early.
     */
    public synchronized void sleep(long timeout)
    {
        try
        {
            wait(timeout);
        } catch (InterruptedException e)
        {
        }
    }

    /**
     * Runs on the event thread until consumeEventOrDie returns null, passing each event to the
     * callback method for its type. The callbacks run without m_eventLock held, and events of any
     * other type are dropped.
     */
    private class EventServer implements Runnable
    {

        public void run()
        {
            for (; ; )
            {
                JposEvent event = consumeEventOrDie();
                if (event == null)
                    return;
                if (event instanceof StatusUpdateEvent)
                {
                    m_eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
                } else if (event instanceof OutputCompleteEvent)
                {
                    m_eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent) event);
                } else if (event instanceof DataEvent)
                {
                    m_eventCallbacks.fireDataEvent((DataEvent) event);
                } else if (event instanceof ErrorEvent)
                {
                    m_eventCallbacks.fireErrorEvent((ErrorEvent) event);
                } else if (event instanceof DirectIOEvent)
                {
                    m_eventCallbacks.fireDirectIOEvent((DirectIOEvent) event);
                }
            }
        }
    }


    /**
     * Polls the status about once a second while enabled; failed reads are ignored here because
     * updateStatus has already queued any power-off event. The life flag is checked before each
     * poll, and the timed wait on m_statusLock lets killStatusThread cut the pause short.
     */
    private class StatusServer implements Runnable
    {

        public void run()
        {
            for (; ; )
            {
                synchronized (m_statusLock)
                {
                    if (!m_statusThreadLife)
                        return;
                }
                try
                {
                    updateStatus();
                } catch (JposException e)
                {
                }
                synchronized (m_statusLock)
                {
                    try
                    {
                        m_statusLock.wait(1000);
                    } catch (InterruptedException e)
                    {
                    }
                }
            }
        }
    }


    /**
     * An ErrorEvent whose response getter blocks until setErrorResponse is called.
     */
    private class WaitableErrorEvent extends ErrorEvent
    {

        private boolean errorResponseSet;


        public WaitableErrorEvent(
                Object source,
                int errorCode,
                int errorCodeExtended,
                int errorLocus,
                int errorResponse
        )
        {
            super(source, errorCode, errorCodeExtended, errorLocus, errorResponse);
            errorResponseSet = false;
        }


        /**
         * Values other than RETRY and CLEAR are stored as CLEAR; setting the flag and notifying
         * releases any thread blocked in getErrorResponse.
         */
        public synchronized void setErrorResponse(int errorResponse)
        {
            if (errorResponse != JposConst.JPOS_ER_RETRY && errorResponse != JposConst.JPOS_ER_CLEAR)
                errorResponse = JposConst.JPOS_ER_CLEAR;
            this.errorResponse = errorResponse;
            errorResponseSet = true;
            notifyAll();
        }


        /**
         * Waits until a response is set, even though the constructor already stored one; an
         * interrupt stores CLEAR and ends the wait.
         */
        public synchronized int getErrorResponse()
        {
            while (!errorResponseSet)
                try
                {
                    wait();
                } catch (InterruptedException e)
                {
                    errorResponse = JposConst.JPOS_ER_CLEAR;
                    errorResponseSet = true;
                }
            return errorResponse;
        }
    }

}
