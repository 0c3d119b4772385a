package com.jidesoft.pane;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

// Stand-in for JIDE's commercial class com.jidesoft.pane.CollapsiblePanes: CollapsiblePanes
// stacked top to bottom.
public class CollapsiblePanes extends JPanel {
	public CollapsiblePanes() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Adds glue below the panes added so far, so they stay at the top.
	 */
	public void addExpansion() {
		add(Box.createVerticalGlue());
	}
}
