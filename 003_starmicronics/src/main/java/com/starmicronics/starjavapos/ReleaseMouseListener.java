/*
 * Relays mouse-button releases on a widget to the demo's release handler.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class ReleaseMouseListener extends MouseAdapter {
	final StarJavaPOSDemo demo;
	ReleaseMouseListener(StarJavaPOSDemo demo) {
		super();
		this.demo = demo;
	}
	/**
	 * The SWT event object is handed to the demo as received.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_Release_mouseUp(event);
	}
}
