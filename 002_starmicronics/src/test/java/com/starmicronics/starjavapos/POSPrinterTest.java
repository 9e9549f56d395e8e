package com.starmicronics.starjavapos;

import static jpos.JposConst.*;
import static jpos.POSPrinterConst.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.services.POSPrinterService19;

import org.junit.After;
import org.junit.Test;

/** The printer service through the loader, the factory and the stand-in device files. */
public class POSPrinterTest
{
    static
    {
        Devices.registry("src/test/resources/devices.xml");
    }

    private static final String ESC = "\u001b";

    private final Devices events = new Devices();

    private static String port(String name)
    {
        return "target/devices/" + name;
    }

    /** Opens, claims and enables the printer the way its control does. */
    private POSPrinterService19 open(String name) throws Exception
    {
        Devices.reset(port(name));
        POSPrinterService19 printer = (POSPrinterService19) events.open(name);
        printer.claim(0);
        printer.setDeviceEnabled(true);
        return printer;
    }

    @After
    public void close() throws Exception
    {
        events.close();
    }

    /** A 16 x 8 BMP, left half black. */
    private static String bitmap() throws Exception
    {
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_3BYTE_BGR);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 16, 8);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 8, 8);
        File file = new File("target/devices/half.bmp");
        file.getParentFile().mkdirs();
        ImageIO.write(image, "bmp", file);
        return file.getPath();
    }

    @Test
    public void everyModelPrintsALineWithAnEscapeSequence() throws Exception
    {
        String[] models = { "TSP100", "TSP100GT", "TSP100LAN", "TSP651", "TSP654", "TSP743II", "TSP800", "TUP500",
            "SP712", "SP717", "SP742", "SP747", "HSP7000" };
        for (String model : models)
        {
            Devices.reset(port(model));
            POSPrinter printer = new POSPrinter();
            printer.open(model);
            printer.claim(0);
            printer.setDeviceEnabled(true);
            printer.printNormal(PTR_S_RECEIPT, ESC + "|bCBold line\n");
            printer.close();
            String written = Devices.written(port(model));
            assertTrue(model, written.contains("Bold line"));
            assertFalse(model, written.contains("|bC"));
        }
    }

    @Test
    public void barCodeLogoRotationAndTransaction() throws Exception
    {
        POSPrinterService19 printer = open("HSP7000");
        printer.printBarCode(PTR_S_RECEIPT, "12345", PTR_BCS_Code39, 80, 240, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
        assertTrue(Devices.written(port("HSP7000")).contains("12345"));

        printer.setLogo(PTR_L_TOP, "TOP LOGO\n");
        printer.printNormal(PTR_S_RECEIPT, ESC + "|tL");
        assertTrue(Devices.written(port("HSP7000")).contains("TOP LOGO"));

        // the HSP7000 receipt turns upside down with SI
        printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_ROTATE180);
        assertTrue(Devices.written(port("HSP7000")).endsWith("\u000f"));
        printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);

        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
        printer.printNormal(PTR_S_RECEIPT, "first\n");
        printer.printNormal(PTR_S_RECEIPT, "second\n");
        assertFalse(Devices.written(port("HSP7000")).contains("first"));
        printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
        String written = Devices.written(port("HSP7000"));
        assertTrue(written.indexOf("first") < written.indexOf("second"));
    }

    @Test
    public void storedBitmapPrintsTheSameEachTimeOnReceiptAndSlip() throws Exception
    {
        POSPrinterService19 printer = open("HSP7000");
        String bmp = bitmap();
        for (int station : new int[] { PTR_S_RECEIPT, PTR_S_SLIP })
        {
            printer.setBitmap(1, station, bmp, PTR_BM_ASIS, PTR_BM_LEFT);
            int before = Devices.written(port("HSP7000")).length();
            printer.printNormal(station, ESC + "|1B");
            int first = Devices.written(port("HSP7000")).length() - before;
            printer.printNormal(station, ESC + "|1B");
            int second = Devices.written(port("HSP7000")).length() - before - first;
            printer.printNormal(station, "");
            int empty = Devices.written(port("HSP7000")).length() - before - first - second;
            assertTrue("station " + station, first > empty + 16);
            assertEquals("station " + station, first, second);
            // a number with no bitmap prints nothing of its own
            printer.printNormal(station, ESC + "|20B");
        }
    }

    @Test
    public void asyncOutputCompletesAndIdleIsFlagged() throws Exception
    {
        POSPrinterService19 printer = open("TSP800");
        printer.setAsyncMode(true);
        printer.printNormal(PTR_S_RECEIPT, "async line\n");
        OutputCompleteEvent complete = events.await(OutputCompleteEvent.class);
        assertNotNull(complete);
        assertEquals(printer.getOutputID(), complete.getOutputID());
        assertTrue(Devices.written(port("TSP800")).contains("async line"));
        printer.setFlagWhenIdle(true);
        assertTrue(events.awaitStatus(PTR_SUE_IDLE));
        printer.clearOutput();
        assertEquals(JPOS_S_IDLE, printer.getState());
    }

    @Test(timeout = 30000)
    public void clearOutputInTheErrorHandlerOrAfterARetryDoesNotHang() throws Exception
    {
        final POSPrinterService19[] printer = new POSPrinterService19[1];
        final boolean[] retry = { false };
        Devices handler = new Devices()
        {
            public void fireErrorEvent(ErrorEvent e)
            {
                if (retry[0])
                {
                    e.setErrorResponse(JPOS_ER_RETRY);
                    add(e);
                    return;
                }
                try
                {
                    printer[0].clearOutput();
                }
                catch (JposException x)
                {
                }
                super.fireErrorEvent(e);
            }
        };
        Devices.reset(port("TSP100"));
        printer[0] = (POSPrinterService19) handler.open("TSP100");
        try
        {
            printer[0].claim(0);
            printer[0].setDeviceEnabled(true);
            printer[0].setAsyncMode(true);
            Devices.write(port("TSP100") + ".status", "coverOpen");
            printer[0].printNormal(PTR_S_RECEIPT, "not printed\n");
            assertNotNull(handler.await(ErrorEvent.class));
            assertEquals(JPOS_S_IDLE, printer[0].getState());

            retry[0] = true;
            synchronized (handler)
            {
                handler.events.clear();
            }
            printer[0].printNormal(PTR_S_RECEIPT, "not printed\n");
            assertNotNull(handler.await(ErrorEvent.class));
            printer[0].clearOutput();
            assertEquals(JPOS_S_IDLE, printer[0].getState());
        }
        finally
        {
            handler.close();
        }
    }

    @Test
    public void coverOpenIsReportedAndFailsThePrint() throws Exception
    {
        POSPrinterService19 printer = open("TSP100");
        printer.setPowerNotify(JPOS_PN_ENABLED);
        Devices.write(port("TSP100") + ".status", "coverOpen");
        assertTrue(events.awaitStatus(PTR_SUE_COVER_OPEN));
        assertTrue(printer.getCoverOpen());
        try
        {
            printer.printNormal(PTR_S_RECEIPT, "not printed\n");
            fail("printed with the cover open");
        }
        catch (JposException e)
        {
            assertEquals(JPOS_E_EXTENDED, e.getErrorCode());
            assertEquals(JPOS_EPTR_COVER_OPEN, e.getErrorCodeExtended());
        }
        printer.setAsyncMode(true);
        printer.printNormal(PTR_S_RECEIPT, "not printed\n");
        ErrorEvent error = events.await(ErrorEvent.class);
        assertEquals(JPOS_E_EXTENDED, error.getErrorCode());
        assertFalse(Devices.written(port("TSP100")).contains("not printed"));

        Devices.write(port("TSP100") + ".status", "paperEmpty");
        assertTrue(events.awaitStatus(PTR_SUE_COVER_OK));
        assertTrue(events.awaitStatus(PTR_SUE_REC_EMPTY));
        assertTrue(printer.getRecEmpty());
    }

    @Test
    public void checkHealthPrintsAndTellsHowItWent() throws Exception
    {
        POSPrinterService19 printer = open("TSP100");
        printer.checkHealth(JPOS_CH_EXTERNAL);
        assertEquals("Doing checkHealth...\n  checking receipt station...\n    success!\nsuccess!\n", printer.getCheckHealthText());
        assertTrue(Devices.written(port("TSP100")).contains("CheckHealth"));

        Devices.write(port("TSP100") + ".status", "paperEmpty");
        try
        {
            printer.checkHealth(JPOS_CH_EXTERNAL);
            fail("check health passed without paper");
        }
        catch (JposException e)
        {
            assertTrue(printer.getCheckHealthText().endsWith("aborted!\n"));
        }
    }

    @Test
    public void slipIsInsertedPrintedAndRemoved() throws Exception
    {
        POSPrinterService19 printer = open("HSP7000");
        printer.beginInsertion(0);
        printer.endInsertion();
        printer.printNormal(PTR_S_SLIP, "on the slip\n");
        printer.beginRemoval(0);
        printer.endRemoval();
        assertTrue(Devices.written(port("HSP7000")).contains("on the slip"));

        printer.setSlpLineSpacing(30);
        assertEquals(30, printer.getSlpLineSpacing());
    }

    @Test
    public void escapeSequencesGiveTheirOwnCommands() throws Exception
    {
        POSPrinterService19 sp712 = open("SP712");
        sp712.printNormal(PTR_S_RECEIPT, ESC + "|3rF");
        assertTrue(Devices.written(port("SP712")).endsWith(ESC + "j\u0003"));

        // an unsupported sequence is printed as it stands
        sp712.printNormal(PTR_S_RECEIPT, ESC + "|zABC");
        assertTrue(Devices.written(port("SP712")).endsWith(ESC + "|zABC"));
        sp712.printNormal(PTR_S_RECEIPT, ESC + "|bC" + ESC + "|zX\n");
        assertTrue(Devices.written(port("SP712")).contains(ESC + "|zX"));
        events.close();

        POSPrinterService19 tsp800 = open("TSP800");
        tsp800.setRecLineChars(64);
        tsp800.printNormal(PTR_S_RECEIPT, "64 characters\n");
        assertTrue(Devices.written(port("TSP800")).contains(ESC + " \u0001"));
        tsp800.setRecLineChars(69);
        assertEquals(69, tsp800.getRecLineChars());

        // the TSP800 has no journal station
        try
        {
            tsp800.validateData(PTR_S_JOURNAL, "journal line\n");
            fail("validated data for a missing station");
        }
        catch (JposException e)
        {
            assertEquals(JPOS_E_ILLEGAL, e.getErrorCode());
        }
    }
}
