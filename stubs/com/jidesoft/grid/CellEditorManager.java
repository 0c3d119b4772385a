package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellEditor;

// Stand-in for JIDE's commercial class com.jidesoft.grid.CellEditorManager: a global registry of
// cell editors by value class. JideTable edits a cell with the editor registered for its class (or
// else its column's class) and falls back to JTable's default editors. One registered editor serves one table at a time.
public class CellEditorManager {
	private static final Map<Class<?>, TableCellEditor> editors = new HashMap<Class<?>, TableCellEditor>();

	private CellEditorManager() {
	}

	/**
	 * JTable's own default editors are the defaults here, so there is nothing to install.
	 */
	public static void initDefaultEditor() {
	}

	/**
	 * A later registration for the same class replaces the earlier one.
	 */
	public static synchronized void registerEditor(Class<?> clazz, TableCellEditor editor) {
		editors.put(clazz, editor);
	}

	static synchronized TableCellEditor getEditor(Class<?> clazz) {
		return editors.get(clazz);
	}
}
