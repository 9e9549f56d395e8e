package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards a mouse-up on the Open button to the demo.
 */
final class OpenMouseListener extends MouseAdapter {
	final StarJavaPOSDemo sH;
	OpenMouseListener(StarJavaPOSDemo sH) {
		super();
		this.sH = sH;
	}
	public void mouseUp(MouseEvent e) {
		sH.button_Open_mouseUp(e);
	}
}
