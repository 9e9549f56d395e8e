/*
 * Runs a JavaPOS health check from the command line: arguments name a config file, a device
 * category (POSPrinter or CashDrawer) and a device name. The device is opened, claimed, enabled
 * and checked at the external level, then always closed. Success or failure and the health text go
 * into one buffer shown in an AWT window.
 */
package com.starmicronics.starjavapos;

import java.awt.Frame;
import java.awt.TextArea;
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
		StringBuffer results = new StringBuffer();
		if(args.length < 3 || (!args[1].equals("POSPrinter") && !args[1].equals("CashDrawer")))
		{
			// Echoes whichever arguments exist; with one argument, args[1] throws out of bounds,
			// which is swallowed, so only args[0] appears.
			try
			{
				results.append(args[0] + "\r\n");
				results.append(args[1] + "\r\n");
				results.append(args[2] + "\r\n");
			}
			catch(Throwable t){}

			results.append("bad usage, try: java com.starmicronics.starjavapos.CheckHealthExecuter '/some/where/jpos.xml' 'POSPrinter' 'device name'\r\n");
			results.append("            or: java com.starmicronics.starjavapos.CheckHealthExecuter '/some/where/jpos.xml' 'CashDrawer' 'device name'\r\n");
		}
		else
		{
			System.setProperty("jpos.config.populatorFile", args[0]);

			BaseJposControl jc;
			if(args[1].equals("POSPrinter"))
				jc = new POSPrinter();
			else
				jc = new CashDrawer();

			try
			{
				jc.open(args[2]);
				// A claim time of 0 means no waiting for another holder.
				jc.claim(0);
				jc.setDeviceEnabled(true);
				jc.checkHealth(JposConst.JPOS_CH_EXTERNAL);

				results.append("Success!\n\n");
				results.append("checkHealthText = " + jc.getCheckHealthText() + "\r\n");
			}
			catch(JposException e)
			{
				results.append("Failure!\n\n");
				// A failure reading the text is ignored so the original exception is still
				// reported.
				try { results.append("checkHealthText = " +jc.getCheckHealthText() + "\r\n" + "\r\n"); }catch(JposException je){}
				results.append(e.toString() + "\r\n");
			}
			finally
			{
				// Closing here runs after both success and failure; its errors are ignored.
				try { jc.close(); }catch(JposException e){}
			}
		}

		Frame f = new Frame("com.starmicronics.starjavapos.CheckHealthExecuter");
		f.addWindowListener(new CheckHealthExecuter());
		f.add(new TextArea(results.toString(), 80, 20, TextArea.SCROLLBARS_BOTH));
		f.setSize(400,200);
		f.setVisible(true);
	}

	public void windowClosing(WindowEvent e) { e.getWindow().dispose(); }
}
