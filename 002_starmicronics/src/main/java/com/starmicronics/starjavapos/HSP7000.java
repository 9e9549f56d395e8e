/*
 * Describes the HSP7000 model's capabilities and builds the raw command bytes for its two
 * stations, a slip station and a receipt station, each written as an inner class. A caller gets a
 * station through getPrintStation and asks it for OutputDataSet objects, each holding a JavaPOS
 * result code and the bytes to send; nothing here sends them. The outer object keeps the character
 * set and the special rotation setting. Both stations read that character set whenever they build
 * their initialize sequence, so a change shows up in the next such sequence. Feed, magnification
 * and cut requests that are out of range are clamped and flagged with JPOS_E_ILLEGAL in the
 * result; bitmap and barcode requests throw instead.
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
 * Device-wide properties live here and per-station ones live in the inner classes. The inner
 * classes are non-static, so they read m_characterSet and m_slipStation of the enclosing instance
 * directly.
 */
public class HSP7000 extends Printer {
  /**
   * Both stations are held as their base types so that getPrintStation can return them as
   * PrintStation. The receipt station also reaches the slip station through m_slipStation to reuse
   * its rotation bytes.
   */
  ReceiptStation m_receiptStation;
  SlipStation m_slipStation;

  /**
   * Shared by both stations: each initializeCommand turns it into one code page byte. Only
   * setCharacterSet changes it, and only to a value on that method's accepted list.
   */
  int m_characterSet = POSPrinterConst.PTR_CS_ASCII;
  /**
   * Starts at 1, the normal rotation code named in the rotateCommand docs below. setRotateSpecial
   * keeps it at either normal or ROTATE180.
   */
  int m_rotateSpecial = 1;

  /**
   * Builds both stations from the same configuration entry, and only the receipt station reads
   * anything from it. A JposException from either station constructor propagates out of this
   * constructor.
   */
  public HSP7000(JposEntry jposEntry) throws JposException{
    super();
    m_receiptStation = new HSP7000ReceiptStation(jposEntry);
    m_slipStation = new HSP7000SlipStation(jposEntry);
  }

  public boolean capCompareFirmwareVersion()    {return false;}
  public int     capPowerReporting()            {return JposConst.JPOS_PR_ADVANCED;}
  public boolean capStatisticsReporting()       {return false;}
  public boolean capUpdateFirmware()            {return false;}
  public boolean capUpdateStatistics()          {return false;}
  public String  getPhysicalDeviceDescription() {return "Star Micronics hybrid printer";}
  public String  getPhysicalDeviceName()        {return "Star Micronics HSP7000";}


  /****  Printer properties ****/
  public int capCharacterSet() {return POSPrinterConst.PTR_CCS_ASCII;}
  public boolean capConcurrentJrnRec() {return false;}
  public boolean capConcurrentJrnSlp() {return false;}
  public boolean capConcurrentPageMode() {return false;}
  public boolean capConcurrentRecSlp() {return false;}
  public boolean capCoverSensor() {return true;}
  public boolean capRecPresent() {return true;}

  public boolean capJrnPresent() {return false;}
  public boolean capSlpPresent() {return true;}

  /**
   * Accepts only the listed numbers and stores them unchanged; anything else throws JPOS_E_ILLEGAL
   * and keeps the previous value. The list has to stay in step with the code page switches in both
   * initializeCommand methods. A value accepted here but missing there, such as 998, is sent as
   * byte 0x00, and a value mapped there but not listed here can never be set.
   */
  public void setCharacterSet(int characterSet) throws JposException {
    switch (characterSet) {
    case 998:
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
    case 999:
    case 3840:
    case 3841:
    case 1001:
    case 3843:
    case 3844:
    case 3845:
    case 3846:
    case 3847:
    case 3848:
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
      // No bytes are produced here. The stored value becomes a code page byte only the next time a
      // station builds its initialize sequence.
      m_characterSet = characterSet;
      break;
    default:
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified character set is not supported.");
    }
  }

  public int getCharacterSet() {
    return m_characterSet;
  }

  public String getCharacterSetList() {
    return "";
  }

  public String getFontTypefaceList() {
    return "";
  }

  public int getPageModeStation() {
    return 0;
  }

  /**
   * Page mode is not offered: capConcurrentPageMode and both stations' page mode capabilities
   * return false. So every request is rejected, whatever station is given.
   */
  public void setPageModeStation(int pageModeStation) throws JposException {
    throw new JposException(JposConst.JPOS_E_ILLEGAL, "This operation is illegal because the specified station does not support this function.");
  }

  public int getRotateSpecial() {
    return m_rotateSpecial;
  }

  /**
   * Only the normal and 180 degree codes are accepted. Any other rotation code throws and leaves
   * the stored value as it was.
   */
  public void setRotateSpecial(int rotateSpecial) throws JposException {
    switch (rotateSpecial) {
    case POSPrinterConst.PTR_RP_NORMAL:
    case POSPrinterConst.PTR_RP_ROTATE180:
      m_rotateSpecial = rotateSpecial;
      break;
    default:
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This operation is illegal because the specified rotation mode is not supported.");
    }
  }

  /**
   * Maps a JavaPOS station code to its station object. The journal code and any other code throw
   * JPOS_E_ILLEGAL, in line with capJrnPresent returning false.
   */
  public PrintStation getPrintStation(int station) throws JposException {
    if (station == POSPrinterConst.PTR_S_RECEIPT) {
      return m_receiptStation;
    } else if (station == POSPrinterConst.PTR_S_SLIP) {
      return m_slipStation;
    } else {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified station is unsupported.");
    }
  }

  /**
   * Slip station commands. Bitmap width plus horizontal offset is bounded by m_slpLineWidth (270
   * dots), and bitmaps are sent in bands of eight dot rows. The line character count and line
   * spacing set through its setters reach the printer only when initializeCommand is next built.
   */
  private class HSP7000SlipStation extends SlipStation {
    boolean m_cutterEquipped = false;
    /**
     * Line spacing in dots, kept between getSlpLineHeight (9) and 85 by setSlpLineSpacing. It is
     * written as one byte in initializeCommand and divides 120 in getSlpMaxLines, so it has to
     * stay above zero.
     */
    int m_lineSpacing = 12;
    /**
     * After setSlpLineChars this is one of 30, 45 or 60; initializeCommand maps each of them to
     * one selector byte.
     */
    int m_lineCharacters = 60; //number of chars per line.
    boolean m_letterQuality = false;
    /**
     * Printable width in dots. It is the limit for bitmap width plus offset, the base for centered
     * and right bitmap placement, and the value getSlpLineWidth reports.
     */
    int m_slpLineWidth = 270;
    boolean m_capPartialCut = false;
    boolean m_capTearBar = false;


    /**
     * Reads nothing from the configuration entry, so every field starts at its declared default.
     */
    public HSP7000SlipStation(JposEntry jposEntry) throws JposException {
    }

    public int     getStation() {return POSPrinterConst.PTR_S_SLIP;}
    public boolean capSlpFullslip() {return true;}
    public double  getDotHeight() {return 0.353;}
    public double  getDotWidth() {return 0.317;}
    public boolean capSlpBarcode() {return false;}
    public boolean capSlpBitmap() {return true;}
    public boolean capSlpBold() {return true;}
    public boolean capSlpDhigh() {return true;}
    public boolean capSlpDwide() {return true;}
    public boolean capSlpDwideDhigh() {return true;}
    public boolean capSlpEmptySensor() {return true;}
    public boolean capSlpItalic() {return true;}
    /**
     * Only 180 degree rotation is reported, which matches bitmapCommand rejecting both 90 degree
     * codes.
     */
    public boolean capSlpLeft90() {return false;}
    public boolean capSlpNearEndSensor() {return true;}
    public boolean capSlpRight90() {return false;}
    public boolean capSlpRotate180() {return true;}
    public boolean capSlpUnderline() {return true;}
    public boolean capSlpBothSidesPrint() {return true;}
    public int capSlpCartridgeSensor() {return 0;}  /* not supported */
    public int capSlpColor()  {return 0;}           /* not supported */
    public boolean capSlpPageMode() {return false;}

