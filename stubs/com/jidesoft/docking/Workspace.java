package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Stand-in for JIDE's commercial class com.jidesoft.docking.Workspace: the central area of a
// DockableHolderPanel. A component added without a constraint fills it.
public class Workspace extends JPanel {
	Workspace() {
		super(new BorderLayout());
	}

	/**
	 * Frames are added to the workspace directly; there is no dragging of frames into it.
	 */
	public void setAcceptDockableFrame(boolean acceptDockableFrame) {
	}
}
