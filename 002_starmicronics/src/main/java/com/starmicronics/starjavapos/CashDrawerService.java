/*
 * Implements the JavaPOS cash drawer service on top of a StarIOPort. It opens a drawer by writing
 * a fixed command sequence and reports drawer state from the compulsionSwitch flag of the printer
 * status. The constructor reads port and behaviour settings from a JposEntry, and open stores the
 * callbacks. After claim, setDeviceEnabled(true) opens the port, seeds the cached status and
 * starts two threads; openDrawer, waitForDrawerClose and checkHealth all need that order. A status
 * thread polls the port about once a second through updateStatus, which refreshes the shared
 * cached status, wakes waiters and queues power and drawer StatusUpdateEvents. An event thread
 * drains that queue to the callbacks, pausing while events are frozen.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.utility.OutputDataSet;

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

public class CashDrawerService implements CashDrawerService19 {
    String m_logicalName;
    boolean m_enabled;
    /**
     * Single-element arrays such as this one serve both as mutable holders and as the monitor that
     * guards their element, so readers and writers lock the array itself.
     */
    int[] m_serviceState = {JposConst.JPOS_S_IDLE};
    int[] m_powerNotifyEnabled = {0};
    int[] m_powerState = {JposConst.JPOS_PS_UNKNOWN};
    int m_errorLevel;
    int m_errorStation;
    String m_errorString;
    String m_checkHealthText = "";

    StarIOPort m_port;
    String m_portName;
    String m_portSettings;
    /**
     * Passed to StarIOPort.getPort when the port is opened, and can be replaced by the
     * ioTimeoutMillis entry.
     */
    int m_ioTimeoutMillis = 5000;
    /**
     * Longest time the write loop in openDrawer may go without writing any byte before it gives up
     * with a timeout.
     */
    int m_ioProgressTimeout = 10000;

    EventCallbacks m_eventCallbacks;
    Object m_eventLock = new Object();
    /**
     * FIFO of pending events, filled by addEvent and drained by the event thread, and always
     * accessed under m_eventLock.
     */
    Vector m_eventQueue = new Vector();
    boolean m_freezeEvents;
    boolean m_eventThreadLife = true;
    Thread m_eventThread;

    Object m_statusLock = new Object();
    boolean m_statusThreadLife = true;
    Thread m_statusThread;
    /**
     * Latest status read from the port. updateStatus swaps it and notifies waiters on this array,
     * and getDrawerOpened and waitForDrawerClose read its compulsionSwitch flag.
     */
    StarPrinterStatus[] m_cachedStatus = {new StarPrinterStatus()};

    /**
     * Source object for the StatusUpdateEvents this service queues.
     */
    Object m_instance = this;
    boolean m_controlPrimaryDrawer = true;
    /**
     * Both widths are divided by 10 when the drawer command is built, so the default 200 is sent
     * as 20.
     */
    long m_firePulseWidth = 200;
    long m_sleepPulseWidth = 200;
    boolean m_capStatus = true;
    /**
     * Chooses how compulsionSwitch maps to drawer state: when true, the flag set means open; when
     * false, the flag clear means open.
     */
    boolean m_signalLevelHighWhenDrawerOpen = true;

    /**
     * Claim flag in element 0, supplied by whoever creates the service. claim, release and the
     * claimed checks lock and wait on this array, so any other holder of the same array shares the
     * claim.
     */
    boolean[] m_claimLock;

    /**
     * Lazily filled caches of the Class objects used to check configuration property types, loaded
     * through loadClass.
     */
    static Class stringClass;
    static Class integerClass;
    static Class booleanClass;
    static Class longClass;

    /**
     * portName and portSettings must be present as Strings, or the service is refused with
     * JPOS_E_NOSERVICE. Each optional property is applied only if present with exactly the
     * expected wrapper type; otherwise its field keeps the default above, so an ioTimeoutMillis
     * stored as a String is silently ignored.
     */
    public CashDrawerService(final JposEntry entry, final boolean[] claimLock) throws JposException {
        if (!entry.hasPropertyWithName("portName") || entry.getPropertyType("portName") != ((CashDrawerService.stringClass != null) ? CashDrawerService.stringClass : (CashDrawerService.stringClass = loadClass("java.lang.String")))) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portName\" of type String) is missing.");
        }
        this.m_portName = (String)entry.getPropertyValue("portName");
        if (!entry.hasPropertyWithName("portSettings") || entry.getPropertyType("portSettings") != ((CashDrawerService.stringClass != null) ? CashDrawerService.stringClass : (CashDrawerService.stringClass = loadClass("java.lang.String")))) {
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "A required configuration property (\"portSettings\" of type String) is missing.");
        }
        this.m_portSettings = (String)entry.getPropertyValue("portSettings");
        if (entry.hasPropertyWithName("ioTimeoutMillis") && entry.getPropertyType("ioTimeoutMillis") == ((CashDrawerService.integerClass != null) ? CashDrawerService.integerClass : (CashDrawerService.integerClass = loadClass("java.lang.Integer")))) {
            this.m_ioTimeoutMillis = (int)entry.getPropertyValue("ioTimeoutMillis");
        }
        if (entry.hasPropertyWithName("ioProgressTimeout") && entry.getPropertyType("ioProgressTimeout") == ((CashDrawerService.integerClass != null) ? CashDrawerService.integerClass : (CashDrawerService.integerClass = loadClass("java.lang.Integer")))) {
            this.m_ioProgressTimeout = (int)entry.getPropertyValue("ioProgressTimeout");
        }
        if (entry.hasPropertyWithName("controlPrimaryDrawer") && entry.getPropertyType("controlPrimaryDrawer") == ((CashDrawerService.booleanClass != null) ? CashDrawerService.booleanClass : (CashDrawerService.booleanClass = loadClass("java.lang.Boolean")))) {
            this.m_controlPrimaryDrawer = (boolean)entry.getPropertyValue("controlPrimaryDrawer");
        }
        if (entry.hasPropertyWithName("firePulseWidth") && entry.getPropertyType("firePulseWidth") == ((CashDrawerService.longClass != null) ? CashDrawerService.longClass : (CashDrawerService.longClass = loadClass("java.lang.Long")))) {
            this.m_firePulseWidth = (long)entry.getPropertyValue("firePulseWidth");
        }
        if (entry.hasPropertyWithName("sleepPulseWidth") && entry.getPropertyType("sleepPulseWidth") == ((CashDrawerService.longClass != null) ? CashDrawerService.longClass : (CashDrawerService.longClass = loadClass("java.lang.Long")))) {
            this.m_sleepPulseWidth = (long)entry.getPropertyValue("sleepPulseWidth");
        }
        if (entry.hasPropertyWithName("capStatus") && entry.getPropertyType("capStatus") == ((CashDrawerService.booleanClass != null) ? CashDrawerService.booleanClass : (CashDrawerService.booleanClass = loadClass("java.lang.Boolean")))) {
            this.m_capStatus = (boolean)entry.getPropertyValue("capStatus");
        }
        if (entry.hasPropertyWithName("signalLevelHighWhenDrawerOpen") && entry.getPropertyType("signalLevelHighWhenDrawerOpen") == ((CashDrawerService.booleanClass != null) ? CashDrawerService.booleanClass : (CashDrawerService.booleanClass = loadClass("java.lang.Boolean")))) {
            this.m_signalLevelHighWhenDrawerOpen = (boolean)entry.getPropertyValue("signalLevelHighWhenDrawerOpen");
        }
        this.m_claimLock = claimLock;
    }

    /**
     * Closes the service when it is garbage collected, discarding any error, such as the busy
     * error from close.
     */
    protected void finalize() {
        try {
            this.close();
        }
        catch (Exception ex) {}
    }

    public boolean getCapCompareFirmwareVersion() throws JposException {
        return false;
    }

    public boolean getCapUpdateFirmware() throws JposException {
        return false;
    }

    public void compareFirmwareVersion(final String firmwareFileName, final int[] result) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void updateFirmware(final String firmwareFileName) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public boolean getCapStatisticsReporting() throws JposException {
        return false;
    }

    public boolean getCapUpdateStatistics() throws JposException {
        return false;
    }

    public void resetStatistics(final String statisticsBuffer) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void retrieveStatistics(final String[] statisticsBuffer) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public void updateStatistics(final String statisticsBuffer) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this function is not supported.");
    }

    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        return false;
    }

    /**
     * Same as close, except that a JposException from close is swallowed.
     */
    public synchronized void deleteInstance() throws JposException {
        try {
            this.close();
        }
        catch (JposException ex) {}
    }

    public int getCapPowerReporting() throws JposException {
        return JposConst.JPOS_PR_ADVANCED;
    }

    public int getPowerNotify() throws JposException {
        synchronized (this.m_powerNotifyEnabled) {
            return this.m_powerNotifyEnabled[0];
        }
    }

    /**
     * Only JPOS_PN_ENABLED and JPOS_PN_DISABLED pass the switch. The value is stored under its
     * array lock because the status thread reads it in updateStatus.
     */
    public void setPowerNotify(final int powerNotify) throws JposException {
        switch (powerNotify) {
            case JposConst.JPOS_PN_ENABLED: {
                break;
            }
            case JposConst.JPOS_PN_DISABLED: {
                break;
            }
            default: {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the powerNotify parameter is unsupported.");
            }
        }
        synchronized (this.m_powerNotifyEnabled) {
            this.m_powerNotifyEnabled[0] = powerNotify;
        }
    }

    public int getPowerState() throws JposException {
        synchronized (this.m_powerState) {
            return this.m_powerState[0];
        }
    }

    private void setPowerState(final int state) {
        synchronized (this.m_powerState) {
            this.m_powerState[0] = state;
        }
    }

    public boolean getCapStatus() throws JposException {
        return this.m_capStatus;
    }

    /**
     * Answers from the cached status only, without touching the port, so it reflects the last
     * poll. Example: with m_signalLevelHighWhenDrawerOpen false and compulsionSwitch false, the
     * drawer is reported open.
     */
    public boolean getDrawerOpened() throws JposException {
        if (!this.m_capStatus) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the device is not capable of reporting status.");
        }
        boolean drawerOpen = false;
        synchronized (this.m_cachedStatus) {
            if (this.m_signalLevelHighWhenDrawerOpen) {
                if (this.m_cachedStatus[0].compulsionSwitch) {
                    drawerOpen = true;
                }
            }
            else if (!this.m_cachedStatus[0].compulsionSwitch) {
                drawerOpen = true;
            }
        }
        return drawerOpen;
    }

    /**
     * Refreshes status first, so an offline or unreachable device fails before any byte is
     * written. Holding the port monitor keeps the status thread's updateStatus, which locks the
     * same port, from polling in the middle of the command; the nested lock taken by updateStatus
     * here is allowed because Java monitors are reentrant.
     */
    public void openDrawer() throws JposException {
        this.verifyEnabledState();
        synchronized (this.m_port) {
            this.updateStatus();
            if (this.getPowerState() == JposConst.JPOS_PS_OFFLINE) {
                throw new JposException(JposConst.JPOS_E_OFFLINE, "This print operation failed because the device is offline.");
            }
            if (this.getPowerState() == JposConst.JPOS_PS_OFF) {
                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "This print operation failed because the device is off.");
            }
            byte[] data = null;
            // Which command is sent depends on m_controlPrimaryDrawer. Only the primary form
            // carries the two pulse widths, each divided by 10 and cast to byte, so 200 becomes
            // 20, and values of 2560 or more keep only their low eight bits.
            if (this.m_controlPrimaryDrawer) {
                data = new byte[] {27,  7, (byte)(this.m_firePulseWidth / 10L), (byte)(this.m_sleepPulseWidth / 10L), 7, 27, 66, 27, 31, 112, 3, 0, 0};
            }
            else {
                data = new byte[] {26, 27, 66, 27, 31, 112, 3, 0, 0};
            }
            final OutputDataSet outputDataSet = new OutputDataSet();
            outputDataSet.addOutputData(data);
            try {
                // The write is wrapped in beginCheckedBlock and endCheckedBlock on the port.
                this.m_port.beginCheckedBlock();
                // Writes may be partial: the loop resumes at writtenTotal and restarts the
                // progress clock after any nonzero write. A 13-byte command written as 5 then 8
                // bytes succeeds however long it takes, as long as no single stall lasts
                // m_ioProgressTimeout.
                for (int i = 0; i < outputDataSet.getSize(); ++i) {
                    final byte[] dataSet = outputDataSet.getOutputData(i);
                    long progressTime = System.currentTimeMillis();
                    int written;
                    int writtenTotal;
                    for (written = 0, writtenTotal = 0; System.currentTimeMillis() - progressTime < this.m_ioProgressTimeout && writtenTotal < dataSet.length; writtenTotal += written) {
                        written = this.m_port.writePort(dataSet, writtenTotal, dataSet.length - writtenTotal);
                        if (written != 0) {
                            progressTime = System.currentTimeMillis();
                        }
                    }
                    // Leftover bytes mean the port stalled; status is refreshed so that power
                    // events are queued before the timeout is raised.
                    if (writtenTotal < dataSet.length) {
                        this.updateStatus();
                        throw new JposException(JposConst.JPOS_E_TIMEOUT);
                    }
                }
                this.m_port.endCheckedBlock();
            }
            catch (StarIOPortException ex) {
                this.updateStatus();
                throw new JposException(JposConst.JPOS_E_TIMEOUT);
            }
        }
    }

    /**
     * Returns at once if the cached status already shows the drawer closed. Otherwise it blocks
     * without a time limit until updateStatus stores a closed status and calls notifyAll on
     * m_cachedStatus; wait releases the lock so the status thread can store new values meanwhile.
     */
    public void waitForDrawerClose(final int beepTimeout, final int beepFrequency, final int beepDuration, final int beepDelay) throws JposException {
        if (!this.m_capStatus) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the device is not capable of reporting status.");
        }
        this.verifyEnabledState();
        synchronized (this.m_cachedStatus) {
            if (this.m_signalLevelHighWhenDrawerOpen) {
                while (this.m_cachedStatus[0].compulsionSwitch) {
                    try {
                        this.m_cachedStatus.wait();
                    }
                    catch (InterruptedException ex) {
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this thread was interrupted.");
                    }
                }
            }
            else {
                while (!this.m_cachedStatus[0].compulsionSwitch) {
                    try {
                        this.m_cachedStatus.wait();
                    }
                    catch (InterruptedException ex) {
                        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because this thread was interrupted.");
                    }
                }
            }
        }
    }

    public String getCheckHealthText() throws JposException {
        return this.m_checkHealthText;
    }

    public boolean getClaimed() throws JposException {
        synchronized (this.m_claimLock) {
            return this.m_claimLock[0];
        }
    }

    public boolean getDeviceEnabled() throws JposException {
        return this.m_enabled;
    }

    /**
     * Enabling opens the port and seeds m_cachedStatus with a first read, so the first poll
     * compares against the real drawer state rather than a default status. The threads start only
     * after that, and m_enabled becomes true last.
     */
    public void setDeviceEnabled(final boolean deviceEnabled) throws JposException {
        this.verifyClaimedState();
        if (deviceEnabled == this.m_enabled) {
            return;
        }
        if (deviceEnabled) {
            try {
                this.m_port = StarIOPort.getPort(this.m_portName, this.m_portSettings, this.m_ioTimeoutMillis);
                this.m_cachedStatus[0] = this.m_port.retreiveStatus();
            }
            catch (StarIOPortException ex) {
                // A port that opened before the status read failed is released, not kept.
                if (this.m_port != null) {
                    StarIOPort.releasePort(this.m_port);
                    this.m_port = null;
                }
                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The device communications channel could not be opened, chech the device and retry.");
            }
            this.startEventThread();
            this.startStatusThread();
            this.m_enabled = true;
        }
        else {
            // The status thread is stopped and joined before the port is released because it locks
            // and reads m_port. The event thread goes next, and events still queued at that point
            // are not delivered.
            this.killStatusThread();
            this.killEventThread();
            StarIOPort.releasePort(this.m_port);
            this.m_port = null;
            this.m_enabled = false;
        }
    }

    public String getDeviceServiceDescription() throws JposException {
        return "Star Micronics JavaPOS CashDrawer Service Driver";
    }

    public int getDeviceServiceVersion() throws JposException {
        return 1009012;
    }

    public boolean getFreezeEvents() throws JposException {
        synchronized (this.m_eventLock) {
            return this.m_freezeEvents;
        }
    }

    /**
     * Clearing the freeze wakes the event thread, which then delivers the queued events in order.
     */
    public void setFreezeEvents(final boolean freezeEvents) throws JposException {
        synchronized (this.m_eventLock) {
            this.m_freezeEvents = freezeEvents;
            this.m_eventLock.notifyAll();
        }
    }

    public String getPhysicalDeviceDescription() throws JposException {
        return "Printer controlled cash drawer";
    }

    public String getPhysicalDeviceName() throws JposException {
        return "Star Micronics Cash Drawer Controller";
    }

    public int getState() throws JposException {
        synchronized (this.m_serviceState) {
            return this.m_serviceState[0];
        }
    }

    public synchronized void claim(final int timeout) throws JposException {
        synchronized (this.m_claimLock) {
            int claimTimeout = timeout;
            // Waits in slices and subtracts the elapsed time after each wakeup, because notifyAll
            // from release can wake this thread while another claimer takes the lock first.
            // JPOS_FOREVER (-1) waits until the claim is released; any other timeout of 0 or less
            // fails at once if the device is already claimed.
            while (this.m_claimLock[0] && (claimTimeout > 0 || claimTimeout == JposConst.JPOS_FOREVER)) {
                try {
                    if (claimTimeout == JposConst.JPOS_FOREVER) {
                        this.m_claimLock.wait();
                        continue;
                    }
                    // Example: with a timeout of 500, a thread woken after 300 ms while the device
                    // is still claimed waits 200 next. A wait that overran is clamped to 0, which
                    // ends the loop and fails with JPOS_E_TIMEOUT.
                    final long start = System.currentTimeMillis();
                    this.m_claimLock.wait(claimTimeout);
                    final long end = System.currentTimeMillis();
                    if (end - start > claimTimeout) {
                        claimTimeout = 0;
                    }
                    else {
                        claimTimeout = (int)(claimTimeout - (end - start));
                    }
                }
                catch (InterruptedException ie) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL, "The claim operation was aborted because of thread interruption.");
                }
            }
            if (this.m_claimLock[0]) {
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "The claim operation timed out");
            }
            // Set while still holding the lock, so a concurrent claimer cannot take the device
            // between the check and the set.
            this.m_claimLock[0] = true;
        }
    }

    /**
     * Refuses to close unless idle, then disables and releases, ignoring their errors. If the
     * service is not claimed, setDeviceEnabled throws before releasing the port, so the port is
     * released here instead.
     */
    public synchronized void close() throws JposException {
        if (this.getState() != JposConst.JPOS_S_IDLE) {
            throw new JposException(JposConst.JPOS_E_BUSY, "This request is illegal because the service is busy processing asynchronous output.");
        }
        try {
            this.setDeviceEnabled(false);
        }
        catch (JposException ex) {}
        try {
            this.release();
        }
        catch (JposException ex) {}
        if (this.m_port != null) {
            StarIOPort.releasePort(this.m_port);
            this.m_port = null;
        }
        synchronized (this.m_serviceState) {
            this.m_serviceState[0] = JposConst.JPOS_S_CLOSED;
        }
    }

    /**
     * Only the external level is accepted, and the test is a real drawer opening. The success text
     * or the error message is kept in m_checkHealthText before any error is rethrown.
     */
    public void checkHealth(final int level) throws JposException {
        switch (level) {
            case JposConst.JPOS_CH_EXTERNAL: {
                break;
            }
            default: {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified checkHealth level is unsupported.");
            }
        }
        this.verifyEnabledState();
        try {
            this.openDrawer();
            this.m_checkHealthText = "The execution of checkHealth succeeded.";
        }
        catch (JposException je) {
            this.m_checkHealthText = je.getMessage();
            throw je;
        }
    }

    public void directIO(final int command, final int[] data, final Object object) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified command parameter is unsupported.");
    }

    /**
     * Only records the logical name and the callbacks the event thread will use; no port is opened
     * until setDeviceEnabled(true).
     */
    public synchronized void open(final String logicalDeviceName, final EventCallbacks cb) throws JposException {
        this.m_logicalName = logicalDeviceName;
        this.m_eventCallbacks = cb;
    }

    /**
     * Disables first, so the port and threads are gone before the claim flag clears. notifyAll
     * then wakes every thread waiting in claim, and each rechecks the flag.
     */
    public synchronized void release() throws JposException {
        synchronized (this.m_claimLock) {
            if (!this.m_claimLock[0]) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the service is not already claimed.");
            }
            this.setDeviceEnabled(false);
            this.m_claimLock[0] = false;
            this.m_claimLock.notifyAll();
        }
    }

    /**
     * Called from updateStatus on either the status thread or a caller thread; notifyAll wakes the
     * event thread waiting in consumeEventOrDie.
     */
    private void addEvent(final JposEvent event) {
        synchronized (this.m_eventLock) {
            this.m_eventQueue.add(event);
            this.m_eventLock.notifyAll();
        }
    }

    /**
     * Waits while events are frozen or the queue is empty, then returns the oldest event. It
     * returns null once m_eventThreadLife is false or the wait is interrupted, even if events
     * remain queued, and that null tells EventServer to stop.
     */
    private JposEvent consumeEventOrDie() {
        synchronized (this.m_eventLock) {
            while ((this.m_freezeEvents || this.m_eventQueue.isEmpty()) && this.m_eventThreadLife) {
                try {
                    this.m_eventLock.wait();
                }
                catch (InterruptedException ex) {
                    return null;
                }
            }
            if (this.m_eventThreadLife) {
                return (JposEvent)this.m_eventQueue.remove(0);
            }
            return null;
        }
    }

    /**
     * Does nothing if a thread is already running. m_eventThreadLife is reset to true because
     * killEventThread leaves it false.
     */
    private void startEventThread() {
        if (this.m_eventThread != null) {
            return;
        }
        this.m_eventThreadLife = true;
        (this.m_eventThread = new Thread(new EventServer())).start();
    }

    /**
     * The flag is cleared and waiters are woken under the lock, so consumeEventOrDie cannot miss
     * the change. join then waits for the thread to leave its loop, and the field is cleared even
     * if join is interrupted.
     */
    private void killEventThread() {
        synchronized (this.m_eventLock) {
            this.m_eventThreadLife = false;
            this.m_eventLock.notifyAll();
        }
        try {
            this.m_eventThread.join();
        }
        catch (InterruptedException ex) {}
        finally {
            this.m_eventThread = null;
        }
    }

    private void startStatusThread() {
        if (this.m_statusThread != null) {
            return;
        }
        this.m_statusThreadLife = true;
        (this.m_statusThread = new Thread(new StatusServer())).start();
    }

    /**
     * Notifying m_statusLock ends the status thread's one-second wait early, so join does not wait
     * out the interval.
     */
    private void killStatusThread() {
        synchronized (this.m_statusLock) {
            this.m_statusThreadLife = false;
            this.m_statusLock.notifyAll();
        }
        try {
            this.m_statusThread.join();
        }
        catch (InterruptedException ex) {}
        finally {
            this.m_statusThread = null;
        }
    }

    /**
     * Reads status under the port monitor, so it never runs at the same time as openDrawer or
     * another poll. A failed read raises JPOS_E_NOHARDWARE.
     */
    private void updateStatus() throws JposException {
        synchronized (this.m_port) {
            StarPrinterStatus status;
            try {
                status = this.m_port.retreiveStatus();
            }
            catch (StarIOPortException ex) {
                // Power state and events change only when power notification is enabled; otherwise
                // getPowerState keeps its prior value.
                if (this.getPowerNotify() == JposConst.JPOS_PN_ENABLED && this.getPowerState() != JposConst.JPOS_PS_OFF) {
                    this.setPowerState(JposConst.JPOS_PS_OFF);
                    this.addEvent(new StatusUpdateEvent(this.m_instance, JposConst.JPOS_SUE_POWER_OFF));
                }
                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "This print operation failed because device communication failed.");
            }
            if (this.getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
                if (status.offline) {
                    if (this.getPowerState() != JposConst.JPOS_PS_OFFLINE) {
                        this.setPowerState(JposConst.JPOS_PS_OFFLINE);
                        this.addEvent(new StatusUpdateEvent(this.m_instance, JposConst.JPOS_SUE_POWER_OFFLINE));
                    }
                }
                else if (this.getPowerState() == JposConst.JPOS_PS_OFF) {
                    this.setPowerState(JposConst.JPOS_PS_OFFLINE);
                    this.addEvent(new StatusUpdateEvent(this.m_instance, JposConst.JPOS_SUE_POWER_OFFLINE));
                }
            }
            try {
                this.updateStatus(status);
            }
            finally {
                if (this.getPowerNotify() == JposConst.JPOS_PN_ENABLED && !status.offline && this.getPowerState() != JposConst.JPOS_PS_ONLINE) {
                    this.setPowerState(JposConst.JPOS_PS_ONLINE);
                    this.addEvent(new StatusUpdateEvent(this.m_instance, JposConst.JPOS_SUE_POWER_ONLINE));
                }
            }
        }
    }

    /**
     * Stores the new status, which wakes waitForDrawerClose, and compares compulsionSwitch with
     * the previous value to queue a drawer event only on a change. Example: with
     * m_signalLevelHighWhenDrawerOpen true, the flag going from false to true queues DRAWEROPEN,
     * while two reads in a row with the flag true queue nothing.
     */
    private void updateStatus(final StarPrinterStatus status) throws JposException {
        if (this.getPowerNotify() == JposConst.JPOS_PN_ENABLED) {
            if (status.offline) {
                if (this.getPowerState() != JposConst.JPOS_PS_OFFLINE) {
                    this.setPowerState(JposConst.JPOS_PS_OFFLINE);
                    this.addEvent(new StatusUpdateEvent(this.m_instance, JposConst.JPOS_SUE_POWER_OFFLINE));
                }
            }
            else if (this.getPowerState() != JposConst.JPOS_PS_ONLINE) {
                this.setPowerState(JposConst.JPOS_PS_ONLINE);
                this.addEvent(new StatusUpdateEvent(this.m_instance, JposConst.JPOS_SUE_POWER_ONLINE));
            }
        }
        StarPrinterStatus lastStatus;
        // The swap and notify happen under the array lock; the previous value is kept locally, so
        // the edge detection below does not need the lock.
        synchronized (this.m_cachedStatus) {
            lastStatus = this.m_cachedStatus[0];
            this.m_cachedStatus[0] = status;
            this.m_cachedStatus.notifyAll();
        }
        if (this.m_signalLevelHighWhenDrawerOpen) {
            if (status.compulsionSwitch) {
                if (!lastStatus.compulsionSwitch) {
                    this.addEvent(new StatusUpdateEvent(this.m_instance, CashDrawerConst.CASH_SUE_DRAWEROPEN));
                }
            }
            else if (lastStatus.compulsionSwitch) {
                this.addEvent(new StatusUpdateEvent(this.m_instance, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
            }
        }
        else if (!status.compulsionSwitch) {
            if (lastStatus.compulsionSwitch) {
                this.addEvent(new StatusUpdateEvent(this.m_instance, CashDrawerConst.CASH_SUE_DRAWEROPEN));
            }
        }
        else if (!lastStatus.compulsionSwitch) {
            this.addEvent(new StatusUpdateEvent(this.m_instance, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
        }
    }

    private void verifyClaimedState() throws JposException {
        synchronized (this.m_claimLock) {
            if (!this.m_claimLock[0]) {
                throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "The service is not claimed.");
            }
        }
    }

    private void verifyEnabledState() throws JposException {
        if (!this.m_enabled) {
            throw new JposException(JposConst.JPOS_E_DISABLED, "The service is not enabled.");
        }
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so the constructor's
     * type checks need no try block.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Polls status roughly once a second until killStatusThread clears m_statusThreadLife. Errors
     * from updateStatus are dropped, and the next poll retries.
     */
    private class StatusServer implements Runnable {
        @Override
        public void run() {
            while (true) {
                synchronized (CashDrawerService.this.m_statusLock) {
                    if (!CashDrawerService.this.m_statusThreadLife) {
                        break;
                    }
                }
                try {
                    CashDrawerService.this.updateStatus();
                }
                catch (JposException ex) {}
                synchronized (CashDrawerService.this.m_statusLock) {
                    try {
                        CashDrawerService.this.m_statusLock.wait(1000L);
                    }
                    catch (InterruptedException ex) {}
                }
            }
        }
    }

    /**
     * Delivers queued events one at a time on this thread, routing each by its class to the
     * matching EventCallbacks method; an event of any other type is skipped.
     */
    private class EventServer implements Runnable {
        @Override
        public void run() {
            while (true) {
                final JposEvent event = CashDrawerService.this.consumeEventOrDie();
                if (event == null) {
                    break;
                }
                if (event instanceof StatusUpdateEvent) {
                    CashDrawerService.this.m_eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent)event);
                }
                else if (event instanceof OutputCompleteEvent) {
                    CashDrawerService.this.m_eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent)event);
                }
                else if (event instanceof DataEvent) {
                    CashDrawerService.this.m_eventCallbacks.fireDataEvent((DataEvent)event);
                }
                else if (event instanceof ErrorEvent) {
                    CashDrawerService.this.m_eventCallbacks.fireErrorEvent((ErrorEvent)event);
                }
                else {
                    if (!(event instanceof DirectIOEvent)) {
                        continue;
                    }
                    CashDrawerService.this.m_eventCallbacks.fireDirectIOEvent((DirectIOEvent)event);
                }
            }
        }
    }
}
