/*
 * Loads the shipped jpos.xml through Devices, then opens, claims and enables the printer, the cash
 * drawer and the MICR service, asserting that the printer's health check shows in its written
 * output and that MICR ends enabled.
 */
package com.starmicronics.starjavapos;

import static org.junit.Assert.assertTrue;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.POSPrinter;
import jpos.services.BaseService;

import org.junit.Test;

/** The JavaPOS loader opens the services of the shipped jpos.xml through the factory. */
public class ShippedConfigurationTest
{
    @Test
    public void loaderOpensPrinterDrawerAndMicrOfTheShippedConfiguration() throws Exception
    {
        Devices.registry("../jpos.xml");
        Devices.reset("devices/POSPrinter");

        POSPrinter printer = new POSPrinter();
        printer.open("POSPrinter");
        printer.claim(0);
        printer.setDeviceEnabled(true);
        printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        printer.close();
        assertTrue(Devices.written("devices/POSPrinter").contains("CheckHealth"));

        CashDrawer drawer = new CashDrawer();
        drawer.open("CashDrawer");
        drawer.claim(0);
        drawer.setDeviceEnabled(true);
        drawer.close();

        // MICR goes through a Devices instance rather than a JavaPOS control, so its service is
        // used directly and closed through that instance.
        Devices micr = new Devices();
        BaseService service = micr.open("MICR");
        service.claim(0);
        service.setDeviceEnabled(true);
        assertTrue(service.getDeviceEnabled());
        micr.close();
    }
}
