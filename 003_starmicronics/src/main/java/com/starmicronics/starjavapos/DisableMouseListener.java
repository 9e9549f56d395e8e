package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards a mouse-up on the Disable button to the demo.
 */
final class DisableMouseListener extends MouseAdapter {
	final StarJavaPOSDemo sH;
	DisableMouseListener(StarJavaPOSDemo sH) {
		super();
		this.sH = sH;
	}
	public void mouseUp(MouseEvent e) {
		sH.button_Disable_mouseUp(e);
	}
}
