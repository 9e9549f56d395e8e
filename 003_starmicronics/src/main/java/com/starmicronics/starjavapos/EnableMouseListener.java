/*
 * Relays mouse-button releases on a widget to the demo's enable handler.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class EnableMouseListener extends MouseAdapter {
	final StarJavaPOSDemo demo;
	EnableMouseListener(StarJavaPOSDemo demo) {
		super();
		this.demo = demo;
	}
	/**
	 * The SWT event object is handed to the demo as received.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_Enable_mouseUp(event);
	}
}
