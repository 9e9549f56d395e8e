package com.starmicronics.starjavapos;

import static jpos.JposConst.*;
import static jpos.MICRConst.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.MICRService19;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The HSP7000 MICR service through the loader, the factory and the stand-in device files. */
public class MICRTest
{
    static
    {
        Devices.registry("src/test/resources/devices.xml");
    }

    private static final String PORT = "target/devices/HSP7000";
    /** Raw status bytes: byte 6 without the bits 0x60 means a check is in place. */
    private static final String CHECK_IN = "00 00 00 00 00 00 00 00 00";
    private static final String NO_CHECK = "00 00 00 00 00 00 60 00 00";

    private final Devices events = new Devices();
    private MICRService19 micr;

    @Before
    public void open() throws Exception
    {
        Devices.reset(PORT);
        Devices.write(PORT + ".status", NO_CHECK);
        micr = (MICRService19) events.open("MICR");
        micr.claim(0);
        micr.setDeviceEnabled(true);
    }

    @After
    public void close() throws Exception
    {
        events.close();
    }

    /** Inserts a check whose E13B line the reader answers with. */
    private void read(String micrLine) throws Exception
    {
        Devices.write(PORT + ".in", "\u001b," + micrLine + "\n\u0000");
        Devices.write(PORT + ".status", CHECK_IN);
        micr.beginInsertion(0);
        micr.endInsertion();
    }

    @Test
    public void personalAndBusinessChecksAreParsed() throws Exception
    {
        read("T123456789T 12D345678O 1001");
        assertEquals(1, micr.getDataCount());
        micr.setDataEventEnabled(true);
        assertNotNull(events.await(DataEvent.class));
        assertEquals(0, micr.getDataCount());
        assertEquals("t123456789t 12-345678o 1001", micr.getRawData());
        assertEquals("123456789", micr.getTransitNumber());
        assertEquals("45678", micr.getBankNumber());
        assertEquals("12345678", micr.getAccountNumber());
        assertEquals("1001", micr.getSerialNumber());
        assertEquals(MICR_CT_PERSONAL, micr.getCheckType());
        Devices.write(PORT + ".status", NO_CHECK);
        micr.beginRemoval(0);
        micr.endRemoval();

        read("O001234O T987654321T 4455667O");
        assertEquals(MICR_CT_BUSINESS, micr.getCheckType());
        assertEquals("001234", micr.getSerialNumber());
        assertEquals("987654321", micr.getTransitNumber());
        assertEquals("4455667", micr.getAccountNumber());
    }

    @Test
    public void unreadableDataGivesTheErrorEvent() throws Exception
    {
        micr.setDataEventEnabled(true);
        read("T12345?");
        ErrorEvent error = events.await(ErrorEvent.class);
        assertNotNull(error);
        assertEquals(JPOS_E_EXTENDED, error.getErrorCode());
        assertEquals(JPOS_EMICR_NODATA, error.getErrorCodeExtended());
        assertEquals(0, micr.getDataCount());
    }

    @Test(timeout = 15000)
    public void insertionDuringTheWaitIsSeenAndRemovalTimesOut() throws Exception
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                    Devices.write(PORT + ".status", CHECK_IN);
                }
                catch (Exception e)
                {
                }
            }
        }.start();
        long start = System.currentTimeMillis();
        micr.beginInsertion(6000);
        assertTrue(System.currentTimeMillis() - start < 4000);

        start = System.currentTimeMillis();
        try
        {
            micr.beginRemoval(1000);
            fail("the check left in was taken as removed");
        }
        catch (JposException e)
        {
            assertEquals(JPOS_E_TIMEOUT, e.getErrorCode());
        }
        long took = System.currentTimeMillis() - start;
        assertTrue(took >= 1000 && took < 3000);
    }
}
