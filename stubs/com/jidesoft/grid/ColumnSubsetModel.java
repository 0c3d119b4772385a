package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

// Part of the stand-in for JIDE's commercial grid: the columns of a model from a first column on,
// as TableScrollPane splits them between its row-header and main tables. Column c here is column
// first + c of the model. Row events are passed on with the column mapped; events for columns
// outside the subset are dropped.
class ColumnSubsetModel extends AbstractTableModel implements TableModelListener {
	private final TableModel _model;
	private final int _first;
	private final int _count;

	/**
	 * @param count the number of columns, or -1 for all columns from first to the end
	 */
	ColumnSubsetModel(TableModel model, int first, int count) {
		_model = model;
		_first = first;
		_count = count;
		model.addTableModelListener(this);
	}

	TableModel getActualModel() {
		return _model;
	}

	int getActualColumnAt(int column) {
		return column < 0 ? column : column + _first;
	}

	public int getRowCount() {
		return _model.getRowCount();
	}

	public int getColumnCount() {
		int available = Math.max(0, _model.getColumnCount() - _first);
		return _count < 0 ? available : Math.min(_count, available);
	}

	public String getColumnName(int column) {
		return _model.getColumnName(column + _first);
	}

	public Class<?> getColumnClass(int column) {
		return _model.getColumnClass(column + _first);
	}

	public boolean isCellEditable(int row, int column) {
		return _model.isCellEditable(row, column + _first);
	}

	public Object getValueAt(int row, int column) {
		return _model.getValueAt(row, column + _first);
	}

	public void setValueAt(Object value, int row, int column) {
		_model.setValueAt(value, row, column + _first);
	}

	public void tableChanged(TableModelEvent e) {
		int column = e.getColumn();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
			return;
		}
		if (column != TableModelEvent.ALL_COLUMNS) {
			column -= _first;
			if (column < 0 || column >= getColumnCount())
				return;
		}
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), column, e.getType()));
	}
}
