package com.jidesoft.grid;

import javax.swing.table.TableModel;

// Stand-in for JIDE's commercial class com.jidesoft.grid.TableModelWrapperUtils: maps a row of a
// (possibly sorted) table model to the row of the model underneath and back. -1 stays -1.
public class TableModelWrapperUtils {
	private TableModelWrapperUtils() {
	}

	/**
	 * @return the row of the innermost model shown at the given row of model
	 */
	public static int getActualRowAt(TableModel model, int row) {
		while (model instanceof SortableTableModel || model instanceof ColumnSubsetModel) {
			if (model instanceof SortableTableModel) {
				row = ((SortableTableModel) model).getActualRowAt(row);
				model = ((SortableTableModel) model).getActualModel();
			} else
				model = ((ColumnSubsetModel) model).getActualModel();
		}
		return row;
	}

	/**
	 * The reverse of getActualRowAt.
	 * 
	 * @return the row of model at which the given row of the innermost model is shown
	 */
	public static int getRowAt(TableModel model, int actualRow) {
		if (model instanceof SortableTableModel)
			return ((SortableTableModel) model).getSortedRowAt(getRowAt(((SortableTableModel) model).getActualModel(), actualRow));
		if (model instanceof ColumnSubsetModel)
			return getRowAt(((ColumnSubsetModel) model).getActualModel(), actualRow);
		return actualRow;
	}

	/**
	 * Sorting moves rows only, so a column keeps its index. The index stays in the numbering of the
	 * table the model belongs to: TableScrollPane's main table starts at the model's column 1.
	 */
	public static int getActualColumnAt(TableModel model, int column) {
		return column;
	}
}
