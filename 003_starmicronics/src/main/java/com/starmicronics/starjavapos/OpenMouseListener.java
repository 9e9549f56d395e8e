/*
 * Relays mouse-button releases on a widget to the demo's open handler.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class OpenMouseListener extends MouseAdapter {
	final StarJavaPOSDemo demo;
	OpenMouseListener(StarJavaPOSDemo demo) {
		super();
		this.demo = demo;
	}
	/**
	 * Only release acts; press and double-click keep MouseAdapter's empty defaults.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_Open_mouseUp(event);
	}
}
