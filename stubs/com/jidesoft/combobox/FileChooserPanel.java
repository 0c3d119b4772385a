package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.JFileChooser;

// Stand-in for JIDE's commercial class com.jidesoft.combobox.FileChooserPanel: a panel holding the
// JFileChooser that createFileChooser() makes (called once, by the constructor).
public class FileChooserPanel extends PopupPanel {
	public FileChooserPanel() {
		add(createFileChooser(), BorderLayout.CENTER);
	}

	/**
	 * Called by the constructor, before subclass fields are set.
	 */
	protected JFileChooser createFileChooser() {
		return new JFileChooser();
	}
}
