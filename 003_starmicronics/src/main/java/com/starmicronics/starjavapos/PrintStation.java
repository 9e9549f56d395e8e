package com.starmicronics.starjavapos;

import com.starmicronics.utility.OutputDataSet;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Base for one printer station. Command methods not overridden return a data set holding
 * JPOS_E_FAILURE, marking the feature unsupported.
 */
public abstract class PrintStation
{
    /**
    Return the printer station ID.
    @return A constant indicating the printer station ID.
    */

    public abstract int getStation();


    /**
     * Returns the dot width of this printing station.
     *
     * @return dot width.
     */

    public abstract double getDotWidth();


    /**
     * Returns the dot height of this printing station.
     *
     * @return dot height.
     */

    public abstract double getDotHeight();


    /**
     * Returns the character commands used to indicate the stream
     * as going to this station.
     *
     * @return character commands.
     */

    public abstract OutputDataSet stationSelectCommand();


    /**
     * Return the character commands used to initialize a printer station.
     *
     * @return character commands.
     */

    public abstract OutputDataSet initializeCommand();


    /**
     * Returns the character commands used to end the current print line
     * and advance <code>lines</code> number of lines.
     *
     * @param lines The number of lines to advance.
     */

    public OutputDataSet feedCommand(int lines)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Return the character commands used to perform a line feed.
     *
     * @return An OutputDataSet representing the command characters.
     */

    public OutputDataSet lineFeedCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Return the character commands used to send the carriage
     * to the beginning of the current line
     *
     * @return An OutputDataSet representing the command characters.
     */

    public OutputDataSet carriageReturnCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to advance <code>units</code>
     * number of dots in the current print line.
     *
     * @param units The number of dots to advance.
     */

    public OutputDataSet feedUnitsCommand(int units)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to feed the paper in the reverse
     * direction a specific number of rows.
     *
     * @param rows Indicates the number of rows to reverse feed.
     */

    public OutputDataSet feedReverseCommand(int rows)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to bold.
     */

    public OutputDataSet boldCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to underline.
     *
     * @param weight The weight of the underline.
     */

    public OutputDataSet underlineCommand(int weight)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to italic.
     */

    public OutputDataSet italicCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to alternate color.
     */

    public OutputDataSet alternateColorCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to reverse video.
     */

    public OutputDataSet reverseVideoCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to the specified shading.
     *
     * @param shading Shading mode for the new attribute value.
     */

    public OutputDataSet shadingCommand(int shading)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to the specified multiple width.
     *
     * @param width The width magnification for the new attribute value.
     */

    public OutputDataSet multipleWidthCommand(int width)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to the specified multiple height.
     *
     * @param height The height magnification for the new attribute value.
     */

    public OutputDataSet multipleHeightCommand(int height)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to set the current print
     * attributes to the specified font typeface.
     *
     * @param fontTypeface The font typeface for the new attribute value.
     */

    public OutputDataSet fontTypefaceCommand(int fontTypeface)
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to center the next printed line.
     */

    public OutputDataSet centerCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Returns the character commands used to right justify the next printed line.
     */

    public OutputDataSet rightJustifyCommand()
    {
        return new OutputDataSet(new Integer(JposConst.JPOS_E_FAILURE));
    }


    /**
     * Retrieve the printer check health text.
     */

    public abstract String getCheckHealthData();


    /**
     * Sets the specified logo data.
     *
     * @param location Location of the logo data: top or bottom.
     * @param logoData Device specific logo data.
     */

    public void setLogo(int location, OutputDataSet logoData)
    {
        // Any location other than PTR_L_TOP, valid or not, sets the bottom logo.
        if (location == POSPrinterConst.PTR_L_TOP)
        {
            m_topLogo = logoData;
        }
        else
        {
            m_bottomLogo = logoData;
        }
    }


    /**
     * Retrieve the set logo data.
     * @see #setLogo
     */

    public OutputDataSet getLogo(int location)
    {
        // Any location other than PTR_L_TOP returns the bottom logo.
        if (location == POSPrinterConst.PTR_L_TOP)
        {
            return m_topLogo;
        }

        return m_bottomLogo;
    }

        /**
         *  Method to convert the RGB color to mono color.
         *  @param color RGB color
         *  @return true if the color is dark enough to be printed as black
         */
        protected boolean convertColor2Mono(int color)
        {
			// Only the low 24 bits are used, as 0xRRGGBB; any alpha byte is dropped by the masks.
			int red   = (color >> 16) & 0xff;
			int green = (color >>  8) & 0xff;
			int blue  = (color) & 0xff;

			// Weights 30/59/11 sum to 100, so 12800 is a luminance of 128 times 100. Example:
			// 0x808080 gives 12800, so false (white); 0x7F7F7F gives 12700, so true (black).
			boolean rtn = (((red * 30 + green * 59 + blue * 11) >= 12800) ? false : true);

			return rtn;

		}

	/**
	 * Starts (or stops) buffering all future commands
	 * for this station.  This method is used to batch
	 * future print commands, and then send them at a
	 * later time using a single PrintStation#transactionPrint() call.
	 *
	 * @return null if transaction is started; otherwise,
	 * an OutputDataSet containing all buffered items in the transaction.
	 * @exception jpos.JposException
	 */
	public OutputDataSet transactionPrint(int control) throws JposException
	{
		// Any control value other than PTR_TP_TRANSACTION is treated as ending the transaction.
		if (control == POSPrinterConst.PTR_TP_TRANSACTION)
		{
			if (m_transactionQueue != null)
			{
				// Nested transactions are refused, so the first queue is never silently lost.
				throw new JposException(
					JposConst.JPOS_E_ILLEGAL,
					"This request is illegal because a transaction is already in progress.");
			}
			m_transactionQueue = new OutputDataSet();
			return null;
		}
		else // control == Normal
		{
			if (m_transactionQueue == null)
			{
				throw new JposException(
					JposConst.JPOS_E_ILLEGAL,
					"This request is illegal because a transaction is not in progress.");
			}
			
			// Clears the queue before returning, so this station is ready for a new transaction
			// and the caller owns the returned batch.
			OutputDataSet rc = m_transactionQueue;
			m_transactionQueue = null;
			return rc;
		}
	}

	
	/**
	 * Queues print data to the current transaction queue
	 * if a transaction is in progress; otherwise, passes
	 * data down for normal processing.
	 *
	 * @param outputDataSet data to print.
	 * @return null if a transaction is in progress; otherwise,
	 * the given outputDataSet for non-transactional print.
	 */
	public OutputDataSet queuePrintData(OutputDataSet outputDataSet)
	{
		// With no transaction running, data passes straight through to be printed now.
		if (m_transactionQueue == null)
		{
			return outputDataSet;
		}
		// During a transaction, null tells the caller to send nothing now; the data goes out when
		// the transaction ends.
		m_transactionQueue.addOutputData(outputDataSet);
		return null;
	}
	
	
    /**
     * Logos start as a data set holding 0 rather than null, so getLogo never returns null unless
     * null was set.
     */
    private OutputDataSet m_topLogo = new OutputDataSet(new Integer(0));
    private OutputDataSet m_bottomLogo = new OutputDataSet(new Integer(0));
	/**
	 * Null means no transaction; non-null means one is in progress.
	 */
	private OutputDataSet m_transactionQueue;
}
