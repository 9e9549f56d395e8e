/*
 * Implements a JavaPOS POSPrinter device service that turns JavaPOS calls into station command
 * data and writes it to a printer through a StarIOPort. The constructor reads the configuration
 * entry and picks a model-specific Printer. open() records the callbacks and may build a
 * CommandEmulator. claim() sets a flag kept in an array supplied by the caller. Enabling opens the
 * port and starts three threads: one fires queued events, one polls status about once a second,
 * and one drains the asynchronous output queue. Print calls build an OutputDataSet through the
 * station objects, and parsePrintData() translates escape sequences in print text; the set is
 * written at once by outputData() or, in async mode, tagged with an output id and queued. Status
 * read during writes and polls is cached, each change raises a status update event, and a failed
 * async write becomes an error event whose response decides whether the item is retried or
 * dropped.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.commandemulator.CommandEmulator;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.utility.OutputDataSet;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService19;

public class POSPrinterService implements POSPrinterService19 {

    /**
     * Logical device name recorded by open().
     */
    String m_logicalName;

    // - methods that check the service's claim state use this lock
    boolean[] m_claimLock = new boolean[1];

    /**
     * True from a successful enable until the next disable. It is written only inside
     * setDeviceEnabled() under this object's monitor, and read without a lock by
     * verifyEnabledState() and getDeviceEnabled().
     */
    boolean m_enabled;

    // - the service state is kept in an array so that the array can also serve
    // as the lock guarding the state and the error properties.
    //
    // - Use the setServiceState() call to change this
    int[] m_serviceState = {JposConst.JPOS_S_IDLE};

    // - the power state is kept in an array so that the array can also serve
    // as its own lock.
    int[] m_powerState = {JposConst.JPOS_PS_UNKNOWN};
    /**
     * One-element array holding the PowerNotify setting, so the array is also its own lock.
     * setPowerNotify() stores only JPOS_PN_DISABLED or JPOS_PN_ENABLED. The power-state logic in
     * outputData() and both updateStatus() methods queues power events only while it holds the
     * enabled value.
     */
    int[] m_powerNotifyEnabled;
    /**
     * Pending request for a one-shot idle StatusUpdateEvent. It is guarded by m_serviceState and
     * cleared by setServiceState() or setFlagWhenIdle() as soon as the event is queued.
     */
    boolean m_flagWhenIdle;
    /**
     * When true, print, cut and slip calls queue their data for the output thread instead of
     * writing it before they return. It is read and written without a lock, so a change affects
     * the next call only.
     */
    boolean m_asyncMode;
    /**
     * Last id handed out by addAsyncOutput(), guarded by m_asyncOutputLock. Each queued set is
     * tagged with it, and its OutputCompleteEvent carries the same number.
     */
    int m_outputId;
    /**
     * The error level, station and string are guarded by the m_serviceState lock and set together
     * by setErrorLevel(), so a reader never sees them half updated.
     */
    int m_errorLevel;
    int m_errorStation;
    String m_errorString;
    /**
     * Log text built by checkHealth(). Each checked station adds lines, and the text ends with
     * either success! or aborted!.
     */
    String m_checkHealthText;
    /**
     * Unit for sizes passed to and returned from the line, barcode and bitmap methods.
     * mapModeToDots() and dotsToMapMode() return their input unchanged for any value other than
     * the twips, English and metric constants.
     */
    int m_mapMode;

    // - this object is used to synchronize access between the async output queue's
    // thread and the methods that shuffle the queue around
    Object m_asyncOutputLock;
    /**
     * FIFO of OutputDataSets waiting for the output thread. The head stays in the queue while it
     * is written and leaves only through firstAsyncOutputProcessed() or clearOutput(), which is
     * how a retried item gets written again.
     */
    Vector m_asyncOutputQueue;
    /**
     * Set to false by killOutputThread(), which makes retreiveAsyncOutputOrDie() return null and
     * ends the output thread; guarded by m_asyncOutputLock.
     */
    boolean m_outputThreadLife;
    /**
     * This is true from the moment the output thread takes the head item until
     * firstAsyncOutputProcessed() removes it or its output fails; clearOutput() waits on it.
     */
    boolean m_processingAsyncOutput;
    /**
     * Set by clearOutput() while it empties the queue, so retreiveAsyncOutputOrDie() does not hand
     * out another item in the meantime.
     */
    boolean m_clearOutputPending;
    /**
     * Null whenever no output thread runs; startOutputThread() checks this so that it never starts
     * a second thread.
     */
    Thread m_outputThread;

    // - this object is used to synchronize access between the event queue's
    // thread and the methods that shuffle the queue around, and the methods that
    // need to freeze/thaw events
    Object m_eventLock;
    /**
     * Events waiting for the event thread, fired in the order they were added; guarded by
     * m_eventLock.
     */
    Vector m_eventQueue;
    /**
     * While true, the event thread holds back every queued event. Events added meanwhile still
     * queue, and setFreezeEvents(false) wakes the thread to fire them in order.
     */
    boolean m_freezeEvents;
    /**
     * Cleared by killEventThread(), which makes consumeEventOrDie() return null.
     */
    boolean m_eventThreadLife;
    /**
     * Null when the event thread is not running; startEventThread() checks this.
     */
    Thread m_eventThread;

    // - this object is used by the status polling thread to sleep between polls
    // and to be woken up when it has to die.
    Object m_statusLock;
    /**
     * Cleared by killStatusThread(). The poll loop reads it under m_statusLock before each poll.
     */
    boolean m_statusThreadLife;
    /**
     * Null when the status thread is not running; startStatusThread() checks this.
     */
    Thread m_statusThread;

    // - this array is where the recent printer status is stored
    StarPrinterStatus[] m_cachedStatus;
    /**
     * Model-specific object chosen in the constructor. Station lookups, presence checks,
     * device-wide capabilities and the character set all go through it.
     */
    Printer m_printer;

    // - this is the instance of the command emulator used to process print data
    // Set this to null to disable the command emulator
    String m_commandEmulatorConfig;
    /**
     * Null unless open() was given a configuration. When set, outputData() passes every chunk
     * through it before writing.
     */
    CommandEmulator m_commandEmulator;

    // Beginning of configuration entry properties

    // - this is the port access object used to talk to the printer
    StarIOPort m_port;

    // - this is the name of the port specified in the configuration entry
    String m_portName;

    // - this is the set of settings specified in the configuration entry
    String m_portSettings;

    // - this is the I/O timeout value specified in the configuration entry
    int m_ioTimeoutMillis;

    // - this is the I/O progress timeout value specified in the configuration entry
    int m_ioProgressTimeout;

    // - this indicates whether printing should be done using beginCheckedBlock/endCheckedBlock.
    boolean m_doCheckedBlockPrinting;

    // end of configuration entry properties

    // - these variables are filled in at construction or open() time and are
    // not changed thereafter, so they are not created with any special locking
    // protocol
    EventCallbacks m_eventCallbacks;
    /**
     * Source object for every event this service raises; the constructor sets it to this service.
     */
    Object m_instance;

    /**
     * Runs close() when the object is collected and ignores any failure, such as the busy error
     * close() raises while output is still queued.
     */
    protected void finalize() {

        try {
            close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the JposEntry. model, portName and portSettings are required and must be Strings,
     * otherwise JPOS_E_NOSERVICE is thrown. ioTimeoutMillis, ioProgressTimeout,
     * doCheckedBlockPrinting and commandEmulatorConfig are optional and are used only when stored
     * with exactly the expected class, so a timeout given as a String silently keeps its default.
     */
    public POSPrinterService(JposEntry entry, boolean[] claimLock)
            throws JposException {

        // Defaults: power notify off, no idle request, synchronous mode, and output id 0, so the
        // first queued request gets id 1. The worker threads are created later, by
        // setDeviceEnabled(true).
        m_powerNotifyEnabled = new int[1];
        m_flagWhenIdle = false;
        m_asyncMode = false;
        m_outputId = 0;
        m_errorStation = 0;
        m_checkHealthText = "";
        m_mapMode = 1;
        m_asyncOutputLock = new Object();
        m_asyncOutputQueue = new Vector();
        m_outputThreadLife = true;
        m_processingAsyncOutput = false;
        m_clearOutputPending = false;
        m_eventLock = new Object();
        m_eventQueue = new Vector();
        m_freezeEvents = false;
        m_eventThreadLife = true;
        m_statusLock = new Object();
        m_statusThreadLife = true;
        // Starting status until the first real read on enable. updateStatus() compares every new
        // status with the cached one, so this slot is never left empty.
        m_cachedStatus = new StarPrinterStatus[1];
        m_cachedStatus[0] = new StarPrinterStatus();
        // Defaults used when the entry does not override them. The first value is passed to
        // StarIOPort.getPort() when the port opens. The second is how many milliseconds
        // outputData() waits without write progress before it gives up.
        m_ioTimeoutMillis = 5000;
        m_ioProgressTimeout = 10000;
        m_doCheckedBlockPrinting = true;
        m_instance = this;

        if (!entry.hasPropertyWithName("model")
                || entry.getPropertyType("model") != String.class)
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"model\" of type String) is missing.");

        String model = (String) entry.getPropertyValue("model");

        // Each supported model string maps onto its own Printer subclass, built from the same
        // entry. The comparison is exact and case-sensitive, and any other string is rejected with
        // JPOS_E_NOSERVICE.
        if (model.equals("TSP800")) {
            m_printer = new TSP800(entry);
        } else if (model.equals("TSP100")) {
            m_printer = new TSP100(entry);
        }  else if (model.equals("TSP743II")) {
            m_printer = new TSP743II(entry);
        } else if (model.equals("SP712")) {
            m_printer = new SP712(entry);
        } else if (model.equals("SP742")) {
            m_printer = new SP742(entry);
        } else if (model.equals("SP717")) {
            m_printer = new SP717(entry);
        } else if (model.equals("SP747")) {
            m_printer = new SP747(entry);
        } else if (model.equals("TSP651")) {
            m_printer = new TSP651(entry);
        } else if (model.equals("TSP654")) {
            m_printer = new TSP654(entry);
        } else if (model.equals("TSP100GT")) {
            m_printer = new TSP100GT(entry);
        } else if (model.equals("TSP100LAN")) {
            m_printer = new TSP100LAN(entry);
        } else if (model.equals("HSP7000")) {
            m_printer = new HSP7000(entry);
        } else if (model.equals("TUP500")) {
            m_printer = new TUP500(entry);
        } else {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "The specified model is unsupported.");
        }

        if (!entry.hasPropertyWithName("portName")
                || entry.getPropertyType("portName") != String.class)
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"portName\" of type String) is missing.");

        m_portName = (String) entry.getPropertyValue("portName");

        if (!entry.hasPropertyWithName("portSettings")
                || entry.getPropertyType("portSettings") != String.class)
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                    "A required configuration property (\"portSettings\" of type String) is missing.");

        m_portSettings = (String) entry.getPropertyValue("portSettings");

        // Optional settings: a missing property, or one stored with another class, leaves the
        // default in place instead of failing the construction.
        if (entry.hasPropertyWithName("ioTimeoutMillis")
                && entry.getPropertyType("ioTimeoutMillis") == Integer.class)
            m_ioTimeoutMillis = ((Integer) entry
                    .getPropertyValue("ioTimeoutMillis")).intValue();

        if (entry.hasPropertyWithName("ioProgressTimeout")
                && entry.getPropertyType("ioProgressTimeout") == Integer.class)
            m_ioProgressTimeout = ((Integer) entry
                    .getPropertyValue("ioProgressTimeout")).intValue();

        if (entry.hasPropertyWithName("doCheckedBlockPrinting")
                && entry.getPropertyType("doCheckedBlockPrinting") == Boolean.class)
            m_doCheckedBlockPrinting = ((Boolean) entry
                    .getPropertyValue("doCheckedBlockPrinting")).booleanValue();

        // Left null when absent, which open() reads as no command emulator; an empty string
        // selects the built-in configuration instead.
        if (entry.hasPropertyWithName("commandEmulatorConfig")
                && entry.getPropertyType("commandEmulatorConfig") == String.class)
            m_commandEmulatorConfig = (String) entry
                    .getPropertyValue("commandEmulatorConfig");

        // The caller's array replaces the one allocated at the field declaration. Every service
        // built with the same array shares one claim flag, and claim() and release() lock and wait
        // on that array.
        m_claimLock = claimLock;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the BaseService properties
    //
    ////////////////////////////////////////////////////////////////////////////

    public String getCheckHealthText() throws JposException {
        return m_checkHealthText;
    }

    public boolean getClaimed() throws JposException {

        // Read under m_claimLock so that a value written by claim() or release() on another thread
        // is visible here.
        synchronized (m_claimLock) {
            return m_claimLock[0];
        }
    }

    public boolean getDeviceEnabled() throws JposException {

        return m_enabled;
    }

    /**
     * Enables or disables the device under this object's monitor, the same monitor held by the
     * synchronized open, close, claim and release methods, so none of them interleave with it.
     */
    public void setDeviceEnabled(boolean enable) throws JposException {

        synchronized (this) {

            // The service must be claimed and idle. The idle check means enable and disable are
            // both refused while async output is queued or an error is pending.
            verifyClaimedState();

            if (getState() != JposConst.JPOS_S_IDLE)
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request failed because the device is busy.");

            // - if the caller is asking for the currently held state, ignore the
            // request.

            if (enable == m_enabled)
                return;

            // Enable order: open the port, read the first status, then start the event, status and
            // output threads. The event thread starts first so that events raised by the other two
            // have a consumer.
            if (enable) {

                // - connect to the port.
                try {
                    // The port and the first status read must both succeed before any thread
                    // starts. The status is stored straight into the cache without raising events,
                    // so later changes are measured against it.
                    m_port = StarIOPort.getPort(m_portName, m_portSettings, m_ioTimeoutMillis);
                    m_cachedStatus[0] = m_port.retreiveStatus();
                } catch (StarIOPortException e) {
                    // If opening or the first status read fails, no thread is started and the
                    // service stays disabled; a port that did open is released.
                    if (m_port != null) {
                        StarIOPort.releasePort(m_port);
                        m_port = null;
                    }
                    throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                            "The device communications channel could not be opened, chech the device and retry.");
                }
                // - turn on the event queue thread
                startEventThread();
                // - turn on the status thread
                startStatusThread();
                // - turn on the output queue thread (asynch writes)
                startOutputThread();

                // Set only after the port and all three threads are up, so verifyEnabledState()
                // does not pass while enabling is half done or has failed.
                m_enabled = true;
            } else {

                // - turn off the output queue thread
                killOutputThread();
                // - turn off the status thread
                killStatusThread();
                // - turn off the event queue thread
                killEventThread();
                // - disconnect to the port
                StarIOPort.releasePort(m_port);
                // The output and status threads were joined just before, so no write or poll still
                // holds the port when it is released and the reference is dropped.
                m_port = null;

                // The async queue and the event queue are not emptied here; the idle check above
                // already requires the async queue to have drained.
                m_enabled = false;
            }
        }
    }

    public String getDeviceServiceDescription() throws JposException {

        return "Star Micronics JavaPOS POSPrinter Service Driver";
    }

    public int getDeviceServiceVersion() throws JposException {

        return 1009013;
    }

    public boolean getFreezeEvents() throws JposException {

        synchronized (m_eventLock) {

            return m_freezeEvents;
        }
    }

    /**
     * Freezing only stops dispatch. Events keep queueing and fire in order once this is set back
     * to false; the notify below wakes the event thread for that case.
     */
    public void setFreezeEvents(boolean freeze) throws JposException {

        synchronized (m_eventLock) {
            m_freezeEvents = freeze;
            // - if this has been set to false, that means events need to
            // start being dispatched.  Cause the consumeEventOrDie() method
            // to be woken up.
            m_eventLock.notifyAll();
        }
    }

    public String getPhysicalDeviceDescription() throws JposException {

        return m_printer.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName() throws JposException {

        return m_printer.getPhysicalDeviceName();
    }

    /**
     * Read under m_serviceState, the lock that setServiceState() and setErrorLevel() write under.
     */
    public int getState() throws JposException {

        synchronized (m_serviceState) {
            return m_serviceState[0];
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Printer properties
    //
    ////////////////////////////////////////////////////////////////////////////

    public boolean getAsyncMode() throws JposException {

        return m_asyncMode;
    }

    /**
     * Takes effect from the next print call. Items already queued stay queued, and the output
     * thread keeps draining them.
     */
    public void setAsyncMode(boolean async) throws JposException {

        m_asyncMode = async;
    }

    public int getCharacterSet() throws JposException {

        return m_printer.getCharacterSet();
    }

    /**
     * Requires an enabled device. The character set chosen here also decides how parsePrintData()
     * encodes print text into bytes.
     */
    public void setCharacterSet(int set) throws JposException {

        verifyEnabledState();
        m_printer.setCharacterSet(set);
    }

    public String getCharacterSetList() throws JposException {

        return m_printer.getCharacterSetList();
    }

    /**
     * Answers from the cached status of the last poll or write, not from a fresh read of the
     * printer.
     */
    public boolean getCoverOpen() throws JposException {

        synchronized (m_cachedStatus) {
            return m_cachedStatus[0].coverOpen;
        }
    }

    public int getErrorLevel() throws JposException {

        // Taken under m_serviceState so that this read is consistent with the matching station and
        // string set by setErrorLevel().
        synchronized (m_serviceState) {
            return m_errorLevel;
        }
    }

    public int getErrorStation() throws JposException {

        synchronized (m_serviceState) {
            return m_errorStation;
        }
    }

    public String getErrorString() throws JposException {

        synchronized (m_serviceState) {
            return m_errorString;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // This function is used to set the m_errorLevel, m_errorStation, and
    // m_errorString data members. This is done by many different call-backs from
    // both the command and event processing threads, so they are done in a
    // synchronized manor.
    //
    private void setErrorLevel(int level, int station, String errorString) {

        // Any level other than 1 moves the service to the error state first. The three properties
        // then change under the same lock. The output thread passes level 2.
        synchronized (m_serviceState) {

            // setServiceState() ignores a repeat of the current state, so a second error while
            // already in the error state only replaces the properties.
            if (level != 1)
                setServiceState(JposConst.JPOS_S_ERROR);

            m_errorLevel = level;
            m_errorStation = station;
            m_errorString = errorString;
        }
    }

    public boolean getFlagWhenIdle() throws JposException {

        synchronized (m_serviceState) {
            return m_flagWhenIdle;
        }
    }

    /**
     * If the service is already idle, the event is queued now, because setServiceState() ignores
     * an idle-to-idle change and would never deliver it. Otherwise setServiceState() delivers it
     * on the next switch to idle.
     */
    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {

        synchronized (m_serviceState) {

            m_flagWhenIdle = flagWhenIdle;
            // getState() takes the m_serviceState lock again while it is already held; Java
            // monitors are reentrant, so this does not block.
            if (m_flagWhenIdle && getState() == JposConst.JPOS_S_IDLE) {

                addEvent(new StatusUpdateEvent(m_instance, POSPrinterConst.PTR_SUE_IDLE));
                // $Note: The idle notification is delivered only once, so
                // reset the pending state here.
                m_flagWhenIdle = false;
            }
        }
    }

    public String getFontTypefaceList() throws JposException {

        return m_printer.getFontTypefaceList();
    }

    /**
     * There is no journal station. The journal getters report fixed false, zero or empty values.
     */
    public boolean getJrnEmpty() throws JposException {

        return false;
    }

    public boolean getJrnLetterQuality() throws JposException {

        return false;
    }

    /**
     * The journal setters check the enabled state before refusing, so a disabled device reports
     * JPOS_E_DISABLED rather than the unsupported-station error.
     */
    public void setJrnLetterQuality(boolean jrnLetterQuality) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this print station.");
    }

    public int getJrnLineChars() throws JposException {

        return 0;
    }

    public void setJrnLineChars(int jrnLineChars) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this print station.");
    }

    public String getJrnLineCharsList() throws JposException {

        return "";
    }

    public int getJrnLineHeight() throws JposException {

        return 0;
    }

    public void setJrnLineHeight(int jrnLineHeight) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this print station.");
    }

    public int getJrnLineSpacing() throws JposException {

        return 0;
    }

    public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this print station.");
    }

    public int getJrnLineWidth() throws JposException {

        return 0;
    }

    public boolean getJrnNearEnd() throws JposException {

        return false;
    }

    public int getMapMode() throws JposException {

        return m_mapMode;
    }

    /**
     * Accepts any value and needs no enabled device. A mode the conversions do not recognize makes
     * them return their input unchanged.
     */
    public void setMapMode(int mode) throws JposException {

        m_mapMode = mode;
    }

    /**
     * Read under m_asyncOutputLock, the lock addAsyncOutput() increments it under. A caller
     * reading it right after an async call gets that call's id, unless another call was queued in
     * between.
     */
    public int getOutputID() throws JposException {

        synchronized (m_asyncOutputLock) {
            return m_outputId;
        }
    }

    /**
     * The receipt properties below look up the receipt station on every call and delegate to it.
     * Line heights, spacing and widths are converted between the station's dots and the current
     * map mode.
     */
    public String getRecBarCodeRotationList() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecBarcodeRotationList();
    }

    /**
     * Requires an enabled device, unlike getRecNearEnd(); both read the cached status rather than
     * the printer.
     */
    public boolean getRecEmpty() throws JposException {

        verifyEnabledState();

        synchronized (m_cachedStatus) {
            return m_cachedStatus[0].paperEmpty;
        }
    }

    public boolean getRecLetterQuality() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecLetterQuality();
    }

    public void setRecLetterQuality(boolean recLetterQuality) throws JposException {

        verifyEnabledState();
        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        recStation.setRecLetterQuality(recLetterQuality);
    }

    public int getRecLineChars() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecLineChars();
    }

    public void setRecLineChars(int recLineChars) throws JposException {

        verifyEnabledState();
        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        recStation.setRecLineChars(recLineChars);
    }

    public String getRecLineCharsList() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecLineCharsList();
    }

    public int getRecLineHeight() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        // Example: in metric mode, for a station with 0.125 mm dots, a 24-dot line height reads
        // back as 24 x 0.125 x 100 = 300 hundredths of a millimetre.
        return dotsToMapMode(recStation.getRecLineHeight(), recStation
                .getDotHeight());
    }

    public void setRecLineHeight(int recLineHeight) throws JposException {

        verifyEnabledState();
        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        // The set side converts the other way, and the cast truncates, so a value may not read
        // back exactly. For example, 100 twips on 0.125 mm dots gives 14 dots, which reads back as
        // 99.
        recStation.setRecLineHeight(mapModeToDots(recLineHeight, recStation.getDotHeight()));
    }

    public int getRecLineSpacing() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return dotsToMapMode(recStation.getRecLineSpacing(), recStation
                .getDotHeight());
    }

    public void setRecLineSpacing(int recLineSpacing) throws JposException {

        verifyEnabledState();
        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        recStation
                .setRecLineSpacing(mapModeToDots(recLineSpacing, recStation.getDotHeight()));
    }

    public int getRecLinesToPaperCut() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecLinesToPaperCut();
    }

    public int getRecLineWidth() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        // Widths use the station's horizontal dot size; heights and spacing use the vertical one.
        return dotsToMapMode(recStation.getRecLineWidth(), recStation
                .getDotWidth());
    }

    /**
     * Needs no enabled device. Before the first enable, it reads the status object created in the
     * constructor.
     */
    public boolean getRecNearEnd() throws JposException {

        synchronized (m_cachedStatus) {
            return m_cachedStatus[0].paperNearEmptyInner;
        }
    }

    public int getRecSidewaysMaxChars() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecSidewaysMaxChars();
    }

    public int getRecSidewaysMaxLines() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecSidewaysMaxLines();
    }

    public int getRotateSpecial() throws JposException {

        return m_printer.getRotateSpecial();
    }

    public void setRotateSpecial(int rotateSpecial) throws JposException {

        m_printer.setRotateSpecial(rotateSpecial);
    }

    public String getSlpBarCodeRotationList() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpBarcodeRotationList();
    }

    public boolean getSlpEmpty() throws JposException {

        verifyEnabledState();

        boolean slipPaperEmpty = false;

        synchronized (m_cachedStatus) {
            // Slip sensors are read from the raw status bytes. Byte 6 is tested only when at least
            // 9 bytes were received, and both bits of the 0x60 mask must be set; a shorter reply
            // reports not empty.
            if (m_cachedStatus[0].rawLength >= 9
                    && (m_cachedStatus[0].raw[6] & 0x60) == 0x60)
                slipPaperEmpty = true;
        }

        return slipPaperEmpty;
    }

    public boolean getSlpLetterQuality() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpLetterQuality();
    }

    public void setSlpLetterQuality(boolean slpLetterQuality) throws JposException {

        verifyEnabledState();
        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        slipStation.setSlpLetterQuality(slpLetterQuality);
    }

    public int getSlpLineChars() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpLineChars();
    }

    public void setSlpLineChars(int slpLineChars) throws JposException {

        verifyEnabledState();
        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        slipStation.setSlpLineChars(slpLineChars);
    }

    public String getSlpLineCharsList() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpLineCharsList();
    }

    public int getSlpLineHeight() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return dotsToMapMode(slipStation.getSlpLineHeight(), slipStation
                .getDotHeight());
    }

    public void setSlpLineHeight(int slpLineHeight) throws JposException {

        verifyEnabledState();
        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        slipStation.setSlpLineHeight(mapModeToDots(slpLineHeight, slipStation
                .getDotHeight()));
    }

    public int getSlpLinesNearEndToEnd() throws JposException {

        return 0;
    }

    public int getSlpLineSpacing() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return dotsToMapMode(slipStation.getSlpLineSpacing(), slipStation
                .getDotHeight());
    }

    public void setSlpLineSpacing(int slpLineSpacing) throws JposException {

        verifyEnabledState();
        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        slipStation.setSlpLineSpacing(mapModeToDots(slpLineSpacing, slipStation
                .getDotHeight()));
    }

    public int getSlpLineWidth() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return dotsToMapMode(slipStation.getSlpLineWidth(), slipStation
                .getDotWidth());
    }

    public int getSlpMaxLines() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpMaxLines();
    }

    public boolean getSlpNearEnd() throws JposException {

        boolean slipPaperNearEnd = false;

        synchronized (m_cachedStatus) {
            // Tests one bit of the same raw byte that getSlpEmpty() uses, with the same length
            // guard, but without the enabled check.
            if (m_cachedStatus[0].rawLength >= 9
                    && (m_cachedStatus[0].raw[6] & 8) == 8)
                slipPaperNearEnd = true;
        }

        return slipPaperNearEnd;
    }

    public int getSlpSidewaysMaxChars() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpSidewaysMaxChars();
    }

    public int getSlpSidewaysMaxLines() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpSidewaysMaxLines();
    }

    public int getPowerNotify() throws JposException {

        synchronized (m_powerNotifyEnabled) {
            return m_powerNotifyEnabled[0];
        }
    }

    /**
     * The value is checked before locking. It matters only to the power-state logic that runs on
     * each write and each status poll.
     */
    public void setPowerNotify(int powerNotify) throws JposException {

        if ((powerNotify != JposConst.JPOS_PN_DISABLED) && (powerNotify != JposConst.JPOS_PN_ENABLED))
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the powerNotify parameter is unsupported.");

        synchronized (m_powerNotifyEnabled) {
            m_powerNotifyEnabled[0] = powerNotify;
        }
    }

    public int getPowerState() throws JposException {

        synchronized (m_powerState) {
            return m_powerState[0];
        }
    }

    /**
     * Private. The power transitions in outputData() and both updateStatus() methods decide when
     * to call it, and they queue the matching StatusUpdateEvent themselves.
     */
    private void setPowerState(int state) {

        synchronized (m_powerState) {
            m_powerState[0] = state;
        }
    }

    public int getCartridgeNotify() throws JposException {

        return 0;
    }

    /**
     * Only 0 is accepted, and no cartridge events are raised anywhere in this service.
     */
    public void setCartridgeNotify(int notify) throws JposException {

        if (notify != 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because this device does not support cartidge notify.");
    }

    public int getJrnCartridgeState() throws JposException {

        return 268435456;
    }

    public int getJrnCurrentCartridge() throws JposException {

        return 0;
    }

    public void setJrnCurrentCartridge(int jrnCurrentCartridge) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this cartidge.");
    }

    public int getRecCartridgeState() throws JposException {

        return 268435456;
    }

    public int getRecCurrentCartridge() throws JposException {

        return 0;
    }

    public void setRecCurrentCartridge(int recCurrentCartridge) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this cartidge.");
    }

    public int getSlpCartridgeState() throws JposException {

        return 268435456;
    }

    public int getSlpCurrentCartridge() throws JposException {

        return 0;
    }

    public void setSlpCurrentCartridge(int slpCurrentCartridge) throws JposException {

        verifyEnabledState();
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this cartidge.");
    }

    public int getSlpPrintSide() throws JposException {

        return 0;
    }

    public boolean getMapCharacterSet() throws JposException {

        return false;
    }

    /**
     * Ignored; getMapCharacterSet() stays false whatever is passed.
     */
    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
    }

    public String getRecBitmapRotationList() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.getRecBitmapRotationList();
    }

    public String getSlpBitmapRotationList() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.getSlpBitmapRotationList();
    }

    /**
     * Page mode is not implemented. The getters return empty or zero, and the setters do nothing,
     * with no state or enabled check.
     */
    public String getPageModeArea() throws JposException {

        return "";
    }

    public int getPageModeDescriptor() throws JposException {

        return 0;
    }

    public int getPageModeHorizontalPosition() throws JposException {

        return 0;
    }

    public void setPageModeHorizontalPosition(int horizPos)
            throws JposException {
    }

    public String getPageModePrintArea() throws JposException {

        return "";
    }

    public void setPageModePrintArea(String printArea) throws JposException {
    }

    public int getPageModePrintDirection() throws JposException {

        return 0;
    }

    public void setPageModePrintDirection(int direction) throws JposException {
    }

    public int getPageModeStation() throws JposException {

        return 0;
    }

    public void setPageModeStation(int station) throws JposException {
    }

    public int getPageModeVerticalPosition() throws JposException {

        return 0;
    }

    public void setPageModeVerticalPosition(int vertPos) throws JposException {
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Capability properties
    // - these properties report on the capabilities of the printer itself or of
    // the various print stations
    //
    ////////////////////////////////////////////////////////////////////////////

    public int getCapCharacterSet() throws JposException {

        // Capabilities come from three sources: fixed values for the journal and for concurrent
        // printing, the Printer object for device-wide ones, and the receipt or slip station
        // object for per-station ones.
        return m_printer.capCharacterSet();
    }

    public boolean getCapConcurrentJrnRec() throws JposException {

        return false;
    }

    public boolean getCapConcurrentJrnSlp() throws JposException {

        return false;
    }

    public boolean getCapConcurrentRecSlp() throws JposException {

        return false;
    }

    public boolean getCapCoverSensor() throws JposException {

        return m_printer.capCoverSensor();
    }

    public boolean getCapJrn2Color() throws JposException {

        return false;
    }

    public boolean getCapJrnBold() throws JposException {

        return false;
    }

    public boolean getCapJrnDhigh() throws JposException {

        return false;
    }

    public boolean getCapJrnDwide() throws JposException {

        return false;
    }

    public boolean getCapJrnDwideDhigh() throws JposException {

        return false;
    }

    public boolean getCapJrnEmptySensor() throws JposException {

        return false;
    }

    public boolean getCapJrnItalic() throws JposException {

        return false;
    }

    public boolean getCapJrnNearEndSensor() throws JposException {

        return false;
    }

    public boolean getCapJrnPresent() throws JposException {

        return false;
    }

    public boolean getCapJrnUnderline() throws JposException {

        return false;
    }

    public boolean getCapRec2Color() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRec2Color();
    }

    public boolean getCapRecBarCode() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecBarcode();
    }

    public boolean getCapRecBitmap() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecBitmap();
    }

    public boolean getCapRecBold() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecBold();
    }

    public boolean getCapRecDhigh() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecDhigh();
    }

    public boolean getCapRecDwide() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecDwide();
    }

    public boolean getCapRecDwideDhigh() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecDwideDhigh();
    }

    public boolean getCapRecEmptySensor() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecEmptySensor();
    }

    public boolean getCapRecItalic() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecItalic();
    }

    public boolean getCapRecLeft90() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecLeft90();
    }

    public boolean getCapRecNearEndSensor() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecNearEndSensor();
    }

    public boolean getCapRecPapercut() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecPaperCut();
    }

    public boolean getCapRecPresent() throws JposException {

        // Station presence comes from the Printer object rather than from a station lookup.
        return m_printer.capRecPresent();
    }

    public boolean getCapRecRight90() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecRight90();
    }

    public boolean getCapRecRotate180() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecRotate180();
    }

    public boolean getCapRecStamp() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecStamp();
    }

    public boolean getCapRecUnderline() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecUnderline();
    }

    public boolean getCapSlp2Color() throws JposException {

        return false;
    }

    public boolean getCapSlpBarCode() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpBarcode();
    }

    public boolean getCapSlpBitmap() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpBitmap();
    }

    public boolean getCapSlpBold() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpBold();
    }

    public boolean getCapSlpDhigh() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpDhigh();
    }

    public boolean getCapSlpDwide() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpDwide();
    }

    public boolean getCapSlpDwideDhigh() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpDwideDhigh();
    }

    public boolean getCapSlpEmptySensor() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpEmptySensor();
    }

    public boolean getCapSlpFullslip() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpFullslip();
    }

    public boolean getCapSlpItalic() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpItalic();
    }

    public boolean getCapSlpLeft90() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpLeft90();
    }

    public boolean getCapSlpNearEndSensor() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpNearEndSensor();
    }

    public boolean getCapSlpPresent() throws JposException {

        return m_printer.capSlpPresent();
    }

    public boolean getCapSlpRight90() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpRight90();
    }

    public boolean getCapSlpRotate180() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpRotate180();
    }

    public boolean getCapSlpUnderline() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpUnderline();
    }

    /**
     * Always true; transactionPrint() hands the buffering to the station object.
     */
    public boolean getCapTransaction() throws JposException {

        return true;
    }

    public int getCapPowerReporting() throws JposException {

        // Taken from the model. Power events are raised from the status reads whenever PowerNotify
        // is enabled, whatever this value is.
        return m_printer.capPowerReporting();
    }

    public int getCapJrnCartridgeSensor() throws JposException {

        return 0;
    }

    public int getCapJrnColor() throws JposException {

        return 0;
    }

    public int getCapRecCartridgeSensor() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecCartridgeSensor();
    }

    public int getCapRecColor() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecColor();
    }

    public int getCapRecMarkFeed() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecMarkFeed();
    }

    public boolean getCapSlpBothSidesPrint() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpBothSidesPrint();
    }

    public int getCapSlpCartridgeSensor() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpCartridgeSensor();
    }

    public int getCapSlpColor() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpColor();
    }

    public boolean getCapMapCharacterSet() throws JposException {

        return false;
    }

    public boolean getCapStatisticsReporting() throws JposException {

        return m_printer.capStatisticsReporting();
    }

    public boolean getCapUpdateStatistics() throws JposException {

        return m_printer.capUpdateStatistics();
    }

    public boolean getCapCompareFirmwareVersion() throws JposException {

        return m_printer.capCompareFirmwareVersion();
    }

    public boolean getCapConcurrentPageMode() throws JposException {

        return m_printer.capConcurrentPageMode();
    }

    public boolean getCapRecPageMode() throws JposException {

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        return recStation.capRecPageMode();
    }

    public boolean getCapSlpPageMode() throws JposException {

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);
        return slipStation.capSlpPageMode();
    }

    public boolean getCapUpdateFirmware() throws JposException {

        return m_printer.capUpdateFirmware();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the BaseService methods
    //
    ////////////////////////////////////////////////////////////////////////////

    public synchronized void deleteInstance() throws JposException {

        // Closes and ignores a failure, for example the busy error close() raises while async
        // output is pending.
        try {
            close();
        } catch (JposException e) {
        }
    }

    /**
     * Does not touch the port or the claim; it only records the name and callbacks and builds the
     * emulator. It must run before enabling, because the event thread fires through
     * m_eventCallbacks.
     */
    public synchronized void open(String logicalName,
                                  EventCallbacks eventCallbacks) throws JposException {

        m_logicalName = logicalName;
        m_eventCallbacks = eventCallbacks;

        try {
            // Three cases: null means no emulator; an empty string selects the built-in XML
            // configuration below, passed as default-charset bytes; any other string goes to the
            // CommandEmulator constructor as is.
            if (m_commandEmulatorConfig != null) {
                if (m_commandEmulatorConfig.length() != 0)
                    m_commandEmulator = new CommandEmulator(
                            m_commandEmulatorConfig);
                else
                    m_commandEmulator = new CommandEmulator(
                            "XMLConfigurationSet",
                            ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"
                                    + "<configuration>"
                                    + "  <CommandEmulator>"
                                    + "    <setting name=\"Source Emulator Plugin Path\" type=\"string\">StarLineModeSE</setting>"
                                    + "    <setting name=\"Target Converter Plugin Path\" type=\"string\">StarTSPTC</setting>"
                                    + "  </CommandEmulator>"
                                    + "  <StarLineModeSE>"
                                    + "    <Defaults>"
                                    + "      <setting name=\"Max Printable Width\" type=\"string\">72mm</setting>"
                                    + "    </Defaults>"
                                    + "  </StarLineModeSE>"
                                    + "  <StarTSPTC>"
                                    + "    <setting name=\"Model\" type=\"string\">TSP100</setting>"
                                    + "    <setting name=\"Paper Width\" type=\"string\">76mm</setting>"
                                    + "  </StarTSPTC>" + "</configuration>")
                                    .getBytes());
            }
        } catch (Exception e) {
            // Any failure while building the emulator, checked or unchecked, is reported as
            // JPOS_E_NOSERVICE with the cause attached, and m_commandEmulator keeps its previous
            // value.
            throw new JposException(JposConst.JPOS_E_NOSERVICE,
                    "Failed to create the specified CommandEmulator", e);
        }
    }

    public synchronized void close() throws JposException {

        // 1 and 2 are the JposConst values of JPOS_S_CLOSED and JPOS_S_IDLE. A second close
        // returns quietly, and a busy or error state refuses to close.
        int state = getState();

        if (state == 1)
            return;

        if (state != 2) {
            throw new JposException(JposConst.JPOS_E_BUSY,
                    "This request is illegal because the service is busy processing asynchronous output.");
        }

        // Failures here are ignored so that closing still completes; for example, release() throws
        // when the service was never claimed.
        try {
            setDeviceEnabled(false);
        } catch (JposException e) {
        }

        try {
            release();
        } catch (JposException e) {
        }

        // Releases a port that is still open; after a normal disable the reference is already
        // null.
        if (m_port != null) {
            StarIOPort.releasePort(m_port);
            m_port = null;
        }

        // Written directly rather than through setServiceState(), so closing queues no idle event
        // and does not clear the error string.
        synchronized (m_serviceState) {
            m_serviceState[0] = JposConst.JPOS_S_CLOSED;
        }
    }

    public synchronized void claim(int timeout) throws JposException {

        synchronized (m_claimLock) {

            // JPOS_FOREVER (-1) waits until the claim is released; any other timeout of zero or
            // less skips the wait: if the claim is held, this throws 112 at once. The wait keeps
            // this object's monitor, so only a release through another service sharing the array
            // can end it.
            while (m_claimLock[0] && (timeout > 0 || timeout == JposConst.JPOS_FOREVER)) {
                try {
                    // The loop condition rechecks the flag after every wake-up. The JPOS_FOREVER
                    // branch skips the time arithmetic because it has no limit to count down.
                    if (timeout == JposConst.JPOS_FOREVER) {
                        m_claimLock.wait();
                        continue;
                    }
                    // - use this to keep track of how long we have spent sleeping,
                    // waiting to check the claim state again
                    long before = System.currentTimeMillis();
                    // - if the call returns, that can mean two things.  One,
                    // that the timeout expired and the other, that the
                    // object has been notify()'d.  So, we need to separately
                    // measure how long we've slept for, for the purposes of
                    // the timeout, so get the current time...
                    m_claimLock.wait(timeout);
                    // Example: with 500 ms left, a wake-up after 200 ms leaves 300 for the next
                    // wait; a wait that overran, say to 520 ms, sets the timeout to 0 and ends the
                    // loop.
                    long now = System.currentTimeMillis();
                    // - keep subtracting the amount of time we have sit waiting on
                    // this.  When the timeout is used up, then things are over.
                    if (now - before > timeout)
                        timeout = 0;
                    else
                        timeout = (int) (timeout - (now - before));
                } catch (InterruptedException e) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL,
                            "The claim operation was aborted because of thread interruption.");
                }
            }

            // If the flag is still set after the wait, the time ran out and JPOS_E_TIMEOUT is
            // thrown; otherwise the claim is taken in the shared array.
            if (m_claimLock[0]) {
                throw new JposException(
                        JposConst.JPOS_E_TIMEOUT,
                        "The claim operation timed out");
            } else {
                m_claimLock[0] = true;
            }
        }
    }

    public synchronized void release() throws JposException {

        synchronized (m_claimLock) {

            if (!m_claimLock[0]) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request is illegal because the service is not already claimed.");
            }

            // Disabling runs while the flag is still true, because setDeviceEnabled() itself
            // requires the claim. It also throws if the service is not idle, which leaves the
            // claim in place.
            setDeviceEnabled(false);
            m_claimLock[0] = false;
            // Wakes every claim() call waiting on the shared array so that each one rechecks the
            // flag; only one of them can take it.
            m_claimLock.notifyAll();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Implementation of the POSPrinterService methods
    //
    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    //
    // checkHealth()
    // -- prints the check health data on each of the print stations that are
    // present and records the result in the check health text.
    //
    public void checkHealth(int level) throws JposException {

        // Only level 2 is accepted. Each present station's check data is written at once through
        // outputData(), even in async mode.
        if (level != 2)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the specified checkHealth level is unsupported.");

        verifyEnabledState();

        PrintStation journalStation = null;
        PrintStation receiptStation = null;
        PrintStation slipStation = null;

        // A station lookup that throws is treated as the printer lacking that station; the
        // variable stays null and that station is skipped.
        try {
            journalStation = m_printer.getPrintStation(POSPrinterConst.PTR_S_JOURNAL);
        } catch (JposException e) {
        }
        try {
            receiptStation = m_printer.getPrintStation(POSPrinterConst.PTR_S_RECEIPT);
        } catch (JposException e) {
        }
        try {
            slipStation = m_printer.getPrintStation(POSPrinterConst.PTR_S_SLIP);
        } catch (JposException e) {
        }

        // The text is rebuilt from scratch on each call, so it describes only the latest check.
        m_checkHealthText = "Doing checkHealth...\n";

        try {
            if (journalStation != null) {
                m_checkHealthText += "  checking journal station...\n";
                // The check data is parsed with logos allowed and its tag cleared. A write failure
                // is logged in the text and rethrown, so the stations after it are not checked.
                OutputDataSet ods = parsePrintData(
                        POSPrinterConst.PTR_S_JOURNAL, journalStation
                                .getCheckHealthData(), false);
                ods.setTag(null);
                outputData(ods);
                m_checkHealthText += "    success!\n";
            }
        } catch (JposException e) {
            m_checkHealthText += "    failure - " + e.getMessage() + "\n";
            m_checkHealthText += "aborted!\n";
            throw e;
        }

        try {
            if (receiptStation != null) {
                m_checkHealthText += "  checking receipt station...\n";

                OutputDataSet ods = parsePrintData(
                        POSPrinterConst.PTR_S_RECEIPT, receiptStation
                                .getCheckHealthData(), false);
                ods.setTag(null);
                outputData(ods);
                m_checkHealthText += "    success!\n";
            }
        } catch (JposException e) {
            m_checkHealthText += "    failure - " + e.getMessage() + "\n";
            m_checkHealthText += "aborted!\n";
            throw e;
        }

        try {
            if (slipStation != null) {
                m_checkHealthText += "  checking slip station...\n";

                // An empty slip stops the check before anything is written to that station, and is
                // reported as a timeout.
                if (getSlpEmpty())
                    throw new JposException(JposConst.JPOS_E_TIMEOUT,
                            "the slip station is out of paper so do not attempt printing.");

                OutputDataSet ods = parsePrintData(POSPrinterConst.PTR_S_SLIP,
                        slipStation.getCheckHealthData(), false);
                ods.setTag(null);
                outputData(ods);
                // Ejects the slip after printing; a zero timeout skips the wait in beginRemoval().
                beginRemoval(0);
                endRemoval();
                m_checkHealthText += "    success!\n";
            }
        } catch (JposException e) {
            m_checkHealthText += "    failure - " + e.getMessage() + "\n";
            m_checkHealthText += "aborted!\n";
            throw e;
        }

        m_checkHealthText += "success!\n";
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // directIO()
    //
    public void directIO(int command, int[] data, Object object)
            throws JposException {

        // No direct I/O command is supported. Every call fails, and data and object are left
        // untouched.
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because the specified command parameter is unsupported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // beginInsertion()
    // -- the slip station is the sole player in this
    //
    public void beginInsertion(int timeout) throws JposException {

        verifyEnabledState();

        // In synchronous mode the service must be idle. In async mode the command is queued behind
        // pending output instead.
        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);

        // The command is the station select data followed by the station's insertion command, and
        // its tag is cleared before the station sees it.
        OutputDataSet ods = slipStation.stationSelectCommand();
        ods.addOutputData(slipStation.beginInsertionCommand());
        ods.setTag(null);
        ods = slipStation.queuePrintData(ods);

        // A null result from queuePrintData() ends the call here: nothing is written or queued,
        // and no wait happens.
        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);

        // - now wait for the requested amount of time
        while (timeout > 0) {
            // After sending, the call waits out the timeout on m_cachedStatus in slices; a zero or
            // negative timeout skips the wait. Example: a timeout of 1000 and a return after 400
            // ms leave 600 for the next slice.
            try {
                // - use this to keep track of how long we have spent sleeping
                long before = System.currentTimeMillis();
                // - if the call returns, that can mean two things.  One,
                // that the timeout expired and the other, that the
                // object has been notify()'d.  So, we need to separately
                // measure how long we've slept for, for the purposes of
                // the timeout, so get the current time...
                synchronized (m_cachedStatus) {
                    m_cachedStatus.wait(timeout);
                }
                long now = System.currentTimeMillis();
                // - keep subtracting the amount of time we have sit waiting on
                // this.  When the timeout is used up, then things are over.
                if (now - before > timeout)
                    timeout = 0;
                else
                    timeout = (int) (timeout - (now - before));
            } catch (InterruptedException e) {
                // An interrupt ends the wait with JPOS_E_ILLEGAL, but the insertion command has
                // already been written or queued by then.
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request is illegal because the service is busy processing asynchronous output.");
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // beginRemoval()
    // -- the slip station is the sole player in this
    //
    public void beginRemoval(int timeout) throws JposException {

        verifyEnabledState();

        // Same checks and flow as beginInsertion(), using the station's removal command.
        // checkHealth() calls it with 0 to eject the slip without waiting.
        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);

        OutputDataSet ods = slipStation.stationSelectCommand();
        ods.addOutputData(slipStation.beginRemovalCommand());
        ods.setTag(null);
        ods = slipStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);

        // - now wait for the requested amount of time
        while (timeout > 0) {
            // The same sliced wait as in beginInsertion(): each measured wait is subtracted until
            // the remaining time reaches 0.
            try {
                // - use this to keep track of how long we have spent sleeping
                long before = System.currentTimeMillis();
                // - if the call returns, that can mean two things.  One,
                // that the timeout expired and the other, that the
                // object has been notify()'d.  So, we need to separately
                // measure how long we've slept for, for the purposes of
                // the timeout, so get the current time...
                synchronized (m_cachedStatus) {
                    m_cachedStatus.wait(timeout);
                }
                long now = System.currentTimeMillis();
                // - keep subtracting the amount of time we have sit waiting on
                // this.  When the timeout is used up, then things are over.
                if (now - before > timeout)
                    timeout = 0;
                else
                    timeout = (int) (timeout - (now - before));
            } catch (InterruptedException e) {
                // As in beginInsertion(), the removal command is already out when an interrupt
                // aborts the wait.
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request is illegal because the service is busy processing asynchronous output.");
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // clearOutput()
    //
    public void clearOutput() throws JposException {

        // - Remove all of the events in the asynchronous output queue before
        // touching the event queue in order to cause as few Exceptions to be
        // caught as possible.
        //
        synchronized (m_asyncOutputLock) {
            // Setting the flag first stops the output thread from taking a new item. The loop then
            // waits until any item being written finishes or fails, because
            // firstAsyncOutputProcessed() removes index 0 and expects the finished item to still
            // be there.
            m_clearOutputPending = true;
            while (m_processingAsyncOutput) {
                try {
                    // An interrupt is ignored and the wait resumes, so this call does not move on
                    // while a write is still in progress.
                    m_asyncOutputLock.wait();
                } catch (InterruptedException e) {
                }
            }
            // Pending requests are dropped without OutputCompleteEvents; their output ids are
            // never reported.
            m_asyncOutputQueue.removeAllElements();
        }
        // Only error events leave the event queue. Status update and output complete events
        // already queued still fire.
        synchronized (m_eventLock) {
            Enumeration enemq = m_eventQueue.elements();
            while (enemq.hasMoreElements()) {
                JposEvent event = (JposEvent) enemq.nextElement();
                if (event instanceof ErrorEvent) {
                    m_eventQueue.remove(event);
                    // an output thread awaiting its response takes the default, clear
                    if (event instanceof WaitableErrorEvent)
                        ((WaitableErrorEvent) event).responded();
                }
            }
            // - Reset the state now, since the output queue has been cleared and
            // the queued error events have been removed.
            setServiceState(JposConst.JPOS_S_IDLE);
        }
        // Clearing the flag lets the output thread, which was held back while it was set, take
        // newly queued items again.
        synchronized (m_asyncOutputLock) {
            m_clearOutputPending = false;
            m_asyncOutputLock.notifyAll();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // cutPaper()
    //
    public void cutPaper(int percentage) throws JposException {

        verifyEnabledState();

        // Same synchronous-idle rule as the other output calls; async calls queue behind pending
        // output.
        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        ReceiptStation recStation = (ReceiptStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_RECEIPT);

        OutputDataSet ods = recStation.stationSelectCommand();
        // The percentage goes to the station unchecked. The second argument is false here, as for
        // the plain ESC|P and ESC|nP sequences in parsePrintData(); the fP and sP forms pass true.
        ods.addOutputData(recStation.paperCutCommand(percentage, false));
        ods.setTag(null);
        ods = recStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // endInsertion()
    // -- the slip station is the sole player in this
    //
    public void endInsertion() throws JposException {

        verifyEnabledState();

        // Same synchronous-idle rule as the other slip calls. No wait follows, unlike in
        // beginInsertion().
        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);

        OutputDataSet ods = slipStation.stationSelectCommand();
        ods.addOutputData(slipStation.endInsertionCommand());
        ods.setTag(null);
        ods = slipStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // endRemoval()
    // -- the slip station is the sole player in this
    //
    public void endRemoval() throws JposException {

        verifyEnabledState();

        // Mirrors endInsertion() with the station's removal-end command; checkHealth() calls it
        // right after beginRemoval(0).
        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        SlipStation slipStation = (SlipStation) m_printer
                .getPrintStation(POSPrinterConst.PTR_S_SLIP);

        OutputDataSet ods = slipStation.stationSelectCommand();
        ods.addOutputData(slipStation.endRemovalCommand());
        ods.setTag(null);
        ods = slipStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // printBarCode()
    //
    public void printBarCode(int station, String data, int symbology,
                             int height, int width, int alignment, int textPosition)
            throws JposException {

        verifyEnabledState();

        // The journal is rejected before any lookup. Any other station the printer lacks fails in
        // getPrintStation().
        if (station == POSPrinterConst.PTR_S_JOURNAL)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because barcode printing is not supported on the journal station.");

        PrintStation printStation = m_printer.getPrintStation(station);

        if (height <= 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the height parameter is not valid.");
        // Height and width must be positive in map-mode units. They are converted to dots with the
        // station's vertical and horizontal dot sizes respectively.
        height = mapModeToDots(height, printStation.getDotHeight());

        if (width <= 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the width parameter is not valid.");
        width = mapModeToDots(width, printStation.getDotWidth());

        // The three named alignments pass through unchanged. Any other value must be zero or more
        // and is taken as a distance in map-mode units; for example, metric 1000 on 0.125 mm dots
        // becomes 1000 / 100 / 0.125 = 80 dots.
        if (alignment != POSPrinterConst.PTR_BC_LEFT && alignment != POSPrinterConst.PTR_BC_CENTER
                && alignment != POSPrinterConst.PTR_BC_RIGHT) {
            if (alignment < 0)
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request failed because the aligment parameter is not valid.");
            alignment = mapModeToDots(alignment, printStation.getDotWidth());
        }

        OutputDataSet ods = null;

        if (station == POSPrinterConst.PTR_S_RECEIPT) {

            ReceiptStation recStation = (ReceiptStation) printStation;

            // The set holds station select, initialize, then the barcode built from the
            // default-charset bytes of data.
            ods = recStation.stationSelectCommand();
            ods.addOutputData(recStation.initializeCommand());
            ods.addOutputData(recStation.barCodeCommand(
                    data.getBytes(), symbology, height, width, alignment,
                    textPosition));
        } else if (station == POSPrinterConst.PTR_S_SLIP) {

            SlipStation slipStation = (SlipStation) printStation;

            ods = slipStation.stationSelectCommand();
            ods.addOutputData(slipStation.initializeCommand());
            ods.addOutputData(slipStation.barCodeCommand(
                    data.getBytes(), symbology, height, width, alignment,
                    textPosition));
        }

        // The tag is cleared before the station sees the set. A null result from queuePrintData()
        // means nothing is sent now.
        ods.setTag(null);
        ods = printStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // printBitmap()
    //
    public void printBitmap(int station, String fileName, int width,
                            int alignment) throws JposException {

        verifyEnabledState();

        if (station == POSPrinterConst.PTR_S_JOURNAL)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because barcode printing is not supported on the journal station.");

        PrintStation printStation = m_printer.getPrintStation(station);

        // -11 passes through unconverted. Any other width must be zero or more and is converted to
        // dots with the horizontal dot size.
        if (width != -11) {
            if (width < 0)
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request failed because the width parameter is not valid.");
            width = mapModeToDots(width, printStation.getDotWidth());
        }

        // Alignment follows the same rule as in printBarCode(): named values pass through, and
        // other non-negative values are positions converted to dots.
        if (alignment != POSPrinterConst.PTR_BM_LEFT && alignment != POSPrinterConst.PTR_BM_CENTER
                && alignment != POSPrinterConst.PTR_BM_RIGHT) {
            if (alignment < 0)
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                        "This request failed because the aligment parameter is not valid.");
            alignment = mapModeToDots(alignment, printStation.getDotWidth());
        }

        OutputDataSet ods = null;

        if (station == POSPrinterConst.PTR_S_RECEIPT) {

            ReceiptStation recStation = (ReceiptStation) printStation;

            ods = recStation.stationSelectCommand();
            ods.addOutputData(recStation.initializeCommand());
            ods.addOutputData(recStation
                    .bitmapCommand(fileName, width, alignment));
        } else if (station == POSPrinterConst.PTR_S_SLIP) {

            SlipStation slipStation = (SlipStation) printStation;

            ods = slipStation.stationSelectCommand();
            ods.addOutputData(slipStation.initializeCommand());
            ods.addOutputData(slipStation.bitmapCommand(fileName, width,
                    alignment));
        }

        ods.setTag(null);
        ods = printStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // printImmediate()
    // -- this is synchronous always, and is none the wiser
    //
    public void printImmediate(int station, String data) throws JposException {

        // Writes at once even in async mode, and skips both the idle check and queuePrintData(),
        // so it can run while queued output is pending. The m_port lock in outputData() keeps it
        // from interleaving with a write in progress.
        verifyEnabledState();

        m_printer.verifyStationPresent(station);

        OutputDataSet ods = parsePrintData(station, data, false);
        ods.setTag(null);
        outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // printNormal()
    //
    public void printNormal(int station, String data) throws JposException {

        verifyEnabledState();

        m_printer.verifyStationPresent(station);

        // In async mode the data joins the queue whatever the state. In synchronous mode, a busy
        // or error state refuses it.
        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        PrintStation printStation = m_printer.getPrintStation(station);

        // Text becomes a mix of station commands and plain bytes. The tag from parsing matters
        // only to validateData(), so it is cleared here.
        OutputDataSet ods = parsePrintData(station, data, false);
        ods.setTag(null);
        ods = printStation.queuePrintData(ods);

        if (ods == null)
            return;

        // - queue up for asynch or output sync?
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    // - this takes the tag on "ods2" and combines it correctly with the tag on "ods1"
    private void mergeTaggedOutputDataSets(OutputDataSet ods1,
                                           OutputDataSet ods2) {

        // A null set adds nothing. Otherwise its data is appended, and the Integer tags combine by
        // severity: 111 always wins, and 106 replaces only 0. Example: starting at 0, a 106 gives
        // 106, then a 111 gives 111, and a later 106 leaves 111.
        if (ods2 == null)
            return;

        ods1.addOutputData(ods2);

        // Both sets must carry Integer tags; a null tag would throw a NullPointerException on
        // unboxing.
        Integer ret1 = (Integer) ods1.getTag();
        Integer ret2 = (Integer) ods2.getTag();

        if (ret2.intValue() == 106 && ret1.intValue() == 0)
            ods1.setTag(ret2);
        else if (ret2.intValue() == 111)
            ods1.setTag(ret2);
    }

    // - same as above but takes raw data from the parsePrintData call and adds
    // it to the given output data set, returns the appropriate value to set
    // raw data start pointer and length to.
    private int addPassthroughData(OutputDataSet ods1, byte[] data, int start,
                                   int length) {

        // Returns 0 in every case, and callers assign that to raw to close the plain run. A null
        // array or a zero length adds nothing.
        if (data == null)
            return 0;

        if (length > 0) {
            byte[] tmp = new byte[length];
            // Example: for the data a b newline, with rawstart 0 and raw 2, the bytes a and b are
            // appended as one chunk.
            System.arraycopy(data, start, tmp, 0, length);
            ods1.addOutputData(tmp);
        }
        return 0;
    }

    // - this will always return non-null; check the tag for error values
    private OutputDataSet parsePrintData(int station, String data, boolean logo) {

        // Walks the encoded bytes once, keeping a run of plain bytes (rawstart, raw) that is
        // flushed as one chunk whenever a command is emitted. Sequences of the form ESC | optional
        // number and letters become station commands, and bytes of a sequence that does not match
        // join the plain run. With logo true, logo sequences are dropped, so a logo cannot insert
        // a logo.
        int state = 0;
        OutputDataSet ods = null;

        // this is where we keep track of how many raw bytes have been queued up
        // during normal processing
        int raw = 0;
        int rawstart = 0;
        // seqstart is the index of the ESC that began the current sequence: an abandoned
        // sequence's bytes join the plain run from there.
        int seqstart = 0;
        // Byte count for the E pass-through forms, clipped to what remains of the data.
        int rawnumber = 0;
        // Digits of the numeric prefix, cleared on each pass through state 0.
        String numberHolder = "";
        PrintStation printStation = null;

        try {
            // A lookup failure is dropped here and printStation stays null; every caller in this
            // class looks up or verifies the station before calling.
            printStation = m_printer.getPrintStation(station);
        } catch (JposException e) {
        }

        byte[] bytes;

        try {
            // 932 selects Shift_JIS. Any other character set number n is tried as the Java charset
            // name Cpn, so 437 becomes Cp437, and an unknown name falls back to the platform
            // default encoding.
            if (m_printer.getCharacterSet() == 932)
                bytes = data.getBytes("SHIFT_JIS");
            else
                bytes = data.getBytes("Cp"
                        + Integer.toString(m_printer.getCharacterSet()));
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }

        // Every result starts with station select and initialize, and the tag of that first set is
        // the starting value for the tag merges below.
        ods = printStation.stationSelectCommand();
        ods.addOutputData(printStation.initializeCommand());

        // j advances at the end of each pass unless a branch clears forward, either to read the
        // same byte again in another state or because the branch has already moved j itself.
        for (int j = 0; j < bytes.length;) {

            // - set to false when the current byte has to be processed again or
            // the index has already been moved past the consumed data
            boolean forward = true;
            byte c = bytes[j];

            switch (state) {
                // $NOTE: The following is a state machine that translates the
                // \e|... escape sequences of the print data into the commands of
                // the print station; all other data is passed through as raw data.

            case 0:
                // $NOTE: We return to this state in just about every error condition
                // so as to drain as much data from the string as possibly doable. It also
                // stands as a possible default state.
                numberHolder = "";
                // ESC opens a sequence. A newline flushes the plain run and adds a line feed. A
                // carriage return waits in state 31 to see whether a newline follows. Any other
                // byte extends the plain run, which starts at j when it was empty.
                if (c == 27)
                    state = 1;
                else if (c == '\n') {
                    // The run must be flushed before the command is merged, so that the printed
                    // text stays in its original order relative to the command.
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .lineFeedCommand());
                    state = 0;
                    forward = true;
                } else if (c == '\r') {
                    state = 31;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = j;
                    raw++;
                    forward = true;
                }
                break;

            // $NOTE: States 1 - 2 are to make sure that we are really facing a \e|...
            // situation.
            case 1:
                // A second ESC turns the first one into plain data and keeps looking for the bar.
                // On this pass seqstart still points at the first ESC, because it moves only at
                // the end of the loop body.
                if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    state = 1;
                    forward = true;
                } else if (c == '|')
                    state = 2;
                else {
                    // ESC followed by anything other than a bar: both bytes become plain data.
                    // Example: ESC then A at indices 5 and 6 with an empty run sets rawstart to 5
                    // and raw to 2.
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 2:
                // Third byte after ESC and bar: letters choose a command or a further state, and
                // digits start a number. Digits 1 to 4 get their own states because ESC|1C to
                // ESC|4C set width and height together; 0 and 5 to 9 can only begin a number.
                if (c == 'N') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .initializeCommand());
                    state = 0;
                    forward = true;
                } else if (c == 'P') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    // Cuts apply to the receipt station only. On other stations the sequence is
                    // consumed and produces nothing.
                    if (station == POSPrinterConst.PTR_S_RECEIPT)
                        mergeTaggedOutputDataSets(ods, ((ReceiptStation) printStation)
                                .paperCutCommand(100, false));

                    state = 0;
                    forward = true;
                } else if (c == 'b') {
                    state = 4;
                    forward = true;
                } else if (c == 'i') {
                    state = 5;
                    forward = true;
                } else if (c == 'r') {
                    state = 6;
                    forward = true;
                } else if (c == 'c') {
                    state = 7;
                    forward = true;
                } else if (c == 's') {
                    state = 8;
                    forward = true;
                } else if (c == 't') {
                    state = 9;
                    forward = true;
                } else if (c == '1') {
                    state = 10;
                    forward = true;
                } else if (c == '2') {
                    state = 11;
                    forward = true;
                } else if (c == '3') {
                    state = 12;
                    forward = true;
                } else if (c == '4') {
                    state = 13;
                    forward = true;
                } else if (c == '0' || c >= '5' && c <= '9') {
                    // - a number prefix for the command that follows
                    numberHolder = numberHolder + (char) c;
                    state = 14;
                    forward = true;
                } else if (c == 'f') {
                    state = 28;
                    forward = true;
                } else if (c == 'l') {
                    // ESC|l reaches state 24 with numberHolder normally empty, so the parse fails
                    // and a feed of 1 is used. ESC|u likewise falls back to 1 for feed units and 0
                    // for underline.
                    state = 24;
                    forward = true;
                } else if (c == 'u') {
                    state = 23;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    // Unknown command letter: ESC, bar and the letter all become plain data, so
                    // the printer receives them unchanged.
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 4:
                // ESC|bC turns bold on, and ESC|bL inserts logo 2 unless a logo is itself being
                // parsed.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation.boldCommand());
                    state = 0;
                    forward = true;
                } else if (c == 'L') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    if (!logo) {
                        mergeTaggedOutputDataSets(ods, printStation
                                .getLogo(2));
                    }
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 5:
                // ESC|iC selects italic. Any other byte returns the four bytes ESC, bar, i and
                // that byte to the plain run.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation.italicCommand());
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 6:
                // ESC|rC selects alternate color, ESC|rA right-justifies, and ESC|rF feeds one
                // line in reverse. ESC|rv goes on to state 27, which expects C for reverse video.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .alternateColorCommand());
                    state = 0;
                    forward = true;
                } else if (c == 'A') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .rightJustifyCommand());
                    state = 0;
                    forward = true;
                } else if (c == 'v') {
                    state = 27;
                    forward = true;
                } else if (c == 'F') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .feedReverseCommand(1));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 7:
                // ESC|cA centers; any other byte abandons the sequence like the other states do.
                if (c == 'A') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation.centerCommand());
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 8:
                // ESC|sL stamps, and ESC|sP cuts with the true flag and then stamps, both on the
                // receipt only. ESC|sC sets shading 0.
                if (c == 'L') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    if (station == POSPrinterConst.PTR_S_RECEIPT)
                        mergeTaggedOutputDataSets(ods, ((ReceiptStation) printStation)
                                .stampCommand());

                    state = 0;
                    forward = true;
                } else if (c == 'P') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    if (station == POSPrinterConst.PTR_S_RECEIPT) {
                        ReceiptStation recStation = (ReceiptStation) printStation;
                        mergeTaggedOutputDataSets(ods, recStation.paperCutCommand(
                                100, true));
                        mergeTaggedOutputDataSets(ods, recStation.stampCommand());
                    }

                    state = 0;
                    forward = true;
                } else if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation.shadingCommand(0));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 9:
                // ESC|tL inserts logo 1 unless a logo is itself being parsed; setLogo() location 1
                // fills it.
                if (c == 'L') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    if (!logo)
                        mergeTaggedOutputDataSets(ods, printStation
                                .getLogo(1));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 10:
                // After ESC|1: C sets width and height multiples of 1, and E passes the next byte
                // through untouched. Anything else means 1 was the first digit of a number, so the
                // digit is stored and the same byte is read again in state 14.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleWidthCommand(1));
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleHeightCommand(1));
                    state = 0;
                    forward = true;
                } else if (c == 'E') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    // j is moved past E and then past the copied bytes, which is why forward is
                    // cleared. Example: ESC|1E followed by an ESC byte sends that ESC as data
                    // instead of starting a sequence.
                    j++;
                    rawnumber = 1;
                    if (j + rawnumber > bytes.length)
                        rawnumber = bytes.length - j;
                    if (rawnumber > 0) {
                        byte[] tmp = new byte[rawnumber];
                        System.arraycopy(bytes, j, tmp, 0, rawnumber);
                        ods.addOutputData(tmp);
                    }
                    j += rawnumber;
                    forward = false;
                    state = 0;
                } else {
                    // Example: for ESC|1B the B is neither C nor E, so numberHolder becomes 1 and
                    // state 14 reads B, which prints stored bitmap 1.
                    numberHolder = numberHolder + '1';
                    state = 14;
                    forward = false;
                }
                break;

            case 11:
                // ESC|2C doubles width only, and ESC|2E passes two bytes; other bytes continue a
                // number, as in state 10.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleWidthCommand(2));
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleHeightCommand(1));
                    state = 0;
                    forward = true;
                } else if (c == 'E') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    j++;
                    rawnumber = 2;
                    if (j + rawnumber > bytes.length)
                        rawnumber = bytes.length - j;
                    if (rawnumber > 0) {
                        byte[] tmp = new byte[rawnumber];
                        System.arraycopy(bytes, j, tmp, 0, rawnumber);
                        ods.addOutputData(tmp);
                    }
                    j += rawnumber;
                    forward = false;
                    state = 0;
                } else {
                    numberHolder = numberHolder + '2';
                    state = 14;
                    forward = false;
                }
                break;

            case 12:
                // ESC|3C doubles height only, and ESC|3E passes three bytes through.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleWidthCommand(1));
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleHeightCommand(2));
                    state = 0;
                    forward = true;
                } else if (c == 'E') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    j++;
                    rawnumber = 3;
                    if (j + rawnumber > bytes.length)
                        rawnumber = bytes.length - j;
                    if (rawnumber > 0) {
                        byte[] tmp = new byte[rawnumber];
                        System.arraycopy(bytes, j, tmp, 0, rawnumber);
                        ods.addOutputData(tmp);
                    }
                    j += rawnumber;
                    forward = false;
                    state = 0;
                } else {
                    numberHolder = numberHolder + '3';
                    state = 14;
                    forward = false;
                }
                break;

            case 13:
                // ESC|4C doubles both width and height, and ESC|4E passes four bytes through.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleWidthCommand(2));
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleHeightCommand(2));
                    state = 0;
                    forward = true;
                } else if (c == 'E') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    j++;
                    rawnumber = 4;
                    if (j + rawnumber > bytes.length)
                        rawnumber = bytes.length - j;
                    if (rawnumber > 0) {
                        byte[] tmp = new byte[rawnumber];
                        System.arraycopy(bytes, j, tmp, 0, rawnumber);
                        ods.addOutputData(tmp);
                    }
                    j += rawnumber;
                    forward = false;
                    state = 0;
                } else {
                    numberHolder = numberHolder + '4';
                    state = 14;
                    forward = false;
                }
                break;

            case 14:
                // Numeric prefix: more digits extend it, then a letter picks the command. P cuts
                // the receipt at that percentage, E passes that many bytes through, B prints
                // stored bitmap n, and s, f, r, u, l, h and v wait for a second letter.
                if (c >= '0' && c <= '9') {
                    numberHolder = numberHolder + (char) c;
                    state = 14;
                    forward = true;
                } else if (c == 'P') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    if (station == POSPrinterConst.PTR_S_RECEIPT)
                        mergeTaggedOutputDataSets(ods, ((ReceiptStation) printStation)
                                .paperCutCommand(Integer.parseInt(numberHolder),
                                        false));

                    state = 0;
                    forward = true;
                } else if (c == 'E') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    j++;
                    // Example: for ESC|3E followed by only the bytes a and b, rawnumber is clipped
                    // to 2 and just a and b are copied.
                    rawnumber = Integer.parseInt(numberHolder);
                    if (j + rawnumber > bytes.length)
                        rawnumber = bytes.length - j;
                    if (rawnumber > 0) {
                        byte[] tmp = new byte[rawnumber];
                        System.arraycopy(bytes, j, tmp, 0, rawnumber);
                        ods.addOutputData(tmp);
                    }
                    j += rawnumber;
                    forward = false;
                    state = 0;
                } else if (c == 's') {
                    state = 19;
                    forward = true;
                } else if (c == 'f') {
                    state = 20;
                    forward = true;
                } else if (c == 'B') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    // Bitmap n is printed only on the receipt or slip; other stations consume the
                    // sequence without output.
                    if (station == POSPrinterConst.PTR_S_RECEIPT)
                        mergeTaggedOutputDataSets(ods, ((ReceiptStation) printStation)
                                .bitmapCommand(
                                        Integer.parseInt(numberHolder)));
                    else if (station == POSPrinterConst.PTR_S_SLIP)
                        mergeTaggedOutputDataSets(ods, ((SlipStation) printStation)
                                .bitmapCommand(Integer.parseInt(numberHolder)));
                    state = 0;
                    forward = true;
                } else if (c == 'r') {
                    state = 22;
                    forward = true;
                } else if (c == 'u') {
                    state = 23;
                    forward = true;
                } else if (c == 'l') {
                    state = 24;
                    forward = true;
                } else if (c == 'h') {
                    state = 29;
                    forward = true;
                } else if (c == 'v') {
                    state = 30;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;
                // end case 14

            case 19:
                // ESC|nsP cuts n percent with the true flag and then stamps, on the receipt only;
                // ESC|nsC sets shading n.
                if (c == 'P') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    if (station == POSPrinterConst.PTR_S_RECEIPT) {
                        ReceiptStation recStation = (ReceiptStation) printStation;
                        mergeTaggedOutputDataSets(ods, recStation.paperCutCommand(
                                Integer.parseInt(numberHolder), true));
                        mergeTaggedOutputDataSets(ods, recStation.stampCommand());
                    }

                    state = 0;
                    forward = true;
                } else if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .shadingCommand(Integer.parseInt(numberHolder)));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 20:
                // ESC|nfP cuts n percent with the true flag, on the receipt only; ESC|nfT selects
                // typeface n.
                if (c == 'P') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    if (station == POSPrinterConst.PTR_S_RECEIPT)
                        mergeTaggedOutputDataSets(ods, ((ReceiptStation) printStation)
                                .paperCutCommand(Integer.parseInt(numberHolder),
                                        true));

                    state = 0;
                    forward = true;
                } else if (c == 'T') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .fontTypefaceCommand(Integer.parseInt(numberHolder)));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 22:
                // ESC|nrF feeds n lines in reverse.
                if (c == 'F') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .feedReverseCommand(Integer.parseInt(numberHolder)));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 23:
                // ESC|nuF feeds n units, and ESC|nuC sets underline value n. Without a number, the
                // parse fails and 1 unit or underline 0 is used.
                if (c == 'F') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    try {
                        mergeTaggedOutputDataSets(ods, printStation
                                .feedUnitsCommand(Integer.parseInt(numberHolder)));
                    } catch (NumberFormatException e) {
                        mergeTaggedOutputDataSets(ods, printStation
                                .feedUnitsCommand(1));
                    }
                    state = 0;
                    forward = true;
                } else if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    try {
                        mergeTaggedOutputDataSets(ods, printStation
                                .underlineCommand(Integer.parseInt(numberHolder)));
                    } catch (NumberFormatException e) {
                        mergeTaggedOutputDataSets(ods, printStation.underlineCommand(0));
                    }
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 24:
                // ESC|nlF feeds n lines, or 1 line when no number was given.
                if (c == 'F') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    try {
                        mergeTaggedOutputDataSets(ods, printStation
                                .feedCommand(Integer.parseInt(numberHolder)));
                    } catch (NumberFormatException e) {
                        mergeTaggedOutputDataSets(ods, printStation.feedCommand(1));
                    }
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 27:
                // ESC|rvC turns on reverse video.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .reverseVideoCommand());
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 28:
                // ESC|fP, reached straight from state 2, cuts 100 percent with the true flag on
                // the receipt.
                if (c == 'P') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);

                    if (station == POSPrinterConst.PTR_S_RECEIPT)
                        mergeTaggedOutputDataSets(ods, ((ReceiptStation) printStation)
                                .paperCutCommand(100, true));

                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 29:
                // ESC|nhC sets the width multiple to n on its own.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleWidthCommand(Integer.parseInt(numberHolder)));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 30:
                // ESC|nvC sets the height multiple to n on its own.
                if (c == 'C') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .multipleHeightCommand(Integer.parseInt(numberHolder)));
                    state = 0;
                    forward = true;
                } else if (c == 27) {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 1;
                    forward = true;
                } else {
                    if (raw == 0)
                        rawstart = seqstart;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    raw++;
                    state = 0;
                    forward = true;
                }
                break;

            case 31:
                // CR followed by LF yields a single line feed, with no carriage return command.
                if (c == '\n') {
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation.lineFeedCommand());
                    state = 0;
                    forward = true;
                } else {
                    // A lone CR flushes the run and emits a carriage return; the byte after it is
                    // then read again in state 0, so an ESC there still opens a sequence.
                    raw = addPassthroughData(ods, bytes, rawstart, raw);
                    mergeTaggedOutputDataSets(ods, printStation
                            .carriageReturnCommand());
                    state = 0;
                    // $Note: want to try to process this characer again in case it is ESC
                    forward = false;
                }
            }

            // Recorded after the switch, so the next abandoned sequence can start its plain run at
            // its own ESC.
            if (c == 27)
                seqstart = j;
            if (forward)
                j++;
        }

        // Flushes the trailing plain run. Bytes of a sequence still unfinished when the data ends
        // were never counted into the run, so they are not output.
        if (raw != 0)
            raw = addPassthroughData(ods, bytes, rawstart, raw);

        // The tag of the result tells validateData() whether some command was unsupported (111) or
        // only approximated (106).
        return ods;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // printTwoNormal()
    //
    public void printTwoNormal(int station, String data1, String data2)
            throws JposException {

        // Always fails. No two stations print together, matching the concurrent-printing
        // capabilities, which are all reported false.
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this print station.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // rotatePrint()
    //
    public void rotatePrint(int station, int rotation) throws JposException {

        verifyEnabledState();

        PrintStation printStation = m_printer.getPrintStation(station);

        OutputDataSet ods = null;

        // Only the receipt and slip can rotate. The station builds the command set, and a null
        // result means there is nothing to send now.
        if (station == POSPrinterConst.PTR_S_RECEIPT)
            ods = ((ReceiptStation) printStation).rotatePrint(rotation);
        else if (station == POSPrinterConst.PTR_S_SLIP)
            ods = ((SlipStation) printStation).rotatePrint(rotation);
        else
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the specified print station does not support this operation.");

        if (ods == null)
            return;

        // Sent like other print data: queued in async mode, written at once otherwise.
        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // setBitmap()
    //
    public void setBitmap(int number, int station, String fileName, int width,
                          int alignment) throws JposException {

        verifyEnabledState();

        // Bitmap numbers run from 1 to 20. The width must be -11 or positive, and the alignment
        // must be a named value or non-negative.
        if (number < 1 || number > 20)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the bitmapNumber parameter is illegal.");

        if (width != -11 && width <= 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the width parameter is illegal.");

        if (alignment != POSPrinterConst.PTR_BM_LEFT
                && alignment != POSPrinterConst.PTR_BM_CENTER
                && alignment != POSPrinterConst.PTR_BM_RIGHT && alignment < 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the alignment parameter is illegal.");

        PrintStation printStation = m_printer.getPrintStation(station);

        // The bitmap is stored in the station for later ESC|nB sequences; nothing is printed now.
        if (station == POSPrinterConst.PTR_S_RECEIPT) {

            ReceiptStation recStation = (ReceiptStation) printStation;

            if (!recStation.capRecBitmap())
                throw new JposException(
                        JposConst.JPOS_E_ILLEGAL,
                        "This request failed because the specified print station does not support this operation.");

            // Example: in English mode, 1000 (one inch) on 0.125 mm dots gives 1000 x 0.0254 /
            // 0.125 = 203 dots after truncation.
            if (width != -11)
                width = mapModeToDots(width, recStation.getDotWidth());

            recStation.setBitmap(number, fileName, width, alignment);
        } else if (station == POSPrinterConst.PTR_S_SLIP) {

            SlipStation slipStation = (SlipStation) printStation;

            if (!slipStation.capSlpBitmap())
                throw new JposException(
                        JposConst.JPOS_E_ILLEGAL,
                        "This request failed because the specified print station does not support this operation.");

            if (width != -11)
                width = mapModeToDots(width, slipStation.getDotWidth());

            slipStation.setBitmap(number, fileName, width, alignment);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // setLogo()
    //
    public void setLogo(int what, String string) throws JposException {

        verifyEnabledState();

        // Location 1 is the logo inserted by ESC|tL, and location 2 the one inserted by ESC|bL in
        // parsePrintData().
        if (what != 1 && what != 2)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the specified logo location is invalid.");

        // The text is parsed once per station with logo set, so logo sequences inside it are
        // dropped. A station lookup that throws skips that station only, and it does so before any
        // parsing.
        try {
            m_printer.getPrintStation(POSPrinterConst.PTR_S_JOURNAL).setLogo(what,
                    parsePrintData(POSPrinterConst.PTR_S_JOURNAL, string, true));
        } catch (JposException e) {
        }

        try {
            m_printer.getPrintStation(POSPrinterConst.PTR_S_RECEIPT).setLogo(what,
                    parsePrintData(POSPrinterConst.PTR_S_RECEIPT, string, true));
        } catch (JposException e) {
        }

        try {
            m_printer.getPrintStation(POSPrinterConst.PTR_S_SLIP).setLogo(what,
                    parsePrintData(POSPrinterConst.PTR_S_SLIP, string, true));
        } catch (JposException e) {
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // transactionPrint()
    //
    public void transactionPrint(int station, int control) throws JposException {

        verifyEnabledState();

        // Only control 11 or 12 is accepted. The station decides what output, if any, the call
        // produces.
        if (control != 11 && control != 12)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request failed because the control parameter was illegal.");

        PrintStation printStation = m_printer.getPrintStation(station);

        // A null set means the station kept the data or has nothing to send, so the call returns
        // without output.
        OutputDataSet ods = printStation.transactionPrint(control);

        if (ods == null)
            return;

        if (m_asyncMode)
            addAsyncOutput(ods);
        else
            outputData(ods);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // validateData()
    // -- this is synchronous always, and is none the wiser
    //
    public void validateData(int station, String data) throws JposException {

        verifyEnabledState();

        if (!m_asyncMode && getState() != JposConst.JPOS_S_IDLE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the service is busy processing asynchronous output.");

        // The station is looked up first: a station the printer does not have throws here, since
        // the parse below drops that error.
        m_printer.getPrintStation(station);

        // The data is only parsed, never written; the merged tag decides the outcome.
        OutputDataSet ods = parsePrintData(station, data, false);
        int ret = ((Integer) ods.getTag()).intValue();
        // 106 and 111 are the JposConst values of JPOS_E_ILLEGAL and JPOS_E_FAILURE, and each is
        // raised as that error code.
        if (ret == 106)
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "One or more portions of the submitted data is not precisely supported, but can me mapped to a reasonable alternative.");
        else if (ret == 111)
            throw new JposException(JposConst.JPOS_E_FAILURE,
                    "One or more portions of the submitted data is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // changePrintSide()
    //
    public void changePrintSide(int side) throws JposException {

        // There is no two-sided slip printing, so every side value fails.
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request failed because this device does not support this print station.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // markFeed()
    //
    public void markFeed(int type) throws JposException {

        // Each unsupported operation from here down fails at once with JPOS_E_ILLEGAL, before any
        // claim or enabled check.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // resetStatistics()
    //
    public void resetStatistics(String string) throws JposException {

        // Statistics are not kept; reset, retrieve and update all fail the same way.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // retrieveStatistics()
    //
    public void retrieveStatistics(String[] string) throws JposException {

        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // updateStatistics()
    //
    public void updateStatistics(String string) throws JposException {

        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // clearPrintArea()
    //
    public void clearPrintArea() throws JposException {

        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // compareFirmwareVersion()
    //
    public void compareFirmwareVersion(String string, int[] firmwareVersion)
            throws JposException {

        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // pageModePrint()
    //
    public void pageModePrint(int control) throws JposException {

        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // updateFirmware()
    //
    public void updateFirmware(String string) throws JposException {

        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported.");
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Internal convenience methods
    //
    ////////////////////////////////////////////////////////////////////////////

    // implements the blocking parts of the message processing process.
    // it is here that printer I/O is done
    private void outputData(OutputDataSet ods) throws JposException {

        // The port's monitor is held for the whole write, which keeps the status thread's poll and
        // any other writer out, so one data set goes out without interleaving. m_port is non-null
        // only while enabled, and every caller checks the enabled state first.
        synchronized (m_port) {
            StarPrinterStatus status;
            try {
                // The checked block is always begun, since its status decides whether writing may
                // start; only ending it depends on m_doCheckedBlockPrinting.
                status = m_port.beginCheckedBlock();
            } catch (StarIOPortException e) {
                // - communication failed, so report the device as off
                if (getPowerNotify() == JposConst.JPOS_PN_ENABLED
                        && getPowerState() != JposConst.JPOS_PS_OFF) {
                    // The event is queued once per change; it is skipped when the power state is
                    // already off.
                    setPowerState(JposConst.JPOS_PS_OFF);
                    addEvent(new StatusUpdateEvent(m_instance,
                            JposConst.JPOS_SUE_POWER_OFF));
                }

                throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                        "This print operation failed because device communication failed.");
            }

            // A printer that answers after having been off is first reported offline, and
            // updateStatus(status) then reports it online. Example: with the state off and an
            // online reply, the events are power offline and then power online.
            if (getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
                if (status.offline) {
                    if (getPowerState() != JposConst.JPOS_PS_OFFLINE) {
                        setPowerState(JposConst.JPOS_PS_OFFLINE);
                        addEvent(new StatusUpdateEvent(m_instance,
                                JposConst.JPOS_SUE_POWER_OFFLINE));
                    }
                } else if (getPowerState() == JposConst.JPOS_PS_OFF) {
                    setPowerState(JposConst.JPOS_PS_OFFLINE);
                    addEvent(new StatusUpdateEvent(m_instance,
                            JposConst.JPOS_SUE_POWER_OFFLINE));
                }
            }

            // Caches the status, raises change events, and throws for an open cover or empty
            // receipt paper, which stops the write before any data is sent.
            updateStatus(status);

            // - only raise the online status-changed event when all else has gone
            // right.
            if (getPowerNotify() == JposConst.JPOS_PN_ENABLED && !status.offline) {
                if (getPowerState() != JposConst.JPOS_PS_ONLINE) {
                    setPowerState(JposConst.JPOS_PS_ONLINE);
                    addEvent(new StatusUpdateEvent(m_instance,
                            JposConst.JPOS_SUE_POWER_ONLINE));
                }
            }

            // Offline also stops the write, after the power events have been raised.
            if (status.offline)
                throw new JposException(JposConst.JPOS_E_OFFLINE,
                        "This print operation failed because the device is offline.");

            try {
                // now process the commands out through the port
                for (int i = 0; i < ods.getSize(); i++) {
                    byte[] data = ods.getOutputData(i);
                    // - first, push all of the data through the command emulator, if
                    // there is one.  Additionally, if no data comes out of this
                    // process, nothing should be printed.
                    if (m_commandEmulator != null) {
                        try {
                            // A converter failure is ignored and the chunk is written unconverted;
                            // a null result drops the chunk.
                            data = m_commandEmulator.emulate(data, data.length);
                        } catch (Exception e) {
                        }
                        if (data == null)
                            continue;
                    }

                    // - write the data, giving up when no progress has been made
                    // within the I/O progress timeout
                    long timeout = System.currentTimeMillis();
                    // The progress clock restarts on every nonzero write, and writing gives up
                    // after m_ioProgressTimeout ms without progress. Example: with 10000 ms, a
                    // port that accepts 512 of 1000 bytes and then nothing fails about 10 s after
                    // the last accepted byte.
                    int ret = 0;
                    while (System.currentTimeMillis() - timeout < m_ioProgressTimeout
                            && ret < data.length) {
                        int vret = m_port.writePort(data, ret, data.length - ret);
                        ret += vret;
                        if (vret != 0)
                            timeout = System.currentTimeMillis();
                    }

                    // A short write refreshes the status first, so an exception about the cover,
                    // paper or lost communication from updateStatus() replaces the plain timeout.
                    if (ret < data.length) {
                        updateStatus();
                        throw new JposException(JposConst.JPOS_E_TIMEOUT);
                    }
                }
            } catch (StarIOPortException e) {
                // - do the exact same thing as above
                updateStatus();
                throw new JposException(JposConst.JPOS_E_TIMEOUT);
            }

            // The block is ended only when configured. Its returned status goes through the same
            // cache, event and exception path as the first one.
            if (m_doCheckedBlockPrinting) {
                try {
                    status = m_port.endCheckedBlock();
                    updateStatus(status);
                } catch (StarIOPortException e) {
                    // - communication failed, so report the device as off
                    if (getPowerNotify() == JposConst.JPOS_PN_ENABLED
                            && getPowerState() != JposConst.JPOS_PS_OFF) {
                        setPowerState(JposConst.JPOS_PS_OFF);
                        addEvent(new StatusUpdateEvent(m_instance,
                                JposConst.JPOS_SUE_POWER_OFF));
                    }

                    throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                            "This print operation failed because device communication failed.");
                }
            }
        }
    }

    private void updateStatus() throws JposException {

        // Reads the status under the port monitor, so a poll never interleaves with a write. The
        // status thread calls it, and so does outputData() after a failed write.
        synchronized (m_port) {
            StarPrinterStatus status;
            try {
                status = m_port.retreiveStatus();
            } catch (StarIOPortException e) {
                if (getPowerNotify() == JposConst.JPOS_PN_ENABLED
                        && getPowerState() != JposConst.JPOS_PS_OFF) {
                    setPowerState(JposConst.JPOS_PS_OFF);
                    addEvent(new StatusUpdateEvent(m_instance,
                            JposConst.JPOS_SUE_POWER_OFF));
                }

                throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                        "This print operation failed because device communication failed.");
            }

            if (getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
                if (status.offline) {
                    if (getPowerState() != JposConst.JPOS_PS_OFFLINE) {
                        setPowerState(JposConst.JPOS_PS_OFFLINE);
                        addEvent(new StatusUpdateEvent(m_instance,
                                JposConst.JPOS_SUE_POWER_OFFLINE));
                    }
                } else if (getPowerState() == JposConst.JPOS_PS_OFF) {
                    setPowerState(JposConst.JPOS_PS_OFFLINE);
                    addEvent(new StatusUpdateEvent(m_instance,
                            JposConst.JPOS_SUE_POWER_OFFLINE));
                }
            }

            // The finally block reports online even when updateStatus(status) throws for the cover
            // or paper, so a powered printer with its cover open is still reported online.
            try {
                updateStatus(status);
            } finally {
                if (getPowerNotify() == JposConst.JPOS_PN_ENABLED && !status.offline) {
                    if (getPowerState() != JposConst.JPOS_PS_ONLINE) {
                        setPowerState(JposConst.JPOS_PS_ONLINE);
                        addEvent(new StatusUpdateEvent(m_instance,
                                JposConst.JPOS_SUE_POWER_ONLINE));
                    }
                }
            }
        }
    }

    private void updateStatus(StarPrinterStatus status) throws JposException {

        // All cache changes and their events happen under m_cachedStatus, the lock that every
        // cached-flag getter reads under.
        synchronized (m_cachedStatus) {

            // Unlike the callers' checks, this turns any state that is not online into online, so
            // the callers' step from off to offline is always followed here by online.
            if (getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
                if (status.offline) {
                    if (getPowerState() != JposConst.JPOS_PS_OFFLINE) {
                        setPowerState(JposConst.JPOS_PS_OFFLINE);
                        addEvent(new StatusUpdateEvent(m_instance,
                                JposConst.JPOS_SUE_POWER_OFFLINE));
                    }
                } else if (getPowerState() != JposConst.JPOS_PS_ONLINE) {
                    setPowerState(JposConst.JPOS_PS_ONLINE);
                    addEvent(new StatusUpdateEvent(m_instance,
                            JposConst.JPOS_SUE_POWER_ONLINE));
                }
            }

            // Events are raised only on a change between the old and new status, so a steady
            // condition does not repeat its event on each poll.
            StarPrinterStatus oldStatus = m_cachedStatus[0];
            m_cachedStatus[0] = status;

            if (status.coverOpen) {
                if (!oldStatus.coverOpen)
                    addEvent(new StatusUpdateEvent(m_instance,
                            POSPrinterConst.PTR_SUE_COVER_OPEN));
            } else {
                if (oldStatus.coverOpen)
                    addEvent(new StatusUpdateEvent(m_instance,
                            POSPrinterConst.PTR_SUE_COVER_OK));
            }

            // Receipt paper has three levels, checked in order: empty, near empty, ok. Example:
            // old empty and new near empty gives REC_NEAREMPTY; old near empty and new neither
            // gives REC_PAPEROK.
            if (status.paperEmpty) {
                if (!oldStatus.paperEmpty)
                    addEvent(new StatusUpdateEvent(m_instance,
                            POSPrinterConst.PTR_SUE_REC_EMPTY));
            } else if (status.paperNearEmptyInner) {
                if ((oldStatus.paperEmpty) || (!oldStatus.paperNearEmptyInner))
                    addEvent(new StatusUpdateEvent(m_instance,
                            POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
            } else {
                if ((oldStatus.paperEmpty) || (oldStatus.paperNearEmptyInner))
                    addEvent(new StatusUpdateEvent(m_instance,
                            POSPrinterConst.PTR_SUE_REC_PAPEROK));
            }

            // Thrown after the cache and events are updated, so the status thread, which ignores
            // the exception, still records the change.
            if (status.coverOpen)
                throw new JposException(
                        JposConst.JPOS_E_EXTENDED,
                        POSPrinterConst.JPOS_EPTR_COVER_OPEN,
                        "This print request failed because the device's cover is open.");

            if (status.paperEmpty)
                throw new JposException(JposConst.JPOS_E_EXTENDED,
                        POSPrinterConst.JPOS_EPTR_REC_EMPTY,
                        "This print request failed because the device is out of paper.");
        }
    }

    private void verifyClaimedState() throws JposException {

        // Locks the shared claim array so that a claim taken through another service instance is
        // seen.
        synchronized (m_claimLock) {
            if (!m_claimLock[0])
                throw new JposException(JposConst.JPOS_E_NOTCLAIMED,
                        "The service is not claimed.");
        }
    }

    // - This is not "synchronized" because it does not rely on a reference inside
    // itself to complicate things...
    private void verifyEnabledState() throws JposException {

        if (!m_enabled)
            throw new JposException(JposConst.JPOS_E_DISABLED,
                    "The service is not enabled.");
    }

    private void setServiceState(int value) {

        synchronized (m_serviceState) {

            if (m_serviceState[0] == value)
                // - ignore duplicate sets
                return;

            // Leaving the error state clears the error string; the error level and station keep
            // their last values.
            m_serviceState[0] = value;
            // - if this is a nothing-wrong state, then reset errorstring
            if (m_serviceState[0] != JposConst.JPOS_S_ERROR)
                m_errorString = "";

            // $Note: When the service becomes idle and an idle notification was
            // requested, deliver it once.
            if (m_serviceState[0] == JposConst.JPOS_S_IDLE && m_flagWhenIdle) {
                m_flagWhenIdle = false;
                addEvent(new StatusUpdateEvent(m_instance,
                        POSPrinterConst.PTR_SUE_IDLE));
            }
        }
    }

    private void addAsyncOutput(OutputDataSet ods) throws JposException {

        // - claim the lock here
        synchronized (m_asyncOutputLock) {
            // - increment the signature generator and tag this output set.
            m_outputId++;
            // Example: the first request after construction gets id 1 and the next gets 2; the
            // counter is not reset by disable, clearOutput() or close.
            ods.setTag(new Integer(m_outputId));
            // - append to the output queue
            m_asyncOutputQueue.add(ods);
            // - mark the service busy
            setServiceState(JposConst.JPOS_S_BUSY);
            // - wake up the output processing thread
            m_asyncOutputLock.notifyAll();
        }
    }

    private OutputDataSet retreiveAsyncOutputOrDie() {

        // - claim the lock here
        synchronized (m_asyncOutputLock) {
            // Waits while the queue is empty or a clear is in progress. The head is returned but
            // left in the queue, so a retry after an error writes the same item again.
            while ((m_asyncOutputQueue.isEmpty() || m_clearOutputPending)
                    && m_outputThreadLife) {
                try {
                    m_asyncOutputLock.wait();
                } catch (InterruptedException e) {
                    // - get out of here
                    return null;
                }
            }
            // - This can mean only one thing; that the thread needs to exit.
            // This serves as a check to fall out of the loop inside this method.
            //
            if (!m_outputThreadLife)
                return null;
            // Set before the lock is released, so clearOutput() cannot empty the queue between
            // this hand-out and the write.
            m_processingAsyncOutput = true;
            // - take the first guy off of the queue
            return (OutputDataSet) (m_asyncOutputQueue.firstElement());
        }
    }

    // - this is called when the output item has been processed, and is used to
    // remove it from the queue. The "fireEvent" parameter determines whether an
    // OutputCompleteEvent should be fired in this method.
    private void firstAsyncOutputProcessed(boolean fireEvent) {

        synchronized (m_asyncOutputLock) {
            // - mark processing as done.  This will cause the thread to kick
            // on the queue again when it returns here.
            m_processingAsyncOutput = false;
            // - take this guy off of the queue
            OutputDataSet ods = (OutputDataSet) m_asyncOutputQueue.remove(0);
            // Items dropped after a cleared error leave with fireEvent false and get no completion
            // event.
            if (fireEvent) {
                Integer eventId = (Integer) ods.getTag();
                // - this guarantees that OutputCompleteEvents have the exact same event
                // id as the given asynchronous output request
                addEvent(new OutputCompleteEvent(m_instance, eventId));
            }
            // - if there is still more stuff in the queue, then stay busy.
            // Otherwise, change the state to IDLE.
            if (m_asyncOutputQueue.isEmpty())
                setServiceState(JposConst.JPOS_S_IDLE);
            else
                setServiceState(JposConst.JPOS_S_BUSY);
            // - wake up all threads that could be inspecting the queue or
            // the current state.
            m_asyncOutputLock.notifyAll();
        }
    }

    private void startOutputThread() {

        if (m_outputThread != null)
            return;

        // The life flag is reset so that a flag left false by an earlier kill does not stop the
        // new thread at once.
        m_outputThreadLife = true;
        m_outputThread = new Thread(new OutputServer());
        m_outputThread.start();
    }

    private void killOutputThread() {

        // - Claim the lock here so that this mechanism is not "under the foot" of
        // the
        // thread as it is waking up and checking the m_outputThreadLife flag.
        synchronized (m_asyncOutputLock) {
            m_outputThreadLife = false;
            m_asyncOutputLock.notifyAll();
        }

        // - wait for the output queue thread to die
        try {
            // Joins so that, on return, no write is in progress. The reference is cleared even
            // when the join is interrupted.
            m_outputThread.join();
        } catch (InterruptedException e) {
            // - this is interpreted to mean that this code can just go back
            // and do what needs to be done, that being killing the thread.
            //
            return;
        } finally {
            m_outputThread = null;
        }
    }

    // - This class implements the thread that sits on the asynch output queue and
    // processes requests.
    private class OutputServer implements Runnable {

        /**
         * Loop of the output thread: take the head, write it, and on success remove it with an
         * OutputCompleteEvent. On failure, the service enters the error state, an error event is
         * queued, and this thread blocks until the response is known. Clear drops the item; retry
         * leaves it at the head to be taken again.
         */
        public void run() {
            while (true) {
                // - get an element off of the queue. This will block until one
                // comes in or until the queue thread-life mechanism is false.
                OutputDataSet ods = retreiveAsyncOutputOrDie();
                // - See the comment in consumeEventOrDie() for how this works.
                if (ods == null)
                    break;
                try {
                    outputData(ods);
                    firstAsyncOutputProcessed(true);
                } catch (JposException e) {
                    // $Note: As per JavaPOS requests, all errors are handled via the
                    // error
                    // event mechanism from here on in.
                    setErrorLevel(2,
                            2, e.getMessage());
                    // The event starts with the default response 12, but that is not yet counted
                    // as chosen. getErrorResponse() waits until a handler sets a response or the
                    // handlers return, or clearOutput() drops the event.
                    WaitableErrorEvent ee = new WaitableErrorEvent(m_instance, e
                            .getErrorCode(), e.getErrorCodeExtended(),
                            JposConst.JPOS_EL_OUTPUT,
                            JposConst.JPOS_ER_CLEAR);
                    // The failed write is over, so clearOutput(), from the error handler or
                    // after a retry, does not wait for this thread while it awaits the response.
                    synchronized (m_asyncOutputLock) {
                        m_processingAsyncOutput = false;
                        m_asyncOutputLock.notifyAll();
                    }
                    addEvent(ee);
                    // - when the error is cleared, pull this guy off of the queue;
                    // otherwise it is output again. clearOutput() may have removed it already.
                    if (ee.getErrorResponse() == JposConst.JPOS_ER_CLEAR)
                        synchronized (m_asyncOutputLock) {
                            // The identity check keeps an item queued after a clear from being
                            // removed in place of the failed one.
                            if (!m_asyncOutputQueue.isEmpty()
                                    && m_asyncOutputQueue.firstElement() == ods)
                                firstAsyncOutputProcessed(false);
                        }
                }
            }
        }
    }

    // - the ErrorEvent subclass that supports error-response dynamic changing with
    // getErrorRespose()
    private class WaitableErrorEvent extends ErrorEvent {

        /**
         * Set once a response counts as chosen; getErrorResponse() waits until it is true.
         */
        private boolean errorResponseSet = false;

        public WaitableErrorEvent(Object source, int errorCode,
                                  int errorCodeExtended, int errorLocus, int errorResponse) {

            super(source, errorCode, errorCodeExtended, errorLocus,
                    errorResponse);
        }

        public synchronized void setErrorResponse(int errorResponse) {

            // 11 retries and 12 clears; any other value a handler sets is turned into 12.
            if (errorResponse != 11
                    && errorResponse != 12)
                errorResponse = 12;

            this.errorResponse = errorResponse;
            errorResponseSet = true;
            notifyAll();
        }

        // The response as it stands counts as chosen: the handlers have returned, or the event
        // was dropped.
        public synchronized void responded() {

            // Leaves the current response in place: 12 unless a handler changed it.
            errorResponseSet = true;
            notifyAll();
        }

        public synchronized int getErrorResponse() {

            // This blocks until setErrorResponse() or responded() is called. An interrupt ends the
            // wait with 12, so the failed item is dropped rather than retried.
            while (!errorResponseSet) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    errorResponse = 12;
                    errorResponseSet = true;
                }
            }

            return errorResponse;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Event Processing
    //
    ////////////////////////////////////////////////////////////////////////////

    // - this fills in the instance variable data member and wakes up the thread
    // so that it dumps it out.
    private void addEvent(JposEvent event) {

        // - claim the lock here
        synchronized (m_eventLock) {
            // Events queue even while frozen or with no event thread running; they wait there
            // until consumeEventOrDie() hands them out.
            m_eventQueue.add(event);
            // - wake up the event processing thread
            m_eventLock.notifyAll();
        }
    }

    // - this method blocks until an event can be fired (the queue is not empty
    // and events are not frozen) and then takes it off the queue.  It returns
    // null when the event thread has to die.  The event itself is fired by the
    // caller after the lock has been dropped.
    private JposEvent consumeEventOrDie() {

        // The life flag is checked before anything is removed, so events still queued when the
        // thread dies stay in m_eventQueue.
        synchronized (m_eventLock) {
            // loop while there are no events (or events are frozen) and the
            // loop is not signaled to die.
            while ((m_freezeEvents || m_eventQueue.isEmpty())
                    && m_eventThreadLife) {
                try {
                    // - wait for something to be put in here while releasing
                    // the lock.
                    m_eventLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            // - This can mean only one thing; that the thread needs to exit.
            // This serves as a check to fall out of the loop inside this method.
            if (!m_eventThreadLife)
                return null;
            // - take the first guy off of the queue.
            return (JposEvent) (m_eventQueue.remove(0));
        }
    }

    private class EventServer implements Runnable {

        public void run() {

            while (true) {

                JposEvent event = consumeEventOrDie();

                // $Note: If there are events left when the thread is told to die,
                // they will get thrown away.
                if (event == null)
                    break;

                // $Note: The mutex is NOT held at any time here so that when this
                // event fires, it will not hold the mutex so that any contention
                // that happens while the event is firing has resolution.
                if (event instanceof StatusUpdateEvent)
                    m_eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent) event);
                else if (event instanceof OutputCompleteEvent)
                    m_eventCallbacks
                            .fireOutputCompleteEvent((OutputCompleteEvent) event);
                else if (event instanceof DataEvent)
                    m_eventCallbacks.fireDataEvent((DataEvent) event);
                else if (event instanceof ErrorEvent) {
                    // Marking the event answered right after the handlers return releases the
                    // output thread waiting in getErrorResponse().
                    m_eventCallbacks.fireErrorEvent((ErrorEvent) event);
                    // Once the handlers have returned, the response they left is the one chosen.
                    if (event instanceof WaitableErrorEvent)
                        ((WaitableErrorEvent) event).responded();
                }
                else if (event instanceof DirectIOEvent)
                    m_eventCallbacks.fireDirectIOEvent((DirectIOEvent) event);
                // else ignore if event class is unrecognizable
            }
        }
    }

    // - Use this method to fire up the event queue thread.
    private void startEventThread() {

        if (m_eventThread != null)
            return;

        // The life flag is reset before starting, so a flag left false by an earlier kill does not
        // end the new thread at once.
        m_eventThreadLife = true;
        m_eventThread = new Thread(new EventServer());
        m_eventThread.start();
    }

    // - Use this method to terminate the event queue thread.
    private void killEventThread() {

        // - Claim the lock here so that this mechanism is not "under the foot" of
        // the
        // thread as it is waking up and checking the m_eventThreadLife flag.
        synchronized (m_eventLock) {
            m_eventThreadLife = false;
            m_eventLock.notifyAll();
        }

        // - wait for the event queue thread to die
        try {
            // Stopped last on disable, so events raised while the other threads shut down were
            // already queued before this join.
            m_eventThread.join();
        } catch (InterruptedException e) {
            // - this is interpreted to mean that this code can just go back
            // and do what needs to be done, that being killing the thread.
        } finally {
            m_eventThread = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Status Monitoring
    //
    ////////////////////////////////////////////////////////////////////////////

    // - This class is run by the status thread; it polls the printer status
    // about once a second until the thread is told to die.
    private class StatusServer implements Runnable {

        public void run() {

            while (true) {

                // Read under m_statusLock, the lock killStatusThread() writes it under.
                synchronized (m_statusLock) {
                    // - if the thread is dying, drop out
                    if (!m_statusThreadLife)
                        break;
                }

                // - Try to read all of the status bits out of the printer.
                try {
                    // Exceptions for an open cover, empty paper or lost communication are ignored
                    // here; any events they cause were already queued by updateStatus().
                    updateStatus();
                } catch (JposException e) {
                }

                synchronized (m_statusLock) {
                    // - wait for a death notice or just for the timeout.
                    // - If something goes 'wrong' and either this method lives
                    // past when it should, or this method is woken up early,
                    // the next pass through the status polling mechanism will
                    // take care of any screw-ups.
                    try {
                        // Waits up to 1000 ms, or less when killStatusThread() notifies; the next
                        // pass then checks the life flag.
                        m_statusLock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    // - Use this method to fire up the status thread.
    private void startStatusThread() {

        if (m_statusThread != null)
            return;

        // The life flag is reset so that a thread started after a kill keeps polling.
        m_statusThreadLife = true;
        m_statusThread = new Thread(new StatusServer());
        m_statusThread.start();
    }

    // - Use this method to terminate the status thread.
    private void killStatusThread() {

        // - Claim the lock here so that this mechanism is not "under the foot" of
        // the
        // thread as it is waking up and checking the m_statusThreadLife flag.
        synchronized (m_statusLock) {
            m_statusThreadLife = false;
            m_statusLock.notifyAll();
        }

        // - wait for the status thread to die
        try {
            // Joining here means that, once disable goes on to release the port, no poll still
            // holds it.
            m_statusThread.join();
        } catch (InterruptedException e) {
            // - this is interpreted to mean that this code can just go back
            // and do what needs to be done, that being killing the thread.
        } finally {
            m_statusThread = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Miscellaneous convenience methods
    //
    ////////////////////////////////////////////////////////////////////////////

    // - dotSize is given in millimetres
    private int mapModeToDots(int input, double dotSize) {

        // Each mode converts the input to millimetres and then divides by the dot size: twips are
        // 1/1440 inch (0.0176389 mm), English units 0.001 inch (0.0254 mm), metric units 0.01 mm.
        // Example: metric 300 on 0.125 mm dots gives 300 / 100 / 0.125 = 24 dots. The cast
        // truncates toward zero.
        if (m_mapMode == POSPrinterConst.PTR_MM_TWIPS)
            return (int) ((input) * 0.017638888888888888 / dotSize);
        if (m_mapMode == POSPrinterConst.PTR_MM_ENGLISH)
            return (int) ((input) * 0.0254 / dotSize);
        if (m_mapMode == POSPrinterConst.PTR_MM_METRIC)
            return (int) ((input) / 100.0 / dotSize);
        return input;
    }

    private int dotsToMapMode(int input, double dotSize) {

        // Inverse of mapModeToDots(): one millimetre is 56.69 twips, 39.37 thousandths of an inch,
        // or 100 metric units. Example: 24 dots of 0.125 mm in English mode give 24 x 0.125 x
        // 39.37 = 118.
        if (m_mapMode == POSPrinterConst.PTR_MM_TWIPS)
            return (int) ((input) * dotSize * 56.69291338582678);
        if (m_mapMode == POSPrinterConst.PTR_MM_ENGLISH)
            return (int) ((input) * dotSize * 39.37007874015748);
        if (m_mapMode == POSPrinterConst.PTR_MM_METRIC)
            return (int) ((input) * dotSize * (100.0));
        return input;
    }
}
