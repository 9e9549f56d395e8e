/*
 * Routes each mouse-button release on its control to the demo's button_ESC_mouseUp handler,
 * keeping one fixed demo reference.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EscMouseListener extends MouseAdapter {

	EscMouseListener(StarJavaPOSDemo demo) {
		this.demo = demo;
	}

	public void mouseUp(MouseEvent event) {
		demo.button_ESC_mouseUp(event);
	}

	private final StarJavaPOSDemo demo;
}
