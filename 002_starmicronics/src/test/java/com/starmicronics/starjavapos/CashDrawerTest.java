package com.starmicronics.starjavapos;

import static jpos.CashDrawerConst.*;
import static jpos.JposConst.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jpos.JposException;
import jpos.services.CashDrawerService19;

import org.junit.After;
import org.junit.Test;

/** The cash drawer service through the loader, the factory and the stand-in device files. */
public class CashDrawerTest
{
    static
    {
        Devices.registry("src/test/resources/devices.xml");
    }

    private final Devices events = new Devices();

    private CashDrawerService19 open(String name) throws Exception
    {
        Devices.reset("target/devices/" + name);
        CashDrawerService19 drawer = (CashDrawerService19) events.open(name);
        drawer.claim(0);
        drawer.setDeviceEnabled(true);
        return drawer;
    }

    @After
    public void close() throws Exception
    {
        events.close();
    }

    @Test(timeout = 20000)
    public void drawerOpensReportsAndIsWaitedForUntilClosed() throws Exception
    {
        final CashDrawerService19 drawer = open("CashDrawer");
        drawer.checkHealth(JPOS_CH_EXTERNAL);
        assertEquals("The execution of checkHealth succeeded.", drawer.getCheckHealthText());
        drawer.openDrawer();
        assertTrue(Devices.written("target/devices/CashDrawer").startsWith("\u001b\u0007\u0014\u0014\u0007"));
        assertFalse(drawer.getDrawerOpened());

        Devices.write("target/devices/CashDrawer.status", "compulsionSwitch");
        assertTrue(events.awaitStatus(CASH_SUE_DRAWEROPEN));
        assertTrue(drawer.getDrawerOpened());

        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                    Devices.write("target/devices/CashDrawer.status", "");
                }
                catch (Exception e)
                {
                }
            }
        }.start();
        drawer.waitForDrawerClose(1000, 1000, 100, 100);
        assertFalse(drawer.getDrawerOpened());
        assertTrue(events.awaitStatus(CASH_SUE_DRAWERCLOSED));
    }

    @Test(timeout = 20000)
    public void claimForeverWaitsForTheOtherHolderToRelease() throws Exception
    {
        final CashDrawerService19 first = open("CashDrawer");
        Devices other = new Devices();
        CashDrawerService19 second = (CashDrawerService19) other.open("CashDrawer");
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                    first.release();
                }
                catch (Exception e)
                {
                }
            }
        }.start();
        second.claim(JPOS_FOREVER);
        assertTrue(second.getClaimed());
        other.close();
    }

    @Test
    public void lowSignalMeansOpen() throws Exception
    {
        CashDrawerService19 drawer = open("CashDrawerLow");
        assertTrue(drawer.getDrawerOpened());
        Devices.write("target/devices/CashDrawerLow.status", "compulsionSwitch");
        assertTrue(events.awaitStatus(CASH_SUE_DRAWERCLOSED));
        assertFalse(drawer.getDrawerOpened());
    }

    @Test
    public void openingADisabledDrawerFails() throws Exception
    {
        CashDrawerService19 drawer = open("CashDrawer");
        drawer.setDeviceEnabled(false);
        try
        {
            drawer.openDrawer();
            fail("opened while disabled");
        }
        catch (JposException e)
        {
            assertEquals(JPOS_E_DISABLED, e.getErrorCode());
        }
    }
}
