/*
 * Command-line tool that runs an external health check on one JavaPOS POSPrinter or CashDrawer
 * device named in a given jpos.xml and shows the outcome in an AWT window. main checks the three
 * arguments and points the JavaPOS configuration at the file. It then opens, claims, enables and
 * checks the device in that order, gathering either the check-health text or the exception text
 * into one buffer that becomes the window's text. An instance of the class serves only as the
 * window listener, disposing the frame when the user closes it.
 */
package com.starmicronics.starjavapos;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jpos.BaseJposControl;
import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;

public class CheckHealthExecuter extends WindowAdapter
{
    public static void main(String[] args)
	{
        final String CRLF = "\r\n";

        StringBuffer outputMessage = new StringBuffer();

        // With fewer than three arguments the || short-circuits before args[1] is read, so this
        // test cannot index past the array; an unknown device kind also leads to the usage branch.
        if ( (args.length < 3) ||
			((!args[1].equals("POSPrinter")) && (!args[1].equals("CashDrawer"))) )
		{
			// Echoes whichever arguments exist; with fewer than three, the first missing index
			// throws ArrayIndexOutOfBoundsException, which is swallowed so the usage lines are
			// still appended.
			try
			{
            	outputMessage.append(args[0] + "\r\n");
            	outputMessage.append(args[1] + "\r\n");
            	outputMessage.append(args[2] + "\r\n");
			}
			catch (Throwable e) {}
            
            outputMessage.append("bad usage, try: java com.starmicronics.starjavapos.CheckHealthExecuter '/some/where/jpos.xml' 'POSPrinter' 'device name'" + "\r\n");
            outputMessage.append("            or: java com.starmicronics.starjavapos.CheckHealthExecuter '/some/where/jpos.xml' 'CashDrawer' 'device name'" + "\r\n");
		}
		else
		{
            // Set before the control is created and opened, so that open resolves the device name
            // in args[2] against this configuration file.
            System.setProperty("jpos.config.populatorFile", args[0]);
            
            BaseJposControl device= null;
            
            if (args[1].equals("POSPrinter"))
            {
                device = new POSPrinter();
            }
            else
            {
                device = new CashDrawer();
            }
            
            try
            {
                device.open(args[2]);
                // A timeout of 0 asks for exclusive access without waiting; the device must be
                // claimed and enabled before checkHealth, which is why these calls run in this
                // order.
                device.claim(0);
                device.setDeviceEnabled(true);
                device.checkHealth(JposConst.JPOS_CH_EXTERNAL);
                
                outputMessage.append("Success!" + "\n\n");
                outputMessage.append("checkHealthText = " + device.getCheckHealthText() + CRLF);

            }
            catch (JposException jposException)
            {
                outputMessage.append("Failure!" + "\n\n");
                
                try
                {
                    // Still tries to report the device's check-health text after a failure; a
                    // JposException here, for example when open itself failed, is ignored so the
                    // original exception text is still appended.
                    outputMessage.append("checkHealthText = " + device.getCheckHealthText() + CRLF + CRLF);
               }
               catch (JposException e) {};
               
               outputMessage.append(jposException.toString() + CRLF);
            }
            finally
            {
                try
                {
                    // Runs on both success and failure; a JposException from closing, such as when
                    // open never succeeded, is ignored.
                    device.close();
                }
                catch (JposException e) {};
            }
		}
		
	    // get a frame
		Frame frame = new Frame("com.starmicronics.starjavapos.CheckHealthExecuter");
		frame.addWindowListener(new CheckHealthExecuter());
		
		// get the output area
		TextArea outputArea = new TextArea(outputMessage.toString(), 80, 20, TextArea.SCROLLBARS_BOTH);
		frame.add(outputArea);
		// The frame size of 400 by 200 pixels sets the visible area; the text area's 80 rows and
		// 20 columns only give a preferred size, and its scrollbars reach the rest.
		frame.setSize(400,200);
		frame.setVisible(true);
	}

	/**
	 * Disposes only the window that is closing; nothing here calls System.exit.
	 */
	public void windowClosing(WindowEvent win)
	{
		Window window = win.getWindow();
        window.dispose();
    }
}
