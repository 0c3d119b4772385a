package com.jidesoft.action;

import java.awt.Component;
import java.awt.Container;

// Stand-in for JIDE's commercial interface com.jidesoft.action.DockableBarManager: places tool bars
// (for example CommandBars) along the top of a window around a main container, which holds the
// window's own content.
public interface DockableBarManager {
	/**
	 * Docks the bar along the top of the window.
	 */
	void addDockableBar(Component bar);

	/**
	 * @return the container for the window's content, below the bars
	 */
	Container getMainContainer();

	void setUseFrameState(boolean useFrameState);

	void setUseFrameBounds(boolean useFrameBounds);

	/**
	 * Lays the bars and the main container out.
	 */
	void loadLayoutData();
}
