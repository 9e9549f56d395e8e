/*
 * SP717 presents a single-station receipt dot printer to a JavaPOS printer framework: it reports
 * capabilities and turns print requests into raw byte command sequences. The outer class holds
 * printer-wide settings (character set and rotate-special mode) and owns one receipt station
 * object, built in the constructor and handed out by getPrintStation only for the receipt station.
 * The inner station class keeps the receipt formatting state (characters per line, line spacing,
 * letter quality) and builds OutputDataSet objects, each holding a status code and a byte array of
 * commands. initializeCommand reads the character set from the outer object and the line settings
 * from the station, so changes to them reach the printer only when an initialization sequence is
 * generated afterwards. bitmapCommand scales an image, doubles its height and packs it into bands
 * of 16 dot rows, two bytes per column.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.utility.OutputDataSet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
 * Star Micronics SP717 dot printer JavaPOS printer object
 */
public class SP717 extends Printer {
    /**
     * The only station object; it is created in the constructor and returned by getPrintStation
     * for PTR_S_RECEIPT, while requests for any other station throw.
     */
    ReceiptStation m_receiptStation;
    /**
     * Current character set ID. It starts at PTR_CS_ASCII and setCharacterSet changes it only to
     * an ID on its accepted list. The receipt station's initializeCommand reads it through
     * SP717.this to choose one command byte.
     */
    int m_characterSet = POSPrinterConst.PTR_CS_ASCII;
    /**
     * Starts at 1 and can be changed only through setRotateSpecial, which rejects every value
     * except PTR_RP_NORMAL and PTR_RP_ROTATE180.
     */
    int m_rotateSpecial = 1;

    /**
     * Star Micronics SP717 dot printer JavaPOS printer constructor
     *
     * @param jposEntry JavaPOS registry entry
     */
    public SP717(JposEntry jposEntry) throws JposException {
        // The station is an inner class, so it must be built from inside an SP717 instance; it
        // keeps the link back to this object for reading m_characterSet.
        m_receiptStation = new SP717ReceiptStation(jposEntry);
    }

    /**
     * Specification of firmware version comparison
     *
     * @return true: supported / false: not supported
     */
    public boolean capCompareFirmwareVersion() {
        return (false);
    }

    /**
     * Advanced power reporting is declared here; the status reporting itself is handled outside
     * this class.
     */
    public int capPowerReporting() {
        return JposConst.JPOS_PR_ADVANCED;
    }

    /**
     * Specification of statistic storage
     *
     * @return true: supported / false: not supported
     * @see #capUpdateStatistics
     */
    public boolean capStatisticsReporting() {
        return (false);
    }

    /**
     * Specification of firmware update
     *
     * @return true: supported / false: not supported
     */
    public boolean capUpdateFirmware() {
        return (false);
    }

    /**
     * Specification of statistic retrieval
     *
     * @return true: supported / false: not supported
     * @see #capStatisticsReporting
     */
    public boolean capUpdateStatistics() {
        return (false);
    }

    /**
     * Get physical device method
     *
     * @return name of physical device ("Star Micronics SP717")
     */
    public String getPhysicalDeviceName() {
        return ("Star Micronics SP717");
    }

    /**
     * Get physical device description method
     *
     * @return description of physical device
     */
    public String getPhysicalDeviceDescription() {
        return ("Star Micronics single station dot printer");
    }

    public int capCharacterSet() {
        return POSPrinterConst.PTR_CCS_ASCII;
    }

    /**
     * Only the receipt station is present, so every concurrent-station capability reports false,
     * and page mode is also off.
     */
    public boolean capConcurrentJrnRec() {
        return false;
    }

    public boolean capConcurrentJrnSlp() {
        return false;
    }

    public boolean capConcurrentPageMode() {
        return false;
    }

    public boolean capConcurrentRecSlp() {
        return false;
    }

    /**
     * The cover sensor is reported present, alongside the receipt-only station set reported below.
     */
    public boolean capCoverSensor() {
        return true;
    }

    /**
     * These presence flags match getPrintStation, which returns an object only for the receipt
     * station.
     */
    public boolean capRecPresent() {
        return true;
    }

    public boolean capJrnPresent() {
        return false;
    }

    public boolean capSlpPresent() {
        return false;
    }

