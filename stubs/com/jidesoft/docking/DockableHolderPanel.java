package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

// Stand-in for JIDE's commercial class com.jidesoft.docking.DockableHolderPanel: a panel with the
// workspace in its centre and the frames of its DockingManager docked around it.
public class DockableHolderPanel extends JPanel implements DockableHolder {
	private final DockingManager _dockingManager;

	/**
	 * @param container the window the panel goes in, returned by getRootPaneContainer()
	 */
	public DockableHolderPanel(RootPaneContainer container) {
		super(new BorderLayout());
		_dockingManager = new DockingManager(container, this);
	}

	public DockingManager getDockingManager() {
		return _dockingManager;
	}
}
