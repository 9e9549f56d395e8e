/*
 * Builds an SWT window for driving one JavaPOS POSPrinter by hand, with a second, empty CashDrawer
 * tab. The POSPrinter tab's buttons map to open, claim, setDeviceEnabled, release and close on a
 * single shared printer object, and PrintNormal sends the text area's content to the receipt
 * station, synchronously or asynchronously. The static block points the JavaPOS configuration
 * loader at jpos.xml in the user's home directory. The device must go through Open, Claim and
 * Enable, in that order, before printing works. Status, output-complete and error events arrive on
 * a thread other than the UI thread; each handler shows a message box on the UI thread and blocks
 * the calling thread until the user dismisses the box.
 */
package com.starmicronics.starjavapos;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Registers itself on the printer for all three JavaPOS event kinds during Open, so one object
 * both builds the UI and handles device events.
 */
public class StarJavaPOSDemo implements StatusUpdateListener, OutputCompleteListener, ErrorListener
{
	private Shell sShell = null;
	private TabFolder tabFolder_DeviceTypes = null;
	private Composite composite = null;
	private Composite composite_POSPrinter = null;
	private Composite composite_CashDrawer = null;
	private Group group_OpenClaimEnable = null;
	private Button button_Open = null;
	private Button button_Claim = null;
	private Button button_Enable = null;
	private Button button_Disable = null;
	private Button button_Release = null;
	private Button button_Close = null;
	private Label label_Name = null;
	private Text text_Name = null;
	private Group group_Print = null;
	private Label label_Data = null;
	private Text textArea_Data = null;
	private Button button_ESC = null;
	private Composite composite_PrintMethods = null;
	private Button button_PrintNormal = null;
	/**
	 * Created once per demo object and reused by every button handler, so its state carries over
	 * between clicks, for example opened but not yet claimed.
	 */
	private POSPrinter m_posPrinter = new POSPrinter();
	private Button checkBox_Async = null;

	// jpos.xml is expected in the user's home directory
	static
	{
		// A static initializer runs before the instance field above is initialized, so the
		// property is set before any POSPrinter is constructed. The path is the home directory,
		// then the platform separator, then jpos.xml.
		System.setProperty("jpos.config.populatorFile",
                System.getProperty("user.home") + System.getProperty("file.separator") + "jpos.xml");
	}
	/**
	 * This method initializes sShell
	 */
	private void createSShell(Display display) {
		GridLayout gridLayout = new GridLayout();
		
		gridLayout.numColumns = 1;
		sShell = new Shell(display);
		sShell.setText("Shell");
		
		createTabFolder_DeviceTypes();
		
		sShell.setLayout(gridLayout);
		sShell.setSize(new Point(469, 394));
	}
	/** Create the SShell */
	private void createSShell()
	{
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		sShell = new org.eclipse.swt.widgets.Shell();
		sShell.setText("Shell");
		createTabFolder_DeviceTypes();
		sShell.setLayout(gridLayout);
		sShell.setSize(new org.eclipse.swt.graphics.Point(469,394));
	}

	/**
	 * This method initializes tabFolder_DeviceTypes	
	 *
	 */
	private void createTabFolder_DeviceTypes()
	{
		// Makes the tab folder take all space in both directions when the shell is resized.
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
        tabFolder_DeviceTypes = new TabFolder(sShell, SWT.NONE);
        tabFolder_DeviceTypes.setLayoutData(gridData);
		// Both page composites are created as children of the tab folder before the TabItems,
		// because SWT's setControl rejects a control whose parent is not the folder.
		createComposite();
		createComposite_CashDrawer();
		TabItem tabItem_POSPrinter = new TabItem(tabFolder_DeviceTypes, SWT.NONE);
		tabItem_POSPrinter.setText("POSPrinter");
		tabItem_POSPrinter.setControl(composite);
		TabItem tabItem_CashDrawer = new TabItem(tabFolder_DeviceTypes, SWT.NONE);
		tabItem_CashDrawer.setText("CashDrawer");
		// The CashDrawer page is an empty composite with only a layout.
		tabItem_CashDrawer.setControl(composite_CashDrawer);
	}

