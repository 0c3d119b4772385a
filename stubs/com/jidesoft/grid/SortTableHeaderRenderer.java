package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

// Stand-in for JIDE's commercial class com.jidesoft.grid.SortTableHeaderRenderer: draws a cell as a
// table header cell, a centred label in _titlePanel, with the sort arrow when the table is sorted by
// the column. _titlePanel is refilled on every call, so subclasses may swap its label.
public class SortTableHeaderRenderer implements TableCellRenderer {
	protected JPanel _titlePanel = new JPanel(new BorderLayout());

	public SortTableHeaderRenderer() {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = new JLabel(value == null ? "" : value.toString(), SwingConstants.CENTER);
		JTableHeader header = table == null ? null : table.getTableHeader();
		_titlePanel.removeAll();
		_titlePanel.setFont(header != null ? header.getFont() : UIManager.getFont("TableHeader.font"));
		_titlePanel.setForeground(header != null ? header.getForeground() : UIManager.getColor("TableHeader.foreground"));
		_titlePanel.setBackground(header != null ? header.getBackground() : UIManager.getColor("TableHeader.background"));
		_titlePanel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		label.setFont(_titlePanel.getFont());
		label.setForeground(_titlePanel.getForeground());
		if (row < 0 && table != null && table.getModel() instanceof SortableTableModel) {
			SortableTableModel model = (SortableTableModel) table.getModel();
			if (model.getSortColumn() >= 0 && model.getSortColumn() == table.convertColumnIndexToModel(column)) {
				label.setIcon(UIManager.getIcon(model.isAscending() ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
				label.setHorizontalTextPosition(SwingConstants.LEADING);
			}
		}
		_titlePanel.add(label, BorderLayout.CENTER);
		return _titlePanel;
	}
}
