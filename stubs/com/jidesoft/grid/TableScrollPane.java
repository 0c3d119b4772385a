package com.jidesoft.grid;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import com.jidesoft.swing.JideScrollPane;

// Stand-in for JIDE's commercial class com.jidesoft.grid.TableScrollPane: a jide-oss JideScrollPane
// that shows one table model as two tables made by createTable: a row-header table with the model's
// column 0, and the main table (the viewport view) with the others, so main-table column n is model
// column n + 1. Both tables show the same rows: the row header follows the main table's sorting
// and row height. Row events of the model reach both tables with the column mapped.
public class TableScrollPane extends JideScrollPane {
	// the type argument of createTable
	private static final int REGULAR_COLUMN = 0;
	private static final int HEADER_COLUMN = 1;

	private final TableModel _model;
	private final JTable _rowHeaderTable;
	private final JTable _mainTable;

	/**
	 * Must not call overridable focus methods: subclass fields are not set yet.
	 */
	public TableScrollPane(TableModel model, boolean sortable) {
		_model = model;
		_rowHeaderTable = createTable(new ColumnSubsetModel(model, 0, 1), sortable, HEADER_COLUMN, 0);
		_mainTable = createTable(new ColumnSubsetModel(model, 1, -1), sortable, REGULAR_COLUMN, 1);
		if (_rowHeaderTable.getModel() instanceof SortableTableModel && _mainTable.getModel() instanceof SortableTableModel)
			((SortableTableModel) _mainTable.getModel()).setFollower((SortableTableModel) _rowHeaderTable.getModel());
		// keyboard focus stays on the main table
		_rowHeaderTable.setFocusable(false);
		_rowHeaderTable.setRowHeight(_mainTable.getRowHeight());
		_mainTable.addPropertyChangeListener("rowHeight", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				_rowHeaderTable.setRowHeight(_mainTable.getRowHeight());
			}
		});
		setViewportView(_mainTable);
		// the row header is as wide as its columns want
		JViewport rowHeader = new JViewport() {
			public Dimension getPreferredSize() {
				return _rowHeaderTable.getPreferredSize();
			}
		};
		rowHeader.setView(_rowHeaderTable);
		setRowHeader(rowHeader);
		setCorner(UPPER_LEFT_CORNER, _rowHeaderTable.getTableHeader());
	}

	/**
	 * Makes each of the two tables.
	 * 
	 * @param model the model's columns for this table
	 * @param type 1 for the row-header table, 0 for the main table
	 * @param tableIndex 0 for the row-header table, 1 for the main table
	 */
	protected JTable createTable(TableModel model, boolean sortable, int type, int tableIndex) {
		return sortable ? new SortableTable(model) : new JideTable(model);
	}

	/**
	 * @return the model given to the constructor
	 */
	public TableModel getTableModel() {
		return _model;
	}

	/**
	 * @return the model given to the constructor
	 */
	public TableModel getModel() {
		return _model;
	}

	public JTable getRowHeaderTable() {
		return _rowHeaderTable;
	}

	public JTable getMainTable() {
		return _mainTable;
	}

	public boolean isEditing() {
		return _mainTable.isEditing();
	}

	public TableCellEditor getCellEditor() {
		return _mainTable.getCellEditor();
	}

	public void clearSelection() {
		_mainTable.clearSelection();
		_rowHeaderTable.clearSelection();
	}
}