	/**
	 * This method initializes composite	
	 *
	 */
	private void createComposite()
	{
		GridLayout gridLayout = new GridLayout();
		composite = new Composite(tabFolder_DeviceTypes, SWT.NONE);
		composite.setLayout(gridLayout);
		// The outer composite has a one-column grid, so composite_POSPrinter is its only cell and
		// fills it through its own GridData.
		createComposite_POSPrinter();
	}

	/**
	 * This method initializes composite_POSPrinter	
	 *
	 */
	private void createComposite_POSPrinter()
	{
		GridLayout gridLayout1 = new GridLayout();
		// Two columns. group_OpenClaimEnable spans both columns and two rows, so the empty label
		// takes column one of the next row. That pushes group_Print into column two beside it.
		gridLayout1.numColumns = 2;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		composite_POSPrinter = new Composite(composite, SWT.NONE);
		composite_POSPrinter.setLayoutData(gridData);
		composite_POSPrinter.setLayout(gridLayout1);
		createGroup_OpenClaimEnable();
		Label expander = new Label(composite_POSPrinter, SWT.NONE);
		createGroup_Print();
	}

	/**
	 * This method initializes composite_CashDrawer
	 *
	 */
	private void createComposite_CashDrawer()
	{
		GridLayout gridLayout1 = new GridLayout();
		composite_CashDrawer = new Composite(tabFolder_DeviceTypes, SWT.NONE);
		composite_CashDrawer.setLayout(gridLayout1);
	}

	/**
	 * This method initializes group_OpenClaimEnable	
	 *
	 */
	private void createGroup_OpenClaimEnable()
	{
		GridData gridData6 = new GridData();
		// The group has six columns: the Name label takes column one and the text field spans the
		// other five. This completes the first row, so the six buttons below fill the second row
		// one per column and share its width.
		gridData6.horizontalSpan = 5;
		gridData6.verticalAlignment = GridData.CENTER;
		gridData6.horizontalAlignment = GridData.FILL;
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.FILL;
		gridData5.grabExcessHorizontalSpace = true;
		gridData5.verticalAlignment = GridData.CENTER;
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.FILL;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.verticalAlignment = GridData.CENTER;
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.FILL;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.verticalAlignment = GridData.CENTER;
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.CENTER;
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.verticalAlignment = GridData.CENTER;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 6;
		gridLayout2.makeColumnsEqualWidth = false;
		GridData gridData12 = new GridData();
		gridData12.horizontalSpan = 2;
		gridData12.verticalAlignment = GridData.FILL;
		gridData12.grabExcessHorizontalSpace = true;
		gridData12.grabExcessVerticalSpace = false;
		// Spanning two rows and two columns reserves the whole top of composite_POSPrinter for
		// this group.
		gridData12.verticalSpan = 2;
		gridData12.horizontalAlignment = GridData.FILL;
		group_OpenClaimEnable = new Group(composite_POSPrinter, SWT.NONE);
		group_OpenClaimEnable.setText("Open Claim Enable");
		group_OpenClaimEnable.setLayout(gridLayout2);
		group_OpenClaimEnable.setLayoutData(gridData12);
		label_Name = new Label(group_OpenClaimEnable, SWT.NONE);
		label_Name.setText("Name");
		text_Name = new Text(group_OpenClaimEnable, SWT.BORDER);
		text_Name.setLayoutData(gridData6);
		button_Open = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Open.setText("Open");
		button_Open.setLayoutData(gridData5);
		// Each listener is given this object so it can reach the printer and widgets through the
		// button_*_mouseUp handlers.
		button_Open.addMouseListener(new OpenMouseListener(this));
		button_Claim = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Claim.setText("Claim");
		button_Claim.setLayoutData(gridData4);
		button_Claim.addMouseListener(new ClaimMouseListener(this));
		button_Enable = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Enable.setText("Enable");
		button_Enable.setLayoutData(gridData3);
		button_Enable.addMouseListener(new EnableMouseListener(this));
		button_Disable = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Disable.setText("Disable");
		button_Disable.setLayoutData(gridData2);
		button_Disable.addMouseListener(new DisableMouseListener(this));
		button_Release = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Release.setText("Release");
		button_Release.setLayoutData(gridData1);
		button_Release.addMouseListener(new ReleaseMouseListener(this));
		button_Close = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Close.setText("Close");
		button_Close.setLayoutData(gridData);
		button_Close.addMouseListener(new CloseMouseListener(this));
	}

