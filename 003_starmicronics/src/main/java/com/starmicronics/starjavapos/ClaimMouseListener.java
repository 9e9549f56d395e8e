/*
 * Relays mouse-button releases on a widget to the demo's claim handler.
 */
package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class ClaimMouseListener extends MouseAdapter {
	final StarJavaPOSDemo demo;
	ClaimMouseListener(StarJavaPOSDemo demo) {
		super();
		this.demo = demo;
	}
	/**
	 * Only release acts; press and double-click keep MouseAdapter's empty defaults.
	 */
	public void mouseUp(MouseEvent event) {
		demo.button_Claim_mouseUp(event);
	}
}
