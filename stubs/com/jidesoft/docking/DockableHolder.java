package com.jidesoft.docking;

// Stand-in for JIDE's commercial interface com.jidesoft.docking.DockableHolder: a window or panel
// that holds dockable frames through its DockingManager.
public interface DockableHolder {
	DockingManager getDockingManager();
}
