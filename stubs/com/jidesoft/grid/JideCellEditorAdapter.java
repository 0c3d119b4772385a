package com.jidesoft.grid;

import javax.swing.event.ChangeEvent;

// Stand-in for JIDE's commercial class com.jidesoft.grid.JideCellEditorAdapter: a listener that
// lets every edit start and ignores the rest, for subclasses to override.
public class JideCellEditorAdapter implements JideCellEditorListener {
	public JideCellEditorAdapter() {
	}

	public boolean editingStarting(ChangeEvent e) {
		return true;
	}

	public void editingStopped(ChangeEvent e) {
	}

	public void editingCanceled(ChangeEvent e) {
	}
}
