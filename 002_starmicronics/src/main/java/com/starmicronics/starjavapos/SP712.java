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

// -----------------------------------------------------------------------
// Class SP712
//
// The class contains JavaPOS Printer members for the SP712
// single station dot printer.
// -----------------------------------------------------------------------
public class SP712 extends Printer {
	// Class SP712ReceiptStation Defining Receipt Station
	ReceiptStation m_receiptStation;
	// Variables
	int m_characterSet;
	int m_rotateSpecial;

	// Constructor
	public SP712(JposEntry entry) throws JposException {
		super(); 
		// Default RecStation Set to SP712
		m_receiptStation = new SP712ReceiptStation(entry);
		// Variables
        m_characterSet = POSPrinterConst.PTR_CS_ASCII;
        m_rotateSpecial = 1;
	}

	// ************ Printer Class Methods **********

	// Firmware Version Comparison not Supported
	public boolean capCompareFirmwareVersion() {
		return false;
	}

	// Advanced Power Reporting
	public int capPowerReporting() {
		return JposConst.JPOS_PR_ADVANCED;
	}

	// Statistics Reporting is Unsupported
	public boolean capStatisticsReporting() {
		return false;
	}

	// Firmware Updating not Supported
	public boolean capUpdateFirmware() {
		return false;
	}

	// Statistics Updating Number not Supported
	public boolean capUpdateStatistics() {
		return false;
	}

	// Physical Description for Device
	public String getPhysicalDeviceDescription() {
		return "Star Micronics single station dot printer";
	}

	// Physical Name for Device
	public String getPhysicalDeviceName() {
		return "Star Micronics SP712";
	}
	
	// Character Set Capability
	public int capCharacterSet() {
		return POSPrinterConst.PTR_CCS_ASCII; 
	}
	
	// No Concurrent Operations are Supported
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
	
	
	// Support for cover status
	public boolean capCoverSensor() {
		return true;
	}

	// Printer Operates with Receipt Paper Only
	public boolean capJrnPresent() {
		return false;
	}

	public boolean capRecPresent() {
		return true;
	}

	public boolean capSlpPresent() {
		return false;
	}

