/*
 * Describes a single-station receipt printer to the surrounding JavaPOS printer framework and
 * turns print requests into raw printer bytes. The outer class answers identity and capability
 * queries, checks the character set and rotation settings, and hands out one inner receipt station
 * built from the JposEntry configuration. The station's command methods each return an
 * OutputDataSet holding the bytes, tagged with 0 or JPOS_E_ILLEGAL when an argument had to be
 * clamped rather than rejected. The character set, line characters and line spacing chosen through
 * setters reach the printer only through initializeCommand, which reads them when it builds its
 * sequence. Bitmap and barcode positions are all computed against the station's 576-dot line
 * width.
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
 * Each cap method returns a fixed answer; only the receipt station is present, so getPrintStation
 * and setPageModeStation refuse any other station.
 */
public class TSP100 extends Printer
{
	//
	// "get" properties which don't require capability checks.
	//

	public String getPhysicalDeviceDescription()
	{
		return "Star Micronics single station thermal printer";

	} // getPhysicalDeviceDescription

	public String getPhysicalDeviceName()
	{
		return "Star Micronics TSP100";
	
	} // getPhysicalDeviceName

	//
	// "cap" properties.
	//

	public int capCharacterSet()
	{
		return POSPrinterConst.PTR_CCS_ASCII;
		
	} // capCharacterSet

	public boolean capCompareFirmwareVersion()
	{
		return false;
		
	} // capCompareFirmwareVersion

	public boolean capConcurrentJrnRec()
	{ 
		return false; 
	
	} // capConcurrentJrnRec

	public boolean capConcurrentJrnSlp()
	{ 
		return false; 
	
	} // capConcurrentJrnSlp

	public boolean capConcurrentPageMode()
	{ 
		return false; 
	
	} // capConcurrentPageMode

	public boolean capConcurrentRecSlp()
	{ 
		return false; 
	
	} // capConcurrentRecSlp

	public boolean capCoverSensor()
	{ 
		return true; 
	
	} // capCoverSensor

	public boolean capJrnPresent()
	{ 
		return false; 
	
	} // capJrnPresent

	public int capPowerReporting()
	{
		return JposConst.JPOS_PR_ADVANCED;

	} // capPowerReporting

	public boolean capRecPresent()
	{ 
		return true; 
	
	} // capRecPresent

	public boolean capSlpPresent()
	{ 
		return false; 
	
	} // capSlpPresent

	public boolean capStatisticsReporting()
	{
		return false;

	} // capStatisticsReporting

	public boolean capUpdateFirmware()
	{
		return false;

	} // capUpdateFirmware

	public boolean capUpdateStatistics()
	{
		return false;

	} // capUpdateStatistics
	
	//
	// "get/set" properties which don't require capability checks.
	//

	public void setCharacterSet(int characterSet) throws JposException
	{
		// Accepts only the code pages listed here and stores the number unchanged; any other value
		// throws JPOS_E_ILLEGAL and leaves the previous set in place. This list has to stay in
		// step with the switch in initializeCommand, which turns the stored number into the byte
		// sent to the printer; 998 is accepted here and reaches that switch's default.
		switch(characterSet)
		{
		case 437 :
		case 737 :
		case 772 :
		case 774 :
		case 851 :
		case 852 :
		case 855 :
		case 857 :
		case 858 :
		case 860 :
		case 861 :
		case 862 :
		case 863 :
		case 864 :
		case 865 :
		case 866 :
		case 869 :
		case 874 :
		case 928 :
		case 932 :
		case 998 :
		case 999 :
		case 1001 :
		case 1250 :
		case 1251 :
		case 1252 :
		case 2001 :
		case 3001 :
		case 3002 :
		case 3011 :
		case 3012 :
		case 3021 :
		case 3041 :
		case 3840 :
		case 3841 :
		case 3843 :
		case 3844 :
		case 3845 :
		case 3846 :
		case 3847 :
		case 3848 :
			m_characterSet = characterSet;
			break;
			
		default :
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified character set is not supported.");
		}

	} // setCharacterSet

	public int getCharacterSet()
	{
		return m_characterSet; 
	
	} // getCharacterSet

	//
	// "get" properties which require capability checks.
	//

	public String getCharacterSetList()
	{
		return "";

	} // getCharacterSetList

	public String getFontTypefaceList()
	{
		return "";
	
	} // getFontTypefaceList

	public int getPageModeStation()
	{
		return 0;

	} // getPageModeStation

	public int getRotateSpecial()
	{
		return m_rotateSpecial;

	} // getRotateSpecial

	//
	// "set" properties which require capability checks.
	//

	public void setPageModeStation(int pageModeStation) throws JposException
	{
		// Always throws, in line with capRecPageMode returning false.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "This operation is illegal because the specified station does not support this function.");

	} // setPageModeStation

	public void setRotateSpecial(int rotateSpecial) throws JposException
	{
		// Only normal and 180-degree rotation pass; the exception is thrown before the assignment,
		// so a rejected value leaves m_rotateSpecial as it was.
		if(rotateSpecial == POSPrinterConst.PTR_RP_NORMAL || rotateSpecial == POSPrinterConst.PTR_RP_ROTATE180) {
			// do nothing.
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This operation is illegal because the specified rotation mode is not supported.");
		}
		m_rotateSpecial = rotateSpecial;

	} // setRotateSpecial

	public PrintStation getPrintStation(int station) throws JposException
	{
		// The returned object is the one built in the constructor, so every caller shares the same
		// station settings.
		if(station == POSPrinterConst.PTR_S_RECEIPT) {
			return m_receiptStation;
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified station is unsupported.");
		}

	} // getPrintStation

	//
	// station classes.
	//

	private class TSP100ReceiptStation extends ReceiptStation
	{
		/**
		 * Copies the optional cutterEquipped property only when it exists and is typed Boolean, so
		 * a missing or differently typed entry leaves the field false. Field initializers run
		 * before this body, so the value read here is not overwritten by the initializer.
		 */
		public TSP100ReceiptStation(JposEntry entry) throws JposException
		{
			Object value;

			if(entry.hasPropertyWithName("cutterEquipped") == true) {
				if(entry.getPropertyType("cutterEquipped") == Boolean.class) {
					value = entry.getPropertyValue("cutterEquipped");
					m_cutterEquipped = (Boolean)value;
				}
			}

		} // TSP100ReceiptStation

		public int getStation()
		{
			return POSPrinterConst.PTR_S_RECEIPT;

		} // getStation

		public double getDotHeight()
		{ 
			return 0.125; 
		
		} // getDotHeight
		
		public double getDotWidth()
		{
			return 0.125; 
			
		} // getDotWidth

		//
		// command generation methods.
		// override the ones that apply to this printer.
		//
		
		public OutputDataSet stationSelectCommand()
		{
			// The set carries no data bytes and validation code 0; with a single station there is
			// nothing to select.
			OutputDataSet command = new OutputDataSet(new Integer(0));
			return command;
		
		} // stationSelectCommand
		
