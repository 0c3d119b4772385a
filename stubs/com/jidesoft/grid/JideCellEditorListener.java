package com.jidesoft.grid;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

// Stand-in for JIDE's commercial interface com.jidesoft.grid.JideCellEditorListener: a
// CellEditorListener that JideTable also asks before it starts editing a cell.
public interface JideCellEditorListener extends CellEditorListener {
	/**
	 * @return false to stop the edit from starting
	 */
	boolean editingStarting(ChangeEvent e);
}
