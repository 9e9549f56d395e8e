package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards a mouse-up on the Close button to the demo.
 */
final class CloseMouseListener extends MouseAdapter {
	final StarJavaPOSDemo sH;
	CloseMouseListener(StarJavaPOSDemo sH) {
		super();
		this.sH = sH;
	}
	public void mouseUp(MouseEvent e) {
		sH.button_Close_mouseUp(e);
	}
}
