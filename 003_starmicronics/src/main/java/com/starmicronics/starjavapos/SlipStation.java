package com.starmicronics.starjavapos;

import com.starmicronics.utility.BMPImageProcessor;
import com.starmicronics.utility.OutputDataSet;

import java.awt.Image;

import javax.swing.ImageIcon;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Slip station with the same rotation and stored-bitmap handling as the receipt station, plus
 * insertion and removal commands.
 */
public abstract class SlipStation extends PrintStation
{
    public abstract boolean capSlpBold();

    public abstract boolean capSlpDhigh();

    public abstract boolean capSlpDwide();

    public abstract boolean capSlpDwideDhigh();

    public abstract boolean capSlpEmptySensor();

    public abstract boolean capSlpFullslip();

    public abstract boolean capSlpItalic();

    public abstract boolean capSlpLeft90();

    public abstract boolean capSlpNearEndSensor();

    public abstract boolean capSlpRight90();

    public abstract boolean capSlpRotate180();

    public abstract boolean capSlpUnderline();

    public abstract boolean capSlpBarcode();

    public abstract boolean capSlpBitmap();

    public abstract boolean capSlpBothSidesPrint();

    public abstract int capSlpCartridgeSensor();

    public abstract int capSlpColor();

    public abstract boolean capSlpPageMode();

    public abstract void setSlpLineChars(int arg) throws JposException;
    public abstract int getSlpLineChars();   
    public abstract String getSlpLineCharsList();   
    public abstract void setSlpLineHeight(int arg) throws JposException;
    public abstract int getSlpLineHeight();
    public abstract void setSlpLineSpacing(int arg) throws JposException;
    public abstract int getSlpLineSpacing();
    public abstract int getSlpLineWidth();
    public abstract void setSlpLetterQuality(boolean arg);
    public abstract boolean getSlpLetterQuality();
    public abstract int getSlpSidewaysMaxLines();
    public abstract int getSlpSidewaysMaxChars();
    public abstract int getSlpMaxLines();
    public abstract int getSlpLinesNearEndToEnd();
    public abstract String getSlpBarcodeRotationList();
    public abstract String getSlpBitmapRotationList();

    /**
     * Sets bitmap
     *
     * @param bitmapNumber specifies bitmap number (1 to 20)
     * @param filePath specifies path of bitmap file to load
     * @param width specifies width to print the bitmap 
     * @param alignment specifies alignment of the bitmap
     *
     * @exception JposException when the bitmap number is invalid or the file can not be loaded
     */
  
    public void setBitmap(int bitmapNumber, String filePath, int width, int alignment) throws JposException
    {
        // Valid bitmap numbers are 1 to 20, one slot for each entry in the arrays.
        if ((bitmapNumber < 1) || (bitmapNumber > 20))
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"This request failed because the specified bitmap number is invalid.");
 
        // The number is converted to a zero-based slot. For example, 1 maps to slot 0.
        bitmapNumber--;     // bring into the range of the array
                
        Image bitmapImage = null; 
        
        try
        {
            if (filePath.toLowerCase().endsWith(".bmp"))
                bitmapImage = BMPImageProcessor.getImageFromBMPFile(filePath);
            else
                bitmapImage = new ImageIcon(filePath).getImage();
        }
        catch(Exception e)
        {
            throw new JposException(JposConst.JPOS_E_NOEXIST);
        }
         
