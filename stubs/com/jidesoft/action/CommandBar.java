package com.jidesoft.action;

import javax.swing.JToolBar;

// Stand-in for JIDE's commercial class com.jidesoft.action.CommandBar: a tool bar known by a key
// (its name), for a DockableBarManager to place.
public class CommandBar extends JToolBar {
	public CommandBar() {
		this(null);
	}

	public CommandBar(String key) {
		super();
		setName(key);
	}
}
