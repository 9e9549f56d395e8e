package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards a mouse-up on the Enable button to the demo.
 */
final class EnableMouseListener extends MouseAdapter {
	final StarJavaPOSDemo sH;
	EnableMouseListener(StarJavaPOSDemo sH) {
		super();
		this.sH = sH;
	}
	public void mouseUp(MouseEvent e) {
		sH.button_Enable_mouseUp(e);
	}
}
