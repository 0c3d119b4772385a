package com.jidesoft.grid;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

// Stand-in for JIDE's commercial class com.jidesoft.grid.SortableTable: a JideTable whose model is
// always a SortableTableModel. A left click on a column header sorts by that column: ascending,
// then descending, then model order (columns set unsortable on the model do not react).
public class SortableTable extends JideTable {
	public SortableTable(TableModel model) {
		super(model);
		JTableHeader header = getTableHeader();
		if (header != null)
			header.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					JTableHeader source = (JTableHeader) e.getSource();
					// a click that ends a column resize is not a sort
					if (!SwingUtilities.isLeftMouseButton(e) || source.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
						return;
					int column = source.columnAtPoint(e.getPoint());
					if (column < 0 || !(getModel() instanceof SortableTableModel))
						return;
					if (isEditing() && !getCellEditor().stopCellEditing())
						getCellEditor().cancelCellEditing();
					((SortableTableModel) getModel()).toggleSort(convertColumnIndexToModel(column));
					source.repaint();
				}
			});
	}

	/**
	 * A model that is not yet a SortableTableModel is wrapped in one.
	 */
	public void setModel(TableModel model) {
		super.setModel(model instanceof SortableTableModel ? model : new SortableTableModel(model));
	}
}
