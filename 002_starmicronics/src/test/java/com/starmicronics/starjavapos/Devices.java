package com.starmicronics.starjavapos;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Test helper: the stand-in device files of a port, and a service reached the way a control reaches
 * it (loader, connect, getService, open) with callbacks that keep its events.
 */
class Devices implements EventCallbacks
{
    /**
     * Guarded by this object's monitor. Callers outside add, await and awaitStatus must
     * synchronize on the instance before touching the list.
     */
    final List<JposEvent> events = new ArrayList<JposEvent>();
    JposServiceConnection connection;

    /** Reads the registry from the file given; call before the loader is first used. */
    static void registry(String populatorFile)
    {
        System.setProperty("jpos.config.populatorFile", populatorFile);
    }

    /** Removes the port's files left by an earlier run. */
    static void reset(String port)
    {
        // The output file, its .in and its .status file. A file that is already missing is simply
        // skipped.
        for (String suffix : new String[] { "", ".in", ".status" })
            new File(port + suffix).delete();
    }

    static String written(String port) throws IOException
    {
        File file = new File(port);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
    }

    static void write(String file, String text) throws IOException
    {
        // Parent folders are created first, so writing works in a fresh target folder.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        Files.write(new File(file).toPath(), text.getBytes("ISO-8859-1"));
    }

    /** Opens the service of the logical name with these callbacks. */
    BaseService open(String logicalName) throws JposException
    {
        connection = JposServiceLoader.findService(logicalName);
        connection.connect();
        BaseService service = (BaseService) connection.getService();
        service.open(logicalName, this);
        return service;
    }

    void close() throws JposException
    {
        // Nothing to close when open was never called, as in an @After after a failed setup.
        if (connection == null)
            return;
        ((BaseService) connection.getService()).close();
        connection.disconnect();
    }

    /** Waits up to five seconds for an event of the class, and returns the first one. */
    synchronized <T extends JposEvent> T await(Class<T> type) throws InterruptedException
    {
        // The deadline is fixed once, so wake-ups for unrelated events do not extend the five
        // seconds. Events are never removed, so a later call finds the same first match again.
        long end = System.currentTimeMillis() + 5000;
        while (true)
        {
            for (JposEvent event : events)
                if (type.isInstance(event))
                    return type.cast(event);
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            // Releases the monitor so add can run; its notifyAll wakes this loop to rescan the
            // whole list.
            wait(left);
        }
    }

    /** Waits up to five seconds for a status event with this status. */
    synchronized boolean awaitStatus(int status) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (true)
        {
            for (JposEvent event : events)
                if (event instanceof StatusUpdateEvent && ((StatusUpdateEvent) event).getStatus() == status)
                    return true;
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            wait(left);
        }
    }

    synchronized void add(JposEvent event)
    {
        events.add(event);
        notifyAll();
    }

    public void fireDataEvent(DataEvent e) { add(e); }
    public void fireDirectIOEvent(DirectIOEvent e) { add(e); }
    public void fireErrorEvent(ErrorEvent e)
    {
        // Answers with CLEAR so the service drops the failed output instead of retrying. A test
        // subclass overrides this to answer RETRY.
        e.setErrorResponse(JposConst.JPOS_ER_CLEAR);
        add(e);
    }
    public void fireOutputCompleteEvent(OutputCompleteEvent e) { add(e); }
    public void fireStatusUpdateEvent(StatusUpdateEvent e) { add(e); }
    public BaseControl getEventSource() { return null; }
}
