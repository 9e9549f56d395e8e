/*
 * Models a single-station receipt printer for a JavaPOS service: the outer class reports fixed
 * capabilities, validates the character-set and rotate-special settings, and hands out the inner
 * receipt station. The station turns settings and print requests into escape-byte arrays, each
 * wrapped in an OutputDataSet together with a JPOS result code. The station reads the outer
 * m_characterSet and its own line-characters and line-spacing fields only inside
 * initializeCommand, so changes to those settings reach the printer only when that command is
 * built and sent again. Most feed, scale and cut builders clamp out-of-range arguments and still
 * emit bytes, reporting JPOS_E_ILLEGAL only in the result code.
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

public class SP742 extends Printer 
{
  /**
   * The only station this printer exposes; getPrintStation returns it for the receipt station and
   * rejects every other station.
   */
  ReceiptStation m_receiptStation;
  /**
   * m_characterSet is read by the inner station's initializeCommand to choose the code-page byte;
   * m_rotateSpecial is only stored and returned here.
   */
  int m_characterSet,m_rotateSpecial;

  /**
   * The default set 998 passes setCharacterSet but has no case in initializeCommand, so a freshly
   * built printer sends code-page byte 0 until another set is chosen.
   */
  public SP742(JposEntry entry) throws JposException
  {
    m_characterSet=998;
    m_rotateSpecial=1;
    m_receiptStation=new SP742ReceiptStation(entry);
  }

  public boolean capCompareFirmwareVersion()
  {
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
    return "Star Micronics single station dot printer";
  }

  public String getPhysicalDeviceName()
  {
    return "Star Micronics SP742";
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
   * Accepts only the listed code-page numbers and stores them unchanged; any other value, for
   * example 1253, throws JPOS_E_ILLEGAL and keeps the previous set.
   */
  public void setCharacterSet(int characterSet) throws JposException
  {
    switch(characterSet)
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
        m_characterSet=characterSet;
        return;
      default:
        throw new JposException(JposConst.JPOS_E_ILLEGAL,"This request is illegal because the specified character set is not supported.");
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

  public int getPageModeStation()
  {
    return 0;
  }

  /**
   * Page mode is not supported (capConcurrentPageMode is false), so every station argument is
   * rejected.
   */
  public void setPageModeStation(int station) throws JposException
  {
    throw new JposException(JposConst.JPOS_E_ILLEGAL,"This operation is illegal because the specified station does not support this function.");
  }

  public String getFontTypefaceList()
  {
    return "";
  }

  public int getRotateSpecial()
  {
    return m_rotateSpecial;
  }

  /**
   * Only normal and upside-down rotation are kept; the sideways rotations and any other value
   * throw and leave the stored value unchanged.
   */
  public void setRotateSpecial(int rotation) throws JposException
  {
    switch(rotation)
    {
      case POSPrinterConst.PTR_RP_NORMAL:
      case POSPrinterConst.PTR_RP_ROTATE180:
        m_rotateSpecial=rotation;
        return;
    }
    throw new JposException(JposConst.JPOS_E_ILLEGAL,"This operation is illegal because the specified rotation mode is not supported.");
  }

  public PrintStation getPrintStation(int station) throws JposException
  {
    if(station==POSPrinterConst.PTR_S_RECEIPT)
      return m_receiptStation;
    throw new JposException(JposConst.JPOS_E_ILLEGAL,"This request is illegal because the specified station is unsupported.");  
  }

  /**
   * Holds the receipt settings as plain fields and builds every command from them on demand;
   * nothing is sent from here, callers take the bytes from the returned OutputDataSet.
   */
  private class SP742ReceiptStation extends ReceiptStation 
  {
    boolean m_capPartialCut,m_capTearBar;
    boolean m_cutterEquipped;
    int m_lineSpacing,m_lineCharacters,m_recLineWidth;
    boolean m_letterQuality;

    /**
     * Defaults: 42 characters per line, line spacing 12, and a printable width of 210 dots, which
     * bitmapCommand uses for its alignment and size checks.
     */
    public SP742ReceiptStation(JposEntry entry) throws JposException
    {
      m_cutterEquipped=false;
      m_lineSpacing=12;
      m_lineCharacters=42;
      m_letterQuality=false;
      m_recLineWidth=210;
      m_capPartialCut=true;
      m_capTearBar=true;
    }

    public int getStation()
    {
      return POSPrinterConst.PTR_S_RECEIPT;
    }

    public boolean capRec2Color()
    {
      return true;
    }

    public int capRecColor()
    {
      return 3;
    }
    
    public boolean capRecBarcode()
    {
      return false;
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

    public boolean capRecLeft90()
    {
      return false;
    }

    public boolean capRecNearEndSensor()
    {
      return false;
    }

    public boolean capRecPaperCut()
    {
      return true;
    }

    public boolean capRecRight90()
    {
      return false;
    }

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

    public double getDotHeight()
    {
      return 0.353D;
    }

    public double getDotWidth()
    {
      return 0.3D;
    }

    public int capRecCartridgeSensor()
    {
      return 0;
    }

    public int capRecMarkFeed()
    {
      return 0;
    }

    public boolean capRecPageMode()
    {
      return false;
    }

    /**
     * Rounds the request up to the next supported width of 23, 35 or 42; for example 30 becomes
     * 35. Above 42 the field is set to 42 and the call still throws JPOS_E_ILLEGAL.
     */
    public void setRecLineChars(int lineChars) throws JposException
    {
      if(lineChars<=23)
      {
        m_lineCharacters=23;
        return;
      }
      else if(lineChars<=35)
      {
        m_lineCharacters=35;
        return;
      }
      else
      {
        if(lineChars>42)
        {
          m_lineCharacters=42;
          throw new JposException(JposConst.JPOS_E_ILLEGAL,"This request is illegal because the specified number of line characters exceeds the maximum number possible.");
        }
        m_lineCharacters=42;
        return;
      }
    }

    public int getRecLineChars()
    {
      return m_lineCharacters;
    }

    public String getRecLineCharsList()
    {
      return "";
    }

    public void setRecLineHeight(int lineHeight) throws JposException
    {

    }

    /**
     * The fixed height of 9 is also the lowest value setRecLineSpacing will store.
     */
    public int getRecLineHeight()
    {
      return 9;
    }
    
    /**
     * Clamps the spacing into 9..85: 5 becomes 9 and 100 becomes 85. Because the minimum is 9,
     * getRecLinesToPaperCut never divides by zero, and the value always fits the single byte
     * initializeCommand writes.
     */
    public void setRecLineSpacing(int lineSpacing) throws JposException
    {
      if(lineSpacing<=getRecLineHeight())
      {
        m_lineSpacing=getRecLineHeight();
        return;
      }
      else if(lineSpacing<=85)
      {
        m_lineSpacing=lineSpacing;
        return;
      }
      else
      {
        m_lineSpacing=85;
        return;
      }
    }
    
    public int getRecLineSpacing()
    {
      return m_lineSpacing;
    }

    public int getRecLineWidth()
    {
      return m_recLineWidth;
    }

    public void setRecLetterQuality(boolean letterQuality)
    {
      m_letterQuality=letterQuality;
    }

    public boolean getRecLetterQuality()
    {
      return m_letterQuality;
    }

    public int getRecSidewaysMaxLines()
    {
      return 0;
    }

    public int getRecSidewaysMaxChars()
    {
      return 0;
    }

    /**
     * Integer division of 120 by the spacing: the default 12 gives 10 lines, while 85 gives 1.
     */
    public int getRecLinesToPaperCut()
    {
      return 120/m_lineSpacing;
    }

    public String getRecBarcodeRotationList()
    {
      return "0,180";
    }

    public String getRecBitmapRotationList()
    {
      return "0,180";
    }

    /**
     * Carries only a success code and no bytes, because the receipt is the only station and
     * nothing needs selecting.
     */
    public OutputDataSet stationSelectCommand()
    {
      return new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
    }
    
    /**
     * The array is sized for exactly 26 bytes: 4 for the code page, 2 for pitch, 3 for spacing,
     * then 2+2+3+3+3+4 for the fixed settings. Adding or removing a step means changing the size,
     * or writes overflow or trailing zeros are sent.
     */
    public OutputDataSet initializeCommand()
    {
      int i=0;
      byte[] command=new byte[26];
      // code page selection
      command[i++]=27;
      command[i++]=29;
      command[i++]='t';
      // Maps each JavaPOS character-set number to its printer table byte. Sets that
      // setCharacterSet accepts but that have no case here (998, 3001 is listed, 998 is not) fall
      // to the default byte 0. Both 1252 and 999 map to the same byte.
      switch(SP742.this.m_characterSet)
      {
        case 437:
          command[i++]=1;
          break;
        case 932:
          command[i++]=2;
          break;
        case 858:
          command[i++]=4;
          break;
        case 860:
          command[i++]=6;
          break;
        case 861:
          command[i++]=7;
          break;
        case 863:
          command[i++]=8;
          break;
        case 865:
          command[i++]=9;
          break;
        case 852:
          command[i++]=5;
          break;
        case 866:
          command[i++]=10;
          break;
        case 855:
          command[i++]=11;
          break;
        case 857:
          command[i++]=12;
          break;
        case 862:
          command[i++]=13;
          break;
        case 864:
          command[i++]=14;
          break;
        case 737:
          command[i++]=15;
          break;
        case 851:
          command[i++]=16;
          break;
        case 869:
          command[i++]=17;
          break;
        case 928:
          command[i++]=18;
          break;
        case 772:
          command[i++]=19;
          break;
        case 774:
          command[i++]=20;
          break;
        case 874:
          command[i++]=21;
          break;
        case 1250:
          command[i++]=33;
          break;
        case 1251:
          command[i++]=34;
          break;
        case 1252:
          command[i++]=32;
          break;
        case 999:
          command[i++]=32;
          break;
        case 2001: 
          command[i++]=73;
          break;
        case 3001: 
          command[i++]=74;
          break;
        case 3002: 
          command[i++]=75;
          break;
        case 3011: 
          command[i++]=76;
          break;
        case 3012: 
          command[i++]=77;
          break;
        case 3021: 
          command[i++]=78;
          break;
        case 3041: 
          command[i++]=79;
          break;
        case 3840: 
          command[i++]=64;
          break;
        case 3841: 
          command[i++]=65;
          break;
        case 3843: 
          command[i++]=66;
          break;
        case 3844: 
          command[i++]=67;
          break;
        case 3845: 
          command[i++]=68;
          break;
        case 3846: 
          command[i++]=69;
          break;
        case 3847: 
          command[i++]=70;
          break;
        case 3848: 
          command[i++]=71;
          break;
        case 1001: 
          command[i++]=72;
          break;
        default:
          command[i++]=0;
      }
      // character pitch from the line characters setting
      command[i++]=27;
      // Only the three values setRecLineChars can store reach here; 42 falls to the default
      // branch.
      switch(m_lineCharacters)
      {
        case 23:
          command[i++]=58;
          break;
        case 35:
          command[i++]='P';
          break;
        default:
          command[i++]=77;
      }
      command[i++]=27;
      command[i++]=65;
      // The spacing is sent as one byte; the 9..85 clamp in setRecLineSpacing keeps it positive.
      command[i++]=(byte)m_lineSpacing;
      command[i++]=27;
      command[i++]=50;
      command[i++]=27;
      command[i++]=70;
      // ESC 45 is the same prefix underlineCommand uses with 49; here it is followed by 48
      // instead.
      command[i++]=27;
      command[i++]=45;
      command[i++]=48;
      command[i++]=27;
      command[i++]=53;
      command[i++]=20;
      // ESC 104 is the prefix multipleHeightCommand also uses, though that method sends the raw
      // values 0 or 1 rather than the character 48.
      command[i++]=27;
      command[i++]=104;
      command[i++]=48;
      // ESC 29 97 is the prefix centerCommand (49) and rightJustifyCommand (50) also use; 48 is
      // the third value of that sequence.
      command[i++]=27;
      command[i++]=29;
      command[i++]=97;
      command[i++]=48;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }
    
    /**
     * Returns test text rather than bytes: each line uses JavaPOS ESC | sequences (bold,
     * underline, reverse, double size, center and right alignment), and each line after the title
     * starts with ESC|N so one style does not carry into the next.
     */
    public String getCheckHealthData()
    {
      StringBuffer buffer=new StringBuffer();
      buffer.append("");
      buffer.append("\u001b|bCSP742 - CheckHealth\n");
      buffer.append("");
      buffer.append('\n');
      buffer.append("\u001b|N\u001b|bCbold\n");
      buffer.append("\u001b|N\u001b|uCunderline\n");
      buffer.append("\u001b|N\u001b|rvCreverse\n");
      buffer.append("");
      buffer.append("");
      buffer.append("\u001b|N\u001b|4C2x wide 2x high\n");
      buffer.append("\u001b|N\u001b|cAcenter alignment\n");
      buffer.append("\u001b|N\u001b|rAright aligment\n");
      buffer.append("\u001b|Nnormal\n");
      buffer.append("");
      return buffer.toString();
    }

    /**
     * Clamps lines into 1..127 and still returns the command; for example 0 becomes 1 and 200
     * becomes 127, both with JPOS_E_ILLEGAL as the result code.
     */
    public OutputDataSet feedCommand(int lines)
    {
      int result=JposConst.JPOS_SUCCESS;
      if(lines<1)
      {
        lines=1;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      else if(lines>127)
      {
        lines=127;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      byte[] command=new byte[3];
      command[0]=27;
      command[1]=97;
      command[2]=(byte)lines;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(result));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet lineFeedCommand()
    {
      byte[] command=new byte[1];
      command[0]=10;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    /**
     * Clamps units into 1..255. A value of 255 is stored as the signed byte -1, which has the same
     * 0xFF bit pattern on the wire. bitmapCommand emits this same ESC 74 sequence with 8 units
     * after each band.
     */
    public OutputDataSet feedUnitsCommand(int units)
    {
      int result=JposConst.JPOS_SUCCESS;
      if(units<1)
      {
        units=1;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      else if(units>255)
      {
        units=255;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      byte[] command=new byte[3];
      command[0]=27;
      command[1]=74;
      command[2]=(byte)units;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(result));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    /**
     * Same clamping as feedUnitsCommand (1..255, out of range reported as JPOS_E_ILLEGAL), but
     * uses command byte 106.
     */
    public OutputDataSet feedReverseCommand(int units)
    {
      int result=JposConst.JPOS_SUCCESS;
      if(units<1)
      {
        units=1;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      else if(units>255)
      {
        units=255;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      byte[] command=new byte[3];
      command[0]=27;
      command[1]=106;
      command[2]=(byte)units;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(result));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet boldCommand()
    {
      byte[] command=new byte[2];
      command[0]=27;
      command[1]=69;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet underlineCommand(int thickness)
    {
      byte[] command=new byte[3];
      command[0]=27;
      command[1]=45;
      command[2]=49;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet alternateColorCommand()
    {
      byte[] command=new byte[2];
      command[0]=27;
      command[1]=52;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet reverseVideoCommand()
    {
      byte[] command=new byte[2];
      command[0]=27;
      command[1]=52;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    /**
     * The scale is clamped into 1..2, so 3 becomes 2 with JPOS_E_ILLEGAL. Scale 2 sends the single
     * byte 14; scale 1 and any clamped-low value send 20.
     */
    public OutputDataSet multipleWidthCommand(int scale)
    {
      int result=JposConst.JPOS_SUCCESS;
      byte[] command=new byte[1];
      if(scale<1)
      {
        scale=1;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      else if(scale>2)
      {
        scale=2;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      switch(scale)
      {
        case 2: 
          command[0]=14;
          break;
        default:
          command[0]=20;
      }
      OutputDataSet outputdataset=new OutputDataSet(new Integer(result));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet multipleHeightCommand(int scale)
    {
      int result=JposConst.JPOS_SUCCESS;
      byte[] command=new byte[3];
      if(scale<1)
      {
        scale=1;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      else if(scale>2)
      {
        scale=2;
        result=JposConst.JPOS_E_ILLEGAL;
      }
      // Turns the clamped scale 1..2 into the parameter byte 0..1; for example a requested height
      // of 5 is clamped to 2 and sends 1.
      scale--;
      command[0]=27;
      command[1]=104;
      command[2]=(byte)scale;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(result));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet centerCommand()
    {
      byte[] command=new byte[4];
      command[0]=27;
      command[1]=29;
      command[2]=97;
      command[3]=49;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    public OutputDataSet rightJustifyCommand()
    {
      byte[] command=new byte[4];
      command[0]=27;
      command[1]=29;
      command[2]=97;
      command[3]=50;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    /**
     * Picks the mode byte from the percentage and the feed flag. With percentage 50 and feed true
     * the result is mode 3 with success; with percentage 100 and feed false it is mode 0, returned
     * with JPOS_E_ILLEGAL but still sent.
     */
    public OutputDataSet paperCutCommand(int percentage,boolean feed)
    {
      int result=JposConst.JPOS_SUCCESS;
      int mode=0;
      if(m_capPartialCut)
      {
        // A percentage of 0 is tested before the other cases and yields mode 116 whatever the feed
        // flag. Negative percentages fall into the under-100 branches.
        if(percentage==0)
        {
          mode=116;
          result=JposConst.JPOS_E_ILLEGAL;
        }
        else if(percentage>=100 && !feed)
        {
          mode=0;
          result=JposConst.JPOS_E_ILLEGAL;
        }
        else if(percentage<100 && !feed)
          mode=1;
        else if(percentage>=100 && feed)
        {
          mode=2;
          result=JposConst.JPOS_E_ILLEGAL;
        }
        else
        if(percentage<100 && feed)
          mode=3;
      }
      else
      {
        result=JposConst.JPOS_E_ILLEGAL;
        if(!feed)
          return new OutputDataSet(new Integer(result));
        else
          mode=116;
      }
      byte[] command=new byte[3];
      command[0]=27;
      command[1]=100;
      command[2]=(byte)mode;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(result));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    /**
     * Converts an image into 8-dot-high bands of column bytes, each positioned within the 210-dot
     * line. Size checks and exceptions come first, then drawing onto an RGB buffer, sizing the
     * output, and packing the bands.
     */
    public OutputDataSet bitmapCommand(Image image,int bitmapWidth,int alignment,int rotation) throws JposException
    {
      ImageIcon imageicon=null;
      int width;
      int height;
      try
      {
        // -11: print the bitmap as is, otherwise scale it to the requested width
        if(bitmapWidth!=-11)
        {
          // A width of -1 in getScaledInstance keeps the aspect ratio. Wrapping the result in
          // ImageIcon waits for the scaled image to load, so the width and height read next are
          // real sizes and not -1.
          imageicon=new ImageIcon(image.getScaledInstance(bitmapWidth,-1,1));
          image=imageicon.getImage();
        }
        width=image.getWidth(null);
        height=image.getHeight(null);
      }
      catch(Exception exception)
      {
        throw new JposException(JposConst.JPOS_E_EXTENDED,POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      // Alignment is resolved only for the two upright rotations. The PTR_BM constants are turned
      // into a left offset in dots, and any other alignment value is used directly as that offset.
      switch(rotation)
      {
        case POSPrinterConst.PTR_RP_NORMAL:
        case POSPrinterConst.PTR_RP_ROTATE180:
          if(width>m_recLineWidth)
            throw new JposException(JposConst.JPOS_E_EXTENDED,POSPrinterConst.JPOS_EPTR_TOOBIG);
          switch(alignment)
          {
            case POSPrinterConst.PTR_BM_RIGHT:
              // For a 100-dot-wide image, right alignment gives 210-100=110 and center gives
              // (210-100)/2=55.
              alignment=m_recLineWidth-width;
              break;
            case POSPrinterConst.PTR_BM_CENTER:
              alignment=(m_recLineWidth-width)/2;
              break;
            case POSPrinterConst.PTR_BM_LEFT:
              alignment=0;
              break;
          }
          if(width+alignment>m_recLineWidth)
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
          else
            break;
        case POSPrinterConst.PTR_RP_RIGHT90:
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        case POSPrinterConst.PTR_RP_LEFT90:
          throw new JposException(JposConst.JPOS_E_ILLEGAL);
        default:
          break;
      }
      // Catches an empty image and a negative offset passed directly as the alignment; the
      // right-edge overflow was already checked above.
      if(width<=0 || height<=0 || alignment<0)
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
      BufferedImage bufferedimage;
      try
      {
        // A TYPE_INT_RGB buffer starts black, so it is filled white first; otherwise transparent
        // pixels of the source would read as black.
        bufferedimage=new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_RGB);
        Graphics graphics=bufferedimage.createGraphics();
        graphics.setColor(Color.white);
        graphics.fillRect(0,0,image.getWidth(null),image.getHeight(null));
        graphics.drawImage(image,0,0,null);
        graphics.dispose();
      }
      catch(Exception e)
      {
        throw new JposException(JposConst.JPOS_E_FAILURE,207);
      }
      
      // per 8-dot band: position (4), image header (4), image data, optional
      // right padding position (4), 1-dot blank image (5) and feed (3)
      int size=0;
      // The per-band size must match the bytes the loop below writes exactly. The 4-byte right
      // positioning step is counted only when the same condition at the end of the loop holds. For
      // example, width 100, alignment 55, height 20: 210-55-100-1=54>0 gives 120 bytes per band,
      // times 3 bands, which is 360.
      if(m_recLineWidth-alignment-width-1>0)
      {
        if(height%8!=0)
          size=(4+(4+width)+4+5+3)*(height/8+1);
        else
          size=(4+(4+width)+4+5+3)*(height/8);
      }
      else
      if(height%8!=0)
        size=(4+(4+width)+5+3)*(height/8+1);
      else
        size=(4+(4+width)+5+3)*(height/8);
      byte[] command=new byte[size];
      for(int i=0;i<size;i++)
        command[i]=0;

      int pos=0;
      try
      {
        // One pass per 8 rows; a height of 20 gives bands at y=0, 8 and 16, and the last band is
        // partly filled.
        for(int y=0;y<height;y+=8)
        {
          command[pos++]=27;
          command[pos++]=9;
          // The dot offset is doubled and split into low and high bytes; offset 55 becomes 110,
          // sent as 110 and 0.
          command[pos++]=(byte)(alignment*2%256);
          command[pos++]=(byte)(alignment*2/256);
          command[pos++]=27;
          command[pos++]=75;
          // The column count is sent low byte first; since the width is at most 210, the high byte
          // is always 0.
          command[pos++]=(byte)(width%256);
          command[pos++]=(byte)(width/256);
          switch(rotation)
          {
            case POSPrinterConst.PTR_RP_NORMAL:
              for(int x=0;x<width;x++,pos++)
              {
                // The remaining row count selects the first row that exists, and the cases fall
                // through to the rows above it. For example, in the band y=16 of a 20-row image,
                // height-y=4 reads rows 19, 18 and 17. A value of 8 or more takes the default
                // branch and reads all seven lower rows.
                switch(height-y)
                {
                  case 1:
                    break;
                  default:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+7)))
                      command[pos]|=1;
                  case 7:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+6)))
                      command[pos]|=2;
                  case 6:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+5)))
                      command[pos]|=4;
                  case 5:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+4)))
                      command[pos]|=8;
                  case 4:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+3)))
                      command[pos]|=0x10;
                  case 3:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+2)))
                      command[pos]|=0x20;
                  case 2:
                    if(convertColor2Mono(bufferedimage.getRGB(x,y+1)))
                      command[pos]|=0x40;
                    break;
                }
                // The top row of the band always exists and is placed in the most significant bit,
                // so row y maps to 0x80 and row y+7 to 0x01.
                if(convertColor2Mono(bufferedimage.getRGB(x,y)))
                  command[pos]|=0x80;
              }
              break;
            case POSPrinterConst.PTR_RP_ROTATE180:
              // rows are taken from the bottom of the image upwards
              for(int x=0;x<width;x++,pos++)
              {
                // Uses the same fall-through by remaining rows, but counts rows up from the bottom
                // of the image. For example, height 20 with y=16 reads rows 3, 2 and 1, then row 0
                // below.
                switch(height-y)
                {
                  case 1:
                    break;
                  default:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-8)))
                      command[pos]|=0x80;
                  case 7:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-7)))
                      command[pos]|=0x40;
                  case 6:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-6)))
                      command[pos]|=0x20;
                  case 5:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-5)))
                      command[pos]|=0x10;
                  case 4:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-4)))
                      command[pos]|=8;
                  case 3:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-3)))
                      command[pos]|=4;
                  case 2:
                    if(convertColor2Mono(bufferedimage.getRGB(x,height-y-2)))
                      command[pos]|=2;
                    break;
                }
                // Row height-y-1 goes into the lowest bit, so the bit order within a column is
                // reversed compared with the normal case.
                if(convertColor2Mono(bufferedimage.getRGB(x,height-y-1)))
                  command[pos]|=1;
              }
              break;
            default:
              break;
          }
          // Moves past the unused right part of the line (again in doubled units) before the blank
          // image. It is skipped when the bitmap reaches within one dot of the right edge, which
          // matches the smaller size computed above.
          if(m_recLineWidth-alignment-width-1>0)
          {
            command[pos++]=27;
            command[pos++]=9;
            command[pos++]=(byte)((m_recLineWidth-alignment-width-1)*2%256);
            command[pos++]=(byte)((m_recLineWidth-alignment-width-1)*2/256);
          }
          // A one-column image with a zero data byte; the 5 bytes here are the 5 reserved for the
          // blank image in the size calculation.
          command[pos++]=27;
          command[pos++]=75;
          command[pos++]=1;
          command[pos++]=0;
          command[pos++]=0;
          // Advances the paper by 8 units after each band, the same bytes feedUnitsCommand(8)
          // would produce, so the next band starts below this one.
          command[pos++]=27;
          command[pos++]=74;
          command[pos++]=8;
        }
      }
      catch(Exception e)
      {
        throw new JposException(JposConst.JPOS_E_EXTENDED,POSPrinterConst.JPOS_EPTR_BADFORMAT);
      }
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

    /**
     * Normal rotation sends the single byte 18 and upside-down sends 15; any other rotation leaves
     * the byte at its initial 0, and the result is still success.
     */
    public OutputDataSet rotateCommand(int rotation) throws JposException
    {
      byte[] command=new byte[1];
      if(rotation==POSPrinterConst.PTR_RP_NORMAL)
        command[0]=18;
      else
      if(rotation==POSPrinterConst.PTR_RP_ROTATE180)
        command[0]=15;
      OutputDataSet outputdataset=new OutputDataSet(new Integer(JposConst.JPOS_SUCCESS));
      outputdataset.addOutputData(command);
      return outputdataset;
    }

  }

}
