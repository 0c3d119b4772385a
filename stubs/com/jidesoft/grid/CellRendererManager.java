package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

// Stand-in for JIDE's commercial class com.jidesoft.grid.CellRendererManager: a global registry of
// cell renderers by value class and EditorContext. JideTable uses the one registered for a cell's
// class and context; cells with nothing registered get JTable's default renderers.
public class CellRendererManager {
	private static final Map<String, TableCellRenderer> renderers = new HashMap<String, TableCellRenderer>();

	private CellRendererManager() {
	}

	/**
	 * JTable's own default renderers are the defaults here, so there is nothing to install.
	 */
	public static void initDefaultRenderer() {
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
}