    /**
     * Returns a fixed four-byte selector for the slip. The receipt station's selector ends with
     * the same first three bytes, but its last byte is '0' in place of '3'.
     */
    public OutputDataSet stationSelectCommand() {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[4];
  //Select Slip station.
      command[0] = (byte)0x1B;
      command[1] = (byte)0x2B;
      command[2] = (byte)'A';
      command[3] = (byte)'3';
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Builds a fixed 26-byte setup sequence: code page, characters per line, line spacing, a group
     * of reset bytes and left alignment. Every path writes exactly 26 bytes: 4 for the code page
     * prefix, 2 for characters per line, 3 for spacing and 17 for the rest. Adding or removing a
     * byte means changing the array size as well; otherwise an ArrayIndexOutOfBoundsException or
     * trailing zero bytes result.
     */
    public OutputDataSet initializeCommand() {
      int i = 0;
      byte[] command = new byte[26];
  //initialize
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x1D;//GS
      command[i++] = (byte)'t';
  //set codepage
      switch (HSP7000.this.m_characterSet) {
      case 437:
        command[i++] = (byte)0x01;
        break;
      case 737:
        command[i++] = (byte)0x0F;
        break;
      case 772:
        command[i++] = (byte)0x013;
        break;
      case 774:
        command[i++] = (byte)0x14;
        break;
      case 851:
        command[i++] = (byte)0x10;
        break;
      case 852:
        command[i++] = (byte)0x05;
        break;
      case 855:
        command[i++] = (byte)0x0B;
        break;
      case 857:
        command[i++] = (byte)0x0C;
        break;
      case 858:
        command[i++] = (byte)0x04;
        break;
      case 860:
        command[i++] = (byte)0x06;
        break;
      case 861:
        command[i++] = (byte)0x07;
        break;
      case 862:
        command[i++] = (byte)0x0D;
        break;
      case 863:
        command[i++] = (byte)0x08;
        break;
      case 864:
        command[i++] = (byte)0x0E;
        break;
      case 865:
        command[i++] = (byte)0x09;
        break;
      case 866:
        command[i++] = (byte)0x0A;
        break;
      case 869:
        command[i++] = (byte)0x11;
        break;
      case 874:
        command[i++] = (byte)0x15;
        break;
      case 928:
        command[i++] = (byte)0x12;
        break;
      case 932:
        command[i++] = (byte)0x02;
        break;
      case 999:
        command[i++] = (byte)0x20;
        break;
      case 1001:
        command[i++] = (byte)0x48;
        break;
      case 1250:
        command[i++] = (byte)0x21;
        break;
      case 1251:
        command[i++] = (byte)0x22;
        break;
      case 1252:
        command[i++] = (byte)0x20;
        break;
      case 2001:
        command[i++] = (byte)0x49;
        break;
      case 3001:
        command[i++] = (byte)0x4A;
        break;
      case 3002:
        command[i++] = (byte)0x4B;
        break;
      case 3011:
        command[i++] = (byte)0x4C;
        break;
      case 3012:
        command[i++] = (byte)0x4D;
        break;
      case 3021:
        command[i++] = (byte)0x4E;
        break;
      case 3041:
        command[i++] = (byte)0x4F;
        break;
      case 3840:
        command[i++] = (byte)0x40;
        break;
      case 3841:
        command[i++] = (byte)0x41;
        break;
      case 3843:
        command[i++] = (byte)0x42;
        break;
      case 3844:
        command[i++] = (byte)0x43;
        break;
      case 3845:
        command[i++] = (byte)0x44;
        break;
      case 3846:
        command[i++] = (byte)0x45;
        break;
      case 3847:
        command[i++] = (byte)0x46;
        break;
      case 3848:
        command[i++] = (byte)0x47;
        break;
      default:
        command[i++] = (byte)0x00;//ASCII, no codepage
        break;
      }
  //set chars per line
      command[i++] = (byte)0x1B;//ESC
      // Only 30 and 45 have their own selector byte. Every other value, which after
      // setSlpLineChars can only be 60, takes the default.
      switch (m_lineCharacters) {
      case 30:
        command[i++] = ':';
        break;
      case 45:
        command[i++] = 'P';
        break;
      default://60
        command[i++] = 'M';
        break;
      }
  //set line spacing
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x41;
      // The spacing goes out as a single unsigned byte. setSlpLineSpacing keeps it between 9 and
      // 85, so nothing is truncated; with the default of 12 this byte is 0x0C.
      command[i++] = (byte)((byte)m_lineSpacing & 0xFF);
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x32;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x46;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x2D;
      command[i++] = (byte)0x30;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x35;
      command[i++] = 20;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x68;
      command[i++] = (byte)0x30;
  //left alignment
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x1D;
      command[i++] = (byte)0x61;
      command[i++] = (byte)0x30;
      // Always reports success, because no part of this sequence depends on input that could be
      // out of range.
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Clamps the line count to 1..127 and flags the clamp with JPOS_E_ILLEGAL, but still returns
     * the command for the clamped count. For example, 0 gives a one-line feed with an illegal
     * status, and 200 gives a 127-line feed with the same status.
     */
    public OutputDataSet feedCommand(int lines) {
      int result = JposConst.JPOS_SUCCESS;
      if (lines < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        lines = 1;
      } else if (lines > 127) {
        result = JposConst.JPOS_E_ILLEGAL;
        lines = 127;
      }
      byte command[] = new byte[3];
  //feed command
      command[0] = (byte)0x1B;//ESC
      command[1] = (byte)0x61;
      command[2] = (byte)(lines & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet lineFeedCommand() {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[1];
      command[0] = (byte)'\n';
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Unlike the receipt station, the slip takes the dot count directly. It is clamped to 1..255
     * so it fits one byte, and JPOS_E_ILLEGAL is reported when clamping happens; for example, 300
     * dots sends 255 and flags the result.
     */
    public OutputDataSet feedUnitsCommand(int dots) {
      int result = JposConst.JPOS_SUCCESS;
      if (dots < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        dots = 1;
      } else if (dots > 255) {
        result = JposConst.JPOS_E_ILLEGAL;
        dots = 255;
      }
      byte[] command = new byte[3];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x4A;
      command[2] = (byte)(dots & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Feeds the paper backward by the given number of units.
     */
    public OutputDataSet feedReverseCommand(int dots) {
      // Uses the same clamping and status as feedUnitsCommand; only the second command byte
      // differs.
      int result = JposConst.JPOS_SUCCESS;
      if (dots < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        dots = 1;
      } else if (dots > 255) {
        result = JposConst.JPOS_E_ILLEGAL;
        dots = 255;
      }
      byte[] command = new byte[3];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x6A;
      command[2] = (byte)(dots & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet boldCommand() {
      byte[] command = new byte[2];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x45;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Always emits the same three bytes, so every line weight gives the same underline.
     */
    public OutputDataSet underlineCommand(int lineWeight) {
      byte[] command = new byte[3];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x2D;
  //the line weight is ignored
      command[2] = (byte)0x31;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet reverseVideoCommand() {
      byte[] command = new byte[2];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x34;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Clamps the factor to 1..6 and then sends it minus one, so the byte runs from 0 to 5. For
     * example, 2 sends 1, and 9 is clamped to 6, sends 5 and flags JPOS_E_ILLEGAL.
     */
    public OutputDataSet multipleWidthCommand(int widthMagnification) {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[3];
      if (widthMagnification < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        widthMagnification = 1;
      } else if (widthMagnification > 6) {
        result = JposConst.JPOS_E_ILLEGAL;
        widthMagnification = 6;
      }
      widthMagnification --;
      command[0] = (byte)0x1B;
      command[1] = (byte)0x57;
      command[2] = (byte)(widthMagnification & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Uses the same clamping and minus-one encoding as multipleWidthCommand, with a different
     * second byte.
     */
    public OutputDataSet multipleHeightCommand(int heightMagnification) {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[3];
      if (heightMagnification < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        heightMagnification = 1;
      } else if (heightMagnification > 6) {
        result = JposConst.JPOS_E_ILLEGAL;
        heightMagnification = 6;
      }
      heightMagnification --;
      command[0] = (byte)0x1B;
      command[1] = (byte)0x68;
      command[2] = (byte)(heightMagnification & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Center, right and the left alignment sent by initializeCommand share their first three
     * bytes. They differ only in the last byte: 0x31 here, 0x32 for right and 0x30 for left.
     */
    public OutputDataSet centerCommand() {
      byte[] command = new byte[4];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x1D;
      command[2] = (byte)0x61;
      command[3] = (byte)0x31;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet rightJustifyCommand() {
      byte[] command = new byte[4];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x1D;
      command[2] = (byte)0x61;
      command[3] = (byte)0x32;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public String getCheckHealthData() {
      // Builds a test page as text with UnifiedPOS escape sequences, not printer bytes. Each
      // styled line is followed by ESC|N, so a style does not carry into the next line.
      StringBuffer  src = new StringBuffer();

      src.append("\033|bC");    //select bold
      src.append("HSP7000 - CheckHealth\n");
      src.append('\n');
      src.append("\033|N");     //cancel printmode
      src.append("\033|bC");    //select bold
      src.append("bold\n");
      src.append("\033|N");     //cancel printmode
      src.append("\033|uC");    //select underline
      src.append("underline\n");
      src.append("\033|N");     //cancel printmode
      src.append("\033|rvC");   //select reverse mode
      src.append("reverse\n");
      src.append("\033|N");     //cancel printmode
      src.append("\033|4C");     //select 2 x wide 2 x high character
      src.append("2x wide 2x high\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|cA");     //select printing data centered
      src.append("center alignment\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|rA");     //select printing data right justified
      src.append("right aligment\n");
      src.append("\033|N");      //cancel printmode
      src.append("normal\n");


      return src.toString();
    }

    public int getSlpLineChars() {
      return m_lineCharacters;
    }

    public String getSlpLineCharsList() {
      return "";
    }

    public int getSlpLineWidth() {
      return m_slpLineWidth;
    }

    /**
     * Rounds the request up to the nearest of 30, 45 or 60; for example, 40 becomes 45, and 0 or a
     * negative value becomes 30. Above 60 it stores 60 and still throws, so the field changes even
     * when the call fails.
     */
    public void setSlpLineChars(int numChars) throws JposException {
      if (numChars <= 30) {
        m_lineCharacters = 30;
      } else if (numChars <= 45) {
        m_lineCharacters = 45;
      } else if (numChars <= 60) {
        m_lineCharacters = 60;
      } else {
        m_lineCharacters = 60;
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
      }
    }

    /**
     * Fixed at 9 and used as the lower bound in setSlpLineSpacing. setSlpLineHeight ignores its
     * argument, so this value cannot be changed.
     */
    public int getSlpLineHeight() { return 9; }

    public int getSlpLineSpacing() {
      return m_lineSpacing;
    }

    public void setSlpLineHeight(int lineHeight) throws JposException {
    }

    /**
     * Raises any value up to 9 to 9 and caps any value above 85 at 85; for example, 5 gives 9, 40
     * stays 40 and 100 gives 85. It never throws, so callers get no signal that a value was
     * adjusted.
     */
    public void setSlpLineSpacing(int lineSpacingDots) throws JposException {
      if (lineSpacingDots <= getSlpLineHeight()) {
        m_lineSpacing = getSlpLineHeight();
      } else {
        m_lineSpacing = lineSpacingDots;
        if (lineSpacingDots > 85) {
          m_lineSpacing = 85;
        }
      }
    }

    public void setSlpLetterQuality(boolean slpLetterQuality) {
      m_letterQuality = slpLetterQuality;
    }

    public boolean getSlpLetterQuality() {
      return m_letterQuality;
    }

    public int getSlpSidewaysMaxLines() {return 0;}
    public int getSlpSidewaysMaxChars() {return 0;}
    public int getSlpMaxLines() {
      // Integer division of 120 by the spacing: 12 gives 10, 9 gives 13 and 85 gives 1.
      return 120 / m_lineSpacing;
    }

    public int     getSlpLinesNearEndToEnd() {return 0;}
    /**
     * Lists only 0 and 180, matching the rotations that bitmapCommand accepts.
     */
    public String getSlpBarcodeRotationList() {return "0,180";}
    public String getSlpBitmapRotationList() {return "0,180";}

    /**
     * Insertion needs no printer bytes, so both insertion methods return a success result that
     * carries no data.
     */
    public OutputDataSet beginInsertionCommand() throws JposException {
      int result = JposConst.JPOS_SUCCESS;
        return new OutputDataSet(Integer.valueOf(result));
    }

    public OutputDataSet endInsertionCommand() throws JposException {
      int result = JposConst.JPOS_SUCCESS;
        return new OutputDataSet(Integer.valueOf(result));
    }

    /**
     * Returns the three eject bytes. The endRemovalCommand that follows it sends a separate
     * four-byte sequence.
     */
    public OutputDataSet beginRemovalCommand() throws JposException {
      int result = JposConst.JPOS_SUCCESS;
      byte command[] = new byte[3];
  //eject paper
      command[0] = (byte)0x1B;//ESC
      command[1] = (byte)0x0C;
      command[2] = (byte)0x34;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * These four bytes are the same as the last four of the receipt station's
     * stationSelectCommand.
     */
    public OutputDataSet endRemovalCommand() throws JposException {
      int result = JposConst.JPOS_SUCCESS;
      byte command[] = new byte[4];
      command[0] = (byte)0x1B;//ESC
      command[1] = (byte)0x2B;
      command[2] = (byte)0x41;
      command[3] = (byte)0x30;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Builds the command that prints a bitmap on the slip, eight dot rows per pass.
     *
     * @param image Bitmap which will be printed out.
     * @param width Width to scale the bitmap to, or -11 to print it as is.
     * @param alignment -1 left, -2 center, -3 right, or a dot position.
     * @param rotation 1 for normal or 259 for upside down; 257 and 258 are not supported.
     * @return OutputDataSet contains the result code and the bitmap command bytes.
     */
    public OutputDataSet bitmapCommand(java.awt.Image image, int width, int alignment, int rotation) throws JposException {
      // Scales the image if asked, checks its size and position, and draws it onto a white RGB
      // canvas. It then packs the image into one block per eight dot rows. Each block holds a
      // position move, w column bytes, an optional skip over the rest of the line, a one-column
      // blank image and a feed.
      BufferedImage monoImage = null;
      int w = 0, h = 0;
      try {
        // -11 means no scaling. Any other width goes to getScaledInstance with height -1, which
        // keeps the aspect ratio. Wrapping the result in ImageIcon loads the scaled image fully,
        // so the size queries below return real values rather than -1.
        if (width != -11) {
          image = new ImageIcon(image.getScaledInstance(width, -1, Image.SCALE_DEFAULT)).getImage();
        }
        w = image.getWidth(null); //gets actual bitmap component size
        h = image.getHeight(null);
      } catch (Exception e) {
        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      // The normal and 180 degree branches resolve the alignment code to a dot offset: left gives
      // 0, center gives (270 - w) / 2 and right gives 270 - w. For example, w 100 gives 85 for
      // center and 170 for right. Any other value is kept as a dot position and must satisfy w +
      // alignment <= 270, or JPOS_E_ILLEGAL is thrown.
      switch (rotation) {
      case POSPrinterConst.PTR_RP_NORMAL:
        if (w > m_slpLineWidth) {
          throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);
        }
        switch (alignment) {
        case POSPrinterConst.PTR_BM_LEFT:
          alignment = 0;
          break;
        case POSPrinterConst.PTR_BM_CENTER:
          alignment = (m_slpLineWidth - w)/2;
          break;
        case POSPrinterConst.PTR_BM_RIGHT:
          alignment = m_slpLineWidth - w;
          break;
        default:
          //for selective alignment
          break;
        }
        if (w + alignment > m_slpLineWidth) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        break;
      case POSPrinterConst.PTR_RP_RIGHT90:
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      case POSPrinterConst.PTR_RP_LEFT90:
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      case POSPrinterConst.PTR_RP_ROTATE180:
        if (w > m_slpLineWidth) {
          throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);
        }
        switch (alignment) {
        case POSPrinterConst.PTR_BM_LEFT:
          alignment = 0;
          break;
        case POSPrinterConst.PTR_BM_CENTER:
          alignment = (m_slpLineWidth - w)/2;
          break;
        case POSPrinterConst.PTR_BM_RIGHT:
          alignment = m_slpLineWidth - w;
          break;
        default:
          //for selective alignment
          break;
        }
        if (w + alignment > m_slpLineWidth) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        break;
      // Any other rotation code skips these checks. An unresolved alignment code then stays
      // negative and is rejected just below, and the band loop fills no column bytes for such a
      // rotation.
      default:
        break;
      }
      // Rejects an empty image and any negative offset, including alignment codes that no case
      // above resolved.
      if ((w <= 0) || (h <= 0) || (alignment < 0)) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      }
      try {
        // Drawing onto a white-filled TYPE_INT_RGB canvas gives getRGB a fixed pixel format and
        // white wherever the source is transparent.
        monoImage = new BufferedImage(image.getWidth(null),
           image.getHeight(null),
           BufferedImage.TYPE_INT_RGB);
        Graphics g = monoImage.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0, image.getWidth(null), image.getHeight(null));
        g.drawImage(image,0,0, null);
        g.dispose();
      } catch (Exception e) {
        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      // Sizes the buffer exactly. Each band takes 5 bytes of position, 4 + w of image, 5 of skip
      // only when space remains to the right, 5 for the one-column image and 3 of feed; the number
      // of bands is h / 8 rounded up. For w 100, h 20 and offset 0, 270 - 0 - 100 - 1 = 169 > 0,
      // so each band is 122 bytes and three bands give 366.
      int length = 0;
      if ((m_slpLineWidth - alignment - w - 1) > 0) {
        if ((h % 8) != 0) {
          length = (5 + (4 + w) + 5 + 5 + 3) * (h / 8 + 1);
        } else {
          length = (5 + (4 + w) + 5 + 5 + 3) * (h / 8);
        }
      } else {
        if ((h % 8) != 0) {
          length = (5 + (4 + w) + 5 + 3) * (h / 8 + 1);
        } else {
          length = (5 + (4 + w) + 5 + 3) * (h / 8);
        }
      }
      byte[] data = new byte[length];//good for dot matrix 8dots/pass
      // Column bytes are built by OR-ing bits in, so every byte has to start at zero.
      for (int i = 0; i < data.length; i++) {
        data[i] = 0;
      }
      int idx = 0;
      try {
        // Each pass covers dot rows basedot to basedot + 7, and the last pass may have fewer rows.
        for (int basedot = 0; basedot < h; basedot += 8) {
    //horizontal position of the bitmap
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x1D;
          data[idx++] = (byte)0x41;
          // The dot offset is doubled before being split into a low and a high byte. For example,
          // offset 85 gives 170, sent as 170 and 0, and offset 170 gives 340, sent as 84 and 1.
          data[idx++] = (byte)(((alignment * 2) % 256) & 0xFF);
          data[idx++] = (byte)(((alignment * 2) / 256) & 0xFF);
    //bit image of w columns
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x4B;
          // The column count goes out low byte first; with w at most 270, the high byte is 0 or 1.
          data[idx++] = (byte)((w % 256) & 0xFF);
          data[idx++] = (byte)((w / 256) & 0xFF);
          switch (rotation) {
          case POSPrinterConst.PTR_RP_NORMAL:
            for (int col = 0; col < w; col++, idx++) {
              // Row basedot goes to bit 0x80 and row basedot + 7 to bit 0x01. The switch falls
              // through from the number of rows left, so a short last band reads only rows that
              // exist. With h - basedot = 3 it enters at case 3 and reads rows basedot + 2,
              // basedot + 1 and basedot, leaving the low five bits zero. The default case covers
              // eight or more rows.
              switch (h - basedot) {
              default:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 7))){
                  data[idx] |= (byte)(0x01 & 0xFF);
                }
              case 7:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 6))){
                  data[idx] |= (byte)(0x02 & 0xFF);
                }
              case 6:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 5))){
                  data[idx] |= (byte)(0x04 & 0xFF);
                }
              case 5:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 4))){
                  data[idx] |= (byte)(0x08 & 0xFF);
                }
              case 4:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 3))){
                  data[idx] |= (byte)(0x10 & 0xFF);
                }
              case 3:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 2))){
                  data[idx] |= (byte)(0x20 & 0xFF);
                }
              case 2:
                if (convertColor2Mono(monoImage.getRGB(col, basedot + 1))){
                  data[idx] |= (byte)(0x40 & 0xFF);
                }
              case 1:
                if (convertColor2Mono(monoImage.getRGB(col, basedot))){
                  data[idx] |= (byte)(0x80 & 0xFF);
                }
              //end of line process
              }
            }
            break;
          case POSPrinterConst.PTR_RP_ROTATE180:
    //up-side down by: total height(h) - top line processing dot or index(basedot)
            for (int col = 0; col < w; col++, idx++) {
              // Reads rows from the bottom of the image up, while columns still run left to right.
              // The first pass takes rows h - 8 to h - 1, with row h - 1 in bit 0x01 and row h - 8
              // in bit 0x80. For h = 20, the third pass has h - basedot = 4 and reads rows 0 to 3,
              // with row 0 in bit 0x08 and row 3 in bit 0x01, leaving the high four bits zero.
              switch (h - basedot) {
              default:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 8))){
                  data[idx] |= (byte)(0x80 & 0xFF);
                }
              case 7:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 7))){
                  data[idx] |= (byte)(0x40 & 0xFF);
                }
              case 6:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 6))){
                  data[idx] |= (byte)(0x20 & 0xFF);
                }
              case 5:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 5))){
                  data[idx] |= (byte)(0x10 & 0xFF);
                }
              case 4:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 4))){
                  data[idx] |= (byte)(0x08 & 0xFF);
                }
              case 3:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 3))){
                  data[idx] |= (byte)(0x04 & 0xFF);
                }
              case 2:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 2))){
                  data[idx] |= (byte)(0x02 & 0xFF);
                }
              case 1:
                if (convertColor2Mono(monoImage.getRGB(col, h - basedot - 1))){
                  data[idx] |= (byte)(0x01 & 0xFF);
                }
              //end of line process
              }
            }
            break;
          default:
            break;
          }
          // The skip is emitted only when at least two dots remain to the right of the image, the
          // same condition as in the length calculation. The amount is doubled and split like the
          // start position: for w 100 at offset 0, it is 169 * 2 = 338, sent as 82 and 1.
          if ((m_slpLineWidth - alignment - w - 1) > 0) {
      //skip the blank remains of the printable width
            data[idx++] = (byte)0x1B;//ESC
            data[idx++] = (byte)0x1D;
            data[idx++] = (byte)0x52;
            data[idx++] = (byte)(((m_slpLineWidth - alignment - w - 1) * 2) % 256);
            data[idx++] = (byte)(((m_slpLineWidth - alignment - w - 1) * 2) / 256);
          }
          // A one-column bit image whose single data byte is zero, written on every pass and
          // counted as 5 bytes in the length.
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x4B;
          data[idx++] = (byte)0x01;//1
          data[idx++] = (byte)((0 % 256) & 0xFF);
          data[idx++] = (byte)((0 / 256) & 0xFF);
  //feed the 8 printed dot rows
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x4A;//feed amount
          data[idx++] = (byte)0x08;
        }
      } catch (Exception e) {
        // Any exception while packing, such as a pixel read outside the image, is reported as a
        // bad format error.
        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(data);
      return ods;
    }

    /**
     * Selects normal (1) or upside down (259) printing for the following data.
     */
    public OutputDataSet rotateCommand(int rotation) throws JposException {
      // Writes 0x12 for normal and 0x0F for 180 degrees, the same bytes the receipt bitmap and
      // barcode methods put before their data. Any other value leaves the byte at 0 and still
      // reports success.
      byte command[] = new byte[1];
      if (rotation == POSPrinterConst.PTR_RP_NORMAL) {
        command[0] = (byte)0x12;
      } else if (rotation == POSPrinterConst.PTR_RP_ROTATE180) {
        command[0] = (byte)0x0F;
      }
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }
  }


  /**
   * Receipt station commands, with a 576-dot line, bitmaps sent in bands of 24 dot rows, and
   * barcode building. Line spacing and characters per line have fewer choices than on the slip,
   * and they too reach the printer only through initializeCommand.
   */
  private class HSP7000ReceiptStation extends ReceiptStation {
    boolean m_cutterEquipped = false;
    /**
     * After setRecLineSpacing this is either 24 or 32. The value 24 and any other value choose
     * different lengths and bytes in initializeCommand, and the spacing also divides 120 in
     * getRecLinesToPaperCut.
     */
    int m_lineSpacing = 24;
    /**
     * After setRecLineChars this is one of 38, 44 or 48.
     */
    int m_lineCharacters = 48; //number of chars per line.
    boolean m_letterQuality = false;
    /**
     * Printable width in dots. It bounds bitmap and barcode widths and is the base for centered
     * and right placement of both.
     */
    int m_recLineWidth = 576;
    /**
     * Not assigned anywhere else in this class, so paperCutCommand takes its first branch.
     */
    boolean m_capPartialCut = true;
    boolean m_capTearBar = false;

    /**
     * Reads the optional cutterEquipped property only when it is stored as a Boolean. A missing
     * property, or one of another type, leaves the default false without an error.
     */
    public HSP7000ReceiptStation(JposEntry jposEntry) throws JposException {
      if (jposEntry.hasPropertyWithName("cutterEquipped")) {
        if (jposEntry.getPropertyType("cutterEquipped") == Boolean.class) {
          m_cutterEquipped = ((Boolean)jposEntry.getPropertyValue("cutterEquipped")).booleanValue();
        }
      }
    }

    public int     getStation() {return POSPrinterConst.PTR_S_RECEIPT;}

    /**
     * Selects normal (1) or upside down (259) printing with the slip station's command.
     */
    public OutputDataSet rotateCommand(int rotation) throws JposException {
      // Delegates so that both stations use the same two rotation bytes, reaching the slip station
      // the outer constructor created.
      return m_slipStation.rotateCommand(rotation);
    }

    public boolean capRecBarcode() {return true;}
    public boolean capRec2Color() {return true;}
    public boolean capRecBitmap() {return true;}
    public boolean capRecBold() {return true;}
    public boolean capRecDhigh() { return true;}
    public boolean capRecDwide() { return true;}
    public boolean capRecDwideDhigh() { return true;}
    public boolean capRecEmptySensor() { return true;}
    public boolean capRecItalic() { return false;}
    public boolean capRecLeft90() { return false;}
    public boolean capRecNearEndSensor() { return false;}
    public boolean capRecPaperCut() { return true; }
    public boolean capRecRight90()   { return false;  }
    public boolean capRecRotate180()   { return true;  }
    public boolean capRecStamp()   { return false;  }
    public boolean capRecUnderline()    { return true; }
    public int     capRecCartridgeSensor()  { return 0;    } /* not supported */
    public int     capRecColor()        { return 3; }
    public int     capRecMarkFeed()      { return 0;    } /* not supported */
    public boolean capRecPageMode() { return false;}
    public double  getDotHeight() {return 0.125;}
    public double  getDotWidth() {return 0.125;}
    /**
     * Unlike the slip selector, this puts the two bytes 0x1B 0x40 before the three-byte selector,
     * which here ends in '0'.
     */
    public OutputDataSet stationSelectCommand() {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[6];
  //Select Receipt station.
      command[0] = (byte)0x1B;
      command[1] = (byte)0x40;
      command[2] = (byte)0x1B;
      command[3] = (byte)0x2B;
      command[4] = (byte)'A';
      command[5] = (byte)'0';
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Builds the setup sequence into an array of 26 bytes, or 27 when the spacing is not 24,
     * because that case uses a two-byte spacing code. The count is 4 for the code page prefix, 3
     * for characters per line, 2 or 3 for spacing and 17 for the reset and left alignment bytes.
     * The size check has to change together with the spacing branch below.
     */
    public OutputDataSet initializeCommand() {
      int i = 0;
      byte[] command = null;
      if (m_lineSpacing != 24) {
        command = new byte[27];
      } else {
        command = new byte[26];
      }
  //initialize
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x1D;//GS
      command[i++] = (byte)'t';
  //set codepage
      switch (HSP7000.this.m_characterSet) {
      case 437:
        command[i++] = (byte)0x01;
        break;
      case 737:
        command[i++] = (byte)0x0F;
        break;
      case 772:
        command[i++] = (byte)0x013;
        break;
      case 774:
        command[i++] = (byte)0x14;
        break;
      case 851:
        command[i++] = (byte)0x10;
        break;
      case 852:
        command[i++] = (byte)0x05;
        break;
      case 855:
        command[i++] = (byte)0x0B;
        break;
      case 857:
        command[i++] = (byte)0x0C;
        break;
      case 858:
        command[i++] = (byte)0x04;
        break;
      case 860:
        command[i++] = (byte)0x06;
        break;
      case 861:
        command[i++] = (byte)0x07;
        break;
      case 862:
        command[i++] = (byte)0x0D;
        break;
      case 863:
        command[i++] = (byte)0x08;
        break;
      case 864:
        command[i++] = (byte)0x0E;
        break;
      case 865:
        command[i++] = (byte)0x09;
        break;
      case 866:
        command[i++] = (byte)0x0A;
        break;
      case 869:
        command[i++] = (byte)0x11;
        break;
      case 874:
        command[i++] = (byte)0x15;
        break;
      case 928:
        command[i++] = (byte)0x12;
        break;
      case 932:
        command[i++] = (byte)0x02;
        break;
      case 999:
        command[i++] = (byte)0x20;
        break;
      case 1001:
        command[i++] = (byte)0x48;
        break;
      case 1250:
        command[i++] = (byte)0x21;
        break;
      case 1251:
        command[i++] = (byte)0x22;
        break;
      case 1252:
        command[i++] = (byte)0x20;
        break;
      case 2001:
        command[i++] = (byte)0x49;
        break;
      case 3001:
        command[i++] = (byte)0x4A;
        break;
      case 3002:
        command[i++] = (byte)0x4B;
        break;
      case 3011:
        command[i++] = (byte)0x4C;
        break;
      case 3012:
        command[i++] = (byte)0x4D;
        break;
      case 3021:
        command[i++] = (byte)0x4E;
        break;
      case 3041:
        command[i++] = (byte)0x4F;
        break;
      case 3840:
        command[i++] = (byte)0x40;
        break;
      case 3841:
        command[i++] = (byte)0x41;
        break;
      case 3843:
        command[i++] = (byte)0x42;
        break;
      case 3844:
        command[i++] = (byte)0x43;
        break;
      case 3845:
        command[i++] = (byte)0x44;
        break;
      case 3846:
        command[i++] = (byte)0x45;
        break;
      case 3847:
        command[i++] = (byte)0x46;
        break;
      case 3848:
        command[i++] = (byte)0x47;
        break;
      default:
        command[i++] = (byte)0x00;//ASCII, no codepage
        break;
      }
  //set chars per line
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x20;
      // Only 38 and 44 have their own byte. Every other value, which after setRecLineChars can
      // only be 48, sends 0x00.
      switch (m_lineCharacters) {
      case 38:
        command[i++] = (byte)0x03;
        break;
      case 44:
        command[i++] = (byte)0x01;
        break;
      default://48
        command[i++] = (byte)0x00;
        break;
      }
  //set m_lineSpacing
      command[i++] = (byte)0x1B;//ESC
      // Only two spacings exist: 24 sends one byte, and anything else, which after
      // setRecLineSpacing is 32, sends a two-byte code. The spacing number itself is never
      // written.
      if (m_lineSpacing == 24) {
        command[i++] = (byte)0x30;//m_lineSpacing
      } else {
        command[i++] = (byte)0x7A;//m_lineSpacing
        command[i++] = (byte)0x31;
      }
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x46;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x2D;
      command[i++] = (byte)0x30;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x35;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x57;
      command[i++] = (byte)0x30;
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x68;
      command[i++] = (byte)0x30;
  //left alignment
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x1D;//GS
      command[i++] = (byte)0x61;//a
      command[i++] = (byte)0x30;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Uses the same clamping to 1..127 and the same status reporting as the slip station's
     * feedCommand.
     */
    public OutputDataSet feedCommand(int lines) {
      int result = JposConst.JPOS_SUCCESS;
      if (lines < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        lines = 1;
      } else if (lines > 127) {
        result = JposConst.JPOS_E_ILLEGAL;
        lines = 127;
      }
      byte command[] = new byte[3];
  //feed command
      command[0] = (byte)0x1B;//ESC
      command[1] = (byte)0x61;
      command[2] = (byte)(lines & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet lineFeedCommand() {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[1];
      command[0] = (byte)'\n';
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Halves the dot count, rounds an odd count up with JPOS_E_ILLEGAL, and then clamps the result
     * to 1..255. For example, 7 dots gives 3, rounded up to 4 and flagged; 0 gives 0, raised to 1
     * and flagged; 600 gives 300, capped at 255.
     */
    public OutputDataSet feedUnitsCommand(int dots) {
      int result = JposConst.JPOS_SUCCESS;
      int units = dots / 2; // the printer feeds in units of two dots, odd values are rounded up
      if ((dots % 2) != 0) {
        result = JposConst.JPOS_E_ILLEGAL;
        units++;
      }
      if (units < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        units = 1;
      } else if (units > 255) {
        result = JposConst.JPOS_E_ILLEGAL;
        units = 255;
      }
      byte[] command = new byte[3];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x4A;
      command[2] = (byte)(units & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet boldCommand() {
      byte[] command = new byte[2];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x45;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet underlineCommand(int lineWeight) {
      byte[] command = new byte[3];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x2D;
  //the line weight is ignored
      command[2] = (byte)0x31;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet reverseVideoCommand() {
      byte[] command = new byte[2];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x34;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Uses the same clamping and minus-one encoding as the slip station, so 1..6 goes out as 0..5.
     */
    public OutputDataSet multipleWidthCommand(int widthMagnification) {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[3];
      if (widthMagnification < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        widthMagnification = 1;
      } else if (widthMagnification > 6) {
        result = JposConst.JPOS_E_ILLEGAL;
        widthMagnification = 6;
      }
      widthMagnification --;
      command[0] = (byte)0x1B;
      command[1] = (byte)0x57;
      command[2] = (byte)(widthMagnification & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet multipleHeightCommand(int heightMagnification) {
      int result = JposConst.JPOS_SUCCESS;
      byte[] command = new byte[3];
      if (heightMagnification < 1) {
        result = JposConst.JPOS_E_ILLEGAL;
        heightMagnification = 1;
      } else if (heightMagnification > 6) {
        result = JposConst.JPOS_E_ILLEGAL;
        heightMagnification = 6;
      }
      heightMagnification --;
      command[0] = (byte)0x1B;
      command[1] = (byte)0x68;
      command[2] = (byte)(heightMagnification & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet centerCommand() {
      byte[] command = new byte[4];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x1D;
      command[2] = (byte)0x61;
      command[3] = (byte)0x31;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public OutputDataSet rightJustifyCommand() {
      byte[] command = new byte[4];
      command[0] = (byte)0x1B;
      command[1] = (byte)0x1D;
      command[2] = (byte)0x61;
      command[3] = (byte)0x32;
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public String getCheckHealthData() {
      // Produces the same test text as the slip station's getCheckHealthData.
      StringBuffer  src = new StringBuffer();

      src.append("\033|bC");     //select bold
      src.append("HSP7000 - CheckHealth\n");
      src.append('\n');
      src.append("\033|N");      //cancel printmode
      src.append("\033|bC");     //select bold
      src.append("bold\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|uC");     //select underline
      src.append("underline\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|rvC");    //select reverse mode
      src.append("reverse\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|4C");     //select 2 x wide 2 x high character
      src.append("2x wide 2x high\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|cA");     //select printing data centered
      src.append("center alignment\n");
      src.append("\033|N");      //cancel printmode
      src.append("\033|rA");     //select printing data right justified
      src.append("right aligment\n");
      src.append("\033|N");      //cancel printmode
      src.append("normal\n");


      return src.toString();
    }

    /**
     * With m_capPartialCut true, the last byte depends on lineFeed. Below 100 it is 1 for a full
     * cut and 3 for a partial cut, with success; from 100 up it is 0 or 2, flagged JPOS_E_ILLEGAL
     * but still returned as bytes. For example, lineFeed 90 with a partial cut sends 3
     * successfully. The other branch returns no bytes for a full cut and 0x74 for a partial cut,
     * both flagged.
     */
    public OutputDataSet paperCutCommand(int lineFeed, boolean partialCut) {
      int result = JposConst.JPOS_SUCCESS;
      int cut = 0x00;
      if (m_capPartialCut) {
        if ((lineFeed >= 100) && !partialCut) {
          cut = 0x00;
          result = JposConst.JPOS_E_ILLEGAL;
        } else if ((lineFeed < 100) && !partialCut) {
          cut = 0x01;
        } else if ((lineFeed >= 100) && partialCut) {
          cut = 0x02;
          result = JposConst.JPOS_E_ILLEGAL;
        } else if ((lineFeed < 100) && partialCut) {
          cut = 0x03;
        }
      } else {
        result = JposConst.JPOS_E_ILLEGAL;
        if (!partialCut) {
          return new OutputDataSet(Integer.valueOf(result));
        } else {
          cut = 0x74;
        }
      }
      byte command[] = new byte[3];
  //cut command
      command[0] = (byte)0x1B;//ESC
      command[1] = (byte)0x64;
      command[2] = (byte)(cut & 0xFF);
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(result));
      ods.addOutputData(command);
      return ods;
    }

    /**
     * Builds the command that prints a bitmap on the receipt, 24 dot rows per pass.
     *
     * @param image Bitmap which will be printed out.
     * @param width Width to scale the bitmap to, or -11 to print it as is.
     * @param alignment -1 left, -2 center, -3 right, or a dot position.
     * @param rotation 1 for normal, otherwise upside down.
     * @return OutputDataSet contains the result code and the bitmap command bytes.
     */
    public OutputDataSet bitmapCommand(java.awt.Image image, int width, int alignment, int rotation) throws JposException {
      // Scales and checks inside one try block, so its own JposExceptions keep their messages
      // while any other failure becomes a bad format error. The output starts with one rotation
      // byte. Then comes one block per 24 dot rows: position, three bytes per column, an optional
      // skip, a blank one-column image and a feed.
      int height = 0;
      BufferedImage monoImage = null;
      try {
        if (width != -11) {
          image = new ImageIcon(image.getScaledInstance(width, -1, Image.SCALE_DEFAULT)).getImage();
        }
        width = image.getWidth(null); //gets actual bitmap component size
        height = image.getHeight(null);
        // Width is checked only after scaling, so a requested width above 576 fails here as too
        // wide. Height is not checked at this point; a height of 0 makes the BufferedImage
        // constructor below throw, and that becomes a bad format error.
        if (width <= 0) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap width is 0.");
        } else if (width > m_recLineWidth) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap is too wide.");
        }
        // Resolves alignment codes to dot offsets: for width 200, center gives (576 - 200) / 2 =
        // 188 and right gives 376. Other values pass through unchanged as a dot offset.
        if (alignment == POSPrinterConst.PTR_BM_LEFT) {
          alignment = 0;
        } else if (alignment == POSPrinterConst.PTR_BM_CENTER) {
          alignment = (m_recLineWidth - width)/2;
        } else if (alignment == POSPrinterConst.PTR_BM_RIGHT) {
          alignment = m_recLineWidth - width;
        }
        // Uses the same white-filled RGB canvas as on the slip, so getRGB reads opaque pixels.
        monoImage = new BufferedImage(image.getWidth(null),
           image.getHeight(null),
           BufferedImage.TYPE_INT_RGB);
        Graphics g = monoImage.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0,0, image.getWidth(null), image.getHeight(null));
        g.drawImage(image,0,0, null);
        g.dispose();
      } catch (JposException e) {
        throw e;
      } catch (Exception e) {
        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      byte[] data;
      try {
        int length = 0;
        // Sizes the buffer exactly: 1 rotation byte, then per band 5 of position, 4 + 3 * width of
        // image, 5 of skip when at least two dots remain to the right, 7 for the blank one-column
        // image and 3 of feed. The number of bands is height / 24 rounded up. For width 200,
        // height 50 at offset 0, 576 - 0 - 200 - 1 = 375 > 0, so a band is 624 bytes and the total
        // is 1 + 3 * 624 = 1873.
        if ((m_recLineWidth - alignment - width - 1) > 0) {
          if ((height % 24) != 0) {
            length = 1 + (5 + (4 + (width * 3)) + 5 + 7 + 3) * (height / 24 + 1);//1 for the rotation mode
          } else {
            length = 1 + (5 + (4 + (width * 3)) + 5 + 7 + 3) * (height / 24);//1 for the rotation mode
          }
        } else {
          if ((height % 24) != 0) {
            length = 1 + (5 + (4 + (width * 3)) + 7 + 3) * (height / 24 + 1);//1 for the rotation mode
          } else {
            length = 1 + (5 + (4 + (width * 3)) + 7 + 3) * (height / 24);//1 for the rotation mode
          }
        }
        data = new byte[length];
        // Bits are OR-ed into place, so every byte has to start at zero.
        for (int i = 0; i < data.length; i++) {
          data[i] = 0;
        }
        int idx=0;
        // Any rotation other than normal writes the upside down byte, but only ROTATE180 fills the
        // column bytes below; any other value leaves them zero.
        if (rotation == POSPrinterConst.PTR_RP_NORMAL) {
          data[idx++] = (byte)0x12;//normal printing
        } else {
          data[idx++] = (byte)0x0F;//upside down printing
        }
        for (int i = 0; i < height; i+=24) {
    //horizontal position of the bitmap
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x1D;//horizontal move command
          data[idx++] = (byte)0x41;
          // Unlike the slip, the offset is not doubled: 188 goes out as 188 and 0, and 300 as 44
          // and 1.
          data[idx++] = (byte)((alignment % 256) & 0xFF);
          data[idx++] = (byte)((alignment / 256) & 0xFF);
    //24 dot bit image of width columns
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x58;
          // The column count goes out low byte first, and each column then takes three bytes.
          data[idx++] = (byte)((width % 256) & 0xFF);
          data[idx++] = (byte)((width / 256) & 0xFF);
          if (rotation == POSPrinterConst.PTR_RP_NORMAL) {
            for (int col = 0; col < width; col++, idx+=3) {
              // Each column gets three bytes from top to bottom: data[idx] holds rows i to i + 7,
              // data[idx + 1] rows i + 8 to i + 15 and data[idx + 2] rows i + 16 to i + 23. The
              // upper row of each group goes in bit 0x80. The fall-through starts at the number of
              // rows left, so for height 50 the third pass (i = 48) enters at case 2 and fills
              // only bits 0x80 and 0x40 of data[idx].
              switch (height - i) {
              default:
                if (convertColor2Mono(monoImage.getRGB(col, i + 23))){
                  data[idx + 2] |= (byte)(0x01 & 0xFF);
                }
              case 23:
                if (convertColor2Mono(monoImage.getRGB(col, i + 22))){
                  data[idx + 2] |= (byte)(0x02 & 0xFF);
                }
              case 22:
                if (convertColor2Mono(monoImage.getRGB(col, i + 21))){
                  data[idx + 2] |= (byte)(0x04 & 0xFF);
                }
              case 21:
                if (convertColor2Mono(monoImage.getRGB(col, i + 20))){
                  data[idx + 2] |= (byte)(0x08 & 0xFF);
                }
              case 20:
                if (convertColor2Mono(monoImage.getRGB(col, i + 19))){
                  data[idx + 2] |= (byte)(0x10 & 0xFF);
                }
              case 19:
                if (convertColor2Mono(monoImage.getRGB(col, i + 18))){
                  data[idx + 2] |= (byte)(0x20 & 0xFF);
                }
              case 18:
                if (convertColor2Mono(monoImage.getRGB(col, i + 17))){
                  data[idx + 2] |= (byte)(0x40 & 0xFF);
                }
              case 17:
                if (convertColor2Mono(monoImage.getRGB(col, i + 16))){
                  data[idx + 2] |= (byte)(0x80 & 0xFF);
                }
              case 16:
                if (convertColor2Mono(monoImage.getRGB(col, i + 15))){
                  data[idx + 1] |= (byte)(0x01 & 0xFF);
                }
              case 15:
                if (convertColor2Mono(monoImage.getRGB(col, i + 14))){
                  data[idx + 1] |= (byte)(0x02 & 0xFF);
                }
              case 14:
                if (convertColor2Mono(monoImage.getRGB(col, i + 13))){
                  data[idx + 1] |= (byte)(0x04 & 0xFF);
                }
              case 13:
                if (convertColor2Mono(monoImage.getRGB(col, i + 12))){
                  data[idx + 1] |= (byte)(0x08 & 0xFF);
                }
              case 12:
                if (convertColor2Mono(monoImage.getRGB(col, i + 11))){
                  data[idx + 1] |= (byte)(0x10 & 0xFF);
                }
              case 11:
                if (convertColor2Mono(monoImage.getRGB(col, i + 10))){
                  data[idx + 1] |= (byte)(0x20 & 0xFF);
                }
              case 10:
                if (convertColor2Mono(monoImage.getRGB(col, i + 9))){
                  data[idx + 1] |= (byte)(0x40 & 0xFF);
                }
              case 9:
                if (convertColor2Mono(monoImage.getRGB(col, i + 8))){
                  data[idx + 1] |= (byte)(0x80 & 0xFF);
                }
              case 8:
                if (convertColor2Mono(monoImage.getRGB(col, i + 7))){
                  data[idx] |= (byte)(0x01 & 0xFF);
                }
              case 7:
                if (convertColor2Mono(monoImage.getRGB(col, i + 6))){
                  data[idx] |= (byte)(0x02 & 0xFF);
                }
              case 6:
                if (convertColor2Mono(monoImage.getRGB(col, i + 5))){
                  data[idx] |= (byte)(0x04 & 0xFF);
                }
              case 5:
                if (convertColor2Mono(monoImage.getRGB(col, i + 4))){
                  data[idx] |= (byte)(0x08 & 0xFF);
                }
              case 4:
                if (convertColor2Mono(monoImage.getRGB(col, i + 3))){
                  data[idx] |= (byte)(0x10 & 0xFF);
                }
              case 3:
                if (convertColor2Mono(monoImage.getRGB(col, i + 2))){
                  data[idx] |= (byte)(0x20 & 0xFF);
                }
              case 2:
                if (convertColor2Mono(monoImage.getRGB(col, i + 1))){
                  data[idx] |= (byte)(0x40 & 0xFF);
                }
              case 1:
                if (convertColor2Mono(monoImage.getRGB(col, i))){
                  data[idx] |= (byte)(0x80 & 0xFF);
                }
              //end of line process
              }
            }
          } else if (rotation == POSPrinterConst.PTR_RP_ROTATE180) {
    //up-side down by: total height - top line processing dot or index(i)
            for (int col = 0; col < width; col++, idx+=3) {
              // Reads from the bottom up and mirrors the bit layout: row height - i - 1 goes to
              // bit 0x01 of data[idx + 2], and row height - i - 24 to bit 0x80 of data[idx]. For
              // height 50 the first pass covers rows 26 to 49. The third pass (height - i = 2)
              // sets only bits 0x02 and 0x01 of data[idx + 2], from rows 0 and 1.
              switch (height - i) {
              default:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 24))){
                  data[idx + 0] |= (byte)(0x80 & 0xFF);
                }
              case 23:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 23))){
                  data[idx + 0] |= (byte)(0x40 & 0xFF);
                }
              case 22:
                  if (convertColor2Mono(monoImage.getRGB(col, height - i - 22))){
                  data[idx + 0] |= (byte)(0x20 & 0xFF);
                }
              case 21:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 21))){
                  data[idx + 0] |= (byte)(0x10 & 0xFF);
                }
              case 20:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 20))){
                  data[idx + 0] |= (byte)(0x08 & 0xFF);
                }
              case 19:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 19))){
                  data[idx + 0] |= (byte)(0x04 & 0xFF);
                }
              case 18:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 18))){
                  data[idx + 0] |= (byte)(0x02 & 0xFF);
                }
              case 17:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 17))){
                  data[idx + 0] |= (byte)(0x01 & 0xFF);
                }
              case 16:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 16))){
                  data[idx + 1] |= (byte)(0x80 & 0xFF);
                }
              case 15:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 15))){
                  data[idx + 1] |= (byte)(0x40 & 0xFF);
                }
              case 14:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 14))){
                  data[idx + 1] |= (byte)(0x20 & 0xFF);
                }
              case 13:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 13))){
                  data[idx + 1] |= (byte)(0x10 & 0xFF);
                }
              case 12:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 12))){
                  data[idx + 1] |= (byte)(0x08 & 0xFF);
                }
              case 11:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 11))){
                  data[idx + 1] |= (byte)(0x04 & 0xFF);
                }
              case 10:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 10))){
                  data[idx + 1] |= (byte)(0x02 & 0xFF);
                }
              case 9:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 9))){
                  data[idx + 1] |= (byte)(0x01 & 0xFF);
                }
              case 8:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 8))){
                  data[idx + 2] |= (byte)(0x80 & 0xFF);
                }
              case 7:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 7))){
                  data[idx + 2] |= (byte)(0x40 & 0xFF);
                }
              case 6:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 6))){
                  data[idx + 2] |= (byte)(0x20 & 0xFF);
                }
              case 5:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 5))){
                  data[idx + 2] |= (byte)(0x10 & 0xFF);
                }
              case 4:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 4))){
                  data[idx + 2] |= (byte)(0x08 & 0xFF);
                }
              case 3:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 3))){
                  data[idx + 2] |= (byte)(0x04 & 0xFF);
                }
              case 2:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 2))){
                  data[idx + 2] |= (byte)(0x02 & 0xFF);
                }
              case 1:
                if (convertColor2Mono(monoImage.getRGB(col, height - i - 1))){
                  data[idx + 2] |= (byte)(0x01 & 0xFF);
                }
              //end of line process
              }
            }
          }
          // Emitted under the same condition as in the length calculation. Here the remaining dots
          // are not doubled, so 375 goes out as 119 and 1.
          if ((m_recLineWidth - alignment - width - 1) > 0) {
      //skip the blank remains of the printable width
            data[idx++] = (byte)0x1B;//ESC
            data[idx++] = (byte)0x1D;//horizontal move command
            data[idx++] = (byte)0x52;
            data[idx++] = (byte)((m_recLineWidth - alignment - width - 1) % 256);
            data[idx++] = (byte)((m_recLineWidth - alignment - width - 1) / 256);
          }
          // A one-column 24-dot image with three zero data bytes, 7 bytes in all, as counted in
          // the length.
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x58;
          data[idx++] = (byte)0x01;
          data[idx++] = 0;
          data[idx++] = 0;
          data[idx++] = 0;
          data[idx++] = 0;
  //feed the printed dot rows
          data[idx++] = (byte)0x1B;//ESC
          data[idx++] = (byte)0x4A;//feed amount
          data[idx++] = 0x0C;
        }
      } catch (Exception e) {
        // Index or pixel read failures while packing are reported as bad format.
        throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(data);
      return ods;
    }

    /**
     * Checks rotation, text position, height and width in that order. It then checks and prepares
     * the data for the symbology, choosing a printer width code and the actual barcode width in
     * dots, and that width drives left, center or right placement. The output is one rotation
     * byte, a horizontal position, a six-byte header, the data and a closing RS byte.
     */
    public OutputDataSet barCodeCommand(byte[] data, int symbology, int height, int width, int alignment, int textPosition, int rotation) throws JposException {
      byte[] command = null;
      int symbologyCommand = 0;
      // Only no text (49) and text below (50) are accepted as text positions, as the branches
      // below set.
      int textPositionCommand = 49;
      int widthCommand = 49;
      int heightCommand = 0;
      if ((rotation != POSPrinterConst.PTR_RP_ROTATE180) && (rotation != POSPrinterConst.PTR_RP_NORMAL)) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified rotation is not supported.");
      }
      if (textPosition == POSPrinterConst.PTR_BC_TEXT_NONE) {
        textPositionCommand = 49;
      } else if (textPosition == POSPrinterConst.PTR_BC_TEXT_BELOW) {
        textPositionCommand = 50;
      } else {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified text placement is not supported.");
      }
      if ((height < 1) || (height > 255)) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified height is not supported.");
      } else {
        heightCommand = height;
      }
      // The requested width is only a target. Each symbology below except Code128 replaces it with
      // the largest width it offers that is not above the request, or its smallest width when the
      // request is below all of them. That value is then used for alignment.
      if ((width < 1) || (width > m_recLineWidth)) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified width is not supported.");
      }


      switch (symbology) {
      case POSPrinterConst.PTR_BCS_Code128:
      case POSPrinterConst.PTR_BCS_Code128_Parsed:
        symbologyCommand = 54;
        // Accepts 1 to 255 input bytes. The encoded length can be larger, because control bytes
        // grow to three bytes each.
        if ((data.length < 1) || (data.length > 255)) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        } else {
          widthCommand = 49;
    //first pass counts the encoded length, second pass fills the buffer.
    //'{' starts a two byte code.
          byte[] encoded = null;
          int encodedLength = 0;
          for (int pass = 0; pass < 2; pass++) {
            boolean escaped = false;
            for (int i = 0; i < data.length; i++) {
              byte b = data[i];
              if (!escaped) {
                if (b == '{') {
                  escaped = true;
                } else {
                  // Bytes 0x80 and above are negative as Java bytes, so the b < 0 test rejects
                  // them.
                  if ((b < 0) || (b > 127)) {
                    throw new JposException(JposConst.JPOS_E_ILLEGAL);
                  }
                  // Control bytes 0x00 to 0x1F become 0x25, 0x40 and the byte itself; 0x25 becomes
                  // 0x25 0x30; 0x7F becomes 0x25 0x35. All other bytes pass through unchanged. For
                  // example, the input A, 0x09, % encodes as 1 + 3 + 2 = 6 bytes.
                  if ((b >= 0) && (b <= 0x1F)) {
                    if (encoded != null) {
                      encoded[encodedLength] = 0x25;
                    }
                    encodedLength++;
                    if (encoded != null) {
                      encoded[encodedLength] = 0x40;
                    }
                    encodedLength++;
                    if (encoded != null) {
                      encoded[encodedLength] = b;
                    }
                    encodedLength++;
                  } else if (b == 0x25) {
                    if (encoded != null) {
                      encoded[encodedLength] = 0x25;
                    }
                    encodedLength++;
                    if (encoded != null) {
                      encoded[encodedLength] = 0x30;
                    }
                    encodedLength++;
                  } else if (b == 0x7F) {
                    if (encoded != null) {
                      encoded[encodedLength] = 0x25;
                    }
                    encodedLength++;
                    if (encoded != null) {
                      encoded[encodedLength] = 0x35;
                    }
                    encodedLength++;
                  } else {
                    if (encoded != null) {
                      encoded[encodedLength] = b;
                    }
                    encodedLength++;
                  }
                }
              } else {
                // After '{', the digits 1 to 4 become 0x25 followed by the digit; A, B, C and S
                // are dropped; a second '{' gives one literal '{'; anything else throws. For
                // example, A{1B encodes to A, 0x25, '1', B, four bytes. A '{' as the last input
                // byte emits nothing.
                switch (b) {
                case '1':
                case '2':
                case '3':
                case '4':
                  if (encoded != null) {
                    encoded[encodedLength] = 0x25;
                  }
                  encodedLength++;
                  if (encoded != null) {
                    encoded[encodedLength] = b;
                  }
                  encodedLength++;
                  break;
                case 'A':
                case 'B':
                case 'C':
                case 'S':
                  break;
                case '{':
                  if (encoded != null) {
                    encoded[encodedLength] = '{';
                  }
                  encodedLength++;
                  break;
                default:
                  throw new JposException(JposConst.JPOS_E_ILLEGAL);
                }
                escaped = false;
              }
            }
            // After the counting pass, the buffer is allocated at the counted size and the index
            // is reset, so the second pass writes exactly that many bytes. Both passes have to
            // take the same branches for the sizes to agree.
            if (encoded == null) {
              encoded = new byte[encodedLength];
              encodedLength = 0;
            }
          }
    //no alignment for Code128
          if (alignment == POSPrinterConst.PTR_BC_LEFT) {
            alignment = 0;
          } else if (alignment == POSPrinterConst.PTR_BC_CENTER) {
            alignment = 0;
          } else if (alignment == POSPrinterConst.PTR_BC_RIGHT) {
            alignment = 0;
          }
          // From here on data is the encoded form; it is what gets copied into the command and
          // what sizes the buffer.
          data = encoded;
        }
        break;
      case POSPrinterConst.PTR_BCS_Codabar:
        symbologyCommand = 56;
        if ((data.length < 1) || (data.length > 255)) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because CodeBar-A barcodes require between 1 and 255 data digits to be specified.");
        } else {
          // Adds counts per character: 6 and 2 for digits, '$' and '-', and 5 and 3 for A to D, a
          // to d, '+', '.', '/' and ':'. Any other byte throws. Afterwards one is taken off
          // numWide.
          int numWide = 0;
          int numNarrow = 0;
          for (int i = 0; i < data.length; i++) {
            if ((data[i] >= '0') && (data[i] <= '9')) {
              numWide+=6;
              numNarrow+=2;
            } else if ((data[i] >= 'A') && (data[i] <= 'D')) {
              numWide+=5;
              numNarrow+=3;
            } else if ((data[i] >= 'a') && (data[i] <= 'd')) {
              numWide+=5;
              numNarrow+=3;
            } else {
              switch (data[i]) {
              case '$':
                numWide+=6;
                numNarrow+=2;
                break;
              case '+':
                numWide+=5;
                numNarrow+=3;
                break;
              case '-':
                numWide+=6;
                numNarrow+=2;
                break;
              case '.':
                numWide+=5;
                numNarrow+=3;
                break;
              case '/':
                numWide+=5;
                numNarrow+=3;
                break;
              case ':':
                numWide+=5;
                numNarrow+=3;
                break;
              default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because CodeBar-A barcodes do not support 1 or more of the specified data digits.");
              }
            }
          }
          numWide -= 1;
          // Picks among nine widths. For A12B, numWide is 5 + 6 + 6 + 5 - 1 = 21 and numNarrow is
          // 10. A request of 100 is below 2 * 21 + 6 * 10 = 102 but not below 92, so width becomes
          // 92 with code 52.
          if (width < ((numWide*2)+(numNarrow*5))) {
            width = (numWide*2)+(numNarrow*4);
            widthCommand = 55;
          } else if (width < ((numWide*2)+(numNarrow*6))) {
            width = (numWide*2)+(numNarrow*5);
            widthCommand = 52;
          } else if (width < ((numWide*3)+(numNarrow*6))) {
            width = (numWide*2)+(numNarrow*6);
            widthCommand = 49;
          } else if (width < ((numWide*3)+(numNarrow*8))) {
            width = (numWide*3)+(numNarrow*6);
            widthCommand = 56;
          } else if (width < ((numWide*3)+(numNarrow*9))) {
            width = (numWide*3)+(numNarrow*8);
            widthCommand = 53;
          } else if (width < ((numWide*4)+(numNarrow*8))) {
            width = (numWide*3)+(numNarrow*9);
            widthCommand = 50;
          } else if (width < ((numWide*4)+(numNarrow*10))){
            width = (numWide*4)+(numNarrow*8);
            widthCommand = 57;
          } else if (width < ((numWide*4)+(numNarrow*12))){
            width = (numWide*4)+(numNarrow*10);
            widthCommand = 54;
          } else {
            width = (numWide*4)+(numNarrow*12);
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_Code39:
        symbologyCommand = 52;
        if ((data.length < 1) || (data.length > 255)) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes require between 1 and 255 data digits to be specified.");
        } else {
          //start and stop characters are counted in.
          int numWide = 7;
          int numNarrow = 3;
          // Each digit, capital letter, space or one of $ % + - . / adds 7 and 3. Lower case
          // letters and other bytes throw.
          for (int i = 0; i < data.length; i++) {
            if (((data[i] >= '0') && (data[i] <= '9')) || ((data[i] >= 'A') && (data[i] <= 'Z'))){
              numWide+=7;
              numNarrow+=3;
              continue;
            } else {
              switch (data[i]) {
              case ' ':
              case '$':
              case '%':
              case '+':
              case '-':
              case '.':
              case '/':
                numWide+=7;
                numNarrow+=3;
                break;
              default:
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes do not support 1 or more of the specified data digits.");
              }
            }
          }


          // A further 6 and 3 are added after the data. For AB this gives numWide 7 + 14 + 6 = 27
          // and numNarrow 3 + 6 + 3 = 12. A request of 100 is below 2 * 27 + 5 * 12 = 114, so
          // width becomes 2 * 27 + 4 * 12 = 102 with code 55.
          numWide+=6;
          numNarrow+=3;
          if (width < ((numWide*2)+(numNarrow*5))) {
            width = (numWide*2)+(numNarrow*4);
            widthCommand = 55;
          } else if (width < ((numWide*2)+(numNarrow*6))) {
            width = (numWide*2)+(numNarrow*5);
            widthCommand = 52;
          } else if (width < ((numWide*3)+(numNarrow*6))) {
            width = (numWide*2)+(numNarrow*6);
            widthCommand = 49;
          } else if (width < ((numWide*3)+(numNarrow*8))) {
            width = (numWide*3)+(numNarrow*6);
            widthCommand = 56;
          } else if (width < ((numWide*3)+(numNarrow*9))) {
            width = (numWide*3)+(numNarrow*8);
            widthCommand = 53;
          } else if (width < ((numWide*4)+(numNarrow*8))) {
            width = (numWide*3)+(numNarrow*9);
            widthCommand = 50;
          } else if (width < ((numWide*4)+(numNarrow*10))){
            width = (numWide*4)+(numNarrow*8);
            widthCommand = 57;
          } else if (width < ((numWide*4)+(numNarrow*12))){
            width = (numWide*4)+(numNarrow*10);
            widthCommand = 54;
          } else {
            width = (numWide*4)+(numNarrow*12);
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_Code93:
        symbologyCommand = 55;
        if ((data.length < 1) || (data.length > 255)) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code93 barcodes require between 1 and 255 data digits to be specified.");
        } else {
    //first pass counts the encoded length and the modules, second pass fills the buffer.
          byte[] encoded = null;
          int encodedLength = 0;
          // modules starts at 9 and gains 9 per input byte. It gains 9 more for a byte outside
          // space, $ % + - . /, digits and capital letters. These counts are made only on the
          // first pass, so they are not doubled.
          int modules = 9;
          for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < data.length; i++) {
              byte b = data[i];
              if ((b < 0) || (b > 127)) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
              }
              if (pass == 0) {
                modules += 9;
              }
    //characters outside the basic set take a second symbol
              if ((b != ' ') && ((b < '$') || (b > '%')) && (b != '+') && ((b < '-') || (b > '/'))
                  && ((b < '0') || (b > '9')) && ((b < 'A') || (b > 'Z')) && (pass == 0)) {
                modules += 9;
              }
              // Control bytes, 0x25 and 0x7F are escaped exactly as in the Code128 branch; this
              // branch has no '{' handling.
              if ((b >= 0) && (b <= 0x1F)) {
                if (encoded != null) {
                  encoded[encodedLength] = 0x25;
                }
                encodedLength++;
                if (encoded != null) {
                  encoded[encodedLength] = 0x40;
                }
                encodedLength++;
                if (encoded != null) {
                  encoded[encodedLength] = b;
                }
                encodedLength++;
              } else if (b == 0x25) {
                if (encoded != null) {
                  encoded[encodedLength] = 0x25;
                }
                encodedLength++;
                if (encoded != null) {
                  encoded[encodedLength] = 0x30;
                }
                encodedLength++;
              } else if (b == 0x7F) {
                if (encoded != null) {
                  encoded[encodedLength] = 0x25;
                }
                encodedLength++;
                if (encoded != null) {
                  encoded[encodedLength] = 0x35;
                }
                encodedLength++;
              } else {
                if (encoded != null) {
                  encoded[encodedLength] = b;
                }
                encodedLength++;
              }
            }
            if (encoded == null) {
              encoded = new byte[encodedLength];
              encodedLength = 0;
            }
          }
          // Adds a fixed 28 modules after the data. For AB, modules is 9 + 18 + 28 = 55; a request
          // of 200 is not below 165 but is below 220, so width becomes 165 with code 50.
          modules += 9;
          modules += 9;
          modules += 10;
          data = encoded;
          if (width < (modules*3)) {
            width = modules*2;
            widthCommand = 49;
          } else if (width < (modules*4)) {
            width = modules*3;
            widthCommand = 50;
          } else {
            width = modules*4;
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_UPCA:
        symbologyCommand = 49;
        // Accepts 11 or 12 ASCII digits and only three widths: requests below 285 give 190,
        // requests below 380 give 285, and the rest give 380.
        if ((data.length != 11) && (data.length != 12)){
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes require 11 or 12 data digits to be specified.");
        } else {
          for (int i = 0; i < data.length; i++) {
            if ((data[i] < (byte)'0') || (data[i] > (byte)'9')) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes require all data digits to be between '0' and '9'.");
            }
          }
          if (width < 285) {
            width = 190;
            widthCommand = 49;
          } else if (width < 380) {
            width = 285;
            widthCommand = 50;
          } else {
            width = 380;
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_UPCE:
        symbologyCommand = 48;
        // Uses the same length and digit rules as UPC-A, with widths 102, 153 and 204.
        if ((data.length != 11) && (data.length != 12)){
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes require 11 or 12 data digits to be specified.");
        } else {
          for (int i = 0; i < data.length; i++) {
            if ((data[i] < (byte)'0') || (data[i] > (byte)'9')) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes require all data digits to be between '0' and '9'.");
            }
          }
          if (width < 153) {
            width = 102;
            widthCommand = 49;
          } else if (width < 204) {
            width = 153;
            widthCommand = 50;
          } else {
            width = 204;
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_EAN8:
        symbologyCommand = 50;
        // Accepts 7 or 8 ASCII digits, with widths 134, 201 or 268 chosen by the same thresholds
        // scheme.
        if ((data.length != 7) && (data.length != 8)){
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN8 barcodes require 7 or 8 data digits to be specified.");
        } else {
          for (int i = 0; i < data.length; i++) {
            if ((data[i] < (byte)'0') || (data[i] > (byte)'9')) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN8 barcodes require all data digits to be between '0' and '9'.");
            }
          }
          if (width < 201) {
            width = 134;
            widthCommand = 49;
          } else if (width < 268) {
            width = 201;
            widthCommand = 50;
          } else {
            width = 268;
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_EAN13:
        symbologyCommand = 51;
        // Accepts 12 or 13 ASCII digits and uses the same three widths as UPC-A.
        if ((data.length != 12) && (data.length != 13)){
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN13 barcodes require 12 or 13 data digits to be specified.");
        } else {
          for (int i = 0; i < data.length; i++) {
            if ((data[i] < (byte)'0') || (data[i] > (byte)'9')) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN13 barcodes require all data digits to be between '0' and '9'.");
            }
          }
          if (width < 285) {
            width = 190;
            widthCommand = 49;
          } else if (width < 380) {
            width = 285;
            widthCommand = 50;
          } else {
            width = 380;
            widthCommand = 51;
          }
        }
        break;
      case POSPrinterConst.PTR_BCS_ITF:
        symbologyCommand = 53;
        if ((data.length < 1) || (data.length > 255)){
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes require between 1 and 255 data digits to be specified.");
        } else {
          // Starts from 4 and 0, adds 3 and 2 per digit, adds them once more when the digit count
          // is odd, and finally adds 2 and 1. For 1234, numWide is 4 + 12 + 2 = 18 and numNarrow
          // is 8 + 1 = 9.
          int numWide = 4;
          int numNarrow = 0;
          for (int i = 0; i < data.length; i++) {
            if ((data[i] < (byte)'0') || (data[i] > (byte)'9')) {
              throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes require all data digits to be between '0' and '9'.");
            }
            numWide+=3;
            numNarrow+=2;
          }
          if ((data.length % 2) != 0) {
    // an odd number of digits cannot be paired, so one more digit is counted.
            numWide+=3;
            numNarrow+=2;
          }
          numWide+=2;
          numNarrow+=1;
          // Nine widths are listed in a different order from Codabar's. For 1234, a request of 100
          // is not below 2 * 18 + 6 * 9 = 90 but is below 3 * 18 + 9 * 9 = 135, so width becomes
          // 90 with code 55.
          if (width < ((numWide*2)+(numNarrow*5))) {
            width = (numWide*2)+(numNarrow*4);
            widthCommand = 52;
          } else if (width < ((numWide*2)+(numNarrow*6))) {
            width = (numWide*2)+(numNarrow*5);
            widthCommand = 49;
          } else if (width < ((numWide*3)+(numNarrow*9))) {
            width = (numWide*2)+(numNarrow*6);
            widthCommand = 55;
          } else if (width < ((numWide*4)+(numNarrow*8))) {
            width = (numWide*3)+(numNarrow*9);
            widthCommand = 56;
          } else if (width < ((numWide*4)+(numNarrow*10))) {
            width = (numWide*4)+(numNarrow*8);
            widthCommand = 53;
          } else if (width < ((numWide*4)+(numNarrow*12))) {
            width = (numWide*4)+(numNarrow*10);
            widthCommand = 50;
          } else if (width < ((numWide*6)+(numNarrow*12))){
            width = (numWide*4)+(numNarrow*12);
            widthCommand = 57;
          } else if (width < ((numWide*6)+(numNarrow*15))){
            width = (numWide*6)+(numNarrow*12);
            widthCommand = 54;
          } else {
            width = (numWide*6)+(numNarrow*15);
            widthCommand = 51;
          }
        }
        break;
      // Any symbology not handled above throws.
      default:
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified symbology is not supported.");
      }

      // Uses the width chosen above: for EAN-13 at 190 dots, center gives (576 - 190) / 2 = 193
      // and right gives 576 - 190 - 2 = 384. Other values are taken as dot offsets.
      if (alignment == POSPrinterConst.PTR_BC_LEFT) {
        alignment = 0;
      } else if (alignment == POSPrinterConst.PTR_BC_CENTER) {
        alignment = (m_recLineWidth - width)/2;
      } else if (alignment == POSPrinterConst.PTR_BC_RIGHT) {
        alignment = m_recLineWidth - width - 2;
      }
      // The size is 1 rotation byte, 5 for the position, 6 for the header, the data and 1 closing
      // RS byte, which gives 6 + (6 + data.length + 1).
      command = new byte[6 + (6 + data.length + 1)];
      int i = 0;
      // Since rotation was checked at the top, the only value that reaches this else is ROTATE180.
      if (rotation == POSPrinterConst.PTR_RP_NORMAL) {
        command[i++] = (byte)0x12;
      } else {
        command[i++] = (byte)0x0F;
      }
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x1D;//GS
      command[i++] = (byte)0x41;//A
      // The offset goes out low byte then high byte, not doubled, as in the receipt bitmap: 384 is
      // sent as 128 and 1.
      command[i++] = (byte)(alignment % 256);
      command[i++] = (byte)(alignment / 256);
      command[i++] = (byte)0x1B;//ESC
      command[i++] = (byte)0x62;//b
      command[i++] = (byte)symbologyCommand;//symbology
      command[i++] = (byte)textPositionCommand;//text position
      command[i++] = (byte)widthCommand;//width
      command[i++] = (byte)heightCommand;//height

      for (int b = 0; b < data.length; b++) {
        command[i++] = data[b];
      }
      command[i++] = (byte)0x1E;//RS
      OutputDataSet ods = new OutputDataSet(Integer.valueOf(JposConst.JPOS_SUCCESS));
      ods.addOutputData(command);
      return ods;
    }

    public String getRecBarcodeRotationList() {return "0,180";}
    public String getRecBitmapRotationList() {return "0,180";}
    public int getRecLinesToPaperCut() {
      // Integer division of 120 by the spacing: 5 lines at 24 and 3 at 32.
      return 120/m_lineSpacing;
    }

    /**
     * Rounds up to 38, 44 or 48: 40 becomes 44, and anything at or below 38 becomes 38. Above 48
     * it stores 48 and still throws.
     */
    public void setRecLineChars(int numChars) throws JposException {
      if (numChars <= 38) {
        m_lineCharacters = 38;
      } else if (numChars <= 44) {
        m_lineCharacters = 44;
      } else if (numChars <= 48) {
        m_lineCharacters = 48;
      } else {
        m_lineCharacters = 48;
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
      }
    }

    /**
     * Fixed value; setRecLineHeight ignores its argument, so it cannot change.
     */
    public int getRecLineHeight() { return 24; }

    public int getRecLineChars() {
      return m_lineCharacters;
    }

    public String getRecLineCharsList() {
      return "";
    }

    public int getRecLineWidth() {
      return m_recLineWidth;
    }

    public int getRecLineSpacing() {
      return m_lineSpacing;
    }

    public void setRecLineHeight(int lineHeight) throws JposException {
    }

    /**
     * Keeps only two spacings: anything up to 24 becomes 24 and anything larger becomes 32, so 28
     * becomes 32. It never throws.
     */
    public void setRecLineSpacing(int lineSpacingDots) throws JposException {
      if (lineSpacingDots <= 24) {
        m_lineSpacing = 24;
      } else {
        m_lineSpacing = 32;
      }
    }

    public void setRecLetterQuality(boolean leQuality) {
      m_letterQuality = leQuality;
    }

    public boolean getRecLetterQuality()  {
      return m_letterQuality;
    }

    public int getRecSidewaysMaxLines() { return 0; }
    public int getRecSidewaysMaxChars() { return 0; }
  }
}
