/*
 * Turns JavaPOS printer requests for a single-station thermal receipt printer into raw command
 * bytes. The outer Printer subclass keeps the character set and special-rotation settings, and
 * getPrintStation returns its one TSP800ReceiptStation. The station keeps line spacing, line
 * characters and the 832-dot line width. Each builder returns an OutputDataSet holding a return
 * code and the bytes to send. The character set, line spacing and line characters reach the bytes
 * only through initializeCommand. Feed and size commands clamp bad numbers, still emit bytes and
 * report JPOS_E_ILLEGAL, while bitmap and barcode requests that fail checks throw JposException.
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
 * Device class for one printer model. getPrintStation hands out the single receipt station built
 * in the constructor, and that station's initializeCommand reads the m_characterSet field at the
 * bottom through TSP800.this.
 */
public class TSP800 extends Printer
{
    //---------------------------------------------------------------------
    // TSP800ReceiptStation Class
    //---------------------------------------------------------------------
    private class TSP800ReceiptStation extends ReceiptStation
    {
        /**
         * The entry argument is not read. The station starts from the field initializers at the
         * end of this inner class, such as 24-dot line spacing and 69 line characters.
         */
        public TSP800ReceiptStation(JposEntry entry) throws JposException
        {
        }

        //-----------------------------------------------------------------
        // Printer Main Functions
        //-----------------------------------------------------------------
        public int getStation()
        {
            // Identifies this object as the receipt station.
            return POSPrinterConst.PTR_S_RECEIPT;
        }

        /**
         * Dot height and dot width return the same 0.125.
         */
        public double getDotHeight()
        {
            return 0.125;
        }

        public double getDotWidth()
        {
            return 0.125;
        }

        /**
         * Carries code 0 and no command bytes; unlike the other builders it does not call
         * addOutputData.
         */
        public OutputDataSet stationSelectCommand()
        {
            OutputDataSet command = new OutputDataSet(new Integer(0));

            return command;
        }

