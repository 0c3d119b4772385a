package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

// Stand-in for JIDE's commercial class com.jidesoft.grid.JideTable: a JTable that
// - renders and edits each cell with the renderer and editor registered in CellRendererManager and
//   CellEditorManager for its class and EditorContext (from a ContextSensitiveTableModel), or else
//   for its column's class, as JTable's defaults go by the column class;
// - paints the CellStyle of each cell (from a StyleModel) over the renderer;
// - asks its JideCellEditorListeners before an edit starts;
// - starts mouse edits after clickCountToStart clicks.
// Models wrapped by SortableTableModel or split by TableScrollPane are looked through to the
// model underneath for classes, contexts and styles.
public class JideTable extends JTable {
	private final List<JideCellEditorListener> _editorListeners = new ArrayList<JideCellEditorListener>();
	private int _clickCountToStart = 2;

	public JideTable(TableModel model) {
		super(model);
	}

	/**
	 * Whether typing a key into a selected cell starts editing it.
	 */
	public void setAutoStartCellEditing(boolean autoStartCellEditing) {
		putClientProperty("JTable.autoStartsEdit", autoStartCellEditing);
	}

	/**
	 * Text selection on edit is left to the caller (prepareEditor), so the flag changes nothing here.
	 */
	public void setAutoSelectTextWhenStartsEditing(boolean autoSelectText) {
	}

	/**
	 * Columns resize from the table header; this stand-in has no resizing from the cell area.
	 */
	public void setColumnResizable(boolean columnResizable) {
	}

	/**
	 * This stand-in does not fit a column to its contents on a double click.
	 */
	public void setColumnAutoResizable(boolean columnAutoResizable) {
	}

	/**
	 * The number of mouse clicks that starts editing a cell, whatever the editor's own count.
	 */
	public void setClickCountToStart(int clickCountToStart) {
		_clickCountToStart = clickCountToStart;
	}

	public void scrollRowToVisible(int row) {
		if (row >= 0 && row < getRowCount())
			scrollRectToVisible(getCellRect(row, 0, true));
	}

	public void addCellEditorListener(JideCellEditorListener listener) {
		_editorListeners.add(listener);
	}

	/**
	 * Called by prepareEditor overrides: whether the editor is starting a new edit.
	 */
	public boolean startCellEditing(TableCellEditor editor, int row, int column) {
		return editor != null;
	}

	/**
	 * @return the component itself if it is a text component, else its first text component
	 *         descendant, else null
	 */
	public JTextComponent getTextComponentForEditorComponent(Component component) {
		if (component instanceof JTextComponent)
			return (JTextComponent) component;
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTextComponent text = getTextComponentForEditorComponent(child);
				if (text != null)
					return text;
			}
		}
		return null;
	}

	public boolean editCellAt(int row, int column, EventObject e) {
		if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount() || !isCellEditable(row, column))
			return false;
		if (e instanceof MouseEvent) {
			if (((MouseEvent) e).getClickCount() < _clickCountToStart)
				return false;
			// the count is decided here, so the editor's own count must not refuse the click
			e = null;
		}
		ChangeEvent event = new ChangeEvent(this);
		for (JideCellEditorListener listener : new ArrayList<JideCellEditorListener>(_editorListeners)) {
			if (!listener.editingStarting(event))
				return false;
		}
		releaseSharedEditor(getCellEditor(row, column));
		return super.editCellAt(row, column, e);
	}

	/**
	 * A registered editor is shared by every table: another table still editing with it ends its
	 * edit first, so the value goes back to the table it came from.
	 */
	private void releaseSharedEditor(TableCellEditor editor) {
		if (!(editor instanceof AbstractCellEditor))
			return;
		for (CellEditorListener listener : ((AbstractCellEditor) editor).getCellEditorListeners()) {
			if (listener instanceof JTable && listener != this && ((JTable) listener).getCellEditor() == editor) {
				if (!editor.stopCellEditing())
					editor.cancelCellEditing();
			}
		}
	}

	public void editingStopped(ChangeEvent e) {
		super.editingStopped(e);
		for (JideCellEditorListener listener : new ArrayList<JideCellEditorListener>(_editorListeners))
			listener.editingStopped(e);
	}

	public void editingCanceled(ChangeEvent e) {
		super.editingCanceled(e);
		for (JideCellEditorListener listener : new ArrayList<JideCellEditorListener>(_editorListeners))
			listener.editingCanceled(e);
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();
		if (renderer != null)
			return renderer;
		Cell cell = new Cell(row, column);
		renderer = CellRendererManager.getRenderer(cell.getCellClass(), cell.getEditorContext());
		if (renderer == null)
			renderer = CellRendererManager.getRenderer(cell.getColumnClass(), cell.getEditorContext());
		return renderer != null ? renderer : super.getCellRenderer(row, column);
	}

	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor editor = getColumnModel().getColumn(column).getCellEditor();
		if (editor != null)
			return editor;
		Cell cell = new Cell(row, column);
		editor = CellEditorManager.getEditor(cell.getCellClass());
		if (editor == null)
			editor = CellEditorManager.getEditor(cell.getColumnClass());
		return editor != null ? editor : super.getCellEditor(row, column);
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		// a shared default renderer keeps colours set on it; clear them so one cell's style does
		// not show in the next
		if (renderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) renderer).setForeground(null);
			((DefaultTableCellRenderer) renderer).setBackground(null);
		}
		Component component = super.prepareRenderer(renderer, row, column);
		CellStyle style = new Cell(row, column).getCellStyle();
		if (style == null)
			return component;
		if (style.getFont() != null)
			component.setFont(style.getFont());
		if (!isCellSelected(row, column)) {
			if (style.getForeground() != null)
				component.setForeground(style.getForeground());
			if (style.getBackground() != null)
				component.setBackground(style.getBackground());
		}
		if (style.getHorizontalAlignment() >= 0 && component instanceof JLabel)
			((JLabel) component).setHorizontalAlignment(style.getHorizontalAlignment());
		if (style.getBorder() != null && component instanceof JComponent)
			((JComponent) component).setBorder(style.getBorder());
		return component;
	}

	/**
	 * A cell of this table located in the model underneath the sorting and column-split wrappers.
	 */
	private class Cell {
		private TableModel model;
		private int row;
		private int column;

		Cell(int viewRow, int viewColumn) {
			model = getModel();
			row = convertRowIndexToModel(viewRow);
			column = convertColumnIndexToModel(viewColumn);
			while (model instanceof SortableTableModel || model instanceof ColumnSubsetModel) {
				if (model instanceof SortableTableModel) {
					row = ((SortableTableModel) model).getActualRowAt(row);
					model = ((SortableTableModel) model).getActualModel();
				} else {
					column = ((ColumnSubsetModel) model).getActualColumnAt(column);
					model = ((ColumnSubsetModel) model).getActualModel();
				}
			}
		}

		Class<?> getCellClass() {
			Class<?> clazz = null;
			if (model instanceof ContextSensitiveTableModel)
				clazz = ((ContextSensitiveTableModel) model).getCellClassAt(row, column);
			return clazz != null ? clazz : model.getColumnClass(column);
		}

		Class<?> getColumnClass() {
			return model.getColumnClass(column);
		}

		EditorContext getEditorContext() {
			if (model instanceof ContextSensitiveTableModel)
				return ((ContextSensitiveTableModel) model).getEditorContextAt(row, column);
			return null;
		}

		CellStyle getCellStyle() {
			if (model instanceof StyleModel && ((StyleModel) model).isCellStyleOn())
				return ((StyleModel) model).getCellStyleAt(row, column);
			return null;
		}
	}
}
