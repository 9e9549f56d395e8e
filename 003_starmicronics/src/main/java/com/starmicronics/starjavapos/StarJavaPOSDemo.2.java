package com.starmicronics.starjavapos;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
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
 * SWT demo window for a JavaPOS POSPrinter that also receives the printer's status,
 * output-complete and error events.
 */
public class StarJavaPOSDemo implements StatusUpdateListener, OutputCompleteListener, ErrorListener {

	// Default file location for jpos.xml (computed, result unused)
	static {
		new StringBuffer(String.valueOf(System.getProperty("user.home")))
			.append(System.getProperty("file.separator"))
			.append("jpos.xml")
			.toString();
	}
	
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
	/**
	 * This method initializes sShell
	 */
	private void createSShell() {
		GridLayout gridLayout = new GridLayout();
		
		gridLayout.numColumns = 1;
		sShell = new Shell();
		sShell.setText("Shell");
		
		createTabFolder_DeviceTypes();
		
		sShell.setLayout(gridLayout);
		sShell.setSize(new Point(469, 394));
	}

	/**
	 * This method initializes tabFolder_DeviceTypes	
	 *
	 */
	private void createTabFolder_DeviceTypes() {
		TabItem item;
		GridData tabFolder_DeviceTypesGridData = new GridData();
		tabFolder_DeviceTypesGridData.horizontalAlignment = GridData.FILL;
		tabFolder_DeviceTypesGridData.grabExcessHorizontalSpace = true;
		tabFolder_DeviceTypesGridData.grabExcessVerticalSpace = true;
		tabFolder_DeviceTypesGridData.verticalAlignment = GridData.FILL;
		
		tabFolder_DeviceTypes = new TabFolder(sShell, SWT.NONE);
		
		tabFolder_DeviceTypes.setLayoutData(tabFolder_DeviceTypesGridData);
		
		createComposite();
		createComposite_CashDrawer();
		
		item = new TabItem(tabFolder_DeviceTypes, SWT.NONE);
		item.setText("POSPrinter");
		item.setControl(composite);
		
		item = new TabItem(tabFolder_DeviceTypes, SWT.NONE);
		item.setText("CashDrawer");
		item.setControl(composite_CashDrawer);
	}
	/**
	 * This method initializes composite	
	 *
	 */
	private void createComposite() {
		GridLayout gridLayout = new GridLayout();

		composite = new Composite(tabFolder_DeviceTypes, SWT.NONE);

		composite.setLayout(gridLayout);
		
		/* Add tabs of child composites */
		createComposite_POSPrinter();
	}
	/**
	 * This method initializes composite_POSPrinter	
	 *
	 */
	private void createComposite_POSPrinter() {
		GridLayout composite_POSPrinterGridLayout = new GridLayout();
		composite_POSPrinterGridLayout.numColumns = 2;
		GridData composite_POSPrinterGridData = new GridData();
		composite_POSPrinterGridData.horizontalAlignment = GridData.FILL;
		composite_POSPrinterGridData.grabExcessHorizontalSpace = true;
		composite_POSPrinterGridData.grabExcessVerticalSpace = true;
		composite_POSPrinterGridData.verticalAlignment = GridData.FILL;
		composite_POSPrinter = new Composite(composite, SWT.NONE);
		composite_POSPrinter.setLayoutData(composite_POSPrinterGridData);
		composite_POSPrinter.setLayout(composite_POSPrinterGridLayout);
		createGroup_OpenClaimEnable();
		// Empty label fills the second grid column beside the open/claim group.
		new Label(composite_POSPrinter, SWT.NONE);
		createGroup_Print();
	}
	/**
	 * This method initializes composite_CashDrawer	
	 *
	 */
	private void createComposite_CashDrawer() {
		GridLayout gridLayout1 = new GridLayout();
		composite_CashDrawer = new Composite(tabFolder_DeviceTypes, SWT.NONE);
		composite_CashDrawer.setLayout(gridLayout1);
	}
	/**
	 * This method initializes group_OpenClaimEnable	
	 *
	 */
	private void createGroup_OpenClaimEnable() {
		GridData text_NameGridData = new GridData();
		// Spans the five remaining columns of the six-column group after the Name label.
		text_NameGridData.horizontalSpan = 5;
		text_NameGridData.verticalAlignment = GridData.CENTER;
		text_NameGridData.horizontalAlignment = GridData.FILL;
		GridData button_CloseGridData = new GridData();
		button_CloseGridData.horizontalAlignment = GridData.FILL;
		button_CloseGridData.grabExcessHorizontalSpace = true;
		button_CloseGridData.verticalAlignment = GridData.CENTER;
		GridData button_ReleaseGridData = new GridData();
		button_ReleaseGridData.horizontalAlignment = GridData.FILL;
		button_ReleaseGridData.grabExcessHorizontalSpace = true;
		button_ReleaseGridData.verticalAlignment = GridData.CENTER;
		GridData button_DisableGridData = new GridData();
		button_DisableGridData.horizontalAlignment = GridData.FILL;
		button_DisableGridData.grabExcessHorizontalSpace = true;
		button_DisableGridData.verticalAlignment = GridData.CENTER;
		GridData button_EnableGridData = new GridData();
		button_EnableGridData.horizontalAlignment = GridData.FILL;
		button_EnableGridData.grabExcessHorizontalSpace = true;
		button_EnableGridData.verticalAlignment = GridData.CENTER;
		GridData button_ClaimGridData = new GridData();
		button_ClaimGridData.horizontalAlignment = GridData.FILL;
		button_ClaimGridData.grabExcessHorizontalSpace = true;
		button_ClaimGridData.verticalAlignment = GridData.CENTER;
		GridData button_OpenGridData = new GridData();
		button_OpenGridData.horizontalAlignment = GridData.FILL;
		button_OpenGridData.grabExcessHorizontalSpace = true;
		button_OpenGridData.verticalAlignment = GridData.CENTER;
		GridLayout group_NameGridLayout = new GridLayout();
		group_NameGridLayout.numColumns = 6;
		group_NameGridLayout.makeColumnsEqualWidth = false;
		GridData group_NameGridData = new GridData();
		group_NameGridData.horizontalSpan = 2;
		group_NameGridData.verticalAlignment = GridData.FILL;
		group_NameGridData.grabExcessHorizontalSpace = true;
		group_NameGridData.grabExcessVerticalSpace = false;
		group_NameGridData.verticalSpan = 2;
		group_NameGridData.horizontalAlignment = GridData.FILL;
		
		group_OpenClaimEnable = new Group(composite_POSPrinter, SWT.NONE);
		group_OpenClaimEnable.setText("Open Claim Enable");
		group_OpenClaimEnable.setLayout(group_NameGridLayout);
		group_OpenClaimEnable.setLayoutData(group_NameGridData);
		label_Name = new Label(group_OpenClaimEnable, SWT.NONE);
		label_Name.setText("Name");
		text_Name = new Text(group_OpenClaimEnable, SWT.BORDER);
		text_Name.setLayoutData(text_NameGridData);
		button_Open = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Open.setText("Open");
		button_Open.setLayoutData(button_OpenGridData);
		button_Open.addMouseListener(new OpenMouseListener(this));

		button_Claim = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Claim.setText("Claim");
		button_Claim.setLayoutData(button_ClaimGridData);
		button_Claim.addMouseListener(new ClaimMouseListener(this));
		
		button_Enable = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Enable.setText("Enable");
		button_Enable.setLayoutData(button_EnableGridData);
		button_Enable.addMouseListener(new EnableMouseListener(this));
		
		button_Disable = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Disable.setText("Disable");
		button_Disable.setLayoutData(button_DisableGridData);
		button_Disable.addMouseListener(new DisableMouseListener(this));

		button_Release = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Release.setText("Release");
		button_Release.setLayoutData(button_ReleaseGridData);
		button_Release.addMouseListener(new ReleaseMouseListener(this));
		
		button_Close = new Button(group_OpenClaimEnable, SWT.NONE);
		button_Close.setText("Close");
		button_Close.setLayoutData(button_CloseGridData);
		button_Close.addMouseListener(new CloseMouseListener(this));
	}
	/**
	 * This method initializes group_Print	
	 *
	 */
	private void createGroup_Print() {
		GridData button_ESCGridData = new GridData();
		button_ESCGridData.horizontalAlignment = GridData.END;
		button_ESCGridData.verticalAlignment = GridData.BEGINNING;
		GridData label_DataGridData = new GridData();
		label_DataGridData.horizontalAlignment = GridData.CENTER;
		label_DataGridData.verticalAlignment = GridData.BEGINNING;
		GridData text_DataGridData = new GridData();
		text_DataGridData.horizontalAlignment = GridData.FILL;
		text_DataGridData.grabExcessHorizontalSpace = true;
		text_DataGridData.grabExcessVerticalSpace = true;
		text_DataGridData.verticalAlignment = GridData.FILL;
		GridLayout group_DataGridLayout = new GridLayout();
		group_DataGridLayout.numColumns = 3;
		GridData group_DataGridData = new GridData();
		group_DataGridData.horizontalAlignment = GridData.FILL;
		group_DataGridData.grabExcessVerticalSpace = true;
		group_DataGridData.grabExcessHorizontalSpace = true;
		group_DataGridData.verticalAlignment = GridData.FILL;
		
		group_Print = new Group(composite_POSPrinter, SWT.NONE);
		group_Print.setLayoutData(group_DataGridData);
		group_Print.setLayout(group_DataGridLayout);
		group_Print.setText("Print");

		label_Data = new Label(group_Print, SWT.NONE);
		label_Data.setText("Data");
		label_Data.setLayoutData(label_DataGridData);

		textArea_Data = new Text(group_Print, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		textArea_Data.setLayoutData(text_DataGridData);

		button_ESC = new Button(group_Print, SWT.NONE);
		button_ESC.setText("ESC");
		button_ESC.setLayoutData(button_ESCGridData);
		// StarJavaPOSDemoClosure7 appears here only as a mouse listener registered on the ESC
		// button.
		button_ESC.addMouseListener(new StarJavaPOSDemoClosure7(this));
		
		createComposite_PrintMethods();
	}
	/**
	 * This method initializes composite_PrintMethods	
	 *
	 */
	private void createComposite_PrintMethods() {
		GridData composite_PrintMethodsGridData = new GridData();
		composite_PrintMethodsGridData.horizontalSpan = 3;
		composite_PrintMethodsGridData.verticalAlignment = GridData.CENTER;
		composite_PrintMethodsGridData.horizontalAlignment = GridData.FILL;
		GridLayout composite_PrintMethodsGridLayout = new GridLayout();
		composite_PrintMethods = new Composite(group_Print, SWT.NONE);
		composite_PrintMethods.setLayout(composite_PrintMethodsGridLayout);
		composite_PrintMethods.setLayoutData(composite_PrintMethodsGridData);
		checkBox_Async = new Button(composite_PrintMethods, SWT.CHECK);
		checkBox_Async.setText("Async Printing");
		button_PrintNormal = new Button(composite_PrintMethods, SWT.NONE);
		button_PrintNormal.setText("PrintNormal");
		button_PrintNormal.addMouseListener(new StarJavaPOSDemoClosure8(this));
	}

	/**
	 * Listeners are removed before being added so that repeated Open clicks never register this
	 * object twice and events are never shown twice.
	 */
	final void button_Open_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.removeStatusUpdateListener(this);
			m_posPrinter.addStatusUpdateListener(this);
			
			m_posPrinter.removeOutputCompleteListener(this);
			m_posPrinter.addOutputCompleteListener(this);
			
			m_posPrinter.removeErrorListener(this);
			m_posPrinter.addErrorListener(this);
			
			// Power notification is set after open succeeds; if open throws, that call is skipped
			// and the error box is shown instead.
			m_posPrinter.open(text_Name.getText());
			m_posPrinter.setPowerNotify(JposConst.JPOS_PN_ENABLED);
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		// The cursor is restored after the try, so it also resets when an exception was shown.
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}
	
