/*
 * Data and direct I/O events from the service are dropped here and getEventSource gives null,
 * whereas the real JavaPOS control passes those events to its listeners and names itself as their
 * source.
 */
package jpos;

import java.util.Vector;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Stand-in for the JavaPOS device control base, which no registry here serves: only the members
 * that the project's programs call. open(name) finds the service through the JavaPOS loader,
 * connects and opens it with callbacks that hand each event to the listeners added; the other
 * members forward to the service.
 */
public abstract class BaseJposControl
{
    protected JposServiceConnection connection;
    protected BaseService service;
    protected final Vector statusUpdateListeners = new Vector();
    protected final Vector outputCompleteListeners = new Vector();
    protected final Vector errorListeners = new Vector();

    public void open(String logicalName) throws JposException
    {
        if (service != null)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The control is already open.");
        JposServiceConnection found = JposServiceLoader.findService(logicalName);
        found.connect();
        try
        {
            BaseService opened = (BaseService) found.getService();
            opened.open(logicalName, new Callbacks());
            connection = found;
            service = opened;
        }
        catch (JposException e)
        {
            found.disconnect();
            throw e;
        }
    }

    public void close() throws JposException
    {
        openService().close();
        service = null;
        connection.disconnect();
        connection = null;
    }

    public void claim(int timeout) throws JposException
    {
        openService().claim(timeout);
    }

    public void release() throws JposException
    {
        openService().release();
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException
    {
        openService().setDeviceEnabled(deviceEnabled);
    }

    public void checkHealth(int level) throws JposException
    {
        openService().checkHealth(level);
    }

    public String getCheckHealthText() throws JposException
    {
        return openService().getCheckHealthText();
    }

    /** The open service, or JPOS_E_CLOSED. */
    protected BaseService openService() throws JposException
    {
        if (service == null)
            throw new JposException(JposConst.JPOS_E_CLOSED, "The control is not open.");
        return service;
    }

    private static Object[] listeners(Vector list)
    {
        synchronized (list)
        {
            return list.toArray();
        }
    }

    /** Hands the service's events to the listeners added to this control. */
    private class Callbacks implements EventCallbacks
    {
        public void fireDataEvent(DataEvent e)
        {
        }

        public void fireDirectIOEvent(DirectIOEvent e)
        {
        }

        public void fireErrorEvent(ErrorEvent e)
        {
            for (Object listener : listeners(errorListeners))
                ((ErrorListener) listener).errorOccurred(e);
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent e)
        {
            for (Object listener : listeners(outputCompleteListeners))
                ((OutputCompleteListener) listener).outputCompleteOccurred(e);
        }

        public void fireStatusUpdateEvent(StatusUpdateEvent e)
        {
            for (Object listener : listeners(statusUpdateListeners))
                ((StatusUpdateListener) listener).statusUpdateOccurred(e);
        }

        public BaseControl getEventSource()
        {
            return null;
        }
    }
}
