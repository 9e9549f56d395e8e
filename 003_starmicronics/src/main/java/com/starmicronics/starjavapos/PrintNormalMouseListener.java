/*
 * Routes each mouse-button release on its control to the demo's button_PrintNormal_mouseUp
 * handler; other mouse events fall to MouseAdapter's empty defaults.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PrintNormalMouseListener extends MouseAdapter {

	PrintNormalMouseListener(StarJavaPOSDemo demo) {
		this.demo = demo;
	}

	public void mouseUp(MouseEvent event) {
		demo.button_PrintNormal_mouseUp(event);
	}

	private final StarJavaPOSDemo demo;
}
