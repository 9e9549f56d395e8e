package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class StarJavaPOSDemoClosure7 extends MouseAdapter {

	StarJavaPOSDemoClosure7(StarJavaPOSDemo demo) {
		this.demo = demo;
	}

	/**
	 * Runs on release of any mouse button and hands the event to the demo's ESC handler.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_ESC_mouseUp(event);
	}

	private final StarJavaPOSDemo demo;
}
