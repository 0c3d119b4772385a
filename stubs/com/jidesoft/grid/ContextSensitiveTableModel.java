package com.jidesoft.grid;

// Stand-in for JIDE's commercial interface com.jidesoft.grid.ContextSensitiveTableModel. A table
// model that implements it names, per cell, the class and EditorContext under which JideTable looks
// up a renderer in CellRendererManager and an editor in CellEditorManager. Row and column are the
// model's own.
public interface ContextSensitiveTableModel {
	/**
	 * @return the context of the cell, or null for the default context
	 */
	EditorContext getEditorContextAt(int rowIndex, int columnIndex);

	/**
	 * @return the class of the cell's value, or null to use the column class
	 */
	Class<?> getCellClassAt(int rowIndex, int columnIndex);
}
