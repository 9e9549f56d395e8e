package com.starmicronics.starjavapos;

import javax.swing.JOptionPane;

import jpos.POSPrinter;
import jpos.POSPrinterConst;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Implements JUnit test cases for POSPrinterService.
 */
public class POSPrinterServiceTest extends TestCase
{
	/**
	 * Constant for the line feed character.
	 */
	private static final String LF = "\n";

	private POSPrinter m_posPrinter;  // the POSPrinter under test

	/**
	 * Default config is user.home/jpos.xml; it runs before main, so main can override it.
	 */
	static
	{
		final String jposConfigFilePath = System.getProperty("user.home") +
			System.getProperty("file.separator") + "jpos.xml";
		
		System.setProperty("jpos.config.populatorFile", jposConfigFilePath);
	}


    public static void main(String[] args)
    {
		if(args.length == 1)
		{
			// An optional single argument replaces the default config path.
			System.setProperty("jpos.config.populatorFile", args[0]);
		}
        TestRunner.run(POSPrinterServiceTest.class);
	}


	/**
	 * Construct a new <code>POSPrinterServiceTest</code>.
	 *
	 * @param name the name of the test.
	 */
	public POSPrinterServiceTest(String name)
	{
		super(name);
	}


	/**
	 * Set up the test.
	 * <p>
	 * This method is called before every test case method.
	 *
	 * @exception Exception when the test fixture cannot be set up.
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
		m_posPrinter = new POSPrinter();
		// The logical name "POSPrinter" must exist in the jpos.xml entries.
		m_posPrinter.open("POSPrinter");
		try
		{
			m_posPrinter.claim(0);
			m_posPrinter.setDeviceEnabled(true);
		}
		catch(Exception e)
		{
			// tearDown does not run after a failed setUp, so the opened printer is closed here.
			try { m_posPrinter.close(); } catch(Exception ce) {}
			throw e;
		}
	}


	/**
	 * Tear down the test.
	 * <p>
	 * This method is called after every test case method.
	 *
	 * @exception Exception when the test fixture cannot be torn down.
	 */
	protected void tearDown() throws Exception
	{
		try
		{
			// Close errors are ignored so a failed test's own error is the one reported.
			m_posPrinter.close();
		}
		catch(Exception e)
		{
		}
		super.tearDown();
	}


	/**
	 * Test synchronous printing on the receipt station.
	 *
	 * @exception Exception when the test fails.
	 */
    public void testSyncPrintNormal() throws Exception
    {
		// Interactive test: the dialog blocks until the tester confirms, then the state is read.
		JOptionPane.showMessageDialog(
			null,
			"Make the printer online", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		
		m_posPrinter.printNormal(
			POSPrinterConst.PTR_S_RECEIPT,
			"hello world" + LF);
    }

	
	/**
	 * Test accessing the POSPrinter method named <code>getCoverOpen()</code>.
	 *
	 * @exception Exception when the test fails.
	 */
	public void testCoverOpen() throws Exception
	{		
		JOptionPane.showMessageDialog(
			null,
			"Open the printer\'s cover", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		assertTrue(m_posPrinter.getCoverOpen());
		
		JOptionPane.showMessageDialog(
			null,
			"Close the printer\'s cover", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		assertFalse(m_posPrinter.getCoverOpen());
	}


	/**
	 * Test accessing the POSPrinter method named <code>getRecEmpty()</code>.
	 *
	 * @exception Exception when the test fails.
	 */
	
	public void testRecEmpty() throws Exception
	{
		JOptionPane.showMessageDialog(
			null,
			"Remove the printer\'s paper", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		assertTrue(m_posPrinter.getRecEmpty());
		
		JOptionPane.showMessageDialog(
			null,
			"Install the printer\'s paper", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		assertFalse(m_posPrinter.getRecEmpty());
	}


	/**
	 * Test accessing the POSPrinter method named <code>getRecNearEnd()</code>.
	 *
	 * @exception Exception when the test fails.
	 */
	
	public void testRecNearEnd() throws Exception
	{
		JOptionPane.showMessageDialog(
			null,
			"Remove the printer\'s paper", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		assertTrue(m_posPrinter.getRecNearEnd());
		
		JOptionPane.showMessageDialog(
			null,
			"Install the printer\'s paper", "User Action Required",
			JOptionPane.PLAIN_MESSAGE,
			null);
		assertFalse(m_posPrinter.getRecNearEnd());
	}
}
