package com.starmicronics.starjavapos;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Base class for a printer model. Stations are named by the values 1 (journal), 2 (receipt) and 4
 * (slip). A model reports what it supports through the abstract cap methods and returns its
 * stations from getPrintStation.
 */
public abstract class Printer
{
    /**
     * Returns the device capability for an optional station
     * on the printer.
     * 
     * If true, a journal station is present.
     */
    
    public abstract boolean capJrnPresent();

    /**
     * Returns the device capability for an optional station
     * on the printer.
     * 
     * If true, a receipt station is present.
     */
    public abstract boolean capRecPresent();

    /**
     * Returns the device capability for an optional station
     * on the printer.
     * 
     * If true, a slip station is present.
     */
    public abstract boolean capSlpPresent();

    /** Returns the character set capability of the printer. */
    public abstract int capCharacterSet();

    /** Returns whether the journal and receipt stations can be used concurrently. */
    public abstract boolean capConcurrentJrnRec();

    /** Returns whether the journal and slip stations can be used concurrently. */
    public abstract boolean capConcurrentJrnSlp();

    /** Returns whether page mode can be used concurrently with the other stations. */
    public abstract boolean capConcurrentPageMode();

    /** Returns whether the receipt and slip stations can be used concurrently. */
    public abstract boolean capConcurrentRecSlp();

    /** Returns whether the printer cover sensor is supported. */
    public abstract boolean capCoverSensor();

    /** Returns the power reporting capability. */
    public abstract int capPowerReporting();

    /** Returns whether statistics reporting is supported. */
    public abstract boolean capStatisticsReporting();

    /** Returns whether the statistics values can be updated. */
    public abstract boolean capUpdateStatistics();

    /** Returns whether the device firmware can be updated. */
    public abstract boolean capUpdateFirmware();

    /** Returns whether firmware versions can be compared. */
    public abstract boolean capCompareFirmwareVersion();
    
    /** Returns the character set used for printing data. */
    public abstract int getCharacterSet();

    /**
     * Set the character set
     * 
     * @param characterSet The character set value
     * 
     * @exception jpos.JposException when the value is not supported.
     */
    public abstract void setCharacterSet(int characterSet) throws JposException;

    /** Returns a comma-delimited list of the valid values for <b>characterSet</b>. */
    public abstract String getCharacterSetList();

    /** Returns a comma-delimited list of the supported font typeface names. */
    public abstract String getFontTypefaceList();

    /** Returns the station used when the device is in page mode. */
    public abstract int getPageModeStation();

    /**
     * Set the printing station for Page Mode.
     * 
     * @param pageModeStation the station to use in page mode.
     */
    public abstract void setPageModeStation(int pageModeStation) throws JposException;

    /** Returns the current rotation mode setting for the printer. */
    public abstract int getRotateSpecial();

    /**
     * Set the rotation mode to the specified value.
     * 
     * @param rotateSpecial the rotation mode
     */
    public abstract void setRotateSpecial(int rotateSpecial) throws JposException;
    
    /**
     * Verifies the station is supported in this printer.
     * Stations: 1 = journal, 2 = receipt, 4 = slip.
     * 
     * @exception jpos.JposException with error code JPOS_E_ILLEGAL
     * is thrown when the station is not present.
     */
    public void verifyStationPresent(int station) throws JposException
    {
        // Throw an exception if the specified station is not supported
        if ((station == POSPrinterConst.PTR_S_RECEIPT) && (capRecPresent() == false) ||
            (station == POSPrinterConst.PTR_S_SLIP) && (capSlpPresent() == false) ||
            (station == POSPrinterConst.PTR_S_JOURNAL) && (capJrnPresent() == false))
        {
            // Only the three known station values are checked here. Any other value, including
            // combined station values, passes without an exception, so callers must reject unknown
            // values themselves. For example, station 2 throws only when capRecPresent() returns
            // false. JPOS_E_ILLEGAL matches the code used for other illegal requests in this
            // package.
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the specified station is unsupported.");
        }
    }
    
    /** Returns the physical device name. */
    public abstract String getPhysicalDeviceName();
    
    /** Returns the physical device description. */
    public abstract String getPhysicalDeviceDescription();
    
    /**
     * Returns the print station object for the specified station.
     * 
     * @exception jpos.JposException when the station is unsupported.
     */
    public abstract PrintStation getPrintStation(int stationNumber) throws JposException;
}