		public OutputDataSet initializeCommand()
		{
			int bufferIndex = 0;
		
			// The sequence is 26 bytes when spacing is 24 and 27 otherwise, because the spacing
			// step below writes one byte in the first case and two in the second. This length and
			// that branch must change together, or the buffer overflows or keeps a trailing zero
			// byte.
			int commandLength = 0;
			if(m_lineSpacing != 24) {
				commandLength = 27;
			} else {
				commandLength = 26;
			}
			
			byte[] buffer = new byte[commandLength];
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 29;
			buffer[bufferIndex++] = 116;
			// Maps the stored code page to the byte sent after the three leading bytes; 999 and
			// 1252 both give 32, and any value without a case writes 0.
			switch(m_characterSet) {
			case 437: 
				buffer[bufferIndex++] = 1;
				break;
			case 737:
				buffer[bufferIndex++] = 15;
				break;
			case 772:
				buffer[bufferIndex++] = 19;
				break;
			case 774:
				buffer[bufferIndex++] = 20;
				break;
			case 851:
				buffer[bufferIndex++] = 16;
				break;
			case 852:
				buffer[bufferIndex++] = 5;
				break;
			case 855:
				buffer[bufferIndex++] = 11;
				break;
			case 857:
				buffer[bufferIndex++] = 12;
				break;
			case 858:
				buffer[bufferIndex++] = 4;
				break;
			case 860:
				buffer[bufferIndex++] = 6;
				break;
			case 861:
				buffer[bufferIndex++] = 7;
				break;
			case 862:
				buffer[bufferIndex++] = 13;
				break;
			case 863:
				buffer[bufferIndex++] = 8;
				break;
			case 864:
				buffer[bufferIndex++] = 14;
				break;
			case 865:
				buffer[bufferIndex++] = 9;
				break;
			case 866:
				buffer[bufferIndex++] = 10;
				break;
			case 869:
				buffer[bufferIndex++] = 17;
				break;
			case 874:
				buffer[bufferIndex++] = 21;
				break;
			case 928:
				buffer[bufferIndex++] = 18;
				break;
			case 932:
				buffer[bufferIndex++] = 2;
				break;
			case 999:
				buffer[bufferIndex++] = 32;
				break;
			case 1001:
				buffer[bufferIndex++] = 72;
				break;
			case 1250:
				buffer[bufferIndex++] = 33;
				break;
			case 1251:
				buffer[bufferIndex++] = 34;
				break;
			case 1252:
				buffer[bufferIndex++] = 32;
				break;
			case 2001:
				buffer[bufferIndex++] = 73;
				break;
			case 3001:
				buffer[bufferIndex++] = 74;
				break;
			case 3002:
				buffer[bufferIndex++] = 75;
				break;
			case 3011:
				buffer[bufferIndex++] = 76;
				break;
			case 3012:
				buffer[bufferIndex++] = 77;
				break;
			case 3021:
				buffer[bufferIndex++] = 78;
				break;
			case 3041:
				buffer[bufferIndex++] = 79;
				break;
			case 3840:
				buffer[bufferIndex++] = 64;
				break;
			case 3841:
				buffer[bufferIndex++] = 65;
				break;
			case 3843:
				buffer[bufferIndex++] = 66;
				break;
			case 3844:
				buffer[bufferIndex++] = 67;
				break;
			case 3845:
				buffer[bufferIndex++] = 68;
				break;
			case 3846:
				buffer[bufferIndex++] = 69;
				break;
			case 3847:
				buffer[bufferIndex++] = 70;
				break;
			case 3848:
				buffer[bufferIndex++] = 71;
				break;
			default:
				buffer[bufferIndex++] = 0;
				break;
			}
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 32;
			// Only 38 and 44 have their own byte; 48, the widest value setRecLineChars stores and
			// the field's starting value, takes the default 0.
			switch(m_lineCharacters) {
			case 38:
				buffer[bufferIndex++] = 3;
				break;
			case 44:
				buffer[bufferIndex++] = 1;
				break;
			default:
				buffer[bufferIndex++] = 0;
				break;
			}
			buffer[bufferIndex++] = 27;
			// Spacing 24 takes the one-byte form; the only other value setRecLineSpacing stores is
			// 32, which takes the two-byte form.
			if(m_lineSpacing == 24) {
				buffer[bufferIndex++] = 48;
			} else {
				buffer[bufferIndex++] = 122;
				buffer[bufferIndex++] = 49;
			}
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 70;
			// The groups from here on share their leading bytes with other commands in this class:
			// the 45 pair with underlineCommand (48 here, 49 there), the 87 and 104 triples with
			// multipleWidthCommand and multipleHeightCommand, and the final four bytes with
			// centerCommand and rightJustifyCommand (48 here, 49 and 50 there).
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 45;
			buffer[bufferIndex++] = 48;
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 53;
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 87;
			buffer[bufferIndex++] = 48;
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 104;
			buffer[bufferIndex++] = 48;
			buffer[bufferIndex++] = 27;
			buffer[bufferIndex++] = 29;
			buffer[bufferIndex++] = 97;
			buffer[bufferIndex++] = 48;
			
			// Validation code 0, since nothing in this sequence is clamped.
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // initializeCommand

		public OutputDataSet feedCommand(int feedLines)
		{
			int validationData = 0;
			
			// Clamps the count to 1..127 and marks the clamp with JPOS_E_ILLEGAL instead of
			// throwing; 0 sends 1 and 200 sends 127, both marked. 127 is the largest positive
			// byte, so the cast below never goes negative.
			if(feedLines < 1) {
				feedLines = 1;
				validationData = JposConst.JPOS_E_ILLEGAL;
			} else
			if(feedLines > 127) {
				feedLines = 127;
				validationData = JposConst.JPOS_E_ILLEGAL;
			}
		
			byte[] buffer = new byte[3];
			buffer[0] = 27;
			buffer[1] = 97;
			buffer[2] = (byte)feedLines;
			
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // feedCommand

		public OutputDataSet lineFeedCommand()
		{
			byte[] buffer = new byte[1];
			buffer[0] = 10;
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // lineFeedCommand

		public OutputDataSet feedUnitsCommand(int feedUnits)
		{
			int validationData = 0;
			// Halves the request, rounding an odd value up and marking it; 7 becomes 4 with
			// JPOS_E_ILLEGAL, while 10 becomes 5 unmarked.
			if(feedUnits % 2 != 0) {
				feedUnits = (feedUnits / 2) + 1;
				validationData = JposConst.JPOS_E_ILLEGAL;
			} else {
				feedUnits = (feedUnits / 2);
			}
			// The halved value is then clamped to 1..255: 600 halves to 300 and ends at 255, and 0
			// or a negative request ends at 1, each marked. Values from 128 to 255 are stored by
			// the cast as negative Java bytes with the same unsigned bit pattern.
			if(feedUnits < 1) {
				feedUnits = 1;
				validationData = JposConst.JPOS_E_ILLEGAL;			
			} else if(feedUnits > 255) {
				feedUnits = 255;
				validationData = JposConst.JPOS_E_ILLEGAL;			
			}
		
			byte[] buffer = new byte[3];
			buffer[0] = 27;
			buffer[1] = 74;
			buffer[2] = (byte)feedUnits;
			
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // feedUnitsCommand

		public OutputDataSet boldCommand()
		{
			// Fixed two bytes with no argument; initializeCommand sends the same first byte
			// followed by 70.
			byte[] buffer = new byte[2];
			buffer[0] = 27;
			buffer[1] = 69;
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // bold

		public OutputDataSet underlineCommand(int underline)
		{
			// Emits a fixed three-byte sequence ending in 49; initializeCommand sends the same
			// first two bytes followed by 48.
			byte[] buffer = new byte[3];
			buffer[0] = 27;
			buffer[1] = 45;
			buffer[2] = 49;
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // underline

		public OutputDataSet reverseVideoCommand()
		{
			// Fixed two bytes; initializeCommand sends the same first byte followed by 53.
			byte[] buffer = new byte[2];
			buffer[0] = 27;
			buffer[1] = 52;
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // reverseVideoCommand

		public OutputDataSet multipleWidthCommand(int characterWidth)
		{
			int validationData = 0;

			// Clamps the multiplier to 1..6, marking any clamp, then sends it minus one; a request
			// of 2 sends 1, and 9 is marked and sends 5.
			if(characterWidth < 1) {
				characterWidth = 1;
				validationData = JposConst.JPOS_E_ILLEGAL;
			} else
			if(characterWidth > 6) {
				characterWidth = 6;
				validationData = JposConst.JPOS_E_ILLEGAL;
			}
			characterWidth--;
			
			byte[] buffer = new byte[3];
			buffer[0] = 27;
			buffer[1] = 87;
			buffer[2] = (byte)characterWidth;
			
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // multipleWidthCommand

		public OutputDataSet multipleHeightCommand(int characterHeight)
		{
			int validationData = 0;

			// Same clamping and minus-one offset as multipleWidthCommand, with 104 as the second
			// byte.
			if(characterHeight < 1) {
				characterHeight = 1;
				validationData = JposConst.JPOS_E_ILLEGAL;
			} else
			if(characterHeight > 6) {
				characterHeight = 6;
				validationData = JposConst.JPOS_E_ILLEGAL;
			}
			characterHeight--;
			
			byte[] buffer = new byte[3];
			buffer[0] = 27;
			buffer[1] = 104;
			buffer[2] = (byte)characterHeight;
			
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // multipleHeightCommand

		public OutputDataSet centerCommand()
		{
			// Same four-byte form as rightJustifyCommand and the end of initializeCommand; only
			// the final byte, 49 here, tells them apart.
			byte[] buffer = new byte[4];
			buffer[0] = 27;
			buffer[1] = 29;
			buffer[2] = 97;
			buffer[3] = 49;			
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // centerCommand

		public OutputDataSet rightJustifyCommand()
		{
			byte[] buffer = new byte[4];
			buffer[0] = 27;
			buffer[1] = 29;
			buffer[2] = 97;
			buffer[3] = 50;			
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // rightJustifyCommand

		public String getCheckHealthData()
		{
			// Returns print text rather than printer bytes, built from UnifiedPOS escape
			// sequences: ESC|bC bold, ESC|uC underline, ESC|rvC reverse video, ESC|4C double width
			// and height, ESC|cA and ESC|rA centre and right alignment, and ESC|N back to normal.
			// Each sample line names the style it shows.
			final char ESC = 27;
			final char LF  = 10;
			
			StringBuffer data = new StringBuffer();
			
			data.append(ESC);
			data.append("|bC");
			data.append("TSP100 - CheckHealth");
			data.append(LF);
			
			// '\n' has the same value as LF, so this adds a blank line after the title.
			data.append('\n');
			
			// Every sample starts with ESC|N so the attribute of the line before does not carry
			// over into it.
			data.append(ESC);
			data.append("|N");
			data.append(ESC);
			data.append("|bC");
			data.append("bold");
			data.append(LF);

			data.append(ESC);
			data.append("|N");
			data.append(ESC);
			data.append("|uC");
			data.append("underline");
			data.append(LF);

			data.append(ESC);
			data.append("|N");
			data.append(ESC);
			data.append("|rvC");
			data.append("reverse");
			data.append(LF);

			data.append(ESC);
			data.append("|N");
			data.append(ESC);
			data.append("|4C");
			data.append("2x wide 2x high");
			data.append(LF);

			data.append(ESC);
			data.append("|N");
			data.append(ESC);
			data.append("|cA");
			data.append("center alignment");
			data.append(LF);

			data.append(ESC);
			data.append("|N");
			data.append(ESC);
			data.append("|rA");
			data.append("right aligment");
			data.append(LF);

			data.append(ESC);
			// ESC|N and the word normal are written as one literal here rather than as two
			// appends.
			data.append("|Nnormal");
			data.append(LF);
			
			return data.toString();
		
		} // getCheckHealthData
		
		//
		// other "cap" properties.
		//

		public boolean capRec2Color()
		{ 
			return true; 
		
		} // capRec2Color

		public boolean capRecBarcode()
		{ 
			return true; 
		
		} // capRecBarcode

		public boolean capRecBitmap()
		{ 
			return true; 
		
		} // capRecBitmap

		public boolean capRecBold()
		{ 
			return true; 
		
		} // capRecBold

		public boolean capRecDhigh()
		{ 
			return true; 
		
		} // capRecDhigh

		public boolean capRecDwide()
		{ 
			return true; 
		
		} // capRecDwide

		public boolean capRecDwideDhigh()
		{ 
			return true; 
		
		} // capRecDwideDhigh

		public boolean capRecEmptySensor()
		{ 
			return true; 
		
		} // capRecEmptySensor

		public boolean capRecItalic()
		{ 
			return false; 
		
		} // capRecItalic
		
		public boolean capRecLeft90()
		{ 
			return false; 
		
		} // capRecLeft90

		public boolean capRecNearEndSensor()
		{ 
			return false; 
		
		} // capRecNearEndSensor

		public boolean capRecPaperCut()
		{ 
			return true; 
		
		} // capRecPaperCut

		public boolean capRecRight90()
		{ 
			return false; 
		
		} // capRecRight90

		public boolean capRecRotate180()
		{ 
			return true; 
		
		} // capRecRotate180

		public boolean capRecStamp()
		{ 
			return false;
		
		} // capRecStamp

		public boolean capRecUnderline()
		{ 
			return true; 
		
		} // capRecUnderline

		//
		// other "cap" properties.
		//

		public int capRecCartridgeSensor()
		{ 
			return 0; 
		
		} // capRecCartridgeSensor
		
		public int capRecColor()
		{ 
			return 3; 
		
		} // capRecColor

		public int capRecMarkFeed()
		{ 
			return 0;
		
		} // capRecMarkFeed

		public boolean capRecPageMode() 
		{
			return false;

		} // capRecPageMode

		//
		// other "get/set" properties which require capability checks.
		//

		public void setRecLineChars(int recLineChars) throws JposException
		{
			// Rounds the request up to the nearest of the three widths initializeCommand can
			// select; 40 becomes 44, and 0 or a negative value becomes 38. Above 48 the field is
			// set to 48 before the exception is thrown, so even a rejected request changes the
			// stored value.
			if(recLineChars <= 38) {
				m_lineCharacters = 38;
			} else if(recLineChars <= 44) {
				m_lineCharacters = 44;
			} else if(recLineChars <= 48) {
				m_lineCharacters = 48;
			} else {
				m_lineCharacters = 48;
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}

		} // setRecLineChars
		
		public int getRecLineChars()
		{
			return m_lineCharacters; 
		
		} // getRecLineChars

		public String getRecLineCharsList()
		{
			return "";
		
		} // getRecLineCharsList

		/**
		 * Accepts any value and stores nothing, so getRecLineHeight keeps returning 24.
		 */
		public void setRecLineHeight(int recLineHeight) throws JposException
		{
			// not supported.
		
		} // setRecLineHeight
		
		public int getRecLineHeight()
		{ 
			return 24; 
		
		} // getRecLineHeight

		public void setRecLineSpacing(int recLineSpacing) throws JposException
		{
			// Stores 24 for any request up to 24 and 32 for anything larger, so 30 becomes 32;
			// initializeCommand and getRecLinesToPaperCut both read the result.
			if(recLineSpacing <= 24){
				m_lineSpacing = 24;
			} else {
				m_lineSpacing = 32;
			}

		} // setRecLineSpacing
		
		public int getRecLineSpacing()
		{ 
			return m_lineSpacing; 
			
		} // getRecLineSpacing
		
		public int getRecLineWidth()
		{
			return m_recLineWidth; 
			
		} // getRecLineWidth

		public void setRecLetterQuality(boolean recLetterQuality)
		{
			m_letterQuality = recLetterQuality;

		} // setRecLetterQuality

		public boolean getRecLetterQuality()
		{
			return m_letterQuality;

		} // getRecLetterQuality

		public int getRecSidewaysMaxLines()
		{
			return 0; 
			
		} // getRecSidewaysMaxLines

		public int getRecSidewaysMaxChars()
		{
			return 0; 
			
		} // getRecSidewaysMaxChars

		public int getRecLinesToPaperCut()
		{
			// Integer division gives 5 lines at spacing 24 and 3 at spacing 32; the field only
			// ever holds 24 or 32 in this class, so the divisor is never 0.
			return  (120 / m_lineSpacing);
		
		} // getRecLinesToPaperCut

		public String getRecBarcodeRotationList()
		{
			// The two rotations listed for barcodes and bitmaps are the same two that
			// setRotateSpecial and the command methods accept.
			return "0,180";
			
		} // getRecBarcodeRotationList

		public String getRecBitmapRotationList()
		{
			return "0,180";
			
		} // getRecBitmapRotationList

		public OutputDataSet paperCutCommand(int cutType, boolean usePrintBuffer)
		{
			int validationData = 0;
		
			byte paperType = 0;
		
			// if a partial cut is possible, use the specified percentage.
			if(m_capPartialCut == true) {
				// With partial cuts allowed, the third byte depends on both inputs: 100 or more
				// without the print buffer gives 0, under 100 gives 1, and with the print buffer
				// the same two cases give 2 and 3. Requests of 100 or more are marked
				// JPOS_E_ILLEGAL but their bytes are still sent; for example cutType 50 without
				// the print buffer sends byte 1 with no mark.
				if(cutType >= 100 && usePrintBuffer == false) {
					paperType = 0;
					validationData = JposConst.JPOS_E_ILLEGAL;
				} else
				if(cutType < 100 && usePrintBuffer == false) {
					paperType = 1;
				} else
				if(cutType >= 100 && usePrintBuffer == true) {
					paperType = 2;
					validationData = JposConst.JPOS_E_ILLEGAL;
				} else
				if(cutType < 100 && usePrintBuffer == true) {
					paperType = 3;
				}
			// if only full cuts are possible, ignore the specified percentage.
			} else {
				// Every request is marked here; without the print buffer the returned set has no
				// bytes at all, and with it the character 'T' becomes the third byte.
				validationData = JposConst.JPOS_E_ILLEGAL;
				if(usePrintBuffer == false) {
					OutputDataSet command = new OutputDataSet(new Integer(validationData));
					return command;
				}
				paperType = 'T';
			}
		
			byte[] buffer = new byte[3];
			buffer[0] = 27;
			buffer[1] = 100;
			buffer[2] = paperType;
		
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // paperCutCommand

		public OutputDataSet bitmapCommand(Image image, int width, int alignment, int rotation) throws JposException
		{
			// Splits the image into bands 24 dots high, each sent as an absolute position, one
			// bit-image command with three bytes per column, an optional move to the right edge, a
			// one-column blank image and a paper feed. A single leading byte sets the rotation for
			// the whole image. Width and height are read after any scaling, and every offset is
			// measured against m_recLineWidth.
			final byte ESC = 27;
		
			int validationData = 0;
			byte[] buffer = null;
		
			try {
				// if the width specified is not ptr_bm_asis, scale the image.
				if(width != -11) {
					// Height -1 keeps the aspect ratio. Wrapping the result in an ImageIcon waits
					// for the scaled image to load, so getWidth and getHeight below return real
					// sizes instead of -1.
					Image scaledImage = image.getScaledInstance(width, -1, Image.SCALE_DEFAULT);
					image = new ImageIcon(scaledImage).getImage();
				}
			
				// get the bitmap width and height.
				width = image.getWidth(null);
				int height = image.getHeight(null);
		
				// verify the width of the image.
				if(width <= 0) {
					// A width of 0 or less, which includes the -1 of an image whose size is not
					// known, is refused along with an image wider than the line; both exceptions
					// pass through the catch below unchanged.
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap width is 0.");
				} else
				if(width > m_recLineWidth) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the bitmap is too wide.");
				}
		
				// if the caller specified ptr_bm_left, bm_center or bm_right, set the alignment value.
				if(alignment == POSPrinterConst.PTR_BM_LEFT) {
					// The three named alignments become dot offsets from the left edge, and any
					// other value is used directly as an offset. For a 300-dot image, centre gives
					// (576 - 300) / 2 = 138 and right gives 276.
					alignment = 0;
				} else
				if(alignment == POSPrinterConst.PTR_BM_CENTER) {
					alignment = (m_recLineWidth - width) / 2;
				} else
				if(alignment == POSPrinterConst.PTR_BM_RIGHT) {
					alignment = m_recLineWidth - width;
				}
		
				// convert the picture into a bitmap.
				BufferedImage newImage = null;
				// Drawing onto a white-filled RGB image turns transparent areas white and gives
				// getRGB one fixed pixel format to pass to convertColor2Mono.
				newImage = new BufferedImage(
							image.getWidth(null),
							image.getHeight(null),
							BufferedImage.TYPE_INT_RGB);
				Graphics g = newImage.createGraphics();
				g.setColor(Color.WHITE); 
				g.fillRect(0, 0, image.getWidth(null), image.getHeight(null)); 
				g.drawImage(image, 0, 0, null);
				g.dispose();
		
				// calculate the byte count of the command; each band of 24 dots gets its own header and trailer.
				int commandLength = 0;
				// Each band needs 5 position bytes, a 4-byte image header, 3 bytes per column, 5
				// more for the right-edge move when space remains, 7 for the blank column and 3
				// for the feed; one rotation byte comes first, and a partial last band counts as a
				// full one. Width 100, height 50, left aligned: 475 dots remain, each band is
				// 5+4+300+5+7+3 = 324, three bands give 1 + 972 = 973 bytes. The move condition
				// here must match the one in the loop.
				if(height % 24 != 0) {
					if (m_recLineWidth - alignment - width - 1 > 0)
					{
						commandLength = 1 + ((5 + 4 + (width * 3) + 5 + 7 + 3) * ((height / 24) + 1));
					}
					else
					{
						commandLength = 1 + ((5 + 4 + (width * 3) + 7 + 3) * ((height / 24) + 1));
					}
				} else {
					if (m_recLineWidth - alignment - width - 1 > 0)
					{
						commandLength = 1 + ((5 + 4 + (width * 3) + 5 + 7 + 3) * (height / 24));
					}
					else
					{
						commandLength = 1 + ((5 + 4 + (width * 3) + 7 + 3) * (height / 24));
					}
		
				}
				buffer = new byte[commandLength];
				
				// reset contents of buffer to 0.
				for(int loop = 0; loop < commandLength; loop++) {
					buffer[loop] = 0;
				}
		
				// initialize variables used in the loop.
				int index = 0;
				int rowOffset = 0;
				int colOffset = 0;
		
				// put the printer in rotation mode
				if(rotation == POSPrinterConst.PTR_RP_NORMAL) {
					// The same bytes rotateCommand sends; any rotation other than normal takes the
					// second byte here.
					buffer[index++] = 18;
				} else {
					buffer[index++] = 15;
				}
		
				// print the image.
				while(rowOffset < height) {
					// set the absolute print position.
					buffer[index++] = ESC;
					buffer[index++] = 29;
					buffer[index++] = 65;
					// The 16-bit offset is sent low byte first; an offset of 300 goes out as 44
					// then 1.
					buffer[index++] = (byte)(alignment % 256);
					buffer[index++] = (byte)(alignment / 256);
					
					// bit image command with the column count.
					buffer[index++] = ESC;
					buffer[index++] = 0x58;
					// The column count, low byte first, must equal the number of three-byte
					// columns written below.
					buffer[index++] = (byte)(width % 256);
					buffer[index++] = (byte)(width / 256);

					// for each column in the bitmap...
					colOffset = 0;	
					if(rotation == POSPrinterConst.PTR_RP_NORMAL) {

						while(colOffset < width) {

							// Falls through from the case equal to the rows left in the band, so
							// only rows that exist are read; 24 or more lands on default and reads
							// all of them. The band's row 0 goes to bit 0x80 of the first byte and
							// row 23 to bit 0x01 of the third. With height 50 the third band
							// starts at 48 with 2 rows left: case 2 reads row 49 into 0x40, then
							// the line after the switch reads row 48 into 0x80.
							switch(height - rowOffset) {
							case 1:
								break;
							default:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+23))) buffer[index+2] |= 0x01;
							case 23:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+22))) buffer[index+2] |= 0x02;
							case 22:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+21))) buffer[index+2] |= 0x04;
							case 21:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+20))) buffer[index+2] |= 0x08;
							case 20:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+19))) buffer[index+2] |= 0x10;
							case 19:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+18))) buffer[index+2] |= 0x20;
							case 18:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+17))) buffer[index+2] |= 0x40;
							case 17:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+16))) buffer[index+2] |= 0x80;
							case 16:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+15))) buffer[index+1] |= 0x01;
							case 15:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+14))) buffer[index+1] |= 0x02;
							case 14:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+13))) buffer[index+1] |= 0x04;
							case 13:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+12))) buffer[index+1] |= 0x08;
							case 12:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+11))) buffer[index+1] |= 0x10;
							case 11:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+10))) buffer[index+1] |= 0x20;
							case 10:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+9))) buffer[index+1] |= 0x40;
							case 9:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+8))) buffer[index+1] |= 0x80;
							case 8:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+7))) buffer[index] |= 0x01;
							case 7:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+6))) buffer[index] |= 0x02;
							case 6:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+5))) buffer[index] |= 0x04;
							case 5:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+4))) buffer[index] |= 0x08;
							case 4:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+3))) buffer[index] |= 0x10;
							case 3:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+2))) buffer[index] |= 0x20;
							case 2:
								if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset+1))) buffer[index] |= 0x40;
								break;
							}
							// The band's top row is read outside the switch because every band has
							// at least one row, which is also why case 1 breaks at once.
							if(convertColor2Mono(newImage.getRGB(colOffset, rowOffset))) buffer[index] |= 0x80;
							index += 3;
			
							// next column.
							colOffset++;
						}
					} else if(rotation == POSPrinterConst.PTR_RP_ROTATE180) {
						
						while(colOffset < width) {
		
							// switch from the bottom of the bitmap so that if there's a partial
							// print line, the program won't flow through.
							switch(height - rowOffset) {
							case 1:
								break;
							default:
								// get the bit value from the image.
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 24))) buffer[index] |= 0x80;
							case 23:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 23))) buffer[index] |= 0x40;
							case 22:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 22))) buffer[index] |= 0x20;
							case 21:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 21))) buffer[index] |= 0x10;
							case 20:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 20))) buffer[index] |= 0x08;
							case 19:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 19))) buffer[index] |= 0x04;
							case 18:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 18))) buffer[index] |= 0x02;
							case 17:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 17))) buffer[index] |= 0x01;

							case 16:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 16))) buffer[index+1] |= 0x80;
							case 15:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 15))) buffer[index+1] |= 0x40;
							case 14:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 14))) buffer[index+1] |= 0x20;
							case 13:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 13))) buffer[index+1] |= 0x10;
							case 12:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 12))) buffer[index+1] |= 0x08;
							case 11:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 11))) buffer[index+1] |= 0x04;
							case 10:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 10))) buffer[index+1] |= 0x02;
							case 9:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 9))) buffer[index+1] |= 0x01;

							case 8:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 8))) buffer[index+2] |= 0x80;
							case 7:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 7))) buffer[index+2] |= 0x40;
							case 6:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 6))) buffer[index+2] |= 0x20;
							case 5:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 5))) buffer[index+2] |= 0x10;
							case 4:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 4))) buffer[index+2] |= 0x08;
							case 3:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 3))) buffer[index+2] |= 0x04;
							case 2:
								if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 2))) buffer[index+2] |= 0x02;
								break;
							}
							if(convertColor2Mono(newImage.getRGB(colOffset, height - rowOffset - 1))) buffer[index+2] |= 0x01;
							index += 3;
							// next column.
							colOffset++;
						}
		
					}
					
					// next row.
					rowOffset += 24;
		
					// move the print position to the right edge of the line.
					if (m_recLineWidth - alignment - width - 1 > 0)
					{
						// The move covers what is left of the line minus the one blank column
						// written next, so alignment + width + (576 - alignment - width - 1) + 1
						// adds up to exactly 576. When nothing is left the move is skipped, as the
						// length calculation above also assumes.
						buffer[index++] = ESC;
						buffer[index++] = 29;
						buffer[index++] = 82;
						buffer[index++] = (byte)((m_recLineWidth - alignment - width - 1) % 256);
						buffer[index++] = (byte)((m_recLineWidth - alignment - width - 1) / 256);
					}

					// print one blank column to end the line.
					buffer[index++] = ESC;
					// The count of 1 in this header matches the three zero data bytes that follow
					// it.
					buffer[index++] = 0x58;
					buffer[index++] = 0x01;
					buffer[index++] = 0x00;
					buffer[index++] =  0x00;
					buffer[index++] = 0x00;
					buffer[index++] =  0x00;
		
					// feed the paper by 12 units.
					buffer[index++] = ESC;
					buffer[index++] = 74;
					buffer[index++] = 12;
				}
			} catch(JposException e) {
				// the width errors above keep their own code and message
				throw e;
			} catch(Exception e) {
				// Any other failure while building, such as a null image or a pixel read outside
				// the image, is reported as JPOS_E_EXTENDED with the bad-format extended code.
				throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
			}
			
			// validationData stays 0 here, because every problem in this method throws instead of
			// being marked.
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // bitmapCommand

		public OutputDataSet barCodeCommand(	byte[]	barcodeData,
										int		symbology,
										int		height,
										int		width,
										int		alignment,
										int		textPosition,
										int		rotation) throws JposException
		{
			// Checks rotation, text position, height and width in that order, then picks a
			// symbology byte, validates the data and snaps the width to the value the chosen width
			// byte produces. The output is the rotation byte, an absolute position, the barcode
			// command with its data, and a terminating RS byte. Every check throws JPOS_E_ILLEGAL
			// rather than marking, so validationData stays 0, and the snapped width rather than
			// the requested one drives centre and right alignment.
			int validationData = 0;
			
			byte symbologyCode = 0;
			byte textPositionCode = 0;
			byte widthCode = 0;
			
			if(rotation != POSPrinterConst.PTR_RP_NORMAL && rotation != POSPrinterConst.PTR_RP_ROTATE180) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified rotation is not supported.");
			}
			
			// Only no text or text below the bars is supported; any other placement throws.
			if(textPosition == POSPrinterConst.PTR_BC_TEXT_NONE) {
				textPositionCode = 49;
			} else 
			if(textPosition == POSPrinterConst.PTR_BC_TEXT_BELOW) {
				textPositionCode = 50;
			} else {

				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified text placement is not supported.");
			}
			
			// The limit matches the single unsigned byte the height is written into.
			if(height < 1 || height > 255) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified height is not supported.");
			}
			// The request is checked against the line width before snapping, and the snapped width
			// can come out different from it.
			if(width < 1 || width > m_recLineWidth) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified width is not supported.");
			}
			
			//
			// validate the characters in the string and fix the width.
			//
			
			if(symbology == POSPrinterConst.PTR_BCS_UPCA) {
				symbologyCode = 49;
			
				// Accepts 11 or 12 ASCII digits. The width snaps to two, three or four times 95
				// dots, taking the largest step not above the request, or 190 for anything
				// smaller; 300 becomes 285 with width byte 50.
				if(barcodeData.length != 11 && barcodeData.length != 12) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes require 11 or 12 data digits to be specified.");
				}
				for(int i = 0; i < barcodeData.length; i++) {
					if(barcodeData[i] < 48 || barcodeData[i] > 57) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-A barcodes require all data digits to be between '0' and '9'.");
					}
				}
				if(width < 285) {
					width = 190;
					widthCode = 49;
				} else if(width < 380) {
					width = 285;
					widthCode = 50;
				} else {
					width = 380;
					widthCode = 51;
				}
				
			} else if(symbology == POSPrinterConst.PTR_BCS_UPCE) {
				symbologyCode = 48;
			
				// Same length and digit rules as UPC-A; the width steps are 2, 3 and 4 times 51
				// dots, and the snapping works the same way.
				if(barcodeData.length != 11 && barcodeData.length != 12) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes require 11 or 12 data digits to be specified.");
				}
				for(int i = 0; i < barcodeData.length; i++) {
					if(barcodeData[i] < 48 || barcodeData[i] > 57) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because UPC-E barcodes require all data digits to be between '0' and '9'.");
					}
				}
				if(width < 153) {
					width = 102;
					widthCode = 49;
				} else if(width < 204) {
					width = 153;
					widthCode = 50;
				} else {
					width = 204;
					widthCode = 51;
				}
			
			} else if(symbology == POSPrinterConst.PTR_BCS_EAN8) {
				symbologyCode = 50;
			
				// Takes 7 or 8 digits; the width steps are 2, 3 and 4 times 67 dots.
				if(barcodeData.length != 7 && barcodeData.length != 8) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN8 barcodes require 7 or 8 data digits to be specified.");
				}
				for(int i = 0; i < barcodeData.length; i++) {
					if(barcodeData[i] < 48 || barcodeData[i] > 57) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN8 barcodes require all data digits to be between '0' and '9'.");
					}
				}
				if(width < 201) {
					width = 134;
					widthCode = 49;
				} else if(width < 268) {
					width = 201;
					widthCode = 50;
				} else {
					width = 268;
					widthCode = 51;
				}
			
			} else if(symbology == POSPrinterConst.PTR_BCS_EAN13) {
				symbologyCode = 51;
			
				// Takes 12 or 13 digits, with the same width steps and bytes as UPC-A.
				if(barcodeData.length != 12 && barcodeData.length != 13) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN13 barcodes require 12 or 13 data digits to be specified.");
				}
				for(int i = 0; i < barcodeData.length; i++) {
					if(barcodeData[i] < 48 || barcodeData[i] > 57) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because JAN13 barcodes require all data digits to be between '0' and '9'.");
					}
				}
				if(width < 285) {
					width = 190;
					widthCode = 49;
				} else if(width < 380) {
					width = 285;
					widthCode = 50;
				} else {
					width = 380;
					widthCode = 51;
				}

			} else if(symbology == POSPrinterConst.PTR_BCS_Code39) {
				symbologyCode = 52;
			
				if(barcodeData.length < 1 || barcodeData.length > 255) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes require between 1 and 255 data digits to be specified.");
				}
			
				// Per-character amounts plus fixed start and end amounts give 7n + 13 and 3n + 6
				// for n characters; "ABC" gives 34 and 15. Digits, upper-case letters, space and $
				// % + - . / are accepted, and anything else, lower case included, throws.
				int minimumWidth = 7;
				int minimumGap = 3;

				for(int i = 0; i < barcodeData.length; i++) {
					if(	(barcodeData[i] >= 48 && barcodeData[i] <= 57) ||
						(barcodeData[i] >= 65 && barcodeData[i] <= 90)) { // A-Z
						minimumWidth += 7;
						minimumGap += 3;
					} else {
						switch(barcodeData[i]) {
						case 32: // space
						case 36: // $
						case 37: // %
						case 43: // +
						case 45: // -
						case 46: // .
						case 47: // /
							minimumWidth += 7;
							minimumGap += 3;
							break;
						default:
							throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because Code39 barcodes do not support 1 or more of the specified data digits.");
						}
					}
				}
			
				minimumWidth += 6;
				minimumGap += 3;
			
				// Nine candidate widths, each a fixed mix of minimumWidth and minimumGap in
				// ascending order. Each test compares against the next candidate, so the request
				// rounds down to the nearest candidate, or up to the smallest when it is below all
				// of them. With 34 and 15, a request of 140 is under 68 + 75 = 143, so the width
				// becomes 68 + 60 = 128 with byte 55.
				if(width < minimumWidth * 2 + minimumGap * 5) {
					width = minimumWidth * 2 + minimumGap * 4;
					widthCode = 55;
				} else if(width < minimumWidth * 2 + minimumGap * 6) {
					width = minimumWidth * 2 + minimumGap * 5;
					widthCode = 52;
				} else if(width < minimumWidth * 3 + minimumGap * 6) {
					width = minimumWidth * 2 + minimumGap * 6;
					widthCode = 49;
				} else if(width < minimumWidth * 3 + minimumGap * 8) {
					width = minimumWidth * 3 + minimumGap * 6;
					widthCode = 56;
				} else if(width < minimumWidth * 3 + minimumGap * 9) {
					width = minimumWidth * 3 + minimumGap * 8;
					widthCode = 53;
				} else if(width < minimumWidth * 4 + minimumGap * 8) {
					width = minimumWidth * 3 + minimumGap * 9;
					widthCode = 50;
				} else if(width < minimumWidth * 4 + minimumGap * 10) {
					width = minimumWidth * 4 + minimumGap * 8;
					widthCode = 57;
				} else if(width < minimumWidth * 4 + minimumGap * 12) {
					width = minimumWidth * 4 + minimumGap * 10;
					widthCode = 54;
				} else {
					width = minimumWidth * 4 + minimumGap * 12;
					widthCode = 51;
				}
			} else if(symbology == POSPrinterConst.PTR_BCS_ITF) {
				symbologyCode = 53;
			
				if(barcodeData.length < 1 || barcodeData.length > 255) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes require between 1 and 255 data digits to be specified.");
				}

				// An odd digit count gets one more digit's share, so 3 digits give the same totals
				// as 4: width 4 + 9 + 3 + 2 = 18 and gap 6 + 2 + 1 = 9.
				int minimumWidth = 4;
				int minimumGap = 0;
				for(int i = 0; i < barcodeData.length; i++) {
					if(barcodeData[i] < 48 || barcodeData[i] > 57) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because ITF barcodes require all data digits to be between '0' and '9'.");
					}
					minimumWidth += 3;
					minimumGap += 2;
				}
				if(barcodeData.length % 2 != 0) {
					minimumWidth += 3;
					minimumGap += 2;
				}
				minimumWidth += 2;
				minimumGap += 1;
			
				// Same round-down scheme as Code39, with a different set of mixes and byte order.
				// With 18 and 9 the smallest candidate is 36 + 36 = 72 with byte 52 and the next
				// is 81, so a request of 75 becomes 72.
				if(width < minimumWidth * 2 + minimumGap * 5) {
					width = minimumWidth * 2 + minimumGap * 4;
					widthCode = 52;
				} else if(width < minimumWidth * 2 + minimumGap * 6) {
					width = minimumWidth * 2 + minimumGap * 5;
					widthCode = 49;
				} else if(width < minimumWidth * 3 + minimumGap * 9) {
					width = minimumWidth * 2 + minimumGap * 6;
					widthCode = 55;
				} else if(width < minimumWidth * 4 + minimumGap * 8) {
					width = minimumWidth * 3 + minimumGap * 9;
					widthCode = 56;
				} else if(width < minimumWidth * 4 + minimumGap * 10) {
					width = minimumWidth * 4 + minimumGap * 8;
					widthCode = 53;
				} else if(width < minimumWidth * 4 + minimumGap * 12) {
					width = minimumWidth * 4 + minimumGap * 10;
					widthCode = 50;
				} else if(width < minimumWidth * 6 + minimumGap * 12) {
					width = minimumWidth * 4 + minimumGap * 12;
					widthCode = 57;
				} else if(width < minimumWidth * 6 + minimumGap * 15) {
					width = minimumWidth * 6 + minimumGap * 12;
					widthCode = 54;
				} else {
					width = minimumWidth * 6 + minimumGap * 15;
					widthCode = 51;
				}
			} else if(symbology == POSPrinterConst.PTR_BCS_Codabar) {
				symbologyCode = 56;
			
				if(barcodeData.length < 1 || barcodeData.length > 255) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because CodeBar-A barcodes require between 1 and 255 data digits to be specified.");
				}
			
				int minimumWidth = 0, minimumGap = 0;
				// Digits, $ and - add 6 and 2; A-D, a-d, +, ., / and : add 5 and 3; one is taken
				// off the width total afterwards. "A12B" gives 5+6+6+5-1 = 21 and 3+2+2+3 = 10.
				for(int i = 0; i < barcodeData.length; i++) {
					if(barcodeData[i] >= 48 && barcodeData[i] <= 57) {
						minimumWidth += 6;
						minimumGap += 2;
					} else if(barcodeData[i] >= 65 && barcodeData[i] <= 68) { // A-D
						minimumWidth += 5;
						minimumGap += 3;
					} else if(barcodeData[i] >= 97 && barcodeData[i] <= 100) { // a-d
						minimumWidth += 5;
						minimumGap += 3;
					} else {
						switch(barcodeData[i]) {
						case 36: // $
							minimumWidth += 6;
							minimumGap += 2;
							break;
						case 43: // +
							minimumWidth += 5;
							minimumGap += 3;
							break;
						case 45: // -
							minimumWidth += 6;
							minimumGap += 2;
							break;
						case 46: // .
							minimumWidth += 5;
							minimumGap += 3;
							break;
						case 47: // /
							minimumWidth += 5;
							minimumGap += 3;
							break;
						case 58: // :
							minimumWidth += 5;
							minimumGap += 3;
							break;
						default:
							throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because CodeBar-A barcodes do not support 1 or more of the specified data digits.");
						}
					}
				}
				minimumWidth--;
			
				// Same candidates and width bytes as Code39; with 21 and 10 the smallest candidate
				// is 42 + 40 = 82.
				if(width < minimumWidth * 2 + minimumGap * 5) {
					width = minimumWidth * 2 + minimumGap * 4;
					widthCode = 55;
				} else if(width < minimumWidth * 2 + minimumGap * 6) {
					width = minimumWidth * 2 + minimumGap * 5;
					widthCode = 52;
				} else if(width < minimumWidth * 3 + minimumGap * 6) {
					width = minimumWidth * 2 + minimumGap * 6;
					widthCode = 49;
				} else if(width < minimumWidth * 3 + minimumGap * 8) {
					width = minimumWidth * 3 + minimumGap * 6;
					widthCode = 56;
				} else if(width < minimumWidth * 3 + minimumGap * 9) {
					width = minimumWidth * 3 + minimumGap * 8;
					widthCode = 53;
				} else if(width < minimumWidth * 4 + minimumGap * 8) {
					width = minimumWidth * 3 + minimumGap * 9;
					widthCode = 50;
				} else if(width < minimumWidth * 4 + minimumGap * 10) {
					width = minimumWidth * 4 + minimumGap * 8;
					widthCode = 57;
				} else if(width < minimumWidth * 4 + minimumGap * 12) {
					width = minimumWidth * 4 + minimumGap * 10;
					widthCode = 54;
				} else {
					width = minimumWidth * 4 + minimumGap * 12;
					widthCode = 51;
				}
			
			} else if(symbology == POSPrinterConst.PTR_BCS_Code128_Parsed) {
				symbologyCode = 54;
			
				if(barcodeData.length < 1 || barcodeData.length > 255) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				// The width byte is fixed and the width is not snapped, so the requested width is
				// what alignment uses.
				widthCode = 49;
			
				// the data is converted in two passes: the first one counts the
				// converted length, the second one fills the allocated buffer.
				byte[] conversionBuffer = null;
				int conversionLength = 0;
				// Pass 0 runs with conversionBuffer null and only counts bytes; the buffer is then
				// allocated at that size and the count reset, and pass 1 writes the same bytes.
				// Both passes must take identical branches, which is why conversionState starts
				// again at 0 on each pass.
				for(int pass = 0; pass < 2; pass++) {
					int conversionState = 0;
					for(int i = 0; i < barcodeData.length; i++) {
						byte dataValue = barcodeData[i];
						if(conversionState == 0) {
							if(dataValue == 123) { // {
								conversionState = 1;
							} else {
								// Java bytes above 127 arrive negative, so the < 0 test is what
								// rejects non-ASCII data.
								if(dataValue < 0 || dataValue > 127) {
									throw new JposException(JposConst.JPOS_E_ILLEGAL);
								}
								// Control bytes become three bytes, % and 127 become two, and
								// everything else is copied as is. For "{A12%" the {A pair adds
								// nothing, 1 and 2 are copied and % becomes 37, 48, giving 4
								// bytes.
								if(dataValue >= 0 && dataValue <= 31) {
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = 37;
									}
									conversionLength++;
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = 64;
									}
									conversionLength++;
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = dataValue;
									}
									conversionLength++;
								} else if(dataValue == 37) { // %
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = 37;
									}
									conversionLength++;
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = 48;
									}
									conversionLength++;
								} else if(dataValue == 127) {
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = 37;
									}
									conversionLength++;
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = 53;
									}
									conversionLength++;
								} else {
									if(conversionBuffer != null) {
										conversionBuffer[conversionLength] = dataValue;
									}
									conversionLength++;
								}
							}
						} else {
							// the character following a "{".
							switch(dataValue) {
							// {1 to {4 become 37 followed by the digit, {A, {B, {C and {S add
							// nothing, {{ yields one literal {, and any other pair throws. A { at
							// the very end of the data produces no output.
							case 49: // 1
							case 50: // 2
							case 51: // 3
							case 52: // 4
								if(conversionBuffer != null) {
									conversionBuffer[conversionLength] = 37;
								}
								conversionLength++;
								if(conversionBuffer != null) {
									conversionBuffer[conversionLength] = dataValue;
								}
								conversionLength++;
								break;
							case 65: // A
							case 66: // B
							case 67: // C
							case 83: // S
								break;
							case 123: // {
								if(conversionBuffer != null) {
									conversionBuffer[conversionLength] = 123;
								}
								conversionLength++;
								break;
							default:
								throw new JposException(JposConst.JPOS_E_ILLEGAL);
							}
							conversionState = 0;
						}
					}
					if(conversionBuffer == null) {
						conversionBuffer = new byte[conversionLength];
						conversionLength = 0;
					}
				}
				// The 255 limit was checked on the raw input, so the converted data can be longer.
				barcodeData = conversionBuffer;
			
			} else {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This request failed because the specified symbology is not supported.");
			}
		
			//
			// calculate the alignment value.
			//
			
			if(alignment == POSPrinterConst.PTR_BC_LEFT) {
				// Named alignments use the snapped width: a UPC-A barcode snapped to 285 and
				// centred starts at (576 - 285) / 2 = 145. Any other value passes through as a dot
				// offset.
				alignment = 0;
			} else
			if(alignment == POSPrinterConst.PTR_BC_CENTER) {
				alignment = (m_recLineWidth - width) / 2;
			} else
			if(alignment == POSPrinterConst.PTR_BC_RIGHT) {
				alignment = m_recLineWidth - width;
			}
			
			//
			// generate the print command.
			//

			byte[] buffer = new byte[6 + (6 + barcodeData.length + 1)];
			// Sized for the rotation byte and 5 position bytes, then 6 header bytes, the converted
			// data and the closing RS byte.
			int index = 0;
		
			if(rotation == POSPrinterConst.PTR_RP_NORMAL) {
				buffer[index++] = 18;
			} else {
				buffer[index++] = 15;
			}
			buffer[index++] = 27; // esc
			buffer[index++] = 29; // GS
			buffer[index++] = 65; // A
			// The position is written low byte first, as in bitmapCommand.
			buffer[index++] = (byte)(alignment % 256);
			buffer[index++] = (byte)(alignment / 256);
			buffer[index++] = 27; // esc
			buffer[index++] = 98; // b
			buffer[index++] = symbologyCode;
			buffer[index++] = textPositionCode;
			buffer[index++] = widthCode;
			// Casting keeps heights up to 255 as the unsigned bit pattern the earlier check
			// allows.
			buffer[index++] = (byte)height;
					
			for(int i = 0; i < barcodeData.length; i++) {
				buffer[index++] = barcodeData[i];
			}
		
			buffer[index++] = 30; // RS
			
			OutputDataSet command = new OutputDataSet(new Integer(validationData));
			command.addOutputData(buffer);
			return command;
		
		} // barCodeCommand

		public OutputDataSet rotateCommand(int rotation) throws JposException
		{
			byte[] buffer = new byte[1];
		
			// Sends the same single bytes that begin bitmapCommand and barCodeCommand; any other
			// value leaves the byte at 0.
			if(rotation == POSPrinterConst.PTR_RP_NORMAL) {
				buffer[0] = 18;
			} else if(rotation == POSPrinterConst.PTR_RP_ROTATE180) {
				buffer[0] = 15;
			}
			
			OutputDataSet command = new OutputDataSet(new Integer(0));
			command.addOutputData(buffer);
			return command;
		
		} // rotateCommand

		//
		// private member variables.
		//

		boolean	m_cutterEquipped	= false;
		/**
		 * Only ever 24 or 32 here; selects the initializeCommand form and the lines-to-cut count.
		 */
		int		m_lineSpacing		= 24;			
		/**
		 * One of 38, 44 or 48, starting at the widest.
		 */
		int		m_lineCharacters	= 48;

		boolean	m_letterQuality	= false;
		
		/**
		 * Printable width in dots; bounds bitmap and barcode widths and is the base of every
		 * alignment offset.
		 */
		int m_recLineWidth	= 576;
		
		/**
		 * Selects between the two branches of paperCutCommand.
		 */
		boolean m_capPartialCut = true;
		boolean m_capTearBar	= false;
		
	} // TSP100ReceiptStation
	
	//
	// member variables.
	//

	int m_characterSet = POSPrinterConst.PTR_CS_ASCII;
	/**
	 * Returned by getRotateSpecial; setRotateSpecial replaces it only with the normal or
	 * 180-degree value.
	 */
	int m_rotateSpecial = 1;

	/**
	 * The single station that getPrintStation returns, created once for each printer object.
	 */
	ReceiptStation m_receiptStation;
	
	public TSP100(JposEntry entry) throws JposException
	{
		// Any JposException raised while building the station passes out of this constructor.
		m_receiptStation = new TSP100ReceiptStation(entry);
		
	} // TSP100
}
