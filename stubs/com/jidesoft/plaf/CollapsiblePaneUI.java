package com.jidesoft.plaf;

import java.awt.Component;

import javax.swing.plaf.PanelUI;

// Stand-in for JIDE's commercial class com.jidesoft.plaf.CollapsiblePaneUI: the UI of a
// com.jidesoft.pane.CollapsiblePane, which gives access to its title pane.
public abstract class CollapsiblePaneUI extends PanelUI {
	/**
	 * @return the clickable title bar that collapses and expands the pane
	 */
	public abstract Component getTitlePane();
}
