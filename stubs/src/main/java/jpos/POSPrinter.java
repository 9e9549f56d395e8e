/*
 * Each printer member casts the open service to the 1.9 interface at call time, so a service
 * lacking it fails with a ClassCastException, while the real control checks the interfaces when
 * opening and reports a JposException.
 */
package jpos;

import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;
import jpos.services.POSPrinterService19;

/**
 * Stand-in for the JavaPOS printer control, which no registry here serves: only the members that
 * the project's programs call, each forwarded to the open service.
 */
public class POSPrinter extends BaseJposControl
{
    private POSPrinterService19 printer() throws JposException
    {
        return (POSPrinterService19) openService();
    }

    public void addStatusUpdateListener(StatusUpdateListener l)
    {
        statusUpdateListeners.add(l);
    }

    public void removeStatusUpdateListener(StatusUpdateListener l)
    {
        statusUpdateListeners.remove(l);
    }

    public void addOutputCompleteListener(OutputCompleteListener l)
    {
        outputCompleteListeners.add(l);
    }

    public void removeOutputCompleteListener(OutputCompleteListener l)
    {
        outputCompleteListeners.remove(l);
    }

    public void addErrorListener(ErrorListener l)
    {
        errorListeners.add(l);
    }

    public void removeErrorListener(ErrorListener l)
    {
        errorListeners.remove(l);
    }

    public void setPowerNotify(int powerNotify) throws JposException
    {
        printer().setPowerNotify(powerNotify);
    }

    public void setAsyncMode(boolean asyncMode) throws JposException
    {
        printer().setAsyncMode(asyncMode);
    }

    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException
    {
        printer().setFlagWhenIdle(flagWhenIdle);
    }

    public boolean getCoverOpen() throws JposException
    {
        return printer().getCoverOpen();
    }

    public boolean getRecEmpty() throws JposException
    {
        return printer().getRecEmpty();
    }

    public boolean getRecNearEnd() throws JposException
    {
        return printer().getRecNearEnd();
    }

    public void clearOutput() throws JposException
    {
        printer().clearOutput();
    }

    public void printNormal(int station, String data) throws JposException
    {
        printer().printNormal(station, data);
    }

    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException
    {
        printer().printBarCode(station, data, symbology, height, width, alignment, textPosition);
    }

    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException
    {
        printer().setBitmap(bitmapNumber, station, fileName, width, alignment);
    }

    public void setLogo(int location, String data) throws JposException
    {
        printer().setLogo(location, data);
    }

    public void rotatePrint(int station, int rotation) throws JposException
    {
        printer().rotatePrint(station, rotation);
    }
}
