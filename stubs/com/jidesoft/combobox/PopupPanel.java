package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Stand-in for JIDE's commercial class com.jidesoft.combobox.PopupPanel: the panel a combo box
// shows in its popup.
public class PopupPanel extends JPanel {
	public PopupPanel() {
		super(new BorderLayout());
	}
}