	/**
	 * This method initializes group_Print	
	 *
	 */
	private void createGroup_Print()
	{
		GridData gridData10 = new GridData();
		gridData10.horizontalAlignment = GridData.END;
		gridData10.verticalAlignment = GridData.BEGINNING;
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.CENTER;
		gridData9.verticalAlignment = GridData.BEGINNING;
		GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = GridData.FILL;
		gridData8.grabExcessHorizontalSpace = true;
		gridData8.grabExcessVerticalSpace = true;
		gridData8.verticalAlignment = GridData.FILL;
		GridLayout gridLayout3 = new GridLayout();
		// Three columns: the Data label, the text area and the ESC button share one row, and
		// composite_PrintMethods spans all three on the row below.
		gridLayout3.numColumns = 3;
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.FILL;
		gridData7.grabExcessVerticalSpace = true;
		gridData7.grabExcessHorizontalSpace = true;
		gridData7.verticalAlignment = GridData.FILL;
		group_Print = new Group(composite_POSPrinter, SWT.NONE);
		group_Print.setLayoutData(gridData7);
		group_Print.setLayout(gridLayout3);
		group_Print.setText("Print");
		label_Data = new Label(group_Print, SWT.NONE);
		label_Data.setText("Data");
		label_Data.setLayoutData(gridData9);
		// The text area grabs space in both directions, so it takes whatever the label and the ESC
		// button leave.
		textArea_Data = new Text(group_Print, SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textArea_Data.setLayoutData(gridData8);
		button_ESC = new Button(group_Print, SWT.NONE);
		button_ESC.setText("ESC");
		button_ESC.setLayoutData(gridData10);
		button_ESC.addMouseListener(new EscMouseListener(this));
		createComposite_PrintMethods();
	}

	/**
	 * This method initializes composite_PrintMethods
	 *
	 */
	private void createComposite_PrintMethods()
	{
		GridData gridData11 = new GridData();
		gridData11.horizontalSpan = 3;
		gridData11.verticalAlignment = GridData.CENTER;
		gridData11.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout4 = new GridLayout();
		composite_PrintMethods = new Composite(group_Print, SWT.NONE);
		// The default GridLayout has one column, so the Async checkbox sits above the PrintNormal
		// button.
		composite_PrintMethods.setLayout(gridLayout4);
		composite_PrintMethods.setLayoutData(gridData11);
		checkBox_Async = new Button(composite_PrintMethods, SWT.CHECK);
		checkBox_Async.setText("Async Printing");
		button_PrintNormal = new Button(composite_PrintMethods, SWT.NONE);
		button_PrintNormal.setText("PrintNormal");
		button_PrintNormal.addMouseListener(new PrintNormalMouseListener(this));
	}

	final void button_Open_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		// The wait cursor covers the device call. The arrow cursor is restored after the try
		// whether the call returned or raised JposException.
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// Removing before adding keeps a single registration when Open is pressed more than
			// once, so each event does not raise duplicate message boxes.
			m_posPrinter.removeStatusUpdateListener(this);
			m_posPrinter.addStatusUpdateListener(this);
			m_posPrinter.removeOutputCompleteListener(this);
			m_posPrinter.addOutputCompleteListener(this);
            m_posPrinter.removeErrorListener(this);
            m_posPrinter.addErrorListener(this);

			// The entered text is used as the logical device name and is looked up in the
			// configuration file set in the static block.
			m_posPrinter.open(text_Name.getText());
			// JavaPOS only lets PowerNotify change while the device is disabled, which it is right
			// after open. If open throws, this line is skipped.
			m_posPrinter.setPowerNotify(JposConst.JPOS_PN_ENABLED);
		}
		catch (JposException je) {
			// Every handler reports a failure the same way: a modal error box showing the
			// exception's toString, after which the handler continues to the cursor reset.
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Claim_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// A timeout of 0 makes one attempt and fails at once if another application holds the
			// printer.
			m_posPrinter.claim(0);
		}
		catch (JposException je) {
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Enable_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// The printer is an exclusive-use device, so enabling fails unless Claim has
			// succeeded.
			m_posPrinter.setDeviceEnabled(true);
		}
		catch (JposException je) {
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Disable_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.setDeviceEnabled(false);
		}
		catch (JposException je) {
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Release_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.release();
		}
		catch (JposException je) {
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Close_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// Closing ends the session started by Open. Open must run again, re-registering the
			// listeners, before further use.
			m_posPrinter.close();
		}
		catch (JposException je) {
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_ESC_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		// Appends character 27, the escape character that begins JavaPOS print escape sequences,
		// so a sequence can be typed after it. Nothing is sent to the device here.
		textArea_Data.setText(textArea_Data.getText() + (char)27);
	}