	// *********** Printer Class Methods Which Get, Set, or Construct
	public void setCharacterSet(int characterSet) throws JposException {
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
			m_characterSet = characterSet;
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"This request is illegal because the specified character set is not supported.");
		}
	}

	// Return the Current CharacterSet Value
	public int getCharacterSet() {
		return m_characterSet;
	}

	// Return Empty String as Character Set List is not Supported
	public String getCharacterSetList() {
		return "";
	}

	// Return Empty String as TypeFace Font List is not Supported
	public String getFontTypefaceList() {
		return "";
	}

	// Return NONE as PageMode is not Supported
	public int getPageModeStation() {
		return 0;
	}

	// Throws JposException Because This Function is not Supported
	public void setPageModeStation(int station) throws JposException {
		throw new JposException(
				JposConst.JPOS_E_ILLEGAL,
				"This operation is illegal because the specified station does not support this function.");
	}

	public int getRotateSpecial() {
		return m_rotateSpecial;
	}

	// Only Normal (1) and Rotate 180 (259) are Supported
	public void setRotateSpecial(int rotateSpecial) throws JposException {
		switch (rotateSpecial) {
		case POSPrinterConst.PTR_RP_NORMAL:
		case POSPrinterConst.PTR_RP_ROTATE180:
			m_rotateSpecial = rotateSpecial;
			break;
		default:
			throw new JposException(
					JposConst.JPOS_E_ILLEGAL,
					"This operation is illegal because the specified rotation mode is not supported.");
		}
	}
	
	// General Method to Return the Receipt Station
	// Override to Return Appropriate Class
	public PrintStation getPrintStation(int station) throws JposException {
		if ( station == POSPrinterConst.PTR_S_RECEIPT ) {
			return m_receiptStation;
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"This request is illegal because the specified station is unsupported.");
		}
	}

	
	// ***** Subclass Definition for SP712ReceiptStation ***********
	// Receipt Station of the SP712
	private class SP712ReceiptStation extends ReceiptStation {
		// Receipt Station Varables Definitions
		int m_lineSpacing;
		int m_lineCharacters;
		boolean m_letterQuality;
		int m_recLineWidth;
		boolean m_cutterEquipped;
		boolean m_capPartialCut;
		boolean m_capTearBar;

		public SP712ReceiptStation(JposEntry entry) throws JposException {
			// Initialize the Values of the Variables Defined Above
			// Variables
			m_cutterEquipped = false;
			m_lineSpacing = 12;
			m_lineCharacters = 42;
			m_letterQuality = false;
			m_recLineWidth = 210;
			m_capPartialCut = false;
			m_capTearBar = true;
		}

		public int getStation() {
			return POSPrinterConst.PTR_S_RECEIPT;
		}

		public double getDotHeight() {
			return 0.353;
		}

		public double getDotWidth() {
			return 0.3;
		}

		// Set up the Receipt Station
		public OutputDataSet stationSelectCommand() {
			int resultCode = 0;
			return new OutputDataSet(new Integer(resultCode));
		}

		public OutputDataSet initializeCommand() {
			int index = 0;
			byte cmd[] = new byte[26];
			// Select the Code Page for the Current Character Set
			cmd[index++] = 0x1b;
			cmd[index++] = 0x1d;
			cmd[index++] = 0x74;
			switch (m_characterSet) {
			case 437:
				cmd[index++] = 0x01;
				break;
			case 737:
				cmd[index++] = 0x0f;
				break;
			case 772:
				cmd[index++] = 0x13;
				break;
			case 774:
				cmd[index++] = 0x14;
				break;
			case 851:
				cmd[index++] = 0x10;
				break;
			case 852:
				cmd[index++] = 0x05;
				break;
			case 855:
				cmd[index++] = 0x0b;
				break;
			case 857:
				cmd[index++] = 0x0c;
				break;
			case 858:
				cmd[index++] = 0x04;
				break;
			case 860:
				cmd[index++] = 0x06;
				break;
			case 861:
				cmd[index++] = 0x07;
				break;
			case 862:
				cmd[index++] = 0x0d;
				break;
			case 863:
				cmd[index++] = 0x08;
				break;
			case 864:
				cmd[index++] = 0x0e;
				break;
			case 865:
				cmd[index++] = 0x09;
				break;
			case 866:
				cmd[index++] = 0x0a;
				break;
			case 869:
				cmd[index++] = 0x11;
				break;
			case 874:
				cmd[index++] = 0x15;
				break;
			case 928:
				cmd[index++] = 0x12;
				break;
			case 932:
				cmd[index++] = 0x02;
				break;
			case 999:
				cmd[index++] = 0x20;
				break;
			case 1001:
				cmd[index++] = 0x48;
				break;
			case 1250:
				cmd[index++] = 0x21;
				break;
			case 1251:
				cmd[index++] = 0x22;
				break;
			case 1252:
				cmd[index++] = 0x20;
				break;
			case 2001:
				cmd[index++] = 0x49;
			    break;
			case 3001:
				cmd[index++] = 0x4a;
			    break;
			case 3002:
				cmd[index++] = 0x4b;
			    break;
			case 3011:
				cmd[index++] = 0x4c;
			    break;
			case 3012:
				cmd[index++] = 0x4d;
			    break;
			case 3021:
				cmd[index++] = 0x4e;
			    break;
			case 3041:
				cmd[index++] = 0x4f;
			    break;
			case 3840:
				cmd[index++] = 0x40;
			    break;
			case 3841:
				cmd[index++] = 0x41;
			    break;
			case 3843:
				cmd[index++] = 0x42;
			    break;
			case 3844:
				cmd[index++] = 0x43;
			    break;
			case 3845:
				cmd[index++] = 0x44;
			    break;
			case 3846:
				cmd[index++] = 0x45;
			    break;
			case 3847:
				cmd[index++] = 0x46;
			    break;
			case 3848:
				cmd[index++] = 0x47;
			    break;
			default:
				cmd[index++] = 0x00;
				break;
			}
			// To Adjust the Character Line Characters
			cmd[index++] = 0x1b;
			switch ( m_lineCharacters ) { 
			case 23:
				cmd[index++] = 0x3a;  // 3a = :
				break;
			case 35:
				cmd[index++] = 0x50;  // 50 = P
				break;
			default:
				cmd[index++] = 0x4d;  // 4d = M
				break;
			}
			// Set the Line Spacing
			cmd[index++] = 0x1b;
			cmd[index++] = 0x41;
			cmd[index++] = (byte) m_lineSpacing;
			
			cmd[index++] = 0x1b;
			cmd[index++] = 0x32;
			cmd[index++] = 0x1b;
			cmd[index++] = 0x46;
			// Turn Off Underline Mode
			cmd[index++] = 0x1b;
			cmd[index++] = 0x2d;
			cmd[index++] = 0x30;
			cmd[index++] = 0x1b;
			cmd[index++] = 0x35;
			cmd[index++] = (byte) 0x14;
			// Normal Character Height
			cmd[index++] = 0x1b;
			cmd[index++] = 0x68;
			cmd[index++] = (byte) 0x30;
			// Left Alignment
			cmd[index++] = 0x1b;
			cmd[index++] = 0x1d;
			cmd[index++] = 0x61;
			cmd[index++] = 0x30;

			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		// Add Line Feeds to the Printer
		public OutputDataSet feedCommand(int steps) {
			int resultCode = 0;
			if (steps < 1) {
				steps = 1;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			} else if (steps > 127) {
				steps = 127;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			}
			byte cmd[] = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x61;
			cmd[2] = (byte) steps;
			OutputDataSet output = new OutputDataSet(new Integer(resultCode));
			output.addOutputData(cmd);
			return output;
		}
		
		// Add Single Line Feeds to the Printer
		public OutputDataSet lineFeedCommand() {
			byte cmd[] = new byte[1];
			cmd[0] = 0x0a;
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		// Add Units to the Printer
		public OutputDataSet feedUnitsCommand(int units) {
			int resultCode = 0;
			if (units < 1) {
				units = 1;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			} else if (units > 255) {
				units = 255;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			}
			byte cmd[] = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x4a;
			cmd[2] = (byte) units;
			OutputDataSet output = new OutputDataSet(new Integer(resultCode));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet feedReverseCommand(int units) {
			int resultCode = 0;
			if (units < 1) {
				units = 1;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			} else if (units > 255) {
				units = 255;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			}
			byte cmd[] = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x6a;
			cmd[2] = (byte) units;
			OutputDataSet output = new OutputDataSet(new Integer(resultCode));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet boldCommand() {
			byte cmd[] = new byte[2];
			cmd[0] = 0x1b;
			cmd[1] = 0x45;
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet underlineCommand(int column) {
			byte cmd[] = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x2d;
			cmd[2] = 0x31;     // 0 for Turning off Underline
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet alternateColorCommand() {
			byte cmd[] = new byte[2];
			cmd[0] = 0x1b;
			cmd[1] = 0x34;
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		// Reverse Video Uses the Same Command as the Alternate Color
		public OutputDataSet reverseVideoCommand() {
			byte cmd[] = new byte[2];
			cmd[0] = 0x1b;
			cmd[1] = 0x34;
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet multipleWidthCommand(int width) {
			int resultCode = 0;
			byte cmd[] = new byte[1];
			if (width < 1) {
				width = 1;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			} else if (width > 2) {
				width = 2;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			}
			switch (width) {
			case 1:
				cmd[0] = 0x14;
				break;
			case 2:
				cmd[0] = 0x0e;
				break;
			}
			OutputDataSet output = new OutputDataSet(new Integer(resultCode));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet multipleHeightCommand(int heightMult) {
			int resultCode = 0;
			byte cmd[] = new byte[3];
			if (heightMult < 1) {
				heightMult = 1;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			} else if (heightMult > 2) {
				heightMult = 2;
				resultCode = JposConst.JPOS_E_ILLEGAL;
			}
			// Decrement the Multiplier for the Printer Command
			heightMult -= 1; 
			cmd[0] = 0x1b;
			cmd[1] = 0x68;
			cmd[2] = (byte) heightMult;
			OutputDataSet output = new OutputDataSet(new Integer(resultCode));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet centerCommand() {
			byte cmd[] = new byte[4];
			cmd[0] = 0x1b;
			cmd[1] = 0x1d;
			cmd[2] = 0x61;
			cmd[3] = 0x31;
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet rightJustifyCommand() {
			byte cmd[] = new byte[4];
			cmd[0] = 0x1b;
			cmd[1] = 0x1d;
			cmd[2] = 0x61;
			cmd[3] = 0x32;
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

		public String getCheckHealthData() {
			StringBuffer buffer = new StringBuffer();
			// Append the Standard Data Requested 	
			buffer.append("");
			buffer.append("\033|bCSP712 - CheckHealth\n");
			buffer.append("");
			buffer.append('\n');
			buffer.append("\033|N\033|bCbold\n");
			buffer.append("\033|N\033|uCunderline\n");
			buffer.append("\033|N\033|rvCreverse\n");
			buffer.append("");
			buffer.append("");  
			buffer.append("\033|N\033|4C2x wide 2x high\n");
			buffer.append("\033|N\033|cAcenter alignment\n");
			buffer.append("\033|N\033|rAright aligment\n");
			buffer.append("\033|Nnormal\n");  
			buffer.append("");  
			// Return the Data String Appended
			return buffer.toString();
		}
		// ********** Define Specific Implementations
		public boolean capRec2Color() {
			return true;
		}
		
		public boolean capRecBarcode() {
			return false;
		}
		
		public boolean capRecBitmap() {
			return true;
		}
		
		public boolean capRecBold() {
			return true;
		}
		
		public boolean capRecDhigh() {
			return true;
		}
		
		public boolean capRecDwide() {
			return true;
		}
		
		public boolean capRecDwideDhigh() {
			return true;
		}
		
		public boolean capRecEmptySensor() {
			return true;
		}
		
		public boolean capRecItalic() {
			return false;
		}
		
		public boolean capRecLeft90() {
			return false;
		}
		
		public boolean capRecNearEndSensor() {
			return false;
		}
		
		public boolean capRecPaperCut() {
			return true;
		}
		
		public boolean capRecRight90() {
			return false;
		}
		
		public boolean capRecRotate180() {
			return true;
		}
		
		public boolean capRecStamp() {
			return false;
		}
		
		public boolean capRecUnderline() {
			return true;
		}
		
		// Cartridge Sensing Not Supported
		public int capRecCartridgeSensor() {
			return 0;
		}
		
		public int capRecColor() {
			return 3;
		}
		
		public int capRecMarkFeed() {
			return 0;
		}
		
		public boolean capRecPageMode() {
			return false;
		}
		
		// Set the Number of Characters per Line Used for Printing
		public void setRecLineChars(int recLineChars) throws JposException {
			if ( recLineChars <= 23 ) {
				m_lineCharacters = 23;				
			} else if ( recLineChars <= 35 ) {
				m_lineCharacters = 35;
			} else if ( recLineChars <= 42 ) {
				m_lineCharacters = 42;
			} else {
				m_lineCharacters = 42;
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"This request is illegal because the specified number of line characters exceeds the maximum number possible.");
			}
		}
		
		// Return the Number of Characters per Line Used for Printing
		public int getRecLineChars() {
			return m_lineCharacters;
		}
				
		// Return Empty String as the Line Characters List is not Supported
		public String getRecLineCharsList() {
			return "";
		}

		// Line Height is Fixed; the Setting is Ignored
		public void setRecLineHeight(int recLineHeight) throws JposException {
		}

		public int getRecLineHeight() {
			return 9;
		}

		// Set the Line Spacing, Limited to Between the Line Height and 85
		public void setRecLineSpacing(int recLineSpacing) throws JposException {
			if ( recLineSpacing <= getRecLineHeight() ) {
				m_lineSpacing = getRecLineHeight();
			} else if ( recLineSpacing <= 85 ) {
				m_lineSpacing = recLineSpacing;
			} else {
				m_lineSpacing = 85;    // Maximum is Defaulted Here
			}
		}

		public int getRecLineSpacing() {
			return m_lineSpacing;
		}

		// Return the Width of the Receipt Station in Dots
		public int getRecLineWidth() {
			return m_recLineWidth;
		}

		// Return a Boolean Setting
		public void setRecLetterQuality(boolean recLetterQuality) {
			m_letterQuality = recLetterQuality;
		}

		public boolean getRecLetterQuality() {
			return m_letterQuality;
		}

		// Printer Does not Support Printing Vertically
		public int getRecSidewaysMaxLines() {
			return 0;
		}

		// Printer Does not Support Printing Sideways
		public int getRecSidewaysMaxChars() {
			return 0;
		}

		public int getRecLinesToPaperCut() {
			return (120 / m_lineSpacing);
		}
		
		// JavaPOS Constants Converted to Strings
		public String getRecBarcodeRotationList() {
			return "0,180";
		}

		public String getRecBitmapRotationList() {
			return "0,180";
		}

		public OutputDataSet paperCutCommand(int feed, boolean blade) {
			int resultCode = 0;
			int sel = 0;			
			if ( m_capPartialCut == true ) {
				if ( (feed >= 100) && (blade == false) ) {
					sel = 0;
					resultCode = JposConst.JPOS_E_ILLEGAL;
				} else if ( (feed < 100) && (blade == false) ) {
					sel = 1;
				} else if ( (feed >= 100) && (blade == true) ) {
					sel = 2;
					resultCode = JposConst.JPOS_E_ILLEGAL;
				} else if ( (feed < 100) && (blade == true) ) {
					sel = 3;
				}
			} else {
				resultCode = JposConst.JPOS_E_ILLEGAL;
				if ( blade == false ) {
					return new OutputDataSet(new Integer(resultCode));
				}
				sel = 0x74;
			}
			byte cmd[] = new byte[3];
			cmd[0] = 0x1b;
			cmd[1] = 0x64;
			cmd[2] = (byte) sel;
			OutputDataSet output = new OutputDataSet(new Integer(resultCode));
			output.addOutputData(cmd);
			return output;
		}

		public OutputDataSet bitmapCommand(Image image, int width, int alignParam, int rotate)
				throws JposException {
			// *************** Variables and Initialization Objects
			int resultCode = 0;
			int y, index;
			int imageWidth;
			int imageHeight;
			int image_x, image_y;
			OutputDataSet output;
			ImageIcon copyImage = null;
			
			// ****************** Image Resizing
			// Variables
			// width - Width to Print the Image in the Printer
			try { 
				// Resize the Image Unless it is Printed As Is
				if ( width != -11 ) {
					copyImage = new ImageIcon(image.getScaledInstance(width, -1, Image.SCALE_DEFAULT));
					image = copyImage.getImage();
				}
				imageWidth = image.getWidth(null);
				imageHeight = image.getHeight(null);
			} catch ( Exception e ) { 
				throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT); 
			}
			
			// ******************** Alignment Type
			switch (rotate) {
				// *** Normal Orientation
				case POSPrinterConst.PTR_RP_NORMAL:
					// Return Error for Print Images Larger than Print Width
					if ( imageWidth > m_recLineWidth ) {
						throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);
					} else {
						// Adjust the Image to Sit at the Specified Location
						switch (alignParam) {
							case POSPrinterConst.PTR_BM_LEFT:
								alignParam = 0;
								break;
							case POSPrinterConst.PTR_BM_CENTER:
								alignParam = (m_recLineWidth - imageWidth)/2;
								break;
							case POSPrinterConst.PTR_BM_RIGHT:
								alignParam = (m_recLineWidth - imageWidth);
								break;
							default:
								break;
						}
					}
					if ( (imageWidth + alignParam) > m_recLineWidth ) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					break;
				case POSPrinterConst.PTR_RP_RIGHT90:
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				case POSPrinterConst.PTR_RP_LEFT90:
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				case POSPrinterConst.PTR_RP_ROTATE180:
					// Return Error for Print Images Larger than Print Width
					if ( imageWidth > m_recLineWidth ) {
						throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG);
					} else {
						// Adjust the Image to Sit at the Specified Location
						switch (alignParam) {
							case POSPrinterConst.PTR_BM_LEFT:
								alignParam = 0;
								break;
							case POSPrinterConst.PTR_BM_CENTER:
								alignParam = (m_recLineWidth - imageWidth)/2;
								break;
							case POSPrinterConst.PTR_BM_RIGHT:
								alignParam = (m_recLineWidth - imageWidth);
								break;
							default:
								break;
						}
					}
					if ( (imageWidth + alignParam) > m_recLineWidth ) {
						throw new JposException(JposConst.JPOS_E_ILLEGAL);
					}
					break;
			}
			
			if ( (imageWidth > 0) && (imageHeight > 0) && (alignParam >= 0) ) {
				// ********* Continue with Image Printing
				BufferedImage destImage = null;
				try {
					// Draw the Source Image onto a White RGB Image
					destImage = new BufferedImage(image.getWidth(null),
							image.getHeight(null), BufferedImage.TYPE_INT_RGB);
					Graphics bitBlt = destImage.createGraphics();
					bitBlt.setColor(Color.white);
					bitBlt.fillRect(0,0, image.getWidth(null), image.getHeight(null));
					bitBlt.drawImage(image, 0, 0, null);
					bitBlt.dispose();
				} catch ( Exception e ) {
					throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);
				}
				// *********************************
				// **** Calculate the Output Size
				// Variables - # Bits Bytes in the Image Command
				int size = 0; 
				index = 0;
				if ( (m_recLineWidth - alignParam - imageWidth - 1) > 0 ) {
					// The Contents of the Bitmap - Including the Trailing Tab Command
					// and the 1 Line Feed
					if ( imageHeight % 8 != 0 ) {
						size = (4 + (4+imageWidth) + 4 + 5 + 3) * (imageHeight/8+1);		
					} else {
						size = (4 + (4+imageWidth) + 4 + 5 + 3) * (imageHeight/8);
					}
				} else {
					// The Contents of the Bitmap - Excluding the Trailing Tab Command
					// and including 1 Line Feed
					if ( imageHeight % 8 != 0 ) {
						size = (4 + (4+imageWidth) + 5 + 3) * (imageHeight/8+1);
					} else {
						size = (4 + (4+imageWidth) + 5 + 3) * (imageHeight/8);
					}
				}
				// Setup a New Byte Array with the Size Determined Above
				byte cmd[] = new byte[size];
				
				// Clear Out the Buffer Before Adding Commands and Data
				while ( index < size ) {
					cmd[index++] = 0;
				}
				
				// *********************************
				// Search Through the Image in Bands of 8 Rows
				index = 0;
				try {
				for ( y = 0; y < imageHeight; ) {   // y Increments in Routine
					// Start the Processing with the Graphics Command
					cmd[index++] = 0x1b;
					cmd[index++] = 9;  // Horizontal Tab
					cmd[index++] = (byte) (((alignParam*2) % 256));
					cmd[index++] = (byte) (((alignParam*2) / 256));
					cmd[index++] = 0x1b;
					cmd[index++] = 0x4b;
					cmd[index++] = (byte) (imageWidth % 256);
					cmd[index++] = (byte) (imageWidth / 256);
					switch (rotate) {
					// *** Normal Orientation
					case POSPrinterConst.PTR_RP_NORMAL:
						image_x = 0;
						image_y = y; // Top Row of the Current Band
						for ( ; image_x < imageWidth; image_x++ ) {
							// Fewer than 8 Rows may Remain in the Last Band
							switch ( imageHeight - y ) {
							case 1:
								break;
							default:   
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+7))) == true ) {
									cmd[index] |= 0x01;
								}
							case 7:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+6))) == true ) {
									cmd[index] |= 0x02;
								}
							case 6:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+5))) == true ) {
									cmd[index] |= 0x04;
								}
							case 5:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+4))) == true ) {
									cmd[index] |= 0x08;
								}
							case 4:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+3))) == true ) {
									cmd[index] |= 0x10;
								}
							case 3:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+2))) == true ) {
									cmd[index] |= 0x20;
								}
							case 2:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y+1))) == true ) {
									cmd[index] |= 0x40;
								}
								break;
							}
							if ( convertColor2Mono(destImage.getRGB(image_x, image_y)) == true ) {
								cmd[index] |= 0x80;
							}
							// Increment Array After the Edges are Set
							index++;
						}
						break; // Bitmap Printed --- None Remaining
					case POSPrinterConst.PTR_RP_ROTATE180:
						image_x = 0;
						image_y = (imageHeight - y - 1); // Bottom Row of the Current Band
						for ( ; image_x < imageWidth; image_x++ ) {
							// Fewer than 8 Rows may Remain in the Last Band
							switch ( imageHeight - y ) {
							case 1:
								break;
							default:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-7))) == true ) {
									cmd[index] |= 0x80;
								}
							case 7:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-6))) == true ) {
									cmd[index] |= 0x40;
								}
							case 6:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-5))) == true ) {
									cmd[index] |= 0x20;
								}
							case 5:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-4))) == true ) {
									cmd[index] |= 0x10;
								}
							case 4:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-3))) == true ) {
									cmd[index] |= 0x08;
								}
							case 3:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-2))) == true ) {
									cmd[index] |= 0x04;
								}
							case 2:
								if ( convertColor2Mono(destImage.getRGB(image_x, (image_y-1))) == true ) {
									cmd[index] |= 0x02;
								}
								break;
							}
							if ( convertColor2Mono(destImage.getRGB(image_x, image_y)) == true ) {
									cmd[index] |= 0x01;
							}
							// Increment Array After the Edges are Set
							index++;
						}
						break; // Bitmap Printed --- None Remaining
					}
					// *** Tab to the End of the Line When Space Remains
					if ( (m_recLineWidth - alignParam - imageWidth - 1) > 0 ) {
						cmd[index++] = 0x1b; // ESC
						cmd[index++] = 9;
						cmd[index++] = (byte) (((m_recLineWidth - alignParam - imageWidth - 1)*2) % 256);  // Double Output
						cmd[index++] = (byte) (((m_recLineWidth - alignParam - imageWidth - 1)*2) / 256);  // Double Output
					}
					// One Blank Column of Graphics Data
					cmd[index++] = 0x1b;
					cmd[index++] = 0x4b;
					cmd[index++] = 1;
					cmd[index++] = 0;
					cmd[index++] = 0;
					// Feed 8 Dots to the Next Band
					cmd[index++] = 0x1b; // ESC
					cmd[index++] = 0x4a;
					cmd[index++] = 8;
					// Increment the Height Processing Index
					y += 8;
				}
				} catch ( Exception e ) {
					throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_BADFORMAT);				
				}
				
				output = new OutputDataSet(new Integer(resultCode));
				output.addOutputData(cmd);
			} else {
				// Throw the Printer Error for the Specified Image Being Wrong
				throw new JposException(JposConst.JPOS_E_ILLEGAL);
			}
			
			return output;
		}


		public OutputDataSet rotateCommand(int rotate) throws JposException {
			byte cmd[] = new byte[1];
			if ( rotate == 1 ) {
				cmd[0] = 0x12;       
			} else if ( rotate == 259 ) {
				cmd[0] = 0x0f;
			}
			OutputDataSet output = new OutputDataSet(new Integer(0));
			output.addOutputData(cmd);
			return output;
		}

	} // End of Subclass ReceiptStation
	
}
