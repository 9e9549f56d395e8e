/*
 * Drives a JavaPOS POSPrinter end to end: it registers itself as status, output-complete and error
 * listener, opens, claims and enables the device, then prints a 180-degree rotated receipt with
 * logos, numbered lines, a bitmap and a barcode before feeding and cutting. Listener callbacks
 * arrive on event threads and share the object's monitor with the wait methods, setting flags or
 * counters and calling notifyAll. After requesting an idle event, execute blocks until the status
 * callback reports idle, pauses, then always closes the printer.
 */
package com.starmicronics.starjavapos;

import static jpos.JposConst.*;
import static jpos.POSPrinterConst.*;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class TestHarness implements StatusUpdateListener, OutputCompleteListener, ErrorListener
{   
    public static void main(String args[])
    {
        System.out.println("TestHarness");
        new TestHarness().execute();
    }
    
    POSPrinter printer;
    /**
     * Counts OutputCompleteEvents; it is never reset and only waitForAsyncOutputCompletedCount
     * reads it.
     */
    int m_asyncOutputCompletedCount;
    /**
     * Set only by statusUpdateOccurred on PTR_SUE_IDLE; waitForIdle loops until it is true.
     */
    boolean m_idleEventReceived;
    /**
     * Set by errorOccurred so that waitForAsyncOutputCompletedCount stops waiting; waitForIdle
     * does not check it.
     */
    boolean m_earlyClose;

    private static final char ESC = 0x1b;
    private static final  char LF = 0x0a;

    public TestHarness()
    {
        printer = new POSPrinter();
        m_asyncOutputCompletedCount = 0;
        m_idleEventReceived = false;
        m_earlyClose = false;       
    }

    public void execute()
    {
        try
        {
            printer.addStatusUpdateListener(this); 
            printer.addOutputCompleteListener(this);
            printer.addErrorListener(this);
            // Listeners are added before open so no event is missed; open, claim and enable must
            // come in this order before any output call.
            printer.open("TSP100_1");
            printer.claim(0); 
            // UnifiedPOS allows PowerNotify to be set only while the device is disabled, so this
            // must precede setDeviceEnabled.
            printer.setPowerNotify(JPOS_PN_ENABLED);
            printer.setDeviceEnabled(true); 
            printer.checkHealth(JPOS_CH_EXTERNAL); 

            // define the top logo
            printer.setLogo(PTR_L_TOP, "PTR_L_TOP" + ESC + "|tL" + LF);
            // define the bottom logo
            printer.setLogo(PTR_L_BOTTOM, "PTR_L_BOTTOM" + ESC + "|bL" + LF);
            
            // register bitmap 1, centered horizontally
            printer.setBitmap(1, PTR_S_RECEIPT, "star.gif", PTR_BM_ASIS, PTR_BM_CENTER);
            
            // start rotated printing
            printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_ROTATE180 | PTR_RP_BARCODE);
            // print the top logo
            printer.printNormal(PTR_S_RECEIPT, ESC + "|tL");
            
            // print 10 numbered lines
            for (int i = 0; i < 10; i++)
                printer.printNormal(PTR_S_RECEIPT, "async " + ESC + "|bC" + Integer.toString(i+1) + LF); 
     
            // print bitmap 1
            printer.printNormal(PTR_S_RECEIPT, ESC + "|1B"); 

            // print a barcode
            printer.printBarCode(PTR_S_RECEIPT, "{1{2{3{4{{\n", PTR_BCS_Code128_Parsed, 80, 240, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);

            
            // print the bottom logo and end rotated printing
            printer.printNormal(PTR_S_RECEIPT, ESC + "|bL");
            printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
            
            // feed and cut
            printer.printNormal(PTR_S_RECEIPT, ESC + "|100fP");
             
            // request an idle status event
            printer.setFlagWhenIdle(true);
            
            // Returns only after statusUpdateOccurred has set m_idleEventReceived in response to
            // setFlagWhenIdle.
            waitForIdle();       
            // Keeps the device open for 20 seconds after idle so later events can still be
            // printed; an interrupt just ends the pause early.
            try { Thread.sleep(20000);  } catch (InterruptedException e) { }  
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs whether or not printing threw, so the claimed device is released on every
                // path.
                printer.close();
            }
            catch (JposException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    
    /**
     * Synchronized on the same monitor as the wait methods, so the flag write is visible and
     * notifyAll can wake them.
     */
    public synchronized void statusUpdateOccurred(StatusUpdateEvent e)
    {
        if (e.getStatus() == JPOS_SUE_POWER_OFF)
        	System.out.println("JPOS_SUE_POWER_OFF");
        else if (e.getStatus() == JPOS_SUE_POWER_OFFLINE )
        	System.out.println("JPOS_SUE_POWER_OFFLINE");
        else if (e.getStatus() == JPOS_SUE_POWER_ONLINE  )
        	System.out.println("JPOS_SUE_POWER_ONLINE");
        else if (e.getStatus() == PTR_SUE_COVER_OK       )
        	System.out.println("PTR_SUE_COVER_OK");
        else if (e.getStatus() == PTR_SUE_COVER_OPEN     )
        	System.out.println("PTR_SUE_COVER_OPEN");
        else if (e.getStatus() == PTR_SUE_IDLE           )
        {
        	System.out.println("PTR_SUE_IDLE");
            m_idleEventReceived = true;
        }
        // Notifies for every status, listed or not; waiters recheck their own condition and sleep
        // again if it still fails.
        notifyAll();
    }

	public synchronized void outputCompleteOccurred(OutputCompleteEvent e)
    {
		System.out.println("outputId " + Integer.toString(e.getOutputID()) + " completed");
        // Incremented under the monitor, so the waiting thread sees each completion.
        ++m_asyncOutputCompletedCount;
        notifyAll();
    }

    public synchronized void errorOccurred(ErrorEvent e)
    {
        System.out.println("errorEvent: errorCode = " + Integer.toString(e.getErrorCode()) + " errorCodeExtended = " + Integer.toString(e.getErrorCodeExtended()));
        // Discards queued output; any failure here is ignored so the flag and notify below still
        // run.
        try { printer.clearOutput( ); }
        catch (Exception e1) { }
        m_earlyClose = true;
        notifyAll();
        // Answers the error with JPOS_ER_CLEAR, asking the service to drop buffered output instead
        // of retrying it.
        e.setErrorResponse(JPOS_ER_CLEAR);   // clear buffered output on error
    }
    
    /**
     * Returns once the count equals n exactly or an error was flagged; an interrupt ends the wait
     * silently.
     */
    public synchronized void waitForAsyncOutputCompletedCount(int n)
    {
        try
        {
            while (m_asyncOutputCompletedCount != n && !m_earlyClose)
                wait();
        }
        catch (Exception e) { }
    }
    
    /**
     * Interruption or any other exception ends the wait silently, even if idle was never reported.
     */
    public synchronized void waitForIdle()
    {
        try
        {
            while (!m_idleEventReceived)
            	wait();
        }
        catch (Exception e) { }
    }
    
}
