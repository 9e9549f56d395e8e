/*
 * Runs an SWT window that drives one JavaPOS POSPrinter device by hand and reports the device's
 * events in message boxes. main builds the window through a chain of create methods. show then
 * runs the SWT event loop until the window is closed, and afterwards closes the printer. The
 * button handlers map one to one onto the device lifecycle calls, which the device expects in the
 * order open, claim, enable, print, then disable, release, close. The window does not enforce that
 * order, so a call made out of order surfaces as a JposException in an error box. The class is
 * also the device's listener: each event callback posts its dialog to the UI thread and blocks its
 * own thread until the user dismisses it.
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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
	 * The single device instance that every handler and show share. It is created with the object,
	 * so after the static block has set the configuration path. This object is attached to it as
	 * listener only when Open is pressed.
	 */
	private POSPrinter m_posPrinter = new POSPrinter();

	/**
	 * Read only when PrintNormal is pressed, so toggling it affects the next print job, not one
	 * already queued.
	 */
	private Button checkBox_Async = null;

	static
	{
		// path of jpos.xml in the user's home directory, read by the JavaPOS loader
		String jposXmlFileName = System.getProperty( "user.home" ) + System.getProperty( "file.separator" )
				+ "jpos.xml";
		// Runs once when the class is loaded, before main creates the instance, so the property is
		// already set when open looks up the device name. For a home directory of /home/pos on
		// Unix, the value is /home/pos/jpos.xml.
		System.setProperty( "jpos.config.populatorFile", jposXmlFileName );
	}

	/**
	 * This method initializes sShell
	 */
	private void createSShell( Display display )
	{
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;

		// Bound to the Display that show creates and later drives; the no-argument variant below
		// leaves the choice of Display to SWT.
		sShell = new Shell( display );
		sShell.setText( "Shell" );
		createTabFolder_DeviceTypes();
		sShell.setLayout( gridLayout );
		// Fixed starting size in pixels; the tab folder's FILL and grab settings make it follow
		// any later resize.
		sShell.setSize( new org.eclipse.swt.graphics.Point( 469, 394 ) );
	}

	/**
	 * This method initializes sShell
	 */
	private void createSShell()
	{
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;

		sShell = new Shell();
		sShell.setText( "Shell" );
		createTabFolder_DeviceTypes();
		sShell.setLayout( gridLayout );
		sShell.setSize( new org.eclipse.swt.graphics.Point( 469, 394 ) );
	}

	/**
	 * This method initializes tabFolder_DeviceTypes
	 * 
	 */
	private void createTabFolder_DeviceTypes()
	{
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;

		tabFolder_DeviceTypes = new TabFolder( sShell, SWT.NONE );

		tabFolder_DeviceTypes.setLayoutData( gridData );

		// Both page composites must be children of the folder before the TabItems below can take
		// them as controls. Tabs appear in the order the TabItems are created, so POSPrinter is
		// the first tab.
		createComposite();
		createComposite_CashDrawer();

		final TabItem tabItem_PrinterTab = new TabItem( tabFolder_DeviceTypes, SWT.NONE );
		tabItem_PrinterTab.setText( "POSPrinter" );
		tabItem_PrinterTab.setControl( composite );

		final TabItem tabItem_CashDrawerTab = new TabItem( tabFolder_DeviceTypes, SWT.NONE );
		tabItem_CashDrawerTab.setText( "CashDrawer" );
		tabItem_CashDrawerTab.setControl( composite_CashDrawer );
	}

	/**
	 * This method initializes composite
	 * 
	 */
	private void createComposite()
	{
		composite = new Composite( tabFolder_DeviceTypes, SWT.NONE );
		// Single-column layout whose only child is composite_POSPrinter, which fills the tab
		// through its FILL and grab settings.
		composite.setLayout( new GridLayout() );
		createComposite_POSPrinter();

	}

	/**
	 * This method initializes composite_POSPrinter
	 * 
	 */
	private void createComposite_POSPrinter()
	{
		final GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;

		final GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;

		composite_POSPrinter = new Composite( composite, SWT.NONE );
		composite_POSPrinter.setLayoutData( gridData1 );
		composite_POSPrinter.setLayout( gridLayout2 );
		createGroup_OpenClaimEnable();
		// Empty placeholder that occupies one grid cell. Because the open-claim group spans both
		// columns and two rows, this label takes row 2, column 0, and group_Print lands in column
		// 1 beside it.
		new Label( composite_POSPrinter, SWT.NONE );
		createGroup_Print();

	}

	/**
	 * This method initializes composite_CashDrawer
	 * 
	 */
	private void createComposite_CashDrawer()
	{
		final GridLayout gridLayout3 = new GridLayout();

		// Holds no widgets, so the CashDrawer tab shows an empty page.
		composite_CashDrawer = new Composite( tabFolder_DeviceTypes, SWT.NONE );
		composite_CashDrawer.setLayout( gridLayout3 );

	}

	/**
	 * This method initializes group_OpenClaimEnable
	 * 
	 */
	private void createGroup_OpenClaimEnable()
	{
		// Every control gets its own GridData instance, since SWT layout data must not be shared
		// between controls. The name field spans 5 of the group's 6 columns, so the Name label
		// plus the field fill the first row exactly (1 + 5 = 6), and the six buttons fill the
		// second row.
		final GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 5;
		gridData5.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData5.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;

		final GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		final GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		final GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		final GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		final GridData gridData = new GridData();
		gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		final GridData gridData11 = new GridData();
		gridData11.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData11.grabExcessHorizontalSpace = true;
		gridData11.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;

		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 6;
		gridLayout.makeColumnsEqualWidth = false;

		final GridData gridData10 = new GridData();
		gridData10.horizontalSpan = 2;
		gridData10.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData10.grabExcessHorizontalSpace = true;
		gridData10.grabExcessVerticalSpace = false;
		gridData10.verticalSpan = 2;
		gridData10.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;

		group_OpenClaimEnable = new Group( composite_POSPrinter, SWT.NONE );
		group_OpenClaimEnable.setText( "Open Claim Enable" );
		group_OpenClaimEnable.setLayout( gridLayout );
		group_OpenClaimEnable.setLayoutData( gridData10 );

		label_Name = new Label( group_OpenClaimEnable, SWT.NONE );
		label_Name.setText( "Name" );

		text_Name = new Text( group_OpenClaimEnable, SWT.BORDER );
		text_Name.setLayoutData( gridData5 );

		button_Open = new Button( group_OpenClaimEnable, SWT.NONE );
		button_Open.setText( "Open" );
		button_Open.setLayoutData( gridData11 );
		// Handlers run on mouse release through a MouseListener, so they react to the mouse only,
		// not to keyboard activation of the button; the same holds for every button here.
		button_Open.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_Open_mouseUp( e );
			}
		} );

		button_Claim = new Button( group_OpenClaimEnable, SWT.NONE );
		button_Claim.setText( "Claim" );
		button_Claim.setLayoutData( gridData );
		button_Claim.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_Claim_mouseUp( e );
			}
		} );

		button_Enable = new Button( group_OpenClaimEnable, SWT.NONE );
		button_Enable.setText( "Enable" );
		button_Enable.setLayoutData( gridData2 );
		button_Enable.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_Enable_mouseUp( e );
			}
		} );

		button_Disable = new Button( group_OpenClaimEnable, SWT.NONE );
		button_Disable.setText( "Disable" );
		button_Disable.setLayoutData( gridData3 );
		button_Disable.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_Disable_mouseUp( e );
			}
		} );

		button_Release = new Button( group_OpenClaimEnable, SWT.NONE );
		button_Release.setText( "Release" );
		button_Release.setLayoutData( gridData4 );
		button_Release.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_Release_mouseUp( e );
			}
		} );

		button_Close = new Button( group_OpenClaimEnable, SWT.NONE );
		button_Close.setText( "Close" );
		button_Close.setLayoutData( gridData1 );
		button_Close.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_Close_mouseUp( e );
			}
		} );

	}

	/**
	 * This method initializes group_Print
	 * 
	 */
	private void createGroup_Print()
	{
		final GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData9.verticalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;

		final GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData8.verticalAlignment = org.eclipse.swt.layout.GridData.BEGINNING;

		final GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData7.grabExcessHorizontalSpace = true;
		gridData7.grabExcessVerticalSpace = true;
		gridData7.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;

		final GridLayout gridLayout1 = new GridLayout();
		// Three columns, in creation order: the Data label, the stretching text area, then the ESC
		// button.
		gridLayout1.numColumns = 3;

		final GridData gridData6 = new GridData();
		gridData6.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData6.grabExcessVerticalSpace = true;
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;

		group_Print = new Group( composite_POSPrinter, SWT.NONE );
		group_Print.setLayoutData( gridData6 );
		group_Print.setLayout( gridLayout1 );
		group_Print.setText( "Print" );

		label_Data = new Label( group_Print, SWT.NONE );
		label_Data.setText( "Data" );
		label_Data.setLayoutData( gridData8 );

		// Multi-line field whose whole text, including any ESC characters inserted by the button,
		// is what PrintNormal sends to the printer.
		textArea_Data = new Text( group_Print, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
		textArea_Data.setLayoutData( gridData7 );

		button_ESC = new Button( group_Print, SWT.NONE );
		button_ESC.setText( "ESC" );
		button_ESC.setLayoutData( gridData9 );
		button_ESC.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_ESC_mouseUp( e );
			}
		} );
		createComposite_PrintMethods();

	}

	/**
	 * This method initializes composite_PrintMethods
	 * 
	 */
	private void createComposite_PrintMethods()
	{
		final GridData gridData11 = new GridData();
		// Spans all 3 columns of group_Print, so the checkbox and PrintNormal button sit on a full
		// row beneath the text area; the composite's own default GridLayout stacks them in one
		// column.
		gridData11.horizontalSpan = 3;
		gridData11.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData11.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;

		composite_PrintMethods = new Composite( group_Print, SWT.NONE );
		composite_PrintMethods.setLayout( new GridLayout() );
		composite_PrintMethods.setLayoutData( gridData11 );

		checkBox_Async = new Button( composite_PrintMethods, SWT.CHECK );
		checkBox_Async.setText( "Async Printing" );

		button_PrintNormal = new Button( composite_PrintMethods, SWT.NONE );
		button_PrintNormal.setText( "PrintNormal" );
		button_PrintNormal.addMouseListener( new MouseAdapter()
		{
			public void mouseUp( MouseEvent e )
			{
				button_PrintNormal_mouseUp( e );
			}
		} );
	}

	/**
	 * Registers this object as the status, output-complete and error listener, then opens the
	 * device by the logical name typed in the Name field. That name must match an entry in the
	 * jpos.xml file set in the static block. The wait cursor shows while these calls block the UI
	 * thread, and any JposException is reported in an error box before the arrow cursor returns.
	 */
	private void button_Open_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		// Power notification is set right after open because the PowerNotify property can only be
		// changed while the device is disabled. It is what lets the power codes in
		// statusUpdateOccurred arrive. If open fails, this step is skipped.
		try
		{
			// Removing before adding keeps a repeated Open from leaving this object registered
			// more than once.
			m_posPrinter.removeStatusUpdateListener( this );
			m_posPrinter.addStatusUpdateListener( this );

			m_posPrinter.removeOutputCompleteListener( this );
			m_posPrinter.addOutputCompleteListener( this );

			m_posPrinter.removeErrorListener( this );
			m_posPrinter.addErrorListener( this );

			// open the device
			m_posPrinter.open( text_Name.getText() );

			// enable power state notification
			m_posPrinter.setPowerNotify( JposConst.JPOS_PN_ENABLED );
		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	private void button_Claim_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			// A timeout of 0 makes a single attempt: if another application holds the device,
			// claim fails at once with a JposException instead of waiting.
			m_posPrinter.claim( 0 );
		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	private void button_Enable_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			// Fails with a JposException unless the device has been opened and claimed.
			m_posPrinter.setDeviceEnabled( true );
		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	private void button_Disable_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			// Stops the device from accepting output; release and close are expected after this.
			m_posPrinter.setDeviceEnabled( false );
		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	private void button_Release_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			// Gives up the exclusive claim so another application can claim the device; the device
			// stays open.
			m_posPrinter.release();
		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	private void button_Close_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			// Ends the session opened by Open; show calls close again when the window is closed,
			// and ignores a failure there.
			m_posPrinter.close();
		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	private void button_ESC_mouseUp( MouseEvent e )
	{
		// Appends the escape character, 0x1B in ASCII, so printer escape sequences can be entered.
		// It goes at the end of the text, not at the caret position.
		textArea_Data.setText( textArea_Data.getText() + (char)0x001b );
	}

	private void button_PrintNormal_mouseUp( MouseEvent e )
	{
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_WAIT ) );
		try
		{
			// Set before every print so the mode matches the checkbox for this job. In async mode
			// printNormal returns once the data is queued, and completion is reported later
			// through outputCompleteOccurred with the job's output id. Otherwise printNormal
			// blocks until printing finishes or fails.
			m_posPrinter.setAsyncMode( checkBox_Async.getSelection() );

			// Sends the whole text area to the receipt station; an empty text area still results
			// in a call with an empty string.
			m_posPrinter.printNormal( POSPrinterConst.PTR_S_RECEIPT, textArea_Data.getText() );

		}
		catch (JposException exception)
		{
			MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
			messageBox.setText( "JposException caught" );
			messageBox.setMessage( exception.toString() );
			messageBox.open();
		}
		sShell.setCursor( sShell.getDisplay().getSystemCursor( SWT.CURSOR_ARROW ) );
	}

	/**
	 * Called on a device event thread rather than the SWT UI thread, while SWT widgets may only be
	 * used on the UI thread, so the dialog is posted with asyncExec. The event thread then waits
	 * on waitObject until the dialog is dismissed, so this thread handles no further event before
	 * the user has seen this one.
	 */
	public void statusUpdateOccurred( final StatusUpdateEvent e )
	{
		final Object waitObject = new Object();
		Runnable updateRunnable = new Runnable()
		{
			public void run()
			{
				MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
				messageBox.setText( "StatusUpdateEvent received" );
				// Nine known cover, receipt paper and power codes map to text; any other code
				// shows as Other status.
				switch (e.getStatus())
				{
					case POSPrinterConst.PTR_SUE_COVER_OPEN:
						messageBox.setMessage( "Cover Open" );
						break;
					case POSPrinterConst.PTR_SUE_COVER_OK:
						messageBox.setMessage( "Cover Ok" );
						break;
					case POSPrinterConst.PTR_SUE_REC_EMPTY:
						messageBox.setMessage( "Paper Empty" );
						break;
					case POSPrinterConst.PTR_SUE_REC_NEAREMPTY:
						messageBox.setMessage( "Paper Near Empty" );
						break;
					case POSPrinterConst.PTR_SUE_REC_PAPEROK:
						messageBox.setMessage( "Paper Ok" );
						break;
					case JposConst.JPOS_SUE_POWER_ONLINE:
						messageBox.setMessage( "Power Online" );
						break;
					case JposConst.JPOS_SUE_POWER_OFF:
						messageBox.setMessage( "Power Off" );
						break;
					case JposConst.JPOS_SUE_POWER_OFFLINE:
						messageBox.setMessage( "Power Offline" );
						break;
					case JposConst.JPOS_SUE_POWER_OFF_OFFLINE:
						messageBox.setMessage( "Power Off or Offline" );
						break;
					default:
						messageBox.setMessage( "Other status" );
						break;
				}
				messageBox.open();
				synchronized (waitObject)
				{
					waitObject.notifyAll(); // tell Java POS device control
											// that status has been handled	
				}
			}
		};
		// asyncExec returns at once; the wait below is what holds this thread until the runnable
		// calls notifyAll.
		sShell.getDisplay().asyncExec( updateRunnable );
		try
		{
			synchronized (waitObject)
			{
				waitObject.wait();
			}
		}
		catch (InterruptedException exception)
		{
			// ignore exception
		}
	}

	/**
	 * Follows the same post-and-wait pattern as statusUpdateOccurred; events of this kind arise
	 * from jobs printed with Async Printing checked.
	 */
	public void outputCompleteOccurred( final OutputCompleteEvent e )
	{
		final Object waitObject = new Object();
		Runnable outputRunnable = new Runnable()
		{
			public void run()
			{
				MessageBox messageBox = new MessageBox( sShell, SWT.ICON_ERROR | SWT.OK );
				messageBox.setText( "OutputCompleteEvent received" );
				// The output id identifies which asynchronous printNormal call finished.
				messageBox.setMessage( "OutputId = " + e.getOutputID() );
				messageBox.open();
				synchronized (waitObject)
				{
					waitObject.notifyAll(); // tell Java POS device control
											// that the event has been handled
				}
			}
		};
		sShell.getDisplay().asyncExec( outputRunnable );
		try
		{
			synchronized (waitObject)
			{
				waitObject.wait();
			}
		}
		catch (InterruptedException exception)
		{
			// ignore exception
		}

	}

	/**
	 * Same post-and-wait pattern, but here the wait matters for the result. The device reads the
	 * error response after this method returns, so the response must be set on the UI thread
	 * before notifyAll releases the waiting thread.
	 */
	public void errorOccurred( final ErrorEvent e )
	{
		final Object waitObject = new Object();
		Runnable errorRunnable = new Runnable()
		{
			public void run()
			{
				MessageBox messageBox = new MessageBox( sShell,
						SWT.ICON_ERROR | SWT.RETRY | SWT.CANCEL );
				messageBox.setText( "ErrorEvent received" );
				messageBox.setMessage( "ErrorCode = " + e.getErrorCode() + "\n"
						+ "ErrorCodeExtended = " + e.getErrorCodeExtended() + "\n"
						+ "ErrorLocus = " + e.getErrorLocus() + "\n" + "\n"
						+ "Retry this print job?" );
				// Retry asks the device to repeat the failed output; any other answer, including
				// closing the dialog, clears it.
				if (messageBox.open() == SWT.RETRY)
				{
					e.setErrorResponse( JposConst.JPOS_ER_RETRY );
				}
				else
				{
					e.setErrorResponse( JposConst.JPOS_ER_CLEAR );
				}
				synchronized (waitObject)
				{
					waitObject.notifyAll(); // tell Java POS device control
											// that error has been handled
				}
			}
		};
		sShell.getDisplay().asyncExec( errorRunnable );
		try
		{
			synchronized (waitObject)
			{
				waitObject.wait();
			}
		}
		catch (InterruptedException exception)
		{
			// ignore exception

		}
	}

	/**
	 * Method show. Opens the GUI.
	 */
	public void show()
	{
		// Owns the Display for the whole run; it is disposed at the end, after the printer is
		// closed.
		Display display = new Display();

		createSShell( display );
		sShell.open();

		// Standard SWT event loop that dispatches pending events and sleeps when none are waiting.
		// All button handlers and posted dialogs run inside this loop on this thread.
		while (!sShell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Reached only after the shell is closed; the printer is closed first so that no service
		// thread keeps the process running.
		try
		{
			// Raises a JposException if the device is not open, for example when Close was already
			// pressed; that case is ignored here.
			m_posPrinter.close();
		}
		catch (JposException e)
		{
		}
		display.dispose();
	}

	/**
	 * Method main. Main method for the GUI.
	 */
	public static void main( String[] args )
	{
		// Creating the instance triggers the static block first, and show blocks until the window
		// is closed.
		StarJavaPOSDemo thisClass = new StarJavaPOSDemo();
		thisClass.show();
	}
}