	final void button_Claim_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// Timeout 0 asks for the claim without waiting for another holder to release the
			// device.
			m_posPrinter.claim(0);
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Enable_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.setDeviceEnabled(true);
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Disable_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.setDeviceEnabled(false);
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Release_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.release();
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	final void button_Close_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			m_posPrinter.close();
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	/**
	 * Appends the Escape character so the typed text can hold printer escape sequences.
	 */
	final void button_ESC_mouseUp(MouseEvent e) {
		// ASCII for Escape character
		textArea_Data.setText(new StringBuffer(String.valueOf(textArea_Data.getText())).append('\u001B').toString());
	}

	final void button_PrintNormal_mouseUp(MouseEvent e) {
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		try {
			// Async mode is read from the checkbox on every print, so toggling it affects the next
			// job only.
			m_posPrinter.setAsyncMode(checkBox_Async.getSelection());
			// Station 2 is sent as a raw number; the text area contents go unchanged to the
			// printer, including any ESC characters.
			m_posPrinter.printNormal(2, textArea_Data.getText());
		}
		catch (JposException exception) {
			MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
			msgBox.setText("JposException caught");
			msgBox.setMessage(exception.toString());
			msgBox.open();
		}
		sShell.setCursor(sShell.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	/**
	 * Called on a JavaPOS event thread; the dialog runs on the SWT UI thread via asyncExec, and
	 * this thread blocks until the user closes it.
	 */
	public void statusUpdateOccurred(final StatusUpdateEvent e) {
		// Fresh lock per event, so two overlapping events never wake each other's waiter.
		final Object signal = new Object();
		
		Runnable r = new Runnable() {
			public void run() {
		    	MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
		    	msgBox.setText("StatusUpdateEvent received");
		    	
		    	// Numeric cases are printer-specific status codes, shown by the messages beside
		    	// them; any unlisted code shows "Other status".
		    	switch(e.getStatus()) {
		    	case 11:
		    		msgBox.setMessage("Cover Open");
		    		break;
		    	case 12:
		    		msgBox.setMessage("Cover Ok");
		    		break;
		    	case 24:
		    		msgBox.setMessage("Paper Empty");
		    		break;
		    	case 25:
		    		msgBox.setMessage("Paper Near Empty");
		    		break;
		    	case 26:
		    		msgBox.setMessage("Paper Ok");
		    		break;
		    	case JposConst.JPOS_SUE_POWER_ONLINE:
		    		msgBox.setMessage("Power Online");
		    		break;
		    	case JposConst.JPOS_SUE_POWER_OFF:
		    		msgBox.setMessage("Power Off");
		    		break;
		    	case JposConst.JPOS_SUE_POWER_OFFLINE:
		    		msgBox.setMessage("Power Offline");
		    		break;
		    	case JposConst.JPOS_SUE_POWER_OFF_OFFLINE:
		    		msgBox.setMessage("Power Off or Offline");
		    		break;
		    	default:
		    		msgBox.setMessage("Other status");
		    		break;
		    	}
		    	msgBox.open();
				
				synchronized(signal) {
					signal.notifyAll();
				}
		    }
		};
		
		// If this already runs on the UI thread, the runnable cannot execute while wait blocks
		// here, and the window hangs.
		sShell.getDisplay().asyncExec(r);
		
		try {
			synchronized(signal) {
				// Wait with no condition flag: if notifyAll runs before this wait starts, the
				// notify is lost and this thread waits forever.
				signal.wait();
			}
		}
		catch (InterruptedException ex) {
			// Ignore InterruptedException
		}
	}

	/**
	 * Blocks the event thread until the OutputId dialog is dismissed, in the same way as
	 * statusUpdateOccurred.
	 */
	public void outputCompleteOccurred(final OutputCompleteEvent e) {
		final Object signal = new Object();
		
		Runnable r = new Runnable() {
			public void run() {

		    	MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR | SWT.OK);
		    	msgBox.setText("OutputCompleteEvent received");
		    	msgBox.setMessage(new StringBuffer("OutputId = ").append(e.getOutputID()).toString());
		    	msgBox.open();

				synchronized(signal) {
					signal.notifyAll();
				}
		    }
		};
		
		sShell.getDisplay().asyncExec(r);
		
		try {
			synchronized(signal) {
				signal.wait();
			}
		}
		catch (InterruptedException ex) {
			// Ignore InterruptedException
		}
	}

	/**
	 * The user's button choice becomes the error response, read by the service once this method
	 * returns; blocking until then makes the choice visible in time.
	 */
	public void errorOccurred(final ErrorEvent e) {
		final Object signal = new Object();
		
		Runnable r = new Runnable() {
			public void run() {

		    	MessageBox msgBox = new MessageBox(sShell, SWT.ICON_ERROR|SWT.CANCEL|SWT.RETRY);
		    	msgBox.setText("ErrorEvent received");
		    	msgBox.setMessage(
		    			new StringBuffer("ErrorCode = ").append(e.getErrorCode())
		    			.append("\n")
		    			.append("ErrorCodeExtended = ").append(e.getErrorCodeExtended())
		    			.append("\n")
		    			.append("ErrorLocus = ").append(e.getErrorLocus())
		    			.append("\n")
		    			.append("\n")
		    			.append("Retry this print job?")
		    			.toString());
		    	// Retry asks the service to repeat the failed output; Cancel or closing the box
		    	// clears it.
		    	if (msgBox.open() == SWT.RETRY) {
		    		e.setErrorResponse(JposConst.JPOS_ER_RETRY);
		    	}
		    	else {
		    		e.setErrorResponse(JposConst.JPOS_ER_CLEAR);
		    	}

				synchronized(signal) {
					signal.notifyAll();
				}
		    }
		};
		
		sShell.getDisplay().asyncExec(r);
		
		try {
			synchronized(signal) {
				signal.wait();
			}
		}
		catch (InterruptedException ex) {
			// Ignore InterruptedException
		}
	}

	/**
	 * Runs the SWT event loop on the calling thread until the shell closes, then disposes the
	 * Display.
	 */
	public void show() {
		Display display = new Display();
		createSShell(display);
		sShell.open();
	    while(!sShell.isDisposed()){
	        if(!display.readAndDispatch())
	          display.sleep();
	    }
	    display.dispose();
	}
	
	public static void main(String args[]) {
		StarJavaPOSDemo dialog = new StarJavaPOSDemo();
		dialog.show();
	}

	/**
	 * One printer instance serves every button for the life of the window.
	 */
	private POSPrinter m_posPrinter = new POSPrinter();
	
	private Button checkBox_Async = null;
}
