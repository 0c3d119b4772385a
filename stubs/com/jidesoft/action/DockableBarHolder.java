package com.jidesoft.action;

// Stand-in for JIDE's commercial interface com.jidesoft.action.DockableBarHolder: a window whose
// tool bars are placed by a DockableBarManager.
public interface DockableBarHolder {
	DockableBarManager getDockableBarManager();
}
