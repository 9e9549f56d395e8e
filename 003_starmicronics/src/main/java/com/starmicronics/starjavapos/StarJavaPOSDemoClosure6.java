package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards mouse releases on the Close button to the demo, which keeps the handling logic.
 */
final class StarJavaPOSDemoClosure6 extends MouseAdapter {

	StarJavaPOSDemoClosure6(StarJavaPOSDemo demo) {
		this.demo = demo;
	}

	public void mouseUp(MouseEvent event) {
		demo.button_Close_mouseUp(event);
	}

	final StarJavaPOSDemo demo;
}
