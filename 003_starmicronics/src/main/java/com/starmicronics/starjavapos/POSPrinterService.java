/*
 * Declares a JavaPOS POSPrinterService19 implementation: a large set of property getters and
 * setters, the open/claim/enable lifecycle methods, and print, page-mode, statistics and firmware
 * methods, plus private helpers and three nested Runnable types. In the code as shown, every
 * constructor and method body throws java.lang.Error straight away. No state is read or written,
 * no thread is started, and nothing is returned. A maintainer should treat each member here as
 * ending in that Error, whatever its name or declared throws clause suggests.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.utility.OutputDataSet;

import java.util.Vector;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService19;

public class POSPrinterService implements POSPrinterService19 {

	/**
	 * Extends jpos ErrorEvent. As a non-static inner class, each instance also holds a reference
	 * to the enclosing POSPrinterService.
	 */
	private class WaitableErrorEvent extends ErrorEvent {

		private boolean errorResponseSet;

		/**
		 * Takes locus and response before the two codes, which differs from the jpos ErrorEvent
		 * constructor order.
		 */
		public WaitableErrorEvent(Object source, int errorLocus, int errorResponse, int errorCode, int errorCodeExtended) {
			// Reorders the arguments into ErrorEvent's (source, errorCode, errorCodeExtended,
			// errorLocus, errorResponse) order, so a caller passing (src, locus, response, code,
			// ext) still lands each value in the right slot. The statement after it throws Error,
			// so the constructor never completes.
			super(source, errorCode, errorCodeExtended, errorLocus, errorResponse);
			throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tThe import com.starmicronics.commandemulator cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tCommandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tStarIOPortException cannot be resolved to a type\n\tThe method endCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tCommandEmulator cannot be resolved to a type\n");
		}

		/**
		 * Synchronized on this event object, so it shares one monitor with getErrorResponse. The
		 * body throws Error on every call.
		 */
		public synchronized void setErrorResponse(int response) {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Holds the same per-event monitor as setErrorResponse and, like it, throws Error rather
		 * than returning a response value.
		 */
		public synchronized int getErrorResponse() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * A Runnable inner class with a private constructor, so only POSPrinterService code can create
	 * one. Both the constructor and run throw Error, so no instance can be built or run.
	 */
	private class OutputServer implements Runnable {

		private OutputServer() {
			throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tThe import com.starmicronics.commandemulator cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tCommandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tStarIOPortException cannot be resolved to a type\n\tThe method endCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tCommandEmulator cannot be resolved to a type\n");
		}

		public void run() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Same shape as OutputServer: a private-constructed inner Runnable whose constructor and run
	 * both throw Error.
	 */
	private class EventServer implements Runnable {

		private EventServer() {
			throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tThe import com.starmicronics.commandemulator cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tCommandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tStarIOPortException cannot be resolved to a type\n\tThe method endCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tCommandEmulator cannot be resolved to a type\n");
		}

		public void run() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Same shape as OutputServer and EventServer. Its constructor and run each throw Error, so no
	 * status work is done on any thread.
	 */
	private class StatusServer implements Runnable {

		private StatusServer() {
			throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tThe import com.starmicronics.commandemulator cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tCommandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tStarIOPortException cannot be resolved to a type\n\tThe method endCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tCommandEmulator cannot be resolved to a type\n");
		}

		public void run() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Package-private fields with no initializers, so each starts at the Java default (null, false
	 * or 0). No code shown here assigns or reads any of them.
	 */
	String m_logicalName;
	/**
	 * Declared as boolean[] rather than boolean. The constructor also takes a boolean[] parameter,
	 * but nothing shown stores it here.
	 */
	boolean[] m_claimLock;
	boolean m_enabled;
	int[] m_serviceState;
	int[] m_powerState;
	int[] m_powerNotifyEnabled;
	boolean m_flagWhenIdle;
	boolean m_asyncMode;
	int m_outputId;
	int m_errorLevel;
	int m_errorStation;
	String m_errorString;
	String m_checkHealthText;
	int m_mapMode;
	Object m_asyncOutputLock;
	Vector m_asyncOutputQueue;
	boolean m_outputThreadLife;
	boolean m_processingAsyncOutput;
	boolean m_clearOutputPending;
	Thread m_outputThread;
	Object m_eventLock;
	Vector m_eventQueue;
	boolean m_freezeEvents;
	boolean m_eventThreadLife;
	Thread m_eventThread;
	Object m_statusLock;
	boolean m_statusThreadLife;
	Thread m_statusThread;
	Printer m_printer;
	String m_commandEmulatorConfig;
	StarIOPort m_port;
	String m_portName;
	String m_portSettings;
	int m_ioTimeoutMillis;
	int m_ioProgressTimeout;
	boolean m_doCheckedBlockPrinting;
	EventCallbacks m_eventCallbacks;
	Object m_instance;

	/**
	 * Declares JposException, but the body throws java.lang.Error. That is unchecked and not a
	 * JposException, so a caller's catch (JposException e) does not intercept it. Because
	 * construction never completes, no usable POSPrinterService instance can be obtained from this
	 * constructor.
	 */
	public POSPrinterService(JposEntry config, boolean[] claimed)
			throws JposException {
		throw new Error("Unresolved compilation problems: \n\tThe import com.starmicronics.stario.StarIOPortException cannot be resolved\n\tThe import com.starmicronics.stario.StarPrinterStatus cannot be resolved\n\tThe import com.starmicronics.commandemulator cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_cachedStatus cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tCommandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tStarIOPortException cannot be resolved to a type\n\tThe method endCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tStarPrinterStatus cannot be resolved to a type\n\tm_cachedStatus cannot be resolved\n\tStarPrinterStatus cannot be resolved to a type\n\tCommandEmulator cannot be resolved to a type\n");
	}

	/**
	 * Java ignores an exception thrown from finalize, so the Error thrown here does not propagate
	 * to any caller. Finalization can still reach a partly built object whose constructor threw.
	 */
	protected void finalize() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This and each later public getter and setter declares JposException but throws
	 * java.lang.Error. The value named in its signature is never produced or stored.
	 */
	public String getCheckHealthText() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getClaimed() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getDeviceEnabled() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Synchronized on the service instance, as are deleteInstance, open, close, claim and release.
	 * At most one of these runs at a time per instance, and each throws Error.
	 */
	public synchronized void setDeviceEnabled(boolean enabled)
			throws JposException {
		throw new Error("Unresolved compilation problems: \n\tm_cachedStatus cannot be resolved\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n");
	}

	public String getDeviceServiceDescription() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getDeviceServiceVersion() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getFreezeEvents() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getPhysicalDeviceDescription() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getPhysicalDeviceName() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getAsyncMode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCharacterSet() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setCharacterSet(int characterSet) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getCharacterSetList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCoverOpen() throws JposException {
		// Throws Error like the others. The method gives no cover state.
		throw new Error("Unresolved compilation problem: \n\tm_cachedStatus cannot be resolved\n");
	}

	public int getErrorLevel() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getErrorStation() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getErrorString() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private helper taking a level, a station and a message string. Its body throws Error, so no
	 * field is updated.
	 */
	private void setErrorLevel(int level, int station, String error) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getFlagWhenIdle() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getFontTypefaceList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getJrnEmpty() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getJrnLetterQuality() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setJrnLetterQuality(boolean letterQuality) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getJrnLineChars() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setJrnLineChars(int lineChars) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getJrnLineCharsList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getJrnLineHeight() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setJrnLineHeight(int lineHeight) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getJrnLineSpacing() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setJrnLineSpacing(int lineSpacing) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getJrnLineWidth() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getJrnNearEnd() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getMapMode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setMapMode(int mapMode) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getOutputID() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getRecBarCodeRotationList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getRecEmpty() throws JposException {
		throw new Error("Unresolved compilation problem: \n\tm_cachedStatus cannot be resolved\n");
	}

	public boolean getRecLetterQuality() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRecLetterQuality(boolean letterQuality)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecLineChars() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRecLineChars(int lineChars) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getRecLineCharsList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecLineHeight() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRecLineHeight(int lineHeight) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecLineSpacing() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRecLineSpacing(int lineSpacing) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecLinesToPaperCut() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecLineWidth() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getRecNearEnd() throws JposException {
		throw new Error("Unresolved compilation problem: \n\tm_cachedStatus cannot be resolved\n");
	}

	public int getRecSidewaysMaxChars() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecSidewaysMaxLines() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRotateSpecial() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRotateSpecial(int rotateSpecial) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getSlpBarCodeRotationList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getSlpEmpty() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getSlpLetterQuality() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSlpLetterQuality(boolean letterQuality) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpLineChars() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSlpLineChars(int lineChars) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getSlpLineCharsList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpLineHeight() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSlpLineHeight(int lineHeight) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpLinesNearEndToEnd() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpLineSpacing() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSlpLineSpacing(int lineSpacing) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpLineWidth() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpMaxLines() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getSlpNearEnd() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpSidewaysMaxChars() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpSidewaysMaxLines() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPowerNotify() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPowerState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private counterpart to getPowerState. The body throws Error and does not change
	 * m_powerState.
	 */
	private void setPowerState(int powerState) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCartridgeNotify() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setCartridgeNotify(int notify) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getJrnCartridgeState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getJrnCurrentCartridge() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setJrnCurrentCartridge(int cartridge) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecCartridgeState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getRecCurrentCartridge() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRecCurrentCartridge(int cartridge) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpCartridgeState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpCurrentCartridge() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSlpCurrentCartridge(int cartridge) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSlpPrintSide() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getMapCharacterSet() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getRecBitmapRotationList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getSlpBitmapRotationList() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getPageModeArea() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPageModeDescriptor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPageModeHorizontalPosition() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPageModeHorizontalPosition(int horizontalPos)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getPageModePrintArea() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPageModePrintArea(String printArea) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPageModePrintDirection() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPageModePrintDirection(int printDirection)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPageModeStation() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPageModeStation(int station) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getPageModeVerticalPosition() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setPageModeVerticalPosition(int verticalPos)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapCharacterSet() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapConcurrentJrnRec() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapConcurrentJrnSlp() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapConcurrentRecSlp() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapCoverSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrn2Color() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnBold() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnDhigh() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnDwide() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnDwideDhigh() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnEmptySensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnItalic() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnNearEndSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnPresent() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapJrnUnderline() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRec2Color() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecBarCode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecBitmap() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecBold() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecDhigh() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecDwide() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecDwideDhigh() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecEmptySensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecItalic() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecLeft90() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecNearEndSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecPapercut() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecPresent() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecRight90() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecRotate180() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecStamp() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecUnderline() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlp2Color() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpBarCode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpBitmap() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpBold() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpDhigh() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpDwide() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpDwideDhigh() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpEmptySensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpFullslip() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpItalic() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpLeft90() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpNearEndSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpPresent() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpRight90() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpRotate180() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpUnderline() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapTransaction() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapPowerReporting() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapJrnCartridgeSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapJrnColor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapRecCartridgeSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapRecColor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapRecMarkFeed() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpBothSidesPrint() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapSlpCartridgeSensor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getCapSlpColor() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapMapCharacterSet() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapStatisticsReporting() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapUpdateStatistics() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapConcurrentPageMode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapRecPageMode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapSlpPageMode() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getCapUpdateFirmware() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Synchronized like open and close. The body throws Error, so it releases nothing.
	 */
	public synchronized void deleteInstance() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Receives the logical name and the EventCallbacks sink. Because the body throws Error,
	 * neither is kept, and no events could reach the callbacks.
	 */
	public synchronized void open(String logicalName, EventCallbacks cb)
			throws JposException {
		throw new Error("Unresolved compilation problems: \n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved to a type\n\tCommandEmulator cannot be resolved\n\tCommandEmulator cannot be resolved\n");
	}

	public synchronized void close() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public synchronized void claim(int unused) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public synchronized void release() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void checkHealth(int level) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Follows the JavaPOS directIO signature, where data and object may carry values both ways.
	 * The body throws Error before touching either argument.
	 */
	public void directIO(int command, int[] data, Object object)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void beginInsertion(int timeout) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void beginRemoval(int timeout) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void clearOutput() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void cutPaper(int percentage) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void endInsertion() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void endRemoval() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Takes station, data, symbology, height, width, alignment and text position. All are ignored
	 * because the body throws Error.
	 */
	public void printBarCode(int station, String data, int symbology,
			int height, int width, int alignment, int textPosition)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void printBitmap(int station, String fileName, int width,
			int alignment) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void printImmediate(int station, String data) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void printNormal(int station, String data) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private helper taking a destination and a source OutputDataSet. The body throws Error, so
	 * neither set is changed.
	 */
	private void mergeTaggedOutputDataSets(OutputDataSet destination,
			OutputDataSet data) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declared to return an int from a byte array, a start index and a count. The body throws
	 * Error, so no count or index is ever returned.
	 */
	private int addPassthroughData(OutputDataSet destination,
			byte[] passthroughData, int startIdx, int count) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declared to build an OutputDataSet from a station, a string and a logo flag. The body throws
	 * Error, so no set is returned.
	 */
	private OutputDataSet parsePrintData(int station, String stringData,
			boolean logoParse) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void printTwoNormal(int stations, String data1, String data2)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void rotatePrint(int station, int rotation) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setBitmap(int bitmapNumber, int station, String fileName,
			int width, int alignment) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setLogo(int location, String data) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void transactionPrint(int station, int control)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void validateData(int station, String data) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void changePrintSide(int side) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void markFeed(int type) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Follows the JavaPOS pattern of a String[] used as an output holder. The body throws Error,
	 * so the array is left untouched.
	 */
	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void clearPrintArea() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Takes an int[] that JavaPOS uses to return the comparison result. Here the body throws Error
	 * before writing to it.
	 */
	public void compareFirmwareVersion(String firmwareFileName,
			int[] firmwareVersion) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void pageModePrint(int control) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private sink for an OutputDataSet. It throws Error, so no bytes are sent to the port.
	 */
	private void outputData(OutputDataSet outputDataSet) throws JposException {
		throw new Error("Unresolved compilation problems: \n\tStarPrinterStatus cannot be resolved to a type\n\tThe method beginCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n\tm_commandEmulator cannot be resolved\n\tm_commandEmulator cannot be resolved\n\tStarIOPortException cannot be resolved to a type\n\tThe method endCheckedBlock() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n");
	}

	/**
	 * Private helper declared with JposException. The body throws Error.
	 */
	private void updateStatus() throws JposException {
		throw new Error("Unresolved compilation problems: \n\tStarPrinterStatus cannot be resolved to a type\n\tThe method retreiveStatus() is undefined for the type StarIOPort\n\tStarIOPortException cannot be resolved to a type\n");
	}

	/**
	 * This helper and verifyEnabledState both throw Error, so neither ends in a normal return that
	 * a caller could treat as "state verified".
	 */
	private void verifyClaimedState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void verifyEnabledState() throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void setServiceState(int serviceState) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This helper, retreiveAsyncOutputOrDie and firstAsyncOutputProcessed each throw Error without
	 * touching the queue, the lock or any flag field.
	 */
	private void addAsyncOutput(OutputDataSet outputDataSet)
			throws JposException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private OutputDataSet retreiveAsyncOutputOrDie() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void firstAsyncOutputProcessed(boolean processed) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The start/kill pairs for the output, event and status threads all throw Error, so no Thread
	 * field is ever set or joined.
	 */
	private void startOutputThread() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void killOutputThread() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Throws Error, and consumeEventOrDie below does the same, so no JposEvent is queued or handed
	 * out.
	 */
	private void addEvent(JposEvent event) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private JposEvent consumeEventOrDie() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void startEventThread() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void killEventThread() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void startStatusThread() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void killStatusThread() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Maps a double to an int, and dotsToMapMode has the same shape. Both throw Error, so no unit
	 * conversion or rounding takes place.
	 */
	private int mapModeToDots(int mapMode, double logicalDots) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private int dotsToMapMode(int mapMode, double physicalUnit) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
