/*
 * Relays mouse-button releases on a widget to the demo's close handler.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class CloseMouseListener extends MouseAdapter {
	final StarJavaPOSDemo demo;
	CloseMouseListener(StarJavaPOSDemo demo) {
		super();
		this.demo = demo;
	}
	/**
	 * The SWT event object is handed to the demo as received.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_Close_mouseUp(event);
	}
}