    /**
     * Sets charactersets for printer
     *
     * @param characterSet ID of character set
     * @throws JposException JPOS_E_ILLEGAL - unsupported character set
     */
    public void setCharacterSet(int characterSet) throws JposException {
        // Accepts only the IDs listed in the cases. Any other value throws JPOS_E_ILLEGAL and
        // leaves m_characterSet as it was, so 437 is stored while 1253 fails. Every ID here except
        // 998 also has its own byte in initializeCommand; 998 falls to that method's default byte.
        switch (characterSet) {
            case 437:
            case 737:
            case 772:
            case 774:
            case 851:
            case 852:
            case 855:
            case 857:
            case 858:
            case 860:
            case 861:
            case 862:
            case 863:
            case 864:
            case 865:
            case 866:
            case 869:
            case 874:
            case 928:
            case 932:
            case 998:
            case 999:
            case 1001:
            case 1250:
            case 1251:
            case 1252:
            case 2001:
            case 3001:
            case 3002:
            case 3011:
            case 3012:
            case 3021:
            case 3041:
            case 3840:
            case 3841:
            case 3843:
            case 3844:
            case 3845:
            case 3846:
            case 3847:
            case 3848:
                // The stored ID is not sent here; it takes effect when the station next builds
                // initializeCommand.
                m_characterSet = characterSet;
                break;
            default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "" +
                        "This request is illegal because the specified character set is not supported.");
        }
    }

    /**
     * Get character set
     *
     * @return character set
     */
    public int getCharacterSet() {
        return m_characterSet;
    }

    /**
     * Get character list method
     *
     * @return character set list
     */
    public String getCharacterSetList() {
        // Returns an empty string. The accepted IDs exist only as the case labels in
        // setCharacterSet.
        return ("");
    }

    /**
     * Get font typeface list method
     *
     * @return font typeface list
     */
    public String getFontTypefaceList() {
        return ("");
    }

    /**
     * Returns what print stations support page mode
     *
     * @return always zero
     */
    public int getPageModeStation() {
        // Page mode is not supported: the getter reports no station and the setter below throws
        // for every station value.
        return 0;
    }

    public void setPageModeStation(int station) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This operation is illegal because the specified station does not support this function.");
    }

    public int getRotateSpecial() {
        return m_rotateSpecial;
    }

    public void setRotateSpecial(int rotateSpecial) throws JposException {
        // Exactly two modes pass. A rejected value throws and keeps the previous mode.
        if (rotateSpecial != POSPrinterConst.PTR_RP_NORMAL && rotateSpecial != POSPrinterConst.PTR_RP_ROTATE180) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This operation is illegal because the specified rotation mode is not supported.");
        } else {
            m_rotateSpecial = rotateSpecial;
        }
    }

    /**
     * Get the object reference for the station specified
     *
     * @param station station specifier (PTR_S_RECEIPT,
     *                PTR_S_JOURNAL PTR_S_SLIP)
     * @return print station object
     * @throws JposException JPOS_E_ILLEGAL - illegal station
     */
    public PrintStation getPrintStation(int station) throws JposException {
        // Journal, slip or any other code throws JPOS_E_ILLEGAL, because this printer has only the
        // receipt station.
        if (station == POSPrinterConst.PTR_S_RECEIPT) {
            return m_receiptStation;
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified station is unsupported.");
        }
    }

    /**
     * Non-static inner class, so its command builders can read the outer printer's character set.
     * Every command method returns an OutputDataSet whose Integer is 0, or JPOS_E_ILLEGAL when an
     * argument had to be clamped, followed by the bytes to send.
     */
    private class SP717ReceiptStation extends ReceiptStation {
        boolean m_cutterEquipped = false;
        /**
         * Line spacing in dots. setRecLineSpacing keeps it between 9 and 85. It is sent as one
         * byte by initializeCommand and divides 120 in getRecLinesToPaperCut, so it must not
         * become 0.
         */
        int m_lineSpacing = 12;  // dots, initialize
        /**
         * Characters per line; setRecLineChars limits it to 23, 35 or 42, and initializeCommand
         * maps each to a different byte.
         */
        int m_lineCharacters = 42;
        /**
         * Stored by setRecLetterQuality and returned by getRecLetterQuality; no command built in
         * this class reads it.
         */
        boolean m_letterQuality = false;
        /**
         * Printable width in dots. bitmapCommand uses it to reject images that are too wide, to
         * turn alignment constants into dot offsets, and to place the trailing blank column.
         */
        int m_recLineWidth = 210;  // 210 dots
        /**
         * Selects the branch in paperCutCommand; with its initial false, every cut request takes
         * the no-partial-cut path.
         */
        boolean m_capPartialCut = false;
        boolean m_capTearBar = true;

        public SP717ReceiptStation(JposEntry jposEntry) throws JposException {
            super();
        }

        /**
         * Station accessor
         *
         * @return station (PTR_S_RECEIPT)
         */
        public int getStation() {
            return POSPrinterConst.PTR_S_RECEIPT;
        }

        /**
         * Get the height of a single vertical dot in mm
         *
         * @return height of a dot
         */
        public double getDotHeight() {
            return (0.353);
        }

        /**
         * Get the width of a single horizontal dot in mm
         *
         * @return width of a dot
         */
        public double getDotWidth() {
            return (0.3);
        }

        /**
         * Device startup command
         *
         * @return selection command set
         */
        public OutputDataSet stationSelectCommand() {
            // A single-station printer needs no switching bytes, so only a status of 0 is returned
            // with no command data added.
            return new OutputDataSet(new Integer(0));
        }

        /**
         * Printer initialization command generator
         *
         * @return print commands
         */
        public OutputDataSet initializeCommand() {
            // The 26 bytes are exactly what the steps below write: 3 + 1 for the character set, 2
            // for line characters, 3 for spacing, then 2, 2, 3, 3, 3 and 4 fixed bytes. Adding a
            // step needs a larger array, or the writes overrun it.
            byte[] command = new byte[26];
            int index = 0;
            // A fixed three-byte prefix followed by one byte chosen by the outer object's
            // character set ID.
            command[index++] = 0x1b;
            command[index++] = 0x1d;
            command[index++] = 0x74;
            // Each accepted ID maps to a distinct byte, except that 999 and 1252 both give 0x20.
            // An ID with no case, including 998 which setCharacterSet accepts, gets 0x00.
            switch (SP717.this.m_characterSet) {
                case 437:
                    command[index++] = 0x01;
                    break;
                case 737:
                    command[index++] = 0x0f;
                    break;
                case 772:
                    command[index++] = 0x13;
                    break;
                case 774:
                    command[index++] = 0x14;
                    break;
                case 851:
                    command[index++] = 0x10;
                    break;
                case 852:
                    command[index++] = 0x05;
                    break;
                case 855:
                    command[index++] = 0x0b;
                    break;
                case 857:
                    command[index++] = 0x0c;
                    break;
                case 858:
                    command[index++] = 0x04;
                    break;
                case 860:
                    command[index++] = 0x06;
                    break;
                case 861:
                    command[index++] = 0x07;
                    break;
                case 862:
                    command[index++] = 0x0d;
                    break;
                case 863:
                    command[index++] = 0x08;
                    break;
                case 864:
                    command[index++] = 0x0e;
                    break;
                case 865:
                    command[index++] = 0x09;
                    break;
                case 866:
                    command[index++] = 0x0a;
                    break;
                case 869:
                    command[index++] = 0x11;
                    break;
                case 874:
                    command[index++] = 0x15;
                    break;
                case 928:
                    command[index++] = 0x12;
                    break;
                case 932:
                    command[index++] = 0x02;
                    break;
                case 999:
                    command[index++] = 0x20;
                    break;
                case 1001:
                    command[index++] = 0x48;
                    break;
                case 1250:
                    command[index++] = 0x21;
                    break;
                case 1251:
                    command[index++] = 0x22;
                    break;
                case 1252:
                    command[index++] = 0x20;
                    break;
                case 2001:
                    command[index++] = 0x49;
                    break;
                case 3001:
                    command[index++] = 0x4a;
                    break;
                case 3002:
                    command[index++] = 0x4b;
                    break;
                case 3011:
                    command[index++] = 0x4c;
                    break;
                case 3012:
                    command[index++] = 0x4d;
                    break;
                case 3021:
                    command[index++] = 0x4e;
                    break;
                case 3041:
                    command[index++] = 0x4f;
                    break;
                case 3840:
                    command[index++] = 0x40;
                    break;
                case 3841:
                    command[index++] = 0x41;
                    break;
                case 3843:
                    command[index++] = 0x42;
                    break;
                case 3844:
                    command[index++] = 0x43;
                    break;
                case 3845:
                    command[index++] = 0x44;
                    break;
                case 3846:
                    command[index++] = 0x45;
                    break;
                case 3847:
                    command[index++] = 0x46;
                    break;
                case 3848:
                    command[index++] = 0x47;
                    break;
                default:
                    command[index++] = 0x00;
                    break;
            }
            // ESC followed by a byte chosen by the line width: 23 gives 0x3a, 35 gives 0x50, and
            // 42 or any other value gives 0x4d.
            command[index++] = 0x1b;
            switch (m_lineCharacters) {
                case 23:
                    command[index++] = 0x3a;
                    break;
                case 35:
                    command[index++] = 0x50;
                    break;
                default:
                    command[index++] = 0x4d;
                    break;
            }
            command[index++] = 0x1b;
            command[index++] = 0x41;
            // The spacing is cast to a single byte. Values from setRecLineSpacing (9 to 85) and
            // the default 12 all fit without wrapping.
            command[index++] = (byte) m_lineSpacing;
            command[index++] = 0x1b;
            command[index++] = 0x32;
            command[index++] = 0x1b;
            command[index++] = 0x46;
            // Same two-byte prefix as underlineCommand, which ends in 0x31 instead of 0x30.
            command[index++] = 0x1b;
            command[index++] = 0x2d;
            command[index++] = 0x30;
            command[index++] = 0x1b;
            command[index++] = 0x35;
            command[index++] = 0x14;
            // Same prefix as multipleHeightCommand, but with a fixed last byte of 0x30 instead of
            // 0 or 1.
            command[index++] = 0x1b;
            command[index++] = 0x68;
            command[index++] = 0x30;
            // Same four-byte prefix as centerCommand (0x31) and rightJustifyCommand (0x32), here
            // ending in 0x30, so every initialization resets that setting.
            command[index++] = 0x1b;
            command[index++] = 0x1d;
            command[index++] = 0x61;
            command[index++] = 0x30;

            // Initialization never clamps an argument, so the status is always 0.
            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate line-feed(s) command
         *
         * @param lines number of new lines
         * @return feed commands
         */
        public OutputDataSet feedCommand(int lines) {
            // Out-of-range counts are clamped rather than rejected. For example, 0 becomes 1 and
            // 200 becomes 127, and either one still emits a command while setting the status to
            // JPOS_E_ILLEGAL for the caller.
            int scNumber = 0;
            if (lines < 1) {
                lines = 1;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            } else if (lines > 127) {
                lines = 127;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            }
            byte[] command = new byte[3];
            command[0] = 0x1b;
            command[1] = 0x61;
            // After clamping, the count fits in one signed byte without wrapping.
            command[2] = (byte) lines;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(scNumber));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate line feed command
         *
         * @return feed commands
         */
        public OutputDataSet lineFeedCommand() {
            // A single LF byte advances one line at the current spacing.
            byte[] command = new byte[1];
            command[0] = (byte) 0x0a;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate feed-units command
         *
         * @param units feed
         * @return printer command
         */
        public OutputDataSet feedUnitsCommand(int units) {
            // Clamped to 1..255 with JPOS_E_ILLEGAL status when changed. For 255 the cast yields
            // the signed byte -1, whose bits are 0xFF, so the full range survives the cast.
            int scNumber = 0;
            if (units < 1) {
                units = 1;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            } else if (units > 255) {
                units = 255;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            }
            byte[] command = new byte[3];
            command[0] = 0x1b;
            command[1] = 0x4a;
            command[2] = (byte) units;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(scNumber));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate reverse feed command
         *
         * @param units number of units to feed in reverse
         * @return printer command
         */
        public OutputDataSet feedReverseCommand(int units) {
            // Same clamping as feedUnitsCommand. Only the second byte differs (0x6a instead of
            // 0x4a).
            int scNumber = 0;
            if (units < 1) {
                units = 1;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            } else if (units > 255) {
                units = 255;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            }
            byte[] command = new byte[3];
            command[0] = 0x1b;
            command[1] = 0x6a;
            command[2] = (byte) units;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(scNumber));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate bold command
         *
         * @return printer command
         */
        public OutputDataSet boldCommand() {
            // A fixed two-byte sequence with no parameter; nothing here builds an off variant.
            byte[] command = new byte[2];
            command[0] = 0x1b;
            command[1] = 0x45;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate underline on/off command
         *
         * @param underlineMode underline mode
         * @return printer command
         */
        public OutputDataSet underlineCommand(int underlineMode) {
            byte[] command = new byte[3];
            command[0] = 0x1b;
            command[1] = 0x2d;
            command[2] = 0x31;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate alternate print color command
         *
         * @return printer command
         */
        public OutputDataSet alternateColorCommand() {
            byte[] command = new byte[2];
            command[0] = 0x1b;
            command[1] = 0x34;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate reverse video command
         *
         * @return printer command
         */
        public OutputDataSet reverseVideoCommand() {
            byte[] command = new byte[2];
            command[0] = 0x1b;
            command[1] = 0x34;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate multiple width for texts
         *
         * @param multipleWidthFactor size texts are printed at
         * @return printer command
         */
        public OutputDataSet multipleWidthCommand(int multipleWidthFactor) {
            // Only factors 1 and 2 exist; others are clamped with JPOS_E_ILLEGAL status. For
            // example, 3 becomes 2 and sends the single byte 0x0e, while 1 or 0 sends 0x14.
            byte[] command = new byte[1];

            int scNumber = 0;

            if (multipleWidthFactor < 1) {
                multipleWidthFactor = 1;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            } else if (multipleWidthFactor > 2) {
                multipleWidthFactor = 2;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            }

            switch (multipleWidthFactor) {
                case 2:
                    command[0] = 0x0e;
                    break;
                default:
                    command[0] = 0x14;
                    break;
            }

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(scNumber));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate multiple height for texts
         *
         * @param multipleHeightFactor size texts are printed at
         * @return printer command
         */
        public OutputDataSet multipleHeightCommand(int multipleHeightFactor) {
            byte[] command = new byte[3];

            int scNumber = 0;

            if (multipleHeightFactor < 1) {
                multipleHeightFactor = 1;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            } else if (multipleHeightFactor > 2) {
                multipleHeightFactor = 2;
                scNumber = JposConst.JPOS_E_ILLEGAL;
            }

            // Turns the clamped factor into the command argument: 1 is sent as 0 and 2 as 1, so a
            // request for 4 is sent as 1 with status JPOS_E_ILLEGAL.
            multipleHeightFactor--;

            command[0] = 0x1b;
            command[1] = 0x68;
            command[2] = (byte) multipleHeightFactor;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(scNumber));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate center alignment on/off command
         *
         * @return printer command
         */
        public OutputDataSet centerCommand() {
            // Shares its four-byte prefix with rightJustifyCommand and the last step of
            // initializeCommand; only the last byte differs (0x31 here, 0x32 for right, 0x30 at
            // init).
            byte[] command = new byte[4];
            command[0] = 0x1b;
            command[1] = 0x1d;
            command[2] = 0x61;
            command[3] = 0x31;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Generate align right on/off command
         *
         * @return printer command
         */
        public OutputDataSet rightJustifyCommand() {
            byte[] command = new byte[4];
            command[0] = 0x1b;
            command[1] = 0x1d;
            command[2] = 0x61;
            command[3] = 0x32;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Get string data sample
         *
         * @return sample string
         */
        public String getCheckHealthData() {
            // Builds a test page from standard JavaPOS escape sequences (ESC|bC bold, ESC|uC
            // underline, ESC|rvC reverse video, ESC|4C double wide and high, ESC|cA and ESC|rA
            // alignment). Each line starts with ESC|N, so attributes from the line before do not
            // carry over. The empty appends add nothing.
            StringBuffer sb = new StringBuffer();

            sb.append("");
            sb.append("\u001b|bCSP717 - CheckHealth\n");
            sb.append("");
            sb.append('\n');

            sb.append("\u001b|N\u001b|bCbold\n");
            sb.append("\u001b|N\u001b|uCunderline\n");
            sb.append("\u001b|N\u001b|rvCreverse\n");
            sb.append("");
            sb.append("");
            sb.append("\u001b|N\u001b|4C2x wide 2x high\n");
            sb.append("\u001b|N\u001b|cAcenter alignment\n");
            sb.append("\u001b|N\u001b|rAright aligment\n");
            sb.append("\u001b|Nnormal\n");
            sb.append("");

            return sb.toString();
        }

        /**
         * Specification for two color printing.
         *
         * @return true: supported / false: not supported
         * @see #getRecColor
         * @see #setRecColor
         */
        public boolean capRec2Color() {
            // Two-color printing is reported as supported together with capRecColor below.
            return true;
        }

        /**
         * Specification of bar code printing
         *
         * @return true: supported / false: not supported
         * @see #printBarCode(String,int,int,int,int,int,int)
         */
        public boolean capRecBarcode() {
            // Bar codes are reported unsupported, although getRecBarcodeRotationList still returns
            // a rotation list.
            return (false);
        }

        /**
         * Specification of bitmap printing
         *
         * @return true: supported / false: not supported
         * @see #printBitmap(String,Image,int,int)
         */
        public boolean capRecBitmap() {
            return (true);
        }

        /**
         * Specification of double wide print
         *
         * @return true: supported / false: not supported
         * @see #printDoubleWide(String)
         */
        public boolean capRecDwide() {
            return (true);
        }

        /**
         * Specification of double high print
         *
         * @return true: supported / false: not supported
         * @see #printDoubleHigh(String)
         */
        public boolean capRecDhigh() {
            return (true);
        }

        /**
         * Specification of double wide/double high print
         *
         * @return true: supported / false: not supported
         * @see #printDoubleHigh(String)
         * @see #printDoubleHigh(String)
         */
        public boolean capRecDwideDhigh() {
            return (true);
        }

        /**
         * Capability of empty sensor
         *
         * @return true: supported / false: not supported
         */
        public boolean capRecEmptySensor() {
            // An empty sensor is reported, while the cartridge and near-end sensors below are
            // reported absent.
            return (true);
        }

        /**
         * Capability of cartridge sensor
         *
         * @return event reporting availability: not supported
         */
        public int capRecCartridgeSensor() {
            return 0;
        }

        /**
         * Capability of near end empty sensor
         *
         * @return true: supported / false: not supported
         */
        public boolean capRecNearEndSensor() {
            return (false);
        }

        /**
         * Capability for recColor
         *
         * @return capability
         */
        public int capRecColor() {
            return 3;
        }

        /**
         * Specification for italic print
         *
         * @return true: supported / false: not supported
         * @see #printItalic(String)
         */
        public boolean capRecItalic() {
            return (false);
        }

        /**
         * Specification of paper cutting
         *
         * @return true: supported / false: not supported
         * @see #printCutPaper(int, boolean)
         */
        public boolean capRecPaperCut() {
            // Cutting is reported as supported, but the bytes paperCutCommand sends depend on
            // m_capPartialCut.
            return (true);
        }

        /**
         * Specification for boldface print
         *
         * @return true: supported / false: not supported
         * @see #setBold(boolean)
         */
        public boolean capRecBold() {
            return (true);
        }

        /**
         * Capability that this product can print a bitmap rotate 90 degrees
         * left.
         *
         * @return false
         */
        public boolean capRecLeft90() {
            // The rotation flags match bitmapCommand: 90-degree rotations throw there, and 180 is
            // handled by reading rows bottom-up.
            return (false);
        }

        /**
         * Capability that this product can print bitmap rotate 90 degrees
         * right.
         *
         * @return false
         */
        public boolean capRecRight90() {
            return (false);
        }

        /**
         * Capability that this product can print bitmap rotate 180 degrees.
         *
         * @return true
         */
        public boolean capRecRotate180() {
            return (true);
        }

        /**
         * Capability to print stamps on documents if implemented in hardware
         *
         * @return false
         */
        public boolean capRecStamp() {
            return (false);
        }

        /**
         * Specification for underline print
         *
         * @return true: supported / false: not supported
         * @see #printUnderline(String)
         */
        public boolean capRecUnderline() {
            return (true);
        }

        /**
         * Capability of fed line from marking point
         *
         * @return zero
         */
        public int capRecMarkFeed() {
            return 0;
        }

        /**
         * Reflects capRecPageMode in JavaPOS specification
         *
         * @return false
         */
        public boolean capRecPageMode() {
            // Matches the outer getPageModeStation returning 0 and setPageModeStation always
            // throwing.
            return false;
        }

        /**
         * Set line characters for receipt
         *
         * @param numChars number of line characters
         * @throws JPOS_E_ILLEGAL - illegal character number
         * @see #getRecLineChars
         * @see #getRecLineCharsList
         */
        public void setRecLineChars(int numChars) throws JposException {
            // Rounds the request up to the next supported width. For example, 0 or negative gives
            // 23, 30 gives 35, and 40 gives 42.
            if (numChars <= 23) {
                m_lineCharacters = 23;
            } else if (numChars <= 35) {
                m_lineCharacters = 35;
            } else if (numChars <= 42) {
                m_lineCharacters = 42;
            } else {
                // The width is set to 42 before throwing, so a failed call still changes the
                // state.
                m_lineCharacters = 42;
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "" +
                        "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
            }
        }

        /**
         * Get line characters for receipt
         *
         * @return number of line characters
         * @see #setRecLineChars
         * @see #getRecLineChars
         * @see #getRecLineCharsList
         */
        public int getRecLineChars() {
            return m_lineCharacters;
        }

        /**
         * Get line characters list for receipt
         *
         * @return number of line characters list
         * @see #setRecLineChars
         * @see #getRecLineChars
         */
        public String getRecLineCharsList() {
            // An empty list, although setRecLineChars accepts 23, 35 and 42.
            return ("");
        }

        /**
         * Set line height for receipt; the line height is fixed
         *
         * @param lineHeight line height
         * @see #getRecLineHeight
         */
        public void setRecLineHeight(int lineHeight) throws JposException {
        }

        /**
         * Get line height for receipt
         *
         * @return line height
         * @see #setRecLineHeight
         */
        public int getRecLineHeight() {
            // Line height is fixed at 9 dots. setRecLineHeight ignores its argument, and this
            // value is the lower bound in setRecLineSpacing.
            return 9;
        }

        /**
         * Sets line spacing
         *
         * @param lineSpacing mm lines
         */
        public void setRecLineSpacing(int lineSpacing) throws JposException {
            // Clamps to the range 9..85 without an exception or status. For example, 5 becomes 9,
            // 30 stays 30, and 100 becomes 85. The result is sent only through the next
            // initializeCommand.
            if (lineSpacing <= getRecLineHeight()) {
                m_lineSpacing = getRecLineHeight();
            } else if (lineSpacing <= 85) {
                m_lineSpacing = lineSpacing;
            } else {
                m_lineSpacing = 85;
            }
        }

        /**
         * Returns the current line spacing
         *
         * @return mm lines
         */
        public int getRecLineSpacing() {
            return m_lineSpacing;
        }

        /**
         * Get line width for receipt
         *
         * @return dots
         */
        public int getRecLineWidth() {
            // Returns the fixed 210-dot width that bitmapCommand checks against.
            return m_recLineWidth;
        }

        /**
         * Sets the current letter quality of printing.
         *
         * @param letterQuality true: letter quality / false: draft quality
         * @see #getRecLetterQuality
         */
        public void setRecLetterQuality(boolean letterQuality) {
            // Stored only; the command builders here do not read it.
            m_letterQuality = letterQuality;
        }

        /**
         * Gets the current letter quality of printing.
         *
         * @return true: letter quality / false: draft quality
         * @see #setRecLetterQuality
         */
        public boolean getRecLetterQuality() {
            return m_letterQuality;
        }

        /**
         * Gets the number of lines that can be printed sideways
         *
         * @return zero should be okay here.
         */
        public int getRecSidewaysMaxLines() {
            // Sideways printing is not supported, so both sideways limits report 0.
            return 0;
        }

        /**
         * Gets the number of characters that can be printed per line when
         * printing sideways
         *
         * @return zero should be okay here.
         */
        public int getRecSidewaysMaxChars() {
            return 0;
        }

        /**
         * Gets the number of line feeds required from the print head to the
         * paper cut position.
         *
         * @return max line feeds.
         */
        public int getRecLinesToPaperCut() {
            // Integer division of 120 by the spacing. The default 12 gives 10, the minimum 9 gives
            // 13, and the maximum 85 gives 1.
            return 120 / m_lineSpacing;
        }

        /**
         * Get supported rotations for command
         *
         * @return string containing comma-separated list of supported
         */
        public String getRecBarcodeRotationList() {
            return ("0,180");
        }

        /**
         * Get supported rotations for command
         *
         * @return string containing comma-separated list of supported
         */
        public String getRecBitmapRotationList() {
            // Lists only 0 and 180, the two rotations bitmapCommand can render.
            return ("0,180");
        }

        /**
         * Builds a cut command from the requested percentage and cut type. The result depends on
         * whether the station is treated as having a partial cutter (m_capPartialCut).
         */
        public OutputDataSet paperCutCommand(int percentage, boolean cutType) {
            int scNumber = 0;
            int type = 0;
            // With partial cut support, the pair (percentage, cutType) picks type 0 to 3, and a
            // full-length request (100 or more) is flagged JPOS_E_ILLEGAL. For example, 50 with
            // cutType false gives type 1 with status 0, and 100 with cutType true gives type 2
            // with JPOS_E_ILLEGAL.
            if (m_capPartialCut) {
                if (percentage >= 100 && !cutType) {
                    type = 0;
                    scNumber = JposConst.JPOS_E_ILLEGAL;
                } else if (percentage < 100 && !cutType) {
                    type = 1;
                } else if (percentage >= 100 && cutType) {
                    type = 2;
                    scNumber = JposConst.JPOS_E_ILLEGAL;
                } else if (percentage < 100 && cutType) {
                    type = 3;
                }
            } else {
                // Without partial cut support, every request is flagged JPOS_E_ILLEGAL. When
                // cutType is true, the bytes 1b 64 74 (116) are still sent.
                type = 116;
                scNumber = JposConst.JPOS_E_ILLEGAL;
                // When cutType is false, only the status is returned and no bytes are sent.
                if (!cutType) {
                    return new OutputDataSet(new Integer(scNumber));
                }
            }
            byte[] command = new byte[3];
            command[0] = 0x1b;
            command[1] = 0x64;
            command[2] = (byte) type;

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(scNumber));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Converts an image into banded bitmap commands. It scales the image, doubles its height,
         * validates size and alignment against the 210-dot line, and renders it onto a white RGB
         * canvas. It then writes one block per 16 dot rows, each with a horizontal tab, an image
         * header, two bytes per column and a trailer that feeds the paper. Any failure while
         * scaling, rendering or packing becomes JPOS_E_EXTENDED with JPOS_EPTR_BADFORMAT.
         */
        public OutputDataSet bitmapCommand(Image bmpImage, int width, int alignment, int bmpRotation) throws JposException {
            byte[] command = null;
            int resizedWidth;
            Image resizedImage;

            try {
                // A width of -11 keeps the source size; any other width rescales the image to that
                // many dots, and -1 for the height keeps the aspect ratio.
                if (width != -11) {
                    resizedImage = new ImageIcon(bmpImage.getScaledInstance(width, -1, Image.SCALE_DEFAULT))
                            .getImage();
                } else {
                    resizedImage = bmpImage;
                }
                // Doubles the height so each source row fills two dot rows. For example, a 100x20
                // image becomes 100x40 here.
                resizedImage = new ImageIcon(resizedImage.getScaledInstance(resizedImage.getWidth(null),
                        (resizedImage.getHeight(null) * 2), Image.SCALE_SMOOTH)).getImage();
                // From here, width is the dot-column count and resizedWidth holds the doubled
                // height in dot rows (40 in the example above), which the band loop steps through.
                width = resizedImage.getWidth(null);
                resizedWidth = resizedImage.getHeight(null);
            } catch (Exception e) {
                throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
            }

            // Only normal and 180-degree rotation pass through with checks; the 90-degree modes
            // throw.
            switch (bmpRotation) {
                case POSPrinterConst.PTR_RP_NORMAL:
                    // An image wider than 210 dots is rejected as too big before alignment is
                    // applied.
                    if (width > m_recLineWidth)
                        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);

                    // Turns an alignment constant into a left offset in dots. For a width of 100,
                    // right gives 110, center gives (210 - 100) / 2 = 55, and left gives 0. Any
                    // other value is kept as a direct dot offset; a negative one fails the check
                    // after the switch.
                    switch (alignment) {
                        case POSPrinterConst.PTR_BM_RIGHT:
                            alignment = m_recLineWidth - width;
                            break;
                        case POSPrinterConst.PTR_BM_CENTER:
                            alignment = (m_recLineWidth - width) / 2;
                            break;
                        case POSPrinterConst.PTR_BM_LEFT:
                            alignment = 0;
                            break;
                    }

                    // An explicit offset that pushes the image past the line width is illegal; for
                    // example, width 100 at offset 150 ends at 250, which is more than 210.
                    if ((width + alignment) > m_recLineWidth)
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    break;
                case POSPrinterConst.PTR_RP_RIGHT90:
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                case POSPrinterConst.PTR_RP_LEFT90:
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                // Applies the same size and alignment rules as normal rotation; only the bit
                // packing further down differs.
                case POSPrinterConst.PTR_RP_ROTATE180:
                    if (width > m_recLineWidth)
                        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);

                    switch (alignment) {
                        case POSPrinterConst.PTR_BM_RIGHT:
                            alignment = m_recLineWidth - width;
                            break;
                        case POSPrinterConst.PTR_BM_CENTER:
                            alignment = (m_recLineWidth - width) / 2;
                            break;
                        case POSPrinterConst.PTR_BM_LEFT:
                            alignment = 0;
                            break;
                    }

                    if ((width + alignment) > m_recLineWidth)
                        throw new JposException(JposConst.JPOS_E_ILLEGAL);
                    break;
            }

            // Catches a zero-sized image or a negative offset before any buffer is sized from
            // them.
            if (width <= 0 || resizedWidth <= 0 || alignment < 0)
                throw new JposException(JposConst.JPOS_E_ILLEGAL);

            BufferedImage image;
            try {
                // Filling with white before drawing makes transparent pixels come out white.
                // Drawing into TYPE_INT_RGB gives getRGB a plain color for every pixel.
                image = new BufferedImage(resizedImage.getWidth(null), resizedImage.getHeight(null),
                        BufferedImage.TYPE_INT_RGB);
                Graphics g = image.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, resizedImage.getWidth(null), resizedImage.getHeight(null));
                g.drawImage(resizedImage, 0, 0, null);
                g.dispose();

            } catch (Exception e) {
                throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
            }

            // Left at 0 when the image reaches within one dot of the right edge, in which case no
            // blank-fill tab is written and the per-band size drops by 4.
            int fillBlankXPosition = 0;
            int commandSize = 0;

            // per 16-dot band: offset (4) + image header (5) + data (2 per column)
            // + optional blank fill (4) + trailer (7) + feed (3)
            if ((((m_recLineWidth - alignment) - width) - 1) > 0) {
                // The band count is the height divided by 16, rounded up. For 40 rows at width 100
                // centered (offset 55): 210 - 55 - 100 - 1 = 54 > 0, so each band takes 4 + 205 +
                // 4 + 7 + 3 = 223 bytes, and 3 bands give 669.
                if ((resizedWidth % 16) != 0) {
                    commandSize = (resizedWidth / 16 + 1)
                            * (4 + (5 + width * 2) + 4 + 7 + 3);
                } else {
                    commandSize = (resizedWidth / 16) *
                            (4 + (5 + width * 2) + 4 + 7 + 3);
                }
                // The dot position for the trailing one-column image: 54 in the example above,
                // sent doubled like the leading offset.
                fillBlankXPosition = m_recLineWidth - alignment - width - 1;
            } else {
                if ((resizedWidth % 16) != 0) {
                    commandSize = (resizedWidth / 16 + 1)
                            * (4 + (5 + width * 2) + 7 + 3);
                } else {
                    commandSize = (resizedWidth / 16) *
                            (4 + (5 + width * 2) + 7 + 3);
                }
            }

            command = new byte[commandSize];

            // Column bytes are built by OR-ing bits into place, so every byte has to start at
            // zero.
            for (int index = 0; index < commandSize; index++) {
                command[index] = (byte) 0x00;
            }

            int bufferIndex = 0;

            try {
                // Each pass writes one band of 16 dot rows starting at row index; the last band
                // may hold fewer rows.
                for (int index = 0; index < resizedWidth; index += 16) {
                    command[bufferIndex++] = (byte) 0x1b; // ESC
                    command[bufferIndex++] = (byte) 0x09; // HT
                    // The offset is sent as twice the dot count, low byte first. For example,
                    // offset 55 sends 110, 0, and offset 150 sends 300 as 44, 1.
                    command[bufferIndex++] = (byte) ((alignment * 2) % 256);
                    command[bufferIndex++] = (byte) ((alignment * 2) / 256);
                    command[bufferIndex++] = (byte) 0x1b;
                    command[bufferIndex++] = (byte) 0x5e;
                    command[bufferIndex++] = (byte) 0x02;
                    // The column count as a little-endian pair; it is at most 210, so the high
                    // byte is 0.
                    command[bufferIndex++] = (byte) (width % 256);
                    command[bufferIndex++] = (byte) (width / 256);

                    switch (bmpRotation) {
                        case POSPrinterConst.PTR_RP_NORMAL:
                            // In normal orientation, row index+0 goes to bit 7 of the first column
                            // byte and row index+7 to bit 0. Rows index+8 to index+15 fill the
                            // second byte from bit 7 down to bit 0.
                            for (int x = 0; x < width; x++) {
                                // resizedWidth - index is the number of rows left. With 16 or
                                // more, the default case starts at row index+15. A short last band
                                // enters at its own count and falls through every lower case, so
                                // only rows that exist are read. For example, with 8 rows left
                                // only rows index+7 down to index+1 are set here.
                                switch (resizedWidth - index) {
                                    case 1:
                                        break;
                                    default:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 15))))
                                                ? (1 << 0) : 0x00));
                                    case 15:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 14))))
                                                ? (1 << 1) : 0x00));
                                    case 14:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 13))))
                                                ? (1 << 2) : 0x00));
                                    case 13:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 12))))
                                                ? (1 << 3) : 0x00));
                                    case 12:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 11))))
                                                ? (1 << 4) : 0x00));
                                    case 11:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 10))))
                                                ? (1 << 5) : 0x00));
                                    case 10:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 9))))
                                                ? (1 << 6) : 0x00));
                                    case 9:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 8))))
                                                ? (1 << 7) : 0x00));
                                    case 8:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 7))))
                                                ? (1 << 0) : 0x00));
                                    case 7:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 6))))
                                                ? (1 << 1) : 0x00));
                                    case 6:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 5))))
                                                ? (1 << 2) : 0x00));
                                    case 5:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 4))))
                                                ? (1 << 3) : 0x00));
                                    case 4:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 3))))
                                                ? (1 << 4) : 0x00));
                                    case 3:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 2))))
                                                ? (1 << 5) : 0x00));
                                    case 2:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (index + 1))))
                                                ? (1 << 6) : 0x00));
                                        break;
                                }

                                // Row index+0 always exists, so it is set after the switch. This
                                // is why case 1 adds nothing else.
                                command[bufferIndex] = (byte) (command[bufferIndex]
                                        | ((convertColor2Mono(image.getRGB(x, (index + 0))))
                                        ? (1 << 7) : 0x00));

                                // Each column takes exactly two bytes, matching the 2 * width term
                                // used for the buffer size.
                                bufferIndex += 2;
                            }
                            break;
                        case POSPrinterConst.PTR_RP_ROTATE180:
                            // rows are read from the bottom of the image upwards
                            for (int x = 0; x < width; x++) {
                                // Rows are read as resizedWidth - 1 - (index + k), and bit order
                                // is reversed: row index+0 of the flipped image lands in bit 0 of
                                // the second byte, and index+15 in bit 7 of the first. The band
                                // keeps the same fall-through rule for a short last band.
                                switch (resizedWidth - index) {
                                    case 1:
                                        break;
                                    default:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 15)))))
                                                ? (1 << 7) : 0x00));
                                    case 15:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 14)))))
                                                ? (1 << 6) : 0x00));
                                    case 14:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 13)))))
                                                ? (1 << 5) : 0x00));
                                    case 13:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 12)))))
                                                ? (1 << 4) : 0x00));
                                    case 12:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 11)))))
                                                ? (1 << 3) : 0x00));
                                    case 11:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 10)))))
                                                ? (1 << 2) : 0x00));
                                    case 10:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 9)))))
                                                ? (1 << 1) : 0x00));
                                    case 9:
                                        command[bufferIndex] = (byte) (command[bufferIndex]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 8)))))
                                                ? (1 << 0) : 0x00));
                                    case 8:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 7)))))
                                                ? (1 << 7) : 0x00));
                                    case 7:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 6)))))
                                                ? (1 << 6) : 0x00));
                                    case 6:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 5)))))
                                                ? (1 << 5) : 0x00));
                                    case 5:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 4)))))
                                                ? (1 << 4) : 0x00));
                                    case 4:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 3)))))
                                                ? (1 << 3) : 0x00));
                                    case 3:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 2)))))
                                                ? (1 << 2) : 0x00));
                                    case 2:
                                        command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                                | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 1)))))
                                                ? (1 << 1) : 0x00));
                                        break;
                                }

                                command[bufferIndex + 1] = (byte) (command[bufferIndex + 1]
                                        | ((convertColor2Mono(image.getRGB(x, (resizedWidth - 1 - (index + 0)))))
                                        ? (1 << 0) : 0x00));

                                bufferIndex += 2;
                            }
                            break;
                    }

                    // After the image data, tabs to the position just right of the image for the
                    // one-column trailer image below.
                    if (fillBlankXPosition > 0) {
                        command[bufferIndex++] = (byte) 0x1b;
                        command[bufferIndex++] = (byte) 0x09; // HT
                        command[bufferIndex++] = (byte) ((fillBlankXPosition * 2) % 256);
                        command[bufferIndex++] = (byte) ((fillBlankXPosition * 2) / 256);
                    }
                    // The trailer is a one-column image header with two zero data bytes, followed
                    // by 1b 4a 08. Those last three bytes match what feedUnitsCommand builds for 8
                    // units.
                    command[bufferIndex++] = (byte) 0x1b;
                    command[bufferIndex++] = (byte) 0x5e;
                    command[bufferIndex++] = (byte) 0x02;
                    command[bufferIndex++] = (byte) 0x01;
                    command[bufferIndex++] = (byte) 0x00;
                    command[bufferIndex++] = (byte) 0x00;
                    command[bufferIndex++] = (byte) 0x00;
                    command[bufferIndex++] = (byte) 0x1b;
                    command[bufferIndex++] = (byte) 0x4a;
                    command[bufferIndex++] = (byte) 0x08;
                }
            } catch (Exception e) {
                // An index past the buffer or the image during packing is reported the same way as
                // a bad format.
                throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
            }

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }

        /**
         * Emits one byte chosen by the mode: 1 gives 0x12, 259 gives 0x0f, and any other value
         * leaves the byte at 0. Status is 0 in every case.
         */
        public OutputDataSet rotateCommand(int bmpRotation) throws JposException {

            byte[] command = new byte[1];

            if (bmpRotation == 1) {
                command[0] = 0x12;
            } else if (bmpRotation == 259) {
                command[0] = 0x0f;
            }

            OutputDataSet outputDataSet = new OutputDataSet(new Integer(0));
            outputDataSet.addOutputData(command);
            return outputDataSet;
        }
    }
}