        m_bitmapsNormalRotation[bitmapNumber] = bitmapCommand(bitmapImage, width, alignment, POSPrinterConst.PTR_RP_NORMAL);
        // Both rotations are built now, so a later change of rotation mode only has to choose
        // between stored copies.
        m_bitmaps180Rotation[bitmapNumber] = bitmapCommand(bitmapImage, width, alignment, POSPrinterConst.PTR_RP_ROTATE180);
    }

    /**
     * Returns OutputDataSet object with bitmap data set
     *
     * @param bitmapNumber specifies bitmap number
     *
     * @return OutputDataSet 
     */
    public OutputDataSet bitmapCommand(int bitmapNumber)
    {
   
        if ((bitmapNumber < 1) || (bitmapNumber > 20))
            return new OutputDataSet(new Integer(JposConst.JPOS_E_ILLEGAL));
 
        bitmapNumber--;     // bring into the range of the array
        
    	OutputDataSet outData = null;
    	// When bitmap rotation is on, mode 1 selects the normal copy and any other mode selects
    	// the 180-degree copy.
    	if (m_rotateBitmap)
    	{
    		if (m_rotationMode == POSPrinterConst.PTR_RP_NORMAL)
    			outData = m_bitmapsNormalRotation[bitmapNumber];
    		else
    			outData = m_bitmaps180Rotation[bitmapNumber];
    	}
    	else
    	{
    		// When bitmap rotation is off, the normal copy is used and the current rotation
    		// command is appended. If that command fails, nothing is appended.
    		outData = m_bitmapsNormalRotation[bitmapNumber];
           	if (outData == null)
               	return null;
           	// the rotation command goes on a copy, so the stored bitmap stays as it was
           	OutputDataSet stored = outData;
           	outData = new OutputDataSet(stored.getTag());
           	outData.addOutputData(stored);
           	
           	try
           	{
            	// reapply the current rotation mode
            	outData.addOutputData(rotateCommand(m_rotationMode));
           	}
           	catch(JposException e) { }
    	}
    	
    	return outData;
    }
    
    /**
     * Returns OutputDataSet object with bitmap data set
     *
     * @param filePath specifies path of bitmap file to load
     * @param width specifies width to print the bitmap 
     * @param alignment specifies alignment of the bitmap
     *
     * @return OutputDataSet 
     *
     * @exception JposException when the file can not be loaded or the bitmap is not supported
     */
    public OutputDataSet bitmapCommand(String filePath, int width, int alignment) throws JposException
    {    	
        Image bitmapImage = null; 
        
    	try
    	{
    		if (filePath.toLowerCase().endsWith(".bmp"))
    			bitmapImage = BMPImageProcessor.getImageFromBMPFile(filePath);
    		else
    			bitmapImage = new ImageIcon(filePath).getImage();
    	}
    	catch(Exception e)
    	{
    		throw new JposException(JposConst.JPOS_E_NOEXIST);
    	}
 
   		// With bitmap rotation on, the current mode is passed directly to the converter.
   		if (m_rotateBitmap)
   			return bitmapCommand(bitmapImage, width, alignment, m_rotationMode);
   		else
   		{
           	OutputDataSet dataSet = bitmapCommand(bitmapImage, width, alignment, POSPrinterConst.PTR_RP_NORMAL);
           	try
           	{
            	// reapply the current rotation mode
            	dataSet.addOutputData(rotateCommand(m_rotationMode));
           	}
           	catch(JposException e) { }
           	return dataSet;
   		}
    }
    
    protected OutputDataSet bitmapCommand(Image image, int width, int alignment, int modeRotation) throws JposException
    
    {
    	throw new JposException(JposConst.JPOS_E_FAILURE, 
    	                   "This request failed because the device can not support it.");
    }

    /**
     * Returns OutputDataSet object with barcode data, rotated when barcode rotation is enabled.
     * 
     * @param barCodeData
     * @param barCodeSymbology
     * @param barCodeHeight
     * @param barCodeWidth
     * @param barCodeAlignment
     * @param barCodePosition
     * @return OutputDataSet
     */
    public OutputDataSet barCodeCommand(byte [] barCodeData, int barCodeSymbology, int barCodeHeight, 
            int barCodeWidth, int barCodeAlignment, int barCodePosition) throws JposException
    {
     	// With barcode rotation on, the current mode is passed to the model. Otherwise the barcode
     	// is built at mode 1 and the current rotation command follows it.
     	if (m_rotateBarcode)
    		return barCodeCommand(barCodeData, barCodeSymbology, barCodeHeight, barCodeWidth, barCodeAlignment, barCodePosition, m_rotationMode);
 		else
 		{
        	OutputDataSet dataSet = barCodeCommand(barCodeData, barCodeSymbology, barCodeHeight, barCodeWidth, barCodeAlignment, barCodePosition, POSPrinterConst.PTR_RP_NORMAL);
        	try
           	{
            	// reapply the current rotation mode
            	dataSet.addOutputData(rotateCommand(m_rotationMode));
           	}
           	catch(JposException e) { }
        	
        	return dataSet;
 		}
     }

	public OutputDataSet barCodeCommand(byte[] data, int symbology, int height, int width, 
			  int alignment, int textPosition, int modeRotation) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE, 
		                   "This request failed because the device can not support it.");
	}
				  
	public OutputDataSet rotateCommand(int rotateMode) throws JposException
	{
    	throw new JposException(JposConst.JPOS_E_ILLEGAL, 
    	                   "This request is illegal because the requested rotation mode is not supported.");
	}
	
	/**
	 * Flag 0x1000 enables barcode rotation and flag 0x2000 enables bitmap rotation. For example,
	 * 0x1000 | 259 rotates text and barcodes by 180 degrees.
	 */
	public OutputDataSet rotatePrint(int mode) throws JposException
	{
		// Check if barcode (0x1000) or bitmap (0x2000) rotation is enabled.
    	boolean rotateBarcode = ((mode & POSPrinterConst.PTR_RP_BARCODE) == POSPrinterConst.PTR_RP_BARCODE);
    	boolean rotateBitmap = ((mode & POSPrinterConst.PTR_RP_BITMAP) == POSPrinterConst.PTR_RP_BITMAP);
       	
		// Right 90 (257) and left 90 (258) rotation are not supported.
    	mode &= ~POSPrinterConst.PTR_RP_BARCODE;
    	mode &= ~POSPrinterConst.PTR_RP_BITMAP;
		// The check is made on the mode after the flag bits are cleared, so a flagged 257 or 258
		// is still rejected.
		if ((mode == POSPrinterConst.PTR_RP_LEFT90) || (mode == POSPrinterConst.PTR_RP_RIGHT90)) {
            throw new JposException(
            		JposConst.JPOS_E_ILLEGAL,
            		"This request is illegal because the requested rotation mode is not supported.");
      	}

		// The command is built first. If it throws, the stored mode and flags are left unchanged.
		OutputDataSet dataSet = rotateCommand(mode);

    	// The stored mode never includes the flag bits.
    	m_rotationMode = mode;
    	m_rotateBarcode = rotateBarcode;
    	m_rotateBitmap = rotateBitmap;
    	
        return queuePrintData(dataSet);
    }
    
    public abstract OutputDataSet beginInsertionCommand() throws  JposException;
    
    public abstract OutputDataSet endInsertionCommand() throws  JposException;
    
    public abstract OutputDataSet beginRemovalCommand() throws  JposException;
    
    public abstract OutputDataSet endRemovalCommand() throws  JposException;
    
    /**
     * The mode starts at 1, which is normal rotation, with barcode and bitmap rotation both off.
     */
    private int m_rotationMode = POSPrinterConst.PTR_RP_NORMAL;
    
    private boolean m_rotateBarcode = false,
                    m_rotateBitmap = false;

    /**
     * One slot per bitmap number, 1 to 20. A slot holds null until it is set.
     */
    private OutputDataSet[] m_bitmapsNormalRotation = new OutputDataSet[20];
    private OutputDataSet[] m_bitmaps180Rotation = new OutputDataSet[20];
}
