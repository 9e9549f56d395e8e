package com.starmicronics.starjavapos;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Forwards a mouse-up on the Claim button to the demo.
 */
final class ClaimMouseListener extends MouseAdapter {
	final StarJavaPOSDemo sH;
	ClaimMouseListener(StarJavaPOSDemo sH) {
		super();
		this.sH = sH;
	}
	public void mouseUp(MouseEvent e) {
		sH.button_Claim_mouseUp(e);
	}
}
