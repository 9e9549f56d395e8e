/*
 * Builds printer command data for a receipt station and declares the receipt capability and
 * property accessors that a device-specific subclass supplies. rotatePrint records a rotation mode
 * and whether barcodes and bitmaps follow it. barCodeCommand and both public bitmapCommand
 * overloads read that state: they either render in the rotated mode or render normally and append
 * rotateCommand for the current mode. setBitmap pre-renders a stored bitmap in normal and
 * 180-degree form so that bitmapCommand(int) can pick one later. The protected and seven-argument
 * renderers and rotateCommand throw here, so a subclass must override them for these paths to
 * succeed.
 */
package com.starmicronics.starjavapos;

import com.starmicronics.utility.BMPImageProcessor;
import com.starmicronics.utility.OutputDataSet;

import java.awt.Image;

import javax.swing.ImageIcon;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public abstract class ReceiptStation extends PrintStation
{
    public abstract boolean capRec2Color();

    public abstract boolean capRecBarcode();

    public abstract boolean capRecBitmap();

    public abstract boolean capRecBold();

    public abstract boolean capRecDhigh();

    public abstract boolean capRecDwide();

    public abstract boolean capRecDwideDhigh();

    public abstract boolean capRecEmptySensor();
    
    public abstract boolean capRecItalic();
    
    public abstract boolean capRecLeft90();
    
    public abstract boolean capRecNearEndSensor();
    
    public abstract boolean capRecPaperCut();
    
    public abstract boolean capRecRight90();
    
    public abstract boolean capRecRotate180();

    public abstract boolean capRecStamp();

    public abstract boolean capRecUnderline();

    public abstract int capRecCartridgeSensor();

    public abstract int capRecColor();

    public abstract int capRecMarkFeed();

    public abstract boolean capRecPageMode();
    
    public abstract void setRecLineChars(int receiptLineChars) throws JposException;
    
    public abstract int getRecLineChars();

    public abstract String getRecLineCharsList();
  
    public abstract void setRecLineHeight(int receiptLineHeight) throws JposException;
 
    public abstract int getRecLineHeight();
 
    public abstract void setRecLineSpacing(int recLineSpacing) throws JposException;

    public abstract int getRecLineSpacing();
   
    public abstract int getRecLineWidth();

    public abstract void setRecLetterQuality(boolean receiptLetterQuality);
    
    public abstract boolean getRecLetterQuality();
    
    public abstract int getRecSidewaysMaxLines();

    public abstract int getRecSidewaysMaxChars();
    
    public abstract int getRecLinesToPaperCut();

    public abstract String getRecBarcodeRotationList();

    public abstract String getRecBitmapRotationList();
    
    /**
     * stampCommand and paperCutCommand each return only a data set tagged with the fixed value
     * 111, and paperCutCommand does not use its arguments.
     */
    public OutputDataSet stampCommand() 
    {
    	return new OutputDataSet(new Integer(111));
    }

    public OutputDataSet paperCutCommand(int percentage, boolean feedToCutter)
    {
        return new OutputDataSet(new Integer(111));
    }
    
    /**
     * Accepts bitmap numbers 1 to 20 only and maps them to array indexes 0 to 19, so number 20
     * lands in slot 19. A path ending in .bmp in any case, such as LOGO.BMP, is read by
     * BMPImageProcessor, and other files go through ImageIcon. Any load exception becomes
     * JPOS_E_NOEXIST.
     */
    public void setBitmap(int bitmapNumber, String filePath, int width, int alignment) throws JposException
    {
        if ((bitmapNumber < 1) || (bitmapNumber > 20))
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"This request failed because the specified bitmap number is invalid.");
 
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
         
		// Rendering both orientations now lets bitmapCommand(int) serve either mode later without
		// reloading the file. If the protected renderer throws, the exception reaches the caller.
		m_bitmapsNormalRotation[bitmapNumber] = bitmapCommand(bitmapImage, width, alignment, POSPrinterConst.PTR_RP_NORMAL);
        m_bitmaps180Rotation[bitmapNumber] = bitmapCommand(bitmapImage, width, alignment, POSPrinterConst.PTR_RP_ROTATE180);
    }

    /**
     * An out-of-range number is not thrown; the caller gets a data set tagged JPOS_E_ILLEGAL
     * instead. A slot that was never set yields null.
     */
    public OutputDataSet bitmapCommand(int bitmapNumber)
    {
        if ((bitmapNumber < 1) || (bitmapNumber > 20))
            return new OutputDataSet(new Integer(JposConst.JPOS_E_ILLEGAL));
 
        bitmapNumber--;     // bring into the range of the array
        
    	OutputDataSet outData = null;
    	// When bitmaps follow rotation, any mode other than normal selects the 180-degree
    	// rendering.
    	if (m_rotateBitmap)
    	{
    		if (m_rotationMode == POSPrinterConst.PTR_RP_NORMAL)
    			outData = m_bitmapsNormalRotation[bitmapNumber];
    		else
    			outData = m_bitmaps180Rotation[bitmapNumber];
    	}
    	else
    	{
    		outData = m_bitmapsNormalRotation[bitmapNumber];
           	if (outData == null)
               	return null;
           	// the rotation command goes on a copy, so the stored bitmap stays as it was
           	OutputDataSet stored = outData;
           	outData = new OutputDataSet(stored.getTag());
           	outData.addOutputData(stored);
           	
           	// If rotateCommand throws, the exception is dropped and the copy is returned without
           	// the mode command.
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
     * Loads the file the same way setBitmap does, but renders it for this call only and stores
     * nothing.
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
 
   		// With bitmap rotation on, the image is rendered in the current mode directly. Otherwise
   		// it is rendered normally and then followed by the command for the current mode.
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
	/**
	 * Device-specific renderer. setBitmap calls it with modeRotation set to normal and then to
	 * 180.
	 */
	protected OutputDataSet bitmapCommand(Image image, int width, int alignment, int modeRotation) throws JposException
	{
    	throw new JposException(JposConst.JPOS_E_FAILURE, 
    	                   "This request failed because the device can not support it.");
	}
		                           
    /**
     * Uses the same choice as the file-path bitmap overload, with m_rotateBarcode in place of
     * m_rotateBitmap.
     */
    public OutputDataSet barCodeCommand(byte[] data, int symbology, int height, int width, 
          int alignment, int textPosition) throws JposException
      {
     	if (m_rotateBarcode)
    		return barCodeCommand(data, symbology, height, width, alignment, textPosition, m_rotationMode);
 		else
 		{
        	OutputDataSet dataSet = barCodeCommand(data, symbology, height, width, alignment, textPosition, POSPrinterConst.PTR_RP_NORMAL);
        	try
           	{
            	// reapply the current rotation mode
            	dataSet.addOutputData(rotateCommand(m_rotationMode));
           	}
           	catch(JposException e) { }
        	
        	return dataSet;
 		}
     }

	/**
	 * Renders a barcode in the given rotation. Unless it is overridden, it fails with
	 * JPOS_E_FAILURE, which passes through the six-argument overload.
	 */
	public OutputDataSet barCodeCommand(byte[] data, int symbology, int height, int width, 
			  int alignment, int textPosition, int modeRotation) throws JposException
	{
		throw new JposException(JposConst.JPOS_E_FAILURE, 
		                   "This request failed because the device can not support it.");
	}
				  
	/**
	 * Unless it is overridden, every mode is rejected with JPOS_E_ILLEGAL, so rotatePrint fails
	 * before it changes any state.
	 */
	public OutputDataSet rotateCommand(int rotateMode) throws JposException
	{
    	throw new JposException(JposConst.JPOS_E_ILLEGAL, 
    	                   "This request is illegal because the requested rotation mode is not supported.");
	}
	
    /**
     * Rotate printing. Flag 0x1000 rotates barcodes, flag 0x2000 rotates bitmaps.
     * Right 90 (257) and left 90 (258) rotation are rejected.
     *
     * @param mode Specifies the rotate mode.
     */
    public OutputDataSet rotatePrint(int mode) throws JposException
    {
        // Check if barcode or bitmap rotation is enabled.
    	boolean  rotateBarcode = ((mode & POSPrinterConst.PTR_RP_BARCODE) == POSPrinterConst.PTR_RP_BARCODE),
                rotateBitmap = ((mode & POSPrinterConst.PTR_RP_BITMAP) == POSPrinterConst.PTR_RP_BITMAP);

        // Example: PTR_RP_BITMAP | PTR_RP_ROTATE180 (0x2103) sets rotateBitmap, clears
        // rotateBarcode, and leaves mode 0x0103 for the check below.
        mode &= ~POSPrinterConst.PTR_RP_BARCODE;
        mode &= ~POSPrinterConst.PTR_RP_BITMAP;
        if ((mode == POSPrinterConst.PTR_RP_LEFT90) || (mode == POSPrinterConst.PTR_RP_RIGHT90)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                    "This request is illegal because the requested rotation mode is not supported.");
        }
                       
    	// The command is built before the fields are assigned, so a mode that rotateCommand
    	// rejects leaves the previous rotation state unchanged.
    	OutputDataSet dataSet = rotateCommand(mode);
    	
        m_rotationMode = mode;
    	m_rotateBarcode = rotateBarcode;
    	m_rotateBitmap = rotateBitmap;
        
        return queuePrintData(dataSet);
    }

    /**
     * The last mode accepted by rotatePrint, with the barcode and bitmap flags removed. It starts
     * as normal.
     */
    private int  m_rotationMode = POSPrinterConst.PTR_RP_NORMAL;
    
    /**
     * These flags decide whether barcodes and bitmaps are rendered in m_rotationMode or rendered
     * normally and followed by a mode command.
     */
    private boolean m_rotateBarcode = false,
                    m_rotateBitmap = false;

    /**
     * Slots are indexed by bitmap number minus one and filled by setBitmap. A slot stays null
     * until its number is set.
     */
    private OutputDataSet[] m_bitmapsNormalRotation = new OutputDataSet[20];
    private OutputDataSet[] m_bitmaps180Rotation = new OutputDataSet[20];
}
