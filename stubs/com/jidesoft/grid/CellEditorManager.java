package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.table.TableCellEditor;

// Stand-in for JIDE's commercial class com.jidesoft.grid.CellEditorManager: a global registry of
// cell editors by value class. JideTable edits a cell with the editor registered for its class (or
// else its column's class) and falls back to JTable's default editors. One registered editor serves one table at a time.
public class CellEditorManager {
	private static final Map<Class<?>, TableCellEditor> editors = new HashMap<Class<?>, TableCellEditor>();

	private CellEditorManager() {
	}

	/**
	 * Installs a check box for Boolean cells (it reads Boolean values and the texts "true" and
	 * "false"); for the rest JTable's own default editors are the defaults here.
	 */
	public static void initDefaultEditor() {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		registerEditor(Boolean.class, new DefaultCellEditor(checkBox));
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