        /**
         * Builds one buffer that writes the stored settings out: the character set from the outer
         * printer, a character spacing chosen from m_lineCharacters and a line spacing chosen from
         * m_lineSpacing. These are followed by counterparts of the style builders below (bold,
         * underline, reverse, width, height, alignment) with their base parameters.
         */
        public OutputDataSet initializeCommand()
        {
            byte[] buffer;
            int offset = 0;

            // The length must match the bytes written below exactly: 4 for ESC GS t n, 3 for ESC
            // space n, 2 or 3 for the line spacing and 17 for the trailing style bytes. That gives
            // 26 when m_lineSpacing is 24 (two-byte ESC 0) and 27 otherwise (three-byte ESC z 1).
            // Adding a byte below without growing both sizes throws
            // ArrayIndexOutOfBoundsException.
            if (m_lineSpacing != 24)
            {
                buffer = new byte[27];
            }
            else
            {
                buffer = new byte[26];
            }
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 0x1d; // GS
            buffer[offset++] = 't';  // t

            // m_characterSet belongs to the outer printer, hence TSP800.this. The switch turns a
            // number accepted by setCharacterSet into the one-byte selector that follows ESC GS t.
            // The selectors are fixed per case and not in numeric order, so a new character set
            // needs a case here as well as one in setCharacterSet.
            switch (TSP800.this.m_characterSet)
            {
            case 437:
                buffer[offset++] = 1;
                break;

            case 932:
                buffer[offset++] = 2;
                break;

            case 858:
                buffer[offset++] = 4;
                break;

            case 852:
                buffer[offset++] = 5;
                break;

            case 860:
                buffer[offset++] = 6;
                break;

            case 861:
                buffer[offset++] = 7;
                break;

            case 863:
                buffer[offset++] = 8;
                break;

            case 865:
                buffer[offset++] = 9;
                break;

            case 866:
                buffer[offset++] = 10;
                break;

            case 855:
                buffer[offset++] = 11;
                break;

            case 857:
                buffer[offset++] = 12;
                break;

            case 862:
                buffer[offset++] = 13;
                break;

            case 864:
                buffer[offset++] = 14;
                break;

            case 737:
                buffer[offset++] = 15;
                break;

            case 851:
                buffer[offset++] = 16;
                break;

            case 869:
                buffer[offset++] = 17;
                break;

            case 928:
                buffer[offset++] = 18;
                break;

            case 772:
                buffer[offset++] = 19;
                break;

            case 774:
                buffer[offset++] = 20;
                break;

            case 874:
                buffer[offset++] = 21;
                break;

            case 1001:
                buffer[offset++] = 72;
                break;

            // Two character set numbers share selector 32. getCharacterSet still tells them apart,
            // while the printer receives the same byte.
            case 999:
            case 1252:
                buffer[offset++] = 32;
                break;

            case 1250:
                buffer[offset++] = 33;
                break;

            case 1251:
                buffer[offset++] = 34;
                break;

            case 2001:
                buffer[offset++] = 73;
                break;

            case 3001:
                buffer[offset++] = 74;
                break;

            case 3002:
                buffer[offset++] = 75;
                break;

            case 3011:
                buffer[offset++] = 76;
                break;

            case 3012:
                buffer[offset++] = 77;
                break;

            case 3021:
                buffer[offset++] = 78;
                break;

            case 3041:
                buffer[offset++] = 79;
                break;

            case 3840:
                buffer[offset++] = 64;
                break;

            case 3841:
                buffer[offset++] = 65;
                break;

            case 3843:
                buffer[offset++] = 66;
                break;

            case 3844:
                buffer[offset++] = 67;
                break;

            case 3845:
                buffer[offset++] = 68;
                break;

            case 3846:
                buffer[offset++] = 69;
                break;

            case 3847:
                buffer[offset++] = 70;
                break;

            case 3848:
                buffer[offset++] = 71;
                break;

            // Any number without a case, including 998, which setCharacterSet accepts, sends
            // selector 0 rather than failing.
            default:
                buffer[offset++] = 0;
                break;
            }
            // ESC space takes one byte picked from m_lineCharacters, as the note below says. The
            // four values setRecLineChars can store give 1, 2, 3 or 0.
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 0x20; // space

            // right character spacing that fits the line characters in the 832-dot line
            switch (m_lineCharacters)
            {
            case 64:
                buffer[offset++] = 1;
                break;

            case 59:
                buffer[offset++] = 2;
                break;

            case 55:
                buffer[offset++] = 3;
                break;

            // 69 has no case and lands here. setRecLineChars stores only 55, 59, 64 or 69, so for
            // stored values this default stands for 69 characters and sends 0.
            default:
                buffer[offset++] = 0;
                break;
            }
            buffer[offset++] = 0x1b; // ESC
            // Line spacing takes two bytes (ESC 0) for 24 and three (ESC z 1) for any other value.
            // setRecLineSpacing stores only 24 or 32, and the buffer length above counts the extra
            // byte for 32.
            if (m_lineSpacing == 24)
            {
                buffer[offset++] = 0x30;
            }
            else
            {
                buffer[offset++] = 0x7a; // z
                buffer[offset++] = 0x31;
            }
            // These mirror boldCommand (ESC E) and underlineCommand (ESC - 1), using the other
            // letter and the parameter 0.
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 'F';  // F
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = '-';  // -
            buffer[offset++] = 0x30; // 0

            // Counterpart of reverseVideoCommand, which sends ESC 4.
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = '5';  // 5

            // ESC W 0 is exactly what multipleWidthCommand(1) produces, since that method sends
            // width minus one. ESC h 0 next stands in the same relation to
            // multipleHeightCommand(1).
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 'W';  // W
            buffer[offset++] = 0x30;

            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 'h';  // h
            buffer[offset++] = 0x30;

            // Parameter 0 here, against 1 from centerCommand and 2 from rightJustifyCommand, so
            // initialization sends the alignment value that neither of those sends.
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 0x1d; // GS
            buffer[offset++] = 'a';  // a
            buffer[offset++] = 0x30;

            // Initialization reports no error: the return code is 0 whatever the settings are.
            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        //---------------------------------------------------------------------
        // Single Command Functions
        //---------------------------------------------------------------------
        public OutputDataSet feedCommand(int lines)
        {
            // Sends ESC a with a line count clamped to 1..127. A count outside the range is still
            // sent at the nearest bound, and only the return code tells the caller it was changed.
            // For example, 0 becomes 1 and 200 becomes 127, both with JPOS_E_ILLEGAL.
            int returnCode = 0;

            if (lines < 1)
            {
                lines = 1;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            else if (lines > 0x7f)
            {
                lines = 0x7f;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            // The count goes out as a single byte. The clamp keeps it at or below 0x7f, so the
            // cast cannot yield a negative byte.
            byte[] buffer = new byte[3];

            buffer[0] = 0x1b;  // ESC
            buffer[1] = 'a';   // a
            buffer[2] = (byte)lines;

            OutputDataSet command = new OutputDataSet(new Integer(returnCode));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * A single LF with code 0; there is no count or range to check.
         */
        public OutputDataSet lineFeedCommand()
        {
            byte[] buffer = new byte[1];

            buffer[0] = 0x0a; // LF

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * Sends ESC J with half the requested units. bitmapCommand applies the same halving when
         * it follows each 24-row band with ESC J 24 / 2.
         */
        public OutputDataSet feedUnitsCommand(int units)
        {
            int returnCode = 0;

            // Odd counts round up and are flagged: 7 gives 7 / 2 + 1 = 4 with JPOS_E_ILLEGAL,
            // while 8 gives 4 with code 0. A flag set here survives even when the clamp below
            // leaves the value alone.
            if (units % 2 != 0)
            {
                units = units / 2 + 1; // round
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            else
            {
                units = units / 2;
            }
            // The clamp runs on the halved value, so even requests from 2 to 510 pass with code 0.
            // 0 halves to 0 and becomes 1, and 600 halves to 300 and becomes 255, each with
            // JPOS_E_ILLEGAL. A negative odd input rounds towards zero first, so -3 gives -1 + 1 =
            // 0 and then 1.
            if (units < 1)
            {
                units = 1;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            else if (units > 0xff)
            {
                units = 0xff;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            // ESC J plus one byte. Values above 127 read back as negative Java bytes, but the bit
            // pattern sent is the unsigned count up to 0xff.
            byte[] buffer = new byte[3];

            buffer[0] = 0x1b;  // ESC
            buffer[1] = 'J';   // J
            buffer[2] = (byte)units;

            OutputDataSet command = new OutputDataSet(new Integer(returnCode));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * Bold has no parameter: ESC E is sent, and initializeCommand's ESC F is its counterpart.
         */
        public OutputDataSet boldCommand()
        {
            byte[] buffer = new byte[2];

            buffer[0] = 0x1b; // ESC
            buffer[1] = 'E';  // E

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * The underline argument is not read. Any value produces ESC - 1, while initializeCommand
         * sends ESC - 0.
         */
        public OutputDataSet underlineCommand(int underline)
        {
            byte[] buffer = new byte[3];

            buffer[0] = 0x1b; // ESC
            buffer[1] = '-';  // -
            buffer[2] = '1';  // 1

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * ESC 4 with no parameter; initializeCommand sends ESC 5 as its counterpart.
         */
        public OutputDataSet reverseVideoCommand()
        {
            byte[] buffer = new byte[2];

            buffer[0] = 0x1b; // ESC
            buffer[1] = '4';  // 4

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * Width is clamped to 1..6 and sent as width minus one, so 1 gives byte 0 and 6 gives byte
         * 5. A request of 0 or 9 still sends a command, at 1 or 6, marked JPOS_E_ILLEGAL.
         */
        public OutputDataSet multipleWidthCommand(int width)
        {
            int returnCode = 0;

            if (width < 1)
            {
                width = 1;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            else if (width > 6)
            {
                width = 6;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            byte[] buffer = new byte[3];

            buffer[0] = 0x1b;  // ESC
            buffer[1] = 'W';   // W
            buffer[2] = (byte)(width - 1);

            OutputDataSet command = new OutputDataSet(new Integer(returnCode));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * Uses the same clamp and minus-one encoding as multipleWidthCommand, but with ESC h; a
         * height of 3 sends byte 2.
         */
        public OutputDataSet multipleHeightCommand(int height)
        {
            int returnCode = 0;

            if (height < 1)
            {
                height = 1;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            else if (height > 6)
            {
                height = 6;
                returnCode = JposConst.JPOS_E_ILLEGAL;
            }
            byte[] buffer = new byte[3];

            buffer[0] = 0x1b;  // ESC
            buffer[1] = 'h';   // h
            buffer[2] = (byte)(height - 1);

            OutputDataSet command = new OutputDataSet(new Integer(returnCode));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * ESC GS a with parameter 1. No left-justify builder exists here; parameter 0 is sent only
         * by initializeCommand.
         */
        public OutputDataSet centerCommand()
        {
            byte[] buffer = new byte[4];

            buffer[0] = 0x1b; // ESC
            buffer[1] = 0x1d; // GS
            buffer[2] = 'a';  // a
            buffer[3] = 0x31; // 1

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * Sends parameter 2 of the same ESC GS a command that centerCommand sends with 1.
         */
        public OutputDataSet rightJustifyCommand()
        {
            byte[] buffer = new byte[4];

            buffer[0] = 0x1b; // ESC
            buffer[1] = 0x1d; // GS
            buffer[2] = 'a';  // a
            buffer[3] = 0x32; // 2

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }

        //---------------------------------------------------------------------
        // Operation Functions
        //---------------------------------------------------------------------
        public String getCheckHealthData()
        {
            // Builds the check-health page as UnifiedPOS escape sequences rather than printer
            // bytes: a bold title, then one line per attribute (bold, underline, reverse, double
            // width and height, center, right, normal). Each attribute line starts with ESC|N so
            // the previous line's attribute does not carry over. The empty append calls add
            // nothing to the text.
            final char ESC = '\u001b';
            final char LF = '\n';
            StringBuffer data = new StringBuffer();

            data.append("");
            data.append(ESC + "|bCTSP800 - CheckHealth" + LF);
            data.append("");
            data.append(LF);
            data.append(ESC + "|N" + ESC + "|bCbold" + LF);
            data.append(ESC + "|N" + ESC + "|uCunderline" + LF);
            data.append(ESC + "|N" + ESC + "|rvCreverse" + LF);
            data.append("");
            data.append("");
            // ESC|4C asks for double width and double height together, which capRecDwideDhigh
            // reports as supported.
            data.append(ESC + "|N" + ESC + "|4C2x wide 2x high" + LF);
            data.append("");
            data.append("");
            data.append(ESC + "|N" + ESC + "|cAcenter alignment" + LF);
            data.append(ESC + "|N" + ESC + "|rAright aligment" + LF);
            data.append(ESC + "|N" + "normal" + LF);
            data.append("");
            return data.toString();
        }

        //---------------------------------------------------------------------
        public boolean capRec2Color()
        {
            // The capability answers below are fixed constants. They are not read from the device
            // or the JposEntry, so they change only when these returns are edited.
            return true;
        }

        public boolean capRecBarcode()
        {
            return true;
        }

        public boolean capRecBitmap()
        {
            return true;
        }

        public boolean capRecBold()
        {
            return true;
        }

        public boolean capRecDhigh()
        {
            return true;
        }

        public boolean capRecDwide()
        {
            return true;
        }

        public boolean capRecDwideDhigh()
        {
            return true;
        }

        public boolean capRecEmptySensor()
        {
            return true;
        }

        public boolean capRecItalic()
        {
            return false;
        }

        /**
         * Sideways printing is reported as unavailable in both directions, consistent with
         * getRecSidewaysMaxLines and getRecSidewaysMaxChars returning 0 below.
         */
        public boolean capRecLeft90()
        {
            return false;
        }

        public boolean capRecNearEndSensor()
        {
            return false;
        }

        /**
         * A paper cut is claimed. paperCutCommand emits a cut for every combination of its
         * arguments while partial cut is enabled, flagging ratios of 100 or more.
         */
        public boolean capRecPaperCut()
        {
            return true;
        }

        public boolean capRecRight90()
        {
            return false;
        }

        /**
         * Rotate-180 is claimed. It is backed by the PTR_RP_ROTATE180 paths in bitmapCommand,
         * barCodeCommand and rotateCommand and by the 0,180 rotation lists.
         */
        public boolean capRecRotate180()
        {
            return true;
        }

        public boolean capRecStamp()
        {
            return false;
        }

        public boolean capRecUnderline()
        {
            return true;
        }

        public int capRecCartridgeSensor()
        {
            return 0;
        }

        /**
         * Returns the fixed number 3 next to capRec2Color true. None of the command builders in
         * this class select a color.
         */
        public int capRecColor()
        {
            return 3;
        }

        public int capRecMarkFeed()
        {
            return 0;
        }

        /**
         * Page mode is not offered, and the outer setPageModeStation throws for any argument to
         * match.
         */
        public boolean capRecPageMode()
        {
            return false;
        }

        /**
         * Rounds the request up to the nearest of 55, 59, 64 or 69 characters, the values
         * initializeCommand can encode: 50 and 55 give 55, 60 gives 64 and 66 gives 69. Zero or
         * negative requests also fall into the first branch and give 55 without an error.
         */
        public void setRecLineChars(int recLineChars) throws JposException
        {
            if (recLineChars <= 55)
            {
                m_lineCharacters = 55;
            }
            else if (recLineChars <= 59)
            {
                m_lineCharacters = 59;
            }
            else if (recLineChars <= 64)
            {
                m_lineCharacters = 64;
            }
            else if (recLineChars <= 69)
            {
                m_lineCharacters = 69;
            }
            else
            {
                // more than 69
                m_lineCharacters = 69;
                // The field already holds 69 when this exception leaves, so a request of 80 fails
                // yet still changes the stored value to 69.
                throw new JposException(
                    JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
            }
        }

        /**
         * Returns the rounded value, so setRecLineChars(60) followed by this call returns 64.
         */
        public int getRecLineChars()
        {
            return m_lineCharacters;
        }

        /**
         * Returns an empty list even though four line-character values are accepted above.
         */
        public String getRecLineCharsList()
        {
            return "";
        }

        /**
         * Requests are ignored without error; getRecLineHeight reports 24 whatever was asked.
         */
        public void setRecLineHeight(int recLineHeight) throws JposException
        {
            // Line height is fixed.
        }

        public int getRecLineHeight()
        {
            return 24;
        }

        /**
         * Only two spacings exist: 24 or less stores 24 and anything larger stores 32, so 30
         * becomes 32 and 1 becomes 24. Because m_lineSpacing can then only be 24 or 32,
         * getRecLinesToPaperCut cannot divide by zero.
         */
        public void setRecLineSpacing(int recLineSpacing) throws JposException
        {
            if (recLineSpacing <= 24)
            {
                m_lineSpacing = 24;
            }
            else
            {
                m_lineSpacing = 32;
            }
        }

        public int getRecLineSpacing()
        {
            return m_lineSpacing;
        }

        /**
         * 832 dots: the width that bitmapCommand and barCodeCommand check against and center
         * within.
         */
        public int getRecLineWidth()
        {
            return m_recLineWidth;
        }

        /**
         * Stored and returned only; none of the command builders in this class read it.
         */
        public void setRecLetterQuality(boolean recLetterQuality)
        {
            m_letterQuality = recLetterQuality;
        }

        public boolean getRecLetterQuality()
        {
            return m_letterQuality;
        }

        /**
         * Both sideways limits are 0, in line with capRecLeft90 and capRecRight90 returning false.
         */
        public int getRecSidewaysMaxLines()
        {
            return 0;
        }

        public int getRecSidewaysMaxChars()
        {
            return 0;
        }

        /**
         * Integer division of 120 by the spacing: 5 lines at 24 and 3 lines at 32 (120 / 32 =
         * 3.75, truncated).
         */
        public int getRecLinesToPaperCut()
        {
            return 120 / m_lineSpacing;
        }

        /**
         * Both lists name only 0 and 180, the two rotations barCodeCommand accepts; any other
         * rotation there throws.
         */
        public String getRecBarcodeRotationList()
        {
            return "0,180";
        }

        public String getRecBitmapRotationList()
        {
            return "0,180";
        }

        //---------------------------------------------------------------------
        // OutputDataSet Command Functions
        //---------------------------------------------------------------------
        public OutputDataSet paperCutCommand(int cutRatio, boolean feedToCutter)
        {
            // Picks the parameter for ESC d from the cut ratio and whether to feed first. With
            // partial cut enabled, a ratio under 100 gives 1 without feed or 3 with feed. A ratio
            // of 100 or more gives 0 or 2, marked JPOS_E_ILLEGAL, while still sending the bytes.
            // Without partial cut the code is JPOS_E_ILLEGAL, and a command is built only when
            // feedToCutter is true.
            int returnCode = 0;
            byte cutCommand = 0;

            if (m_capPartialCut)
            {
                // The four branches cover every combination of the two conditions, so cutCommand
                // is assigned before the buffer is built. For example, cutRatio 50 with
                // feedToCutter true sends ESC d 3.
                if (cutRatio >= 100 && !feedToCutter)
                {
                    cutCommand = 0;
                    returnCode = JposConst.JPOS_E_ILLEGAL;
                }
                else if (cutRatio < 100 && !feedToCutter)
                {
                    cutCommand = 1;
                }
                else if (cutRatio >= 100 && feedToCutter)
                {
                    cutCommand = 2;
                    returnCode = JposConst.JPOS_E_ILLEGAL;
                }
                else if (cutRatio < 100 && feedToCutter)
                {
                    cutCommand = 3;
                }
            }
            else
            {
                // m_capPartialCut starts true, so this branch runs only if that field is changed.
                // Here, no feed means an OutputDataSet with the illegal code and no bytes.
                returnCode = JposConst.JPOS_E_ILLEGAL;
                if (false == feedToCutter)
                {
                    // Command NOT processed
                    return new OutputDataSet(new Integer(returnCode));
                }
                else
                {
                    // With feed requested, the parameter is the character t rather than a small
                    // number.
                    cutCommand = 't';
                }
            }
            byte[] buffer = new byte[3];

            buffer[0] = 0x1b; // ESC
            buffer[1] = 'd';  // d
            buffer[2] = cutCommand;

            OutputDataSet command = new OutputDataSet(new Integer(returnCode));

            command.addOutputData(buffer);

            return command;
        }

        //---------------------------------------------------------------------
        // OutputDataSet Command Functions
        //---------------------------------------------------------------------
        public OutputDataSet bitmapCommand(
            Image bitmap,
            int width,
            int alignment,
            int bitmapRotation) throws JposException
        {
            // Scales the image if asked, checks that it fits the 832-dot line, renders it on white
            // and packs it into bands 24 dots tall, three bytes per column. Each band carries its
            // horizontal offset, the column data, optional right padding, a one-column dummy print
            // and a feed. The buffer size is computed up front from the same pieces. Validation
            // errors are rethrown with their own message, and any other exception becomes
            // JPOS_E_EXTENDED with JPOS_EPTR_BADFORMAT.
            int return_number;
            BufferedImage bufImage = null;

            try
            {
                // Any width other than -11 rescales the image to that width. The -1 height tells
                // getScaledInstance to keep the aspect ratio, and wrapping the result in ImageIcon
                // waits for the scaled image to load, so getWidth and getHeight report its size
                // instead of -1.
                if (-11 != width)
                {
                    bitmap = new ImageIcon(bitmap.getScaledInstance(width, -1, Image.SCALE_DEFAULT)).getImage();
                }
                // width now holds the real pixel width, which every later calculation uses; with
                // -11 this is the image's own width.
                width = bitmap.getWidth(null);
                int height = bitmap.getHeight(null);

                // A width above m_recLineWidth is rejected. A 900-pixel image left at -11
                // therefore fails, while the same image scaled to 800 passes.
                if (width <= 0)
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(
                        return_number,
                        "This request failed because the bitmap width is 0.");
                }
                else if (width > m_recLineWidth)
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(
                        return_number,
                        "This request failed because the bitmap is too wide.");
                }

                // The alignment constants become a dot offset from the left edge: for a 400-dot
                // image, center gives (832 - 400) / 2 = 216 and right gives 432. Any other value
                // is kept as given and used directly as the offset.
                if (alignment == POSPrinterConst.PTR_BM_LEFT)
                {
                    alignment = 0;
                }
                else if (alignment == POSPrinterConst.PTR_BM_CENTER)
                {
                    alignment = (int)((m_recLineWidth - width) / 2);
                }
                else if (alignment == POSPrinterConst.PTR_BM_RIGHT)
                {
                    alignment = (int)(m_recLineWidth - width);
                }

                // The image is drawn onto an RGB buffer that is first filled white, so transparent
                // pixels read back as white. getRGB below then works whatever kind of Image was
                // passed in.
                bufImage
                    =
            new BufferedImage(
                        bitmap.getWidth(null),
                        bitmap.getHeight(null),
                        BufferedImage.TYPE_INT_RGB);
                Graphics g = bufImage.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, bitmap.getWidth(null), bitmap.getHeight(null));
                g.drawImage(bitmap, 0, 0, null);
                g.dispose();

                int size = 0;
                int offset = 0;
                int y = 0;
                int x = 0;

                // size counts every byte written below. Each band takes 5 for ESC GS A nL nH, 4 +
                // 3 * width for ESC X nL nH and its columns, 5 more for ESC GS R when right
                // padding is written, 7 for the dummy ESC X and 3 for ESC J. One rotation byte
                // leads, and the band count rounds height up to a multiple of 24.
                if ((m_recLineWidth - alignment - width - 1) > 0)
                {
                    // Example: a 100-wide, 50-high image at offset 0 needs padding (832 - 0 - 100
                    // - 1 = 731 > 0), so each band is 5 + 304 + 5 + 7 + 3 = 324 bytes. With 50 %
                    // 24 != 0 there are 50 / 24 + 1 = 3 bands, for 1 + 972 = 973 bytes.
                    if (height % 24 != 0)
                    {
                        size = 1 +
                            (5 + (4 + width * 3) +  5 + 7 + 3) * (height / 24 + 1);
                    }
                    else
                    {
                        size = 1 +
                            (5 + (4 + width * 3) +  5 + 7 + 3) * (height / 24);
                    }
                }
                else
                {
                    if (height % 24 != 0)
                    {
                        size = 1 +
                            (5 + (4 + width * 3) + 7 + 3) * (height / 24 + 1);
                    }
                    else
                    {
                        size = 1 +
                            (5 + (4 + width * 3) + 7 + 3) * (height / 24);
                    }
                }
                // The column bits below are ORed into this array, so every column byte has to
                // start at 0.
                byte[] buffer = new byte[size];

                for (y = 0; y < size; y++)
                {
                    buffer[y] = 0;
                }
                // One mode byte leads the whole image: DC2 for normal and SI otherwise, per the
                // notes. rotateCommand and barCodeCommand use the same pair.
                if (bitmapRotation == POSPrinterConst.PTR_RP_NORMAL)
                {
                    buffer[offset++] = 0x12; // DC2 (normal)
                }
                else
                {
                    buffer[offset++] = 0x0f; // SI (upside-down)
                }
                // y steps through the image 24 rows at a time. The last band may have fewer rows,
                // which the switches below handle without reading past the image.
                for (y = 0; y < height; y += 24)
                {
                    // ESC GS A places the band at the alignment offset, low byte first: 216 gives
                    // 216 and 0, and 600 gives 88 and 2.
                    buffer[offset++] = 0x1b;  // ESC
                    buffer[offset++] = 0x1d;  // GS
                    buffer[offset++] = 'A';   // A
                    buffer[offset++] = (byte)(alignment % 256);
                    buffer[offset++] = (byte)(alignment / 256);

                    // ESC X announces width columns, again low byte first. Exactly 3 * width data
                    // bytes must follow, and the column loop writes them.
                    buffer[offset++] = 0x1b;  // ESC
                    buffer[offset++] = 'X';   // X
                    buffer[offset++] = (byte)(width % 256); // width low byte
                    buffer[offset++] = (byte)(width / 256); // width high byte

                    // Normal orientation packs rows top down, with offset at the column's first
                    // byte. Row y is bit 0x80 of the first byte and row y + 7 is bit 0x01. Rows y
                    // + 8 to y + 15 fill the second byte and rows y + 16 to y + 23 the third.
                    if (bitmapRotation == POSPrinterConst.PTR_RP_NORMAL)
                    {
                        for (x = 0; x < width; x++)
                        {
                            // height - y is the number of rows left. The switch jumps to the case
                            // for that count and falls through to the break at case 2, so only
                            // existing rows are read. A count of 24 or more goes to default, which
                            // also falls through and reads all 24 rows. With 5 rows left, case 5
                            // reads rows y + 4 down to y + 1, and the test after the switch adds
                            // row y. With 1 row left, only row y is read.
                            switch (height - y)
                            {
                               case 1:
                                    break;

                                default:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 23)))
                                    {
                                        buffer[offset + 2] |= 0x01;
                                    }

                                case 23:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 22)))
                                    {
                                        buffer[offset + 2] |= 0x02;
                                    }

                                case 22:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 21)))
                                    {
                                        buffer[offset + 2] |= 0x04;
                                    }

                                case 21:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 20)))
                                    {
                                        buffer[offset + 2] |= 0x08;
                                    }

                                case 20:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 19)))
                                    {
                                        buffer[offset + 2] |= 0x10;
                                    }

                                case 19:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 18)))
                                    {
                                        buffer[offset + 2] |= 0x20;
                                    }

                                case 18:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 17)))
                                    {
                                        buffer[offset + 2] |= 0x40;
                                    }

                                case 17:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 16)))
                                    {
                                        buffer[offset + 2] |= 0x80;
                                    }

                                case 16:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 15)))
                                    {
                                        buffer[offset + 1] |= 0x01;
                                    }

                                case 15:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 14)))
                                    {
                                        buffer[offset + 1] |= 0x02;
                                    }

                                case 14:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 13)))
                                    {
                                        buffer[offset + 1] |= 0x04;
                                    }

                                case 13:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 12)))
                                    {
                                        buffer[offset + 1] |= 0x08;
                                    }

                                case 12:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 11)))
                                    {
                                        buffer[offset + 1] |= 0x10;
                                    }

                                case 11:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 10)))
                                    {
                                        buffer[offset + 1] |= 0x20;
                                    }

                                case 10:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 9)))
                                    {
                                        buffer[offset + 1] |= 0x40;
                                    }

                                case 9:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 8)))
                                    {
                                        buffer[offset + 1] |= 0x80;
                                    }

                                case 8:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 7)))
                                    {
                                        buffer[offset] |= 0x01;
                                    }

                                case 7:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 6)))
                                    {
                                        buffer[offset] |= 0x02;
                                    }

                                case 6:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 5)))
                                    {
                                        buffer[offset] |= 0x04;
                                    }

                                case 5:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 4)))
                                    {
                                        buffer[offset] |= 0x08;
                                    }

                                case 4:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 3)))
                                    {
                                        buffer[offset] |= 0x10;
                                    }

                                case 3:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 2)))
                                    {
                                        buffer[offset] |= 0x20;
                                    }

                                case 2:
                                    if (convertColor2Mono(bufImage.getRGB(x, y + 1)))
                                    {
                                        buffer[offset] |= 0x40;
                                    }
                                    break;
                            }
                            // Row y exists in every band, so it is read outside the switch.
                            if (convertColor2Mono(bufImage.getRGB(x, y)))
                            {
                                buffer[offset] |= 0x80;
                            }
                            // Stepping by 3 per column leaves offset just past the 3 * width bytes
                            // announced by ESC X.
                            offset += 3;
                        }
                    }
                    else if (bitmapRotation == POSPrinterConst.PTR_RP_ROTATE180)
                    {
                        // For 180 degrees, the band at y takes its rows from the bottom of the
                        // image upward and packs them in reverse. Row height - y - 1 becomes bit
                        // 0x01 of the third byte, and row height - y - 24 becomes bit 0x80 of the
                        // first. The first band sent therefore holds the image's last 24 rows,
                        // flipped.
                        for (x = 0; x < width; x++)
                        {
                            // Uses the same fall-through scheme, keyed on the rows left. In a
                            // short last band, the rows present are height - y - 1 down to 0. They
                            // land in the third byte from bit 0x01 upward: with 5 rows left, rows
                            // 4 down to 0 set 0x01 up to 0x10, and the rest of the band stays 0.
                            switch (height - y)
                            {
                               case 1:
                                    break;

                                default:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 24)))
                                    {
                                        buffer[offset] |= 0x80;
                                    }

                                case 23:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 23)))
                                    {
                                        buffer[offset] |= 0x40;
                                    }

                                case 22:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 22)))
                                    {
                                        buffer[offset] |= 0x20;
                                    }

                                case 21:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 21)))
                                    {
                                        buffer[offset] |= 0x10;
                                    }

                                case 20:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 20)))
                                    {
                                        buffer[offset] |= 0x08;
                                    }

                                case 19:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 19)))
                                    {
                                        buffer[offset] |= 0x04;
                                    }

                                case 18:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 18)))
                                    {
                                        buffer[offset] |= 0x02;
                                    }

                                case 17:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 17)))
                                    {
                                        buffer[offset] |= 0x01;
                                    }

                                case 16:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 16)))
                                    {
                                        buffer[offset + 1] |= 0x80;
                                    }

                                case 15:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 15)))
                                    {
                                        buffer[offset + 1] |= 0x40;
                                    }

                                case 14:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 14)))
                                    {
                                        buffer[offset + 1] |= 0x20;
                                    }

                                case 13:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 13)))
                                    {
                                        buffer[offset + 1] |= 0x10;
                                    }

                                case 12:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 12)))
                                    {
                                        buffer[offset + 1] |= 0x08;
                                    }

                                case 11:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 11)))
                                    {
                                        buffer[offset + 1] |= 0x04;
                                    }

                                case 10:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 10)))
                                    {
                                        buffer[offset + 1] |= 0x02;
                                    }

                                case 9:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 9)))
                                    {
                                        buffer[offset + 1] |= 0x01;
                                    }

                                case 8:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 8)))
                                    {
                                        buffer[offset + 2] |= 0x80;
                                    }

                                case 7:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 7)))
                                    {
                                        buffer[offset + 2] |= 0x40;
                                    }

                                case 6:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 6)))
                                    {
                                        buffer[offset + 2] |= 0x20;
                                    }

                                case 5:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 5)))
                                    {
                                        buffer[offset + 2] |= 0x10;
                                    }

                                case 4:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 4)))
                                    {
                                        buffer[offset + 2] |= 0x08;
                                    }

                                case 3:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 3)))
                                    {
                                        buffer[offset + 2] |= 0x04;
                                    }

                                case 2:
                                    if (convertColor2Mono(bufImage.getRGB(x, height - y - 2)))
                                    {
                                        buffer[offset + 2] |= 0x02;
                                    }
                                    break;
                            }
                            // The lowest-bit row, height - y - 1, is present in every band, so it
                            // is read after the switch.
                            if (convertColor2Mono(bufImage.getRGB(x, height - y - 1)))
                            {
                                buffer[offset + 2] |= 0x01;
                            }
                            offset += 3;
                        }
                    }
                    // Padding is written only when the band leaves at least two dots free on the
                    // right. Its value makes alignment + width + padding + 1 equal m_recLineWidth,
                    // the 1 being the one-column dummy print that follows: offset 0 and width 100
                    // give 731. The test matches the one used for sizing, so these 5 bytes were
                    // counted.
                    if ((m_recLineWidth - alignment - width - 1) > 0)
                    {
                        buffer[offset++] = 0x1b; // ESC
                        buffer[offset++] = 0x1d; // GS
                        buffer[offset++] = 'R';  // R

                        buffer[offset++] = (byte)(
                                (m_recLineWidth - alignment - width - 1) %
                                256);
                        buffer[offset++] = (byte)(
                                (m_recLineWidth - alignment - width - 1) /
                                256);
                    }
                    // A one-column ESC X whose three data bytes are 0, seven bytes in all, prints
                    // the band, as the note says.
                    buffer[offset++] = 0x1b; // ESC
                    buffer[offset++] = 'X';  // X
                                             // Print the line (dummy print)
                    buffer[offset++] = 0x01;
                    buffer[offset++] = 0x00;
                    buffer[offset++] = 0x00;
                    buffer[offset++] = 0x00;
                    buffer[offset++] = 0x00;

                    // ESC J 12 ends every band; feedUnitsCommand would send the same three bytes
                    // for a request of 24 units.
                    buffer[offset++] = 0x1b;             // ESC
                    buffer[offset++] = 'J';              // J
                    buffer[offset++] = (byte)(24 / 2);
                }
                // A bitmap that gets this far reports code 0; problems surface as exceptions
                // instead.
                OutputDataSet command =
                    new OutputDataSet(new Integer(0));

                command.addOutputData(buffer);

                return command;
            }
            catch (JposException e)
            {
                // the width errors above keep their own code and message
                throw e;
            }
            catch (Exception e)
            {
                // Anything else thrown in the try becomes this extended error. Examples are a
                // NullPointerException for a null image, or an index error if the size computed
                // above and the bytes written disagree.
                throw new JposException(
                    JposConst.JPOS_E_EXTENDED,
                    POSPrinterConst.JPOS_EPTR_BADFORMAT);
            }
        }

        /**
         * Validates the request in a fixed order: rotation, text position, height, width, then
         * symbology and data. It then replaces the width with a size the symbology supports, turns
         * the alignment into a dot offset and emits one buffer. The buffer holds a mode byte, ESC
         * GS A with the offset, ESC b with symbology, text position, width code and height, the
         * data and a closing RS.
         */
        public OutputDataSet barCodeCommand(
            byte[] barcodeData,
            int symbology,
            int height,
            int width,
            int alignment,
            int textPosition,
            int barcodeRotation) throws JposException
        {
            int return_number = 0;

            // Only normal and 180 degrees are accepted, matching getRecBarcodeRotationList.
            if (barcodeRotation != POSPrinterConst.PTR_RP_NORMAL &&
                barcodeRotation != POSPrinterConst.PTR_RP_ROTATE180)
            {
                return_number = JposConst.JPOS_E_ILLEGAL;
                throw new JposException(return_number,
                    "This request failed because the specified rotation is not"+
                    " supported.");
            }

            byte textPositionVal;
            // Text position -11 sends 0x31 and -13 sends 0x32; any other value, -12 included,
            // throws.
            if (-11 == textPosition)
            {
                textPositionVal = 0x31;
            }
            else if (-13 == textPosition)
            {
                textPositionVal = 0x32;
            }
            else
            {
                return_number = JposConst.JPOS_E_ILLEGAL;
                throw new JposException(return_number,
                    "This request failed because the specified text placement "+
                    "is not supported.");
            }
            // Height goes out as one byte, hence the range 1..255. It is checked before the
            // symbology, so a bad height is reported even for an unsupported symbology.
            if ((height < 1) || (height > 255))
            {
                return_number = JposConst.JPOS_E_ILLEGAL;
                throw new JposException(
                    return_number,
                    "This request failed because the specified height is not "+
                    "supported.");
            }
            // The requested width must be 1..832 here, but it is only a target. Most symbologies
            // below replace it with a fixed size, and the value left in width is what alignment
            // uses.
            if ((width < 1) || (width > m_recLineWidth))
            {
                return_number = JposConst.JPOS_E_ILLEGAL;
                throw new JposException(
                    return_number,
                    "This request failed because the specified width is not "+
                    "supported.");
            }
            // Every branch below either assigns both of these or throws, as Java's
            // definite-assignment rule requires before they are written to the buffer.
            byte symbologyVal;
            byte widthVal;
            // UPC-A takes 11 or 12 ASCII digits. Widths snap to 190, 285 or 380 dots, in ratio
            // 2:3:4, with codes 0x31 to 0x33.
            if (symbology == POSPrinterConst.PTR_BCS_UPCA)
            {
                symbologyVal = 0x31;

                if ((barcodeData.length != 11) && (barcodeData.length != 12))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                        "This request failed because UPC-A barcodes require "+
                        "11 or 12 data digits to be specified.");
                }
                for (int i = 0; i < barcodeData.length; i++)
                {
                    if ((barcodeData[i] < '0') || (barcodeData[i] > '9'))
                    {
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                            "This request failed because UPC-A barcodes require"+
                            " all data digits to be between '0' and '9'.");
                    }
                }
                // Any request below 285 takes the smallest size, even a request of 1. A request of
                // 300 gives 285 with 0x32, and 380 or more gives 380 with 0x33.
                if (width < 285)
                {
                    width = 190;
                    widthVal = 0x31;
                }
                else if (width < 380)
                {
                    width = 285;
                    widthVal = 0x32;
                }
                else
                {
                    width = 380;
                    widthVal = 0x33;
                }
            }
            else if (symbology == POSPrinterConst.PTR_BCS_UPCE)
            {
                // UPC-E uses the same 11-or-12-digit rule as UPC-A but its own sizes of 102, 153
                // and 204, again 2:3:4.
                symbologyVal = 0x30;

                if ((barcodeData.length != 11) && (barcodeData.length != 12))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                        "This request failed because UPC-E barcodes require"+
                        " 11 or 12 data digits to be specified.");
                }
                for (int i = 0; i < barcodeData.length; i++)
                {
                    if ((barcodeData[i] < '0') || (barcodeData[i] > '9'))
                    {
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                            "This request failed because UPC-E barcodes require"+
                            " all data digits to be between '0' and '9'.");
                    }
                }
                // Same snapping pattern: a request of 160 gives 153 with 0x32.
                if (width < 153)
                {
                    width = 102;
                    widthVal = 0x31;
                }
                else if (width < 204)
                {
                    width = 153;
                    widthVal = 0x32;
                }
                else
                {
                    width = 204;
                    widthVal = 0x33;
                }
            }
            else if (symbology == POSPrinterConst.PTR_BCS_EAN8)
            {
                // EAN-8, called JAN8 in the messages, takes 7 or 8 digits and snaps to 134, 201 or
                // 268.
                symbologyVal = 0x32;

                if ((barcodeData.length != 7) && (barcodeData.length != 8))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                        "This request failed because JAN8 barcodes require 7 "+
                        "or 8 data digits to be specified.");
                }
                for (int i = 0; i < barcodeData.length; i++)
                {
                    if ((barcodeData[i] < '0') || (barcodeData[i] > '9'))
                    {
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                            "This request failed because JAN8 barcodes require all"+
                            " data digits to be between '0' and '9'.");
                    }
                }
                if (width < 201)
                {
                    width = 134;
                    widthVal = 0x31;
                }
                else if (width < 268)
                {
                    width = 201;
                    widthVal = 0x32;
                }
                else
                {
                    width = 268;
                    widthVal = 0x33;
                }
            }
            else if (symbology == POSPrinterConst.PTR_BCS_EAN13)
            {
                // EAN-13, called JAN13 in the messages, takes 12 or 13 digits and shares UPC-A's
                // sizes of 190, 285 and 380.
                symbologyVal = 0x33;

                if ((barcodeData.length != 12) && (barcodeData.length != 13))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                        "This request failed because JAN13 barcodes require 12"+
                        " or 13 data digits to be specified.");
                }
                for (int i = 0; i < barcodeData.length; i++)
                {
                    if ((barcodeData[i] < '0') || (barcodeData[i] > '9'))
                    {
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                            "This request failed because JAN13 barcodes require"+
                            " all data digits to be between '0' and '9'.");
                    }
                }
                if (width < 285)
                {
                    width = 190;
                    widthVal = 0x31;
                }
                else if (width < 380)
                {
                    width = 285;
                    widthVal = 0x32;
                }
                else
                {
                    width = 380;
                    widthVal = 0x33;
                }
            }
            else if (symbology == POSPrinterConst.PTR_BCS_Code128_Parsed)
            {
                // Code 128 input is rewritten before sending. The width code is fixed at 0x31 and
                // the caller's width is kept as given for alignment. The 1..255 length check
                // applies to the raw input, before conversion.
                symbologyVal = 0x36;

                if ((barcodeData.length < 1) || (barcodeData.length > 255))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number);
                }
                widthVal = 0x31;

                // First pass counts the converted length, second pass fills the buffer.
                byte[] tempBarCodeData = null;
                // index counts bytes in the first pass and is the write position in the second.
                int index = 0;

                // Two passes share one converter. In the first, tempBarCodeData is null, so the
                // branches only count bytes in index; the array is then sized to that count and
                // the second pass writes the same sequence. Any change to a branch must keep the
                // count and the write in step, or the second pass overruns or leaves bytes unset.
                for (int i = 0; i < 2; i++)
                {
                    int mode = 0;

                    for (int j = 0; j < barcodeData.length; j++)
                    {
                        byte value = barcodeData[j];

                        // mode 0 copies ordinary bytes; a { switches to mode 1 so that the next
                        // byte is read as a code after the brace.
                        if (mode == 0)
                        {
                            if (value == '{')
                            {
                                mode = 1;
                            }
                            else
                            {
                                // Java bytes are signed, so input bytes 0x80 to 0xFF arrive
                                // negative and are rejected here.
                                if ((value < 0) || (value > 127))
                                {
                                    return_number = JposConst.JPOS_E_ILLEGAL;
                                    throw new JposException(return_number);
                                }
                                else if ((value >= 0) && (value <= 31))
                                {
                                    // Control bytes 0..31 become three bytes: %, @ and then the
                                    // byte itself, so 9 becomes %, @, 9.
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)'%';
                                    }
                                    index++;
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)('@');
                                    }
                                    index++;
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = value;
                                    }
                                    index++;
                                }
                                else if (value == '%')
                                {
                                    // A literal % becomes % followed by 0.
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)'%';
                                    }
                                    index++;

                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)('0');
                                    }
                                    index++;
                                }
                                else if (value == 127)
                                {
                                    // Byte 127 becomes % followed by 5.
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)'%';
                                    }
                                    index++;

                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)('5');
                                    }
                                    index++;
                                }
                                else
                                {
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = value;
                                    }
                                    index++;
                                }
                            }
                        }
                        else
                        {
                            // mode 1 handles the byte after {. A, B, C and S are dropped, 1 to 4
                            // become % and the digit, a second { becomes one literal {, and
                            // anything else throws. For example, {A12% converts to 12%0, four
                            // bytes.
                            switch (value)
                            {
                               case 'A':
                               case 'B':
                               case 'C':
                               case 'S':
                                    break;

                               case '1':
                               case '2':
                               case '3':
                               case '4':
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)('%');
                                    }
                                    index++;
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = value;
                                    }
                                    index++;
                                    break;

                               case '{':
                                    if (tempBarCodeData != null)
                                    {
                                        tempBarCodeData[index] = (byte)('{');
                                    }
                                    index++;
                                    break;

                               default:
                            return_number = JposConst.JPOS_E_ILLEGAL;
                            throw new JposException(return_number);
                            }
                            // A brace pair consumes exactly two input bytes and mode returns to 0.
                            // A { as the final byte leaves mode 1 and adds nothing.
                            mode = 0;
                        }
                    }
                    // Allocation happens once, after the counting pass; resetting index lets the
                    // writing pass start at 0.
                    if (tempBarCodeData == null)
                    {
                        tempBarCodeData = new byte[index];
                        index = 0;
                    }
                }
                // From here on barcodeData holds the converted bytes, so the output buffer is
                // sized from the converted length.
                barcodeData = tempBarCodeData;
            }
            else if (symbology == POSPrinterConst.PTR_BCS_Code39)
            {
                // Code 39 accepts 1..255 characters drawn from digits, upper-case letters and - .
                // space $ / % +; lower case is rejected.
                symbologyVal = 0x34;

                if ((barcodeData.length < 1) || (barcodeData.length > 255))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                            "This request failed because Code39 barcodes"+
                            " require between 1 and 255 data digits to be"+
                            " specified.");
                }
                // unit and space track the code's size. They start at 7 and 3, add 7 and 3 per
                // character, then add 6 and 3 more, so n characters give unit = 7n + 13 and space
                // = 3n + 6. The nine candidate widths below are a * unit + b * space.
                int unit = 7;
                int space = 3;

                for (int i = 0; i < barcodeData.length; i++)
                {
                    if (((barcodeData[i] < '0') || (barcodeData[i] > '9')) &&
                        ((barcodeData[i] < 'A') || (barcodeData[i] > 'Z')))
                    {
                        switch (barcodeData[i])
                        {
                           case '-':
                           case '.':
                           case ' ':
                           case '$':
                           case '/':
                           case '%':
                           case '+':
                                break;

                           default:
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                                    "This request failed because Code39"+
                                    " barcodes do not support 1 or more"+
                                    " of the specified data digits.");
                        }
                    }
                    unit += 7;
                    space += 3;
                }
                unit += 6;
                space += 3;
                // For Code 39 the candidates rise in order, so the chain picks the largest one not
                // above the requested width, or the smallest when the request is below them all.
                // For one character, unit = 20 and space = 9, giving 76, 85, 94, 114, 132, 141,
                // 152, 170 and 188. A request of 100 gives 94 with code 0x31, and 50 gives 76 with
                // code 0x37.
                if (width < (unit * 2 + space * 5))
                {
                    width = unit * 2 + space * 4;
                    widthVal = 0x37;
                }
                else if (width < (unit * 2 + space * 6))
                {
                    width = unit * 2 + space * 5;
                    widthVal = 0x34;
                }
                else if (width < (unit * 3 + space * 6))
                {
                    width = unit * 2 + space * 6;
                    widthVal = 0x31;
                }
                else if (width < (unit * 3 + space * 8))
                {
                    width = unit * 3 + space * 6;
                    widthVal = 0x38;
                }
                else if (width < (unit * 3 + space * 9))
                {
                    width = unit * 3 + space * 8;
                    widthVal = 0x35;
                }
                else if (width < (unit * 4 + space * 8))
                {
                    width = unit * 3 + space * 9;
                    widthVal = 0x32;
                }
                else if (width < (unit * 4 + space * 10))
                {
                    width = unit * 4 + space * 8;
                    widthVal = 0x39;
                }
                else if (width < (unit * 4 + space * 12))
                {
                    width = unit * 4 + space * 10;
                    widthVal = 0x36;
                }
                else
                {
                    width = unit * 4 + space * 12;
                    widthVal = 0x33;
                }
            }
            else if (symbology == POSPrinterConst.PTR_BCS_ITF)
            {
                // ITF accepts 1..255 digits. unit and space start at 4 and 0 and add 3 and 2 per
                // digit. An odd count adds one more digit's worth, and then 2 and 1 more are
                // added.
                symbologyVal = 0x35;

                if ((barcodeData.length < 1) || (barcodeData.length > 255))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                            "This request failed because ITF barcodes"+
                            " require between 1 and 255 data digits to be"+
                            " specified.");
                }
                int unit = 4;
                int space = 0;

                for (int i = 0; i < barcodeData.length; i++)
                {
                    if ((barcodeData[i] < '0') || (barcodeData[i] > '9'))
                    {
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                                "This request failed because ITF barcodes"+
                                " require all data digits to be between '0'"+
                                " and '9'.");
                    }
                    unit += 3;
                    space += 2;
                }
                if (barcodeData.length % 2 != 0)
                {
                    unit += 3;
                    space += 2;
                }
                unit += 2;
                space += 1;
                // Same largest-fitting choice over nine candidates, with a different set of
                // multipliers. Two digits give unit = 12 and space = 5, so the candidates are 44,
                // 49, 54, 81, 88, 98, 108, 132 and 147; a request of 90 gives 88 with code 0x35.
                if (width < (unit * 2 + space * 5))
                {
                    width = unit * 2 + space * 4;
                    widthVal = 0x34;
                }
                else if (width < (unit * 2 + space * 6))
                {
                    width = unit * 2 + space * 5;
                    widthVal = 0x31;
                }
                else if (width < (unit * 3 + space * 9))
                {
                    width = unit * 2 + space * 6;
                    widthVal = 0x37;
                }
                else if (width < (unit * 4 + space * 8))
                {
                    width = unit * 3 + space * 9;
                    widthVal = 0x38;
                }
                else if (width < (unit * 4 + space * 10))
                {
                    width = unit * 4 + space * 8;
                    widthVal = 0x35;
                }
                else if (width < (unit * 4 + space * 12))
                {
                    width = unit * 4 + space * 10;
                    widthVal = 0x32;
                }
                else if (width < (unit * 6 + space * 12))
                {
                    width = unit * 4 + space * 12;
                    widthVal = 0x39;
                }
                else if (width < (unit * 6 + space * 15))
                {
                    width = unit * 6 + space * 12;
                    widthVal = 0x36;
                }
                else
                {
                    width = unit * 6 + space * 15;
                    widthVal = 0x33;
                }
            }
            else if (symbology == POSPrinterConst.PTR_BCS_Codabar)
            {
                // Codabar, called CodeBar-A in the messages, accepts digits, A to D in either case
                // and - $ . : / +.
                symbologyVal = 0x38;

                if ((barcodeData.length < 1) || (barcodeData.length > 255))
                {
                    return_number = JposConst.JPOS_E_ILLEGAL;
                    throw new JposException(return_number,
                            "This request failed because CodeBar-A barcodes"+
                            " require between 1 and 255 data digits to be"+
                            " specified.");
                }
                // Digits, $ and - add 6 to unit and 2 to space; letters and . : / + add 5 and 3.
                int unit = 0;
                int space = 0;

                for (int i = 0; i < barcodeData.length; i++)
                {
                    if ((barcodeData[i] >= '0') && (barcodeData[i] <= '9'))
                    {
                        unit += 6;
                        space += 2;
                    }
                    else if ((barcodeData[i] >= 'A') && (barcodeData[i] <= 'D'))
                    {
                        unit += 5;
                        space += 3;
                    }
                    else if ((barcodeData[i] >= 'a') && (barcodeData[i] <= 'd'))
                    {
                        unit += 5;
                        space += 3;
                    }
                    else
                    {
                        switch (barcodeData[i])
                        {
                           case '$':
                                unit += 6;
                                space += 2;
                                break;

                           case '-':
                                unit += 6;
                                space += 2;
                                break;

                           case '.':
                                unit += 5;
                                space += 3;
                                break;

                           case ':':
                                unit += 5;
                                space += 3;
                                break;

                           case '/':
                                unit += 5;
                                space += 3;
                                break;

                           case '+':
                                unit += 5;
                                space += 3;
                                break;

                           default:
                        return_number = JposConst.JPOS_E_ILLEGAL;
                        throw new JposException(return_number,
                                    "This request failed because CodeBar-A"+
                                    " barcodes do not support 1 or more of"+
                                    " the specified data digits.");
                        }
                    }
                }
                // One unit is taken off the total after the loop.
                unit--;
                // Candidates use the same multipliers and codes as Code 39. For A12B, unit = 5 + 6
                // + 6 + 5 - 1 = 21 and space = 3 + 2 + 2 + 3 = 10, so the candidates are 82, 92,
                // 102, 123, 143, 153, 164, 184 and 204. A request of 100 gives 92 with code 0x34.
                if (width < (unit * 2 + space * 5))
                {
                    width = unit * 2 + space * 4;
                    widthVal = 0x37;
                }
                else if (width < (unit * 2 + space * 6))
                {
                    width = unit * 2 + space * 5;
                    widthVal = 0x34;
                }
                else if (width < (unit * 3 + space * 6))
                {
                    width = unit * 2 + space * 6;
                    widthVal = 0x31;
                }
                else if (width < (unit * 3 + space * 8))
                {
                    width = unit * 3 + space * 6;
                    widthVal = 0x38;
                }
                else if (width < (unit * 3 + space * 9))
                {
                    width = unit * 3 + space * 8;
                    widthVal = 0x35;
                }
                else if (width < (unit * 4 + space * 8))
                {
                    width = unit * 3 + space * 9;
                    widthVal = 0x32;
                }
                else if (width < (unit * 4 + space * 10))
                {
                    width = unit * 4 + space * 8;
                    widthVal = 0x39;
                }
                else if (width < (unit * 4 + space * 12))
                {
                    width = unit * 4 + space * 10;
                    widthVal = 0x36;
                }
                else
                {
                    width = unit * 4 + space * 12;
                    widthVal = 0x33;
                }
            }
            else
            {
                // Any other symbology throws, so only the eight handled above reach the buffer.
                return_number = JposConst.JPOS_E_ILLEGAL;
                throw new JposException(return_number,
                    "This request failed because the specified symbology is not"+
                    " supported.");
            }
            // Same conversion as in bitmapCommand, but using the width left by the symbology
            // branch: UPC-A snapped to 285 and centered gives (832 - 285) / 2 = 273. Other
            // alignment values pass through as a dot offset.
            if (alignment == POSPrinterConst.PTR_BC_LEFT)
            {
                alignment = 0;
            }
            else if (alignment == POSPrinterConst.PTR_BC_CENTER)
            {
                alignment = (int)((m_recLineWidth - width) / 2);
            }
            else if (alignment == POSPrinterConst.PTR_BC_RIGHT)
            {
                alignment = (int)(m_recLineWidth - width);
            }
            // The first 6 bytes are 1 mode byte and 5 for ESC GS A nL nH. ESC b and its four
            // parameters make the next 6, followed by the data and one closing RS.
            byte[] buffer = new byte[6 + (6 + barcodeData.length + 1)];
            int offset = 0;

            if (barcodeRotation == POSPrinterConst.PTR_RP_NORMAL)
            {
                buffer[offset++] = 0x12;
            }
            else
            {
                buffer[offset++] = 0x0f;
            }
            buffer[offset++] = 0x1b; // ESC
            buffer[offset++] = 0x1d; // GS
            buffer[offset++] = 'A';  // A
            buffer[offset++] = (byte)(alignment % 256);
            buffer[offset++] = (byte)(alignment / 256);

            // ESC b takes symbology, text position, width code and height in that order, followed
            // directly by the data bytes.
            buffer[offset++] = 0x1b;  // ESC
            buffer[offset++] = 0x62;  // b
            buffer[offset++] = symbologyVal;
            buffer[offset++] = textPositionVal;
            buffer[offset++] = widthVal;
            buffer[offset++] = (byte)height;
            for (int i = 0; i < barcodeData.length; i++)
            {
                buffer[offset++] = barcodeData[i];
            }
            // RS marks the end of the data; no length byte is written before it.
            buffer[offset++] = 0x1e; // RS

            // return_number is still 0 here, since every branch that changed it also threw.
            OutputDataSet command = new OutputDataSet(new Integer(return_number));

            command.addOutputData(buffer);

            return command;
        }

        /**
         * Emits only the mode byte that bitmapCommand and barCodeCommand put at their start: DC2
         * (0x12) for normal and SI (0x0F) for 180 degrees.
         */
        public OutputDataSet rotateCommand(int rotation) throws JposException
        {
            byte[] buffer = new byte[1];

            // Any other rotation value leaves the byte at 0 and still reports code 0.
            if (rotation == POSPrinterConst.PTR_RP_NORMAL)
            {
                buffer[0] = 0x12;
            }
            else if (rotation == POSPrinterConst.PTR_RP_ROTATE180)
            {
                buffer[0] = 0x0F;
            }

            OutputDataSet command = new OutputDataSet(new Integer(0));

            command.addOutputData(buffer);

            return command;
        }
        // Member Variables
        int m_lineSpacing = 24;
        /**
         * Starts at 69, the largest value setRecLineChars stores; initializeCommand sends 0 for
         * it.
         */
        int m_lineCharacters = 69;
        boolean m_letterQuality = false;
        /**
         * Receipt width in dots. No setter in this class changes it, and it bounds bitmap widths,
         * barcode widths and alignment offsets.
         */
        int m_recLineWidth = 832;
        /**
         * Chooses which branch of paperCutCommand runs; it starts true.
         */
        boolean m_capPartialCut = true;
        boolean m_capTearBar = false;
    }

    /**
     * Builds the one station this printer exposes. The entry is passed along, but the station
     * constructor does not read it.
     */
    public TSP800(JposEntry entry) throws JposException
    {
        m_receiptStation = new TSP800ReceiptStation(entry);
    }

    //---------------------------------------------------------------------
    // Printer Main Functions
    //---------------------------------------------------------------------
    public boolean capCompareFirmwareVersion()
    {
        // The capability methods below return fixed answers about the device; none of them queries
        // hardware.
        return false;
    }

    public int capPowerReporting()
    {
        return JposConst.JPOS_PR_ADVANCED;
    }

    public boolean capStatisticsReporting()
    {
        return false;
    }

    public boolean capUpdateFirmware()
    {
        return false;
    }

    public boolean capUpdateStatistics()
    {
        return false;
    }

    public String getPhysicalDeviceDescription()
    {
        return "Star Micronics single station thermal printer";
    }

    public String getPhysicalDeviceName()
    {
        return "Star Micronics TSP800";
    }

    public int capCharacterSet()
    {
        return POSPrinterConst.PTR_CCS_ASCII;
    }

    public boolean capConcurrentJrnRec()
    {
        return false;
    }

    public boolean capConcurrentJrnSlp()
    {
        return false;
    }

    public boolean capConcurrentPageMode()
    {
        return false;
    }

    public boolean capConcurrentRecSlp()
    {
        return false;
    }

    /**
     * A cover sensor is claimed. Of the stations, only the receipt station is reported present
     * below, matching getPrintStation.
     */
    public boolean capCoverSensor()
    {
        return true;
    }

    public boolean capRecPresent()
    {
        return true;
    }

    public boolean capJrnPresent()
    {
        return false;
    }

    public boolean capSlpPresent()
    {
        return false;
    }

    /**
     * Accepts a fixed list of character set numbers and stores the chosen one without sending
     * anything; the selector byte is written when initializeCommand is next built. Every value
     * listed here except 998 has a case in initializeCommand.
     */
    public void setCharacterSet(int characterSet) throws JposException
    {
        switch (characterSet)
        {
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
            m_characterSet = characterSet;
            break;

           default:
             // An unlisted number throws and leaves the previous character set in place.
             throw new JposException(
                JposConst.JPOS_E_ILLEGAL,
                "This request is illegal because the specified character set"+
                " is not supported.");
        }
    }

    public int getCharacterSet()
    {
        return m_characterSet;
    }

    public String getCharacterSetList()
    {
        return "";
    }

    public String getFontTypefaceList()
    {
        return "";
    }

    /**
     * No station supports page mode: the getter reports 0 and the setter throws for any argument.
     */
    public int getPageModeStation()
    {
        return 0;
    }

    public void setPageModeStation(int pageModeStation) throws JposException
    {
        throw new JposException(
            JposConst.JPOS_E_ILLEGAL,
            "This operation is illegal because the specified station does not"+
            " support this function.");
    }

    /**
     * Stored and returned only; the station's builders take rotation as an argument instead of
     * reading this field.
     */
    public int getRotateSpecial()
    {
        return m_rotateSpecial;
    }

    /**
     * Only normal and 180 degrees are accepted; anything else throws and keeps the old value.
     */
    public void setRotateSpecial(int rotateSpecial) throws JposException
    {
        if (rotateSpecial == POSPrinterConst.PTR_RP_NORMAL ||
            rotateSpecial == POSPrinterConst.PTR_RP_ROTATE180)
        {
            m_rotateSpecial = rotateSpecial;
        }
        else
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This operation is illegal because the specified rotation"+
                " mode is not supported.");
        }
    }

    //---------------------------------------------------------------------
    // Print Station Functions
    //---------------------------------------------------------------------
    public PrintStation getPrintStation(int station) throws JposException
    {
        // Only station value 2 is served; every other value throws.
        if (2 == station)
        {
            return m_receiptStation;
        }
        else
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "This request is illegal because the specified station is "+
                "unsupported.");
        }
    }

    //---------------------------------------------------------------------
    // Member Variables
    //---------------------------------------------------------------------
    ReceiptStation m_receiptStation;
    /**
     * Read by the receipt station's initializeCommand through TSP800.this. It starts at
     * PTR_CS_ASCII and is changed only by setCharacterSet.
     */
    int m_characterSet = POSPrinterConst.PTR_CS_ASCII;
    /**
     * Starts at 1; setRotateSpecial replaces it only with PTR_RP_NORMAL or PTR_RP_ROTATE180.
     */
    int m_rotateSpecial = 1;
}
