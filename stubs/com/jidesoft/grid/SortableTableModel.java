package com.jidesoft.grid;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

// Stand-in for JIDE's commercial class com.jidesoft.grid.SortableTableModel: wraps a model and
// shows its rows sorted by one column (ascending or descending) or in model order. Values that
// read as numbers sort numerically and before text; text sorts ignoring case. While sorted, cell
// updates keep the order and row inserts or deletes sort again. A model can follow another's row
// order, as TableScrollPane's row header follows its main table.
public class SortableTableModel extends AbstractTableModel implements TableModelListener {
	private final TableModel _model;
	private final Set<Integer> _unsortableColumns = new HashSet<Integer>();
	private int _sortColumn = -1;
	private boolean _ascending = true;
	// view row -> model row and back; null while unsorted
	private int[] _viewToModel;
	private int[] _modelToView;
	private SortableTableModel _leader;
	private SortableTableModel _follower;

	public SortableTableModel(TableModel model) {
		_model = model;
		model.addTableModelListener(this);
	}

	public TableModel getActualModel() {
		return _model;
	}

	public void setColumnSortable(int column, boolean sortable) {
		if (sortable)
			_unsortableColumns.remove(column);
		else
			_unsortableColumns.add(column);
	}

	public boolean isColumnSortable(int column) {
		return !_unsortableColumns.contains(column);
	}

	/**
	 * @return the model row shown at the given row, or the row itself when unsorted or out of range
	 */
	public int getActualRowAt(int row) {
		int[] map = viewToModel();
		if (map == null || row < 0 || row >= map.length)
			return row;
		return map[row];
	}

	/**
	 * @return the row at which the given model row is shown, or the row itself when unsorted or
	 *         out of range
	 */
	public int getSortedRowAt(int actualRow) {
		int[] map = modelToView();
		if (map == null || actualRow < 0 || actualRow >= map.length)
			return actualRow;
		return map[actualRow];
	}

	/**
	 * @return the sorted column, or -1 when unsorted
	 */
	int getSortColumn() {
		return _leader != null ? _leader.getSortColumn() : _sortColumn;
	}

	boolean isAscending() {
		return _leader != null ? _leader.isAscending() : _ascending;
	}

	/**
	 * Makes follower show its rows in this model's order.
	 */
	void setFollower(SortableTableModel follower) {
		_follower = follower;
		follower._leader = this;
	}

	/**
	 * Ascending, then descending, then model order.
	 */
	void toggleSort(int column) {
		if (column < 0 || !isColumnSortable(column) || _leader != null)
			return;
		if (column != _sortColumn) {
			_sortColumn = column;
			_ascending = true;
		} else if (_ascending)
			_ascending = false;
		else
			_sortColumn = -1;
		sort();
		fireSortChanged();
	}

	private int[] viewToModel() {
		return _leader != null ? _leader._viewToModel : _viewToModel;
	}

	private int[] modelToView() {
		return _leader != null ? _leader._modelToView : _modelToView;
	}

	private void sort() {
		if (_sortColumn < 0 || _sortColumn >= _model.getColumnCount()) {
			_sortColumn = -1;
			_viewToModel = null;
			_modelToView = null;
			return;
		}
		int rows = _model.getRowCount();
		final Object[] keys = new Object[rows];
		Integer[] order = new Integer[rows];
		for (int i = 0; i < rows; i++) {
			order[i] = i;
			keys[i] = sortKey(_model.getValueAt(i, _sortColumn));
		}
		Comparator<Integer> comparator = new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return compareKeys(keys[a], keys[b]);
			}
		};
		Arrays.sort(order, _ascending ? comparator : comparator.reversed());
		_viewToModel = new int[rows];
		_modelToView = new int[rows];
		for (int i = 0; i < rows; i++) {
			_viewToModel[i] = order[i];
			_modelToView[order[i]] = i;
		}
	}

	private static Object sortKey(Object value) {
		String text = value == null ? "" : value.toString().trim();
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return text;
		}
	}

	private static int compareKeys(Object a, Object b) {
		if (a instanceof Double)
			return b instanceof Double ? ((Double) a).compareTo((Double) b) : -1;
		if (b instanceof Double)
			return 1;
		return ((String) a).compareToIgnoreCase((String) b);
	}

	private void fireSortChanged() {
		fireTableDataChanged();
		if (_follower != null)
			_follower.fireTableDataChanged();
	}

	public int getRowCount() {
		return _model.getRowCount();
	}

	public int getColumnCount() {
		return _model.getColumnCount();
	}

	public String getColumnName(int column) {
		return _model.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return _model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return _model.isCellEditable(getActualRowAt(row), column);
	}

	public Object getValueAt(int row, int column) {
		return _model.getValueAt(getActualRowAt(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		_model.setValueAt(value, getActualRowAt(row), column);
	}

	public void tableChanged(TableModelEvent e) {
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			if (_leader == null) {
				_sortColumn = -1;
				sort();
			}
			fireTableStructureChanged();
			return;
		}
		int[] modelToView = modelToView();
		if (modelToView == null) {
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
			return;
		}
		if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() < modelToView.length) {
			for (int row = e.getFirstRow(); row <= e.getLastRow(); row++)
				fireTableChanged(new TableModelEvent(this, modelToView[row], modelToView[row], e.getColumn(), TableModelEvent.UPDATE));
			return;
		}
		// rows came or went: the leader sorts again and refreshes both models
		if (_leader == null) {
			sort();
			fireSortChanged();
		}
	}
}
