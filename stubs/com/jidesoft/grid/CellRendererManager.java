package com.jidesoft.grid;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

// Stand-in for JIDE's commercial class com.jidesoft.grid.CellRendererManager: a global registry of
// cell renderers by value class and EditorContext. JideTable uses the one registered for a cell's
// class and context; cells with nothing registered get JTable's default renderers. Boolean cells
// get a check box, which reads Boolean values and the texts "true" and "false".
public class CellRendererManager {
	private static final Map<String, TableCellRenderer> renderers = new HashMap<String, TableCellRenderer>();

	private CellRendererManager() {
	}

	/**
	 * Installs a check box for Boolean cells; for the rest JTable's own default renderers are the
	 * defaults here.
	 */
	public static void initDefaultRenderer() {
		registerRenderer(Boolean.class, new BooleanRenderer(), null);
	}

	/**
	 * A later registration for the same class and context replaces the earlier one.
	 */
	public static synchronized void registerRenderer(Class<?> clazz, TableCellRenderer renderer, EditorContext context) {
		renderers.put(key(clazz, context), renderer);
	}

	static synchronized TableCellRenderer getRenderer(Class<?> clazz, EditorContext context) {
		return renderers.get(key(clazz, context));
	}

	private static String key(Class<?> clazz, EditorContext context) {
		return clazz.getName() + "|" + (context == null ? "" : context.getName());
	}

	// A check box ticked for true or the text "true" (JTable's own reads Boolean values only).
	private static class BooleanRenderer extends JCheckBox implements TableCellRenderer {
		BooleanRenderer() {
			setHorizontalAlignment(CENTER);
			setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
			setSelected(Boolean.parseBoolean(String.valueOf(value)));
			return this;
		}
	}
}
