/*
 * Relays mouse-button releases on a widget to the demo's disable handler.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class DisableMouseListener extends MouseAdapter {
	final StarJavaPOSDemo demo;
	DisableMouseListener(StarJavaPOSDemo demo) {
		super();
		this.demo = demo;
	}
	/**
	 * Only release acts; press and double-click keep MouseAdapter's empty defaults.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_Disable_mouseUp(event);
	}
}
