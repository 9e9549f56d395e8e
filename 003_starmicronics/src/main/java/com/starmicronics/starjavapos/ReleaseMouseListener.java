package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards a mouse-up on the Release button to the demo.
 */
final class ReleaseMouseListener extends MouseAdapter {
	final StarJavaPOSDemo sH;
	ReleaseMouseListener(StarJavaPOSDemo sH) {
		super();
		this.sH = sH;
	}
	public void mouseUp(MouseEvent e) {
		sH.button_Release_mouseUp(e);
	}
}