	final void button_PrintNormal_mouseUp(org.eclipse.swt.events.MouseEvent e)
	{
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// Async mode is set from the checkbox on every print. When on, printNormal returns
			// once the job is queued, and completion or failure arrives later through
			// outputCompleteOccurred or errorOccurred. When off, the call blocks and failures
			// surface as JposException.
			m_posPrinter.setAsyncMode(checkBox_Async.getSelection());
			// The text is sent unchanged to the receipt station, including any escape characters
			// added with the ESC button.
			m_posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, textArea_Data.getText());
		}
		catch (JposException je) {
			MessageBox msgBoxException = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBoxException.setText("JposException caught");
			msgBoxException.setMessage(je.toString());
			msgBoxException.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	/**
	 * Called on the thread that delivers JavaPOS events. The box must be built on the UI thread,
	 * so it is queued there, and this thread waits on a local monitor until the runnable notifies
	 * it after the box closes.
	 */
	public void statusUpdateOccurred(final StatusUpdateEvent e)
	{
        final Object signal = new Object();
		Runnable op = new Runnable()
		{
			public void run()
			{
                MessageBox ndMsgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
                ndMsgBox.setText("StatusUpdateEvent received");
                int status = e.getStatus();
                // Maps the power, cover and receipt-paper codes to text. Any other status value,
                // such as other stations' codes, shows Other status.
                switch (status) {
                case JposConst.JPOS_SUE_POWER_ONLINE:
                    ndMsgBox.setMessage("Power Online");
                    break;
                case JposConst.JPOS_SUE_POWER_OFF:
                    ndMsgBox.setMessage("Power Off");
                    break;
                case JposConst.JPOS_SUE_POWER_OFFLINE:
                    ndMsgBox.setMessage("Power Offline");
                    break;
                case JposConst.JPOS_SUE_POWER_OFF_OFFLINE:
                    ndMsgBox.setMessage("Power Off or Offline");
                    break;
                case POSPrinterConst.PTR_SUE_COVER_OPEN:
                    ndMsgBox.setMessage("Cover Open");
                    break;
                case POSPrinterConst.PTR_SUE_COVER_OK:
                    ndMsgBox.setMessage("Cover Ok");
                    break;
                case POSPrinterConst.PTR_SUE_REC_EMPTY:
                    ndMsgBox.setMessage("Paper Empty");
                    break;
                case POSPrinterConst.PTR_SUE_REC_NEAREMPTY:
                    ndMsgBox.setMessage("Paper Near Empty");
                    break;
                case POSPrinterConst.PTR_SUE_REC_PAPEROK:
                    ndMsgBox.setMessage("Paper Ok");
                    break;
                default:
                    ndMsgBox.setMessage("Other status");
                    break;
                }
                ndMsgBox.open();
 
                // Notifying only after open returns keeps the event thread blocked for as long as
                // the box is on screen.
                synchronized (signal) {
                    signal.notifyAll();
                }
			}
		};

        // asyncExec queues the runnable on the SWT UI thread, because SWT widgets may only be
        // created or used from the thread that owns the display.
        sShell.getDisplay().asyncExec(op);

        try {
            synchronized (signal) {
                signal.wait();
            }
        } catch (InterruptedException ex) {}
	}

	public void outputCompleteOccurred(final OutputCompleteEvent e)
	{
        final Object signal = new Object();
		Runnable op = new Runnable()
		{
			public void run()
			{
                MessageBox ndMsgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
                ndMsgBox.setText("OutputCompleteEvent received");
                // The output ID identifies which asynchronous print request has finished.
                ndMsgBox.setMessage("OutputId = " + e.getOutputID());
                ndMsgBox.open();

                synchronized (signal) {
                    signal.notifyAll();
                }
			};
		};
			
        sShell.getDisplay().asyncExec(op);

        try {
            synchronized (signal) {
                signal.wait();
            }
        } catch (InterruptedException ex) {}
	}

	/**
	 * Same queue-and-wait pattern as the other handlers, but here waiting matters for the result.
	 * The error response has to be set on the event before this method returns for the service to
	 * act on it.
	 */
	public void errorOccurred(final ErrorEvent e)
	{
        final Object signal = new Object();
		Runnable op = new Runnable()
		{
			public void run()
			{
				// Retry and Cancel are the only buttons, so the result is either SWT.RETRY or, for
				// Cancel or closing the box, not RETRY.
				MessageBox msgBox = new MessageBox(sShell, SWT.RETRY | SWT.CANCEL | SWT.ICON_ERROR);
				msgBox.setText("ErrorEvent received");
				msgBox.setMessage("ErrorCode = " + e.getErrorCode() + "\n" +
						          "ErrorCodeExtended = " + e.getErrorCodeExtended() + "\n" +
						          "ErrorLocus = " + e.getErrorLocus() + "\n" + "\n" +
						          "Retry this print job?");
				int result = msgBox.open();
				// Retry asks the service to attempt the failed job again. Any other choice sets
				// JPOS_ER_CLEAR, which discards the pending output.
				if (result == SWT.RETRY) {
					e.setErrorResponse(JposConst.JPOS_ER_RETRY);
				}
				else {
					e.setErrorResponse(JposConst.JPOS_ER_CLEAR); 
				}

                synchronized (signal) {
                    signal.notifyAll();
                }
			}
		};

        sShell.getDisplay().asyncExec(op);

        try {
            synchronized (signal) {
                signal.wait();
            }
        } catch (InterruptedException ex) {}
	}
    

	public void show() {
		// Creates the display that this thread owns, making it the UI thread for all later
		// asyncExec calls.
		Display display = new Display();
		createSShell(display);
		sShell.open();
	    while(!sShell.isDisposed()){
	        // readAndDispatch returns false when no event is pending, and sleep then parks the
	        // thread until one arrives. The loop ends when the shell is disposed, for example when
	        // the window is closed.
	        if(!display.readAndDispatch())
	          display.sleep();
	    }
	    display.dispose();
	}
	
	public static void main(String args[]) {
		// Entry point: builds the demo and runs its event loop on the main thread until the window
		// closes.
		StarJavaPOSDemo dialog = new StarJavaPOSDemo();
		dialog.show();
	}
}
