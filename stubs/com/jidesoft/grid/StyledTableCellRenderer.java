package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.swing.StyledLabel;

// Stand-in for JIDE's commercial class com.jidesoft.grid.StyledTableCellRenderer: a jide-oss
// StyledLabel as a table cell renderer. Each call starts from a clean label (no style ranges, icon
// or tooltip, the table's font and colours) and then calls customizeStyledLabel, which subclasses
// override to add text, style ranges and icons.
public class StyledTableCellRenderer extends StyledLabel implements TableCellRenderer {
	public StyledTableCellRenderer() {
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		clearStyleRanges();
		setIcon(null);
		setToolTipText(null);
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
		customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
		return this;
	}

	/**
	 * Sets the label's text to the value; subclasses call this first and add to it.
	 */
	public void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
	}
}
