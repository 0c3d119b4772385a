package unique.controls;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import unique.utils.Utilities;

/**
 * Data of a grid. Column 0 is the row header (row numbers, or "arrow" on the current row); columns
 * 1.. are the data columns of the control definition, so a server column number is a model column
 * and a server row number is the model row + 1. Every value is a String ("true" or "false" in a
 * check-box column). The grid draws each data cell with its own style and picks its renderer by
 * its column's class and editor context.
 */
public class UniqueTableModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {
	
	// the marker shown in the row header for the value "arrow"
	private static final String ARROW = "\u25BA";
	
	// UniqueTableColumnObject per model column
	private ArrayList columns = new ArrayList();
	// UniqueTableCellObject[] per row
	private ArrayList rows = new ArrayList();
	
	/**
	 * properties are the control definition: [8] the font, [10..] one column definition each,
	 * fields separated by Utilities.TM. tableProperties are its addProps: [7] "1" fixed font, [16]
	 * the weight and [17] the colour of a line under every row (none when [16] is empty).
	 */
	public UniqueTableModel(String[] properties, String[] tableProperties)
	{
		UniqueTableColumnObject rowHeader = new UniqueTableColumnObject();
		rowHeader.isFixed = true;
		rowHeader.isEditable = false;
		rowHeader.blankValue = "";
		columns.add(rowHeader);
		Font baseFont = UIManager.getFont("Table.font");
		if (baseFont == null)
			baseFont = new Font("Dialog", Font.PLAIN, 12);
		Font font = Utilities.calcTagFont(baseFont, properties[8], tableProperties[7].equals("1"));
		int lineWeight = 0;
		if (!tableProperties[16].equals(""))
			lineWeight = Integer.parseInt(tableProperties[16]);
		String lineColor = tableProperties[17].equals("") ? "L" : tableProperties[17];
		for (int i = 10; i < properties.length; i++)
			columns.add(new UniqueTableColumnObject(Utilities.formulateArray(properties[i], Utilities.TM, 15), font, lineColor, lineWeight));
	}
	
	public int getRowCount()
	{
		return rows.size();
	}
	
	public int getColumnCount()
	{
		return columns.size();
	}
	
	public String getColumnName(int col)
	{
		UniqueTableColumnObject column = getColumnObject(col);
		if (column == null)
			return "";
		return column.header;
	}
	
	public Class<?> getColumnClass(int col)
	{
		return String.class;
	}
	
	/**
	 * null outside the model.
	 */
	public UniqueTableColumnObject getColumnObject(int col)
	{
		if (col < 0 || col >= columns.size())
			return null;
		return (UniqueTableColumnObject)columns.get(col);
	}
	
	/**
	 * null outside the model.
	 */
	public UniqueTableCellObject getCellObject(int row, int col)
	{
		if (row < 0 || row >= rows.size() || col < 0 || col >= columns.size())
			return null;
		return ((UniqueTableCellObject[])rows.get(row))[col];
	}
	
	public Object getValueAt(int row, int col)
	{
		UniqueTableCellObject cell = getCellObject(row, col);
		if (cell == null || cell.value == null)
			return "";
		if (col == 0 && cell.value.equals("arrow"))
			return ARROW;
		return cell.value;
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		UniqueTableCellObject cell = getCellObject(row, col);
		if (cell == null)
			return;
		cell.value = (value == null) ? "" : value.toString();
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * The context of the cell's column; the row header uses the renderer the grid gives it.
	 */
	public EditorContext getEditorContextAt(int row, int col)
	{
		if (col <= 0 || col >= columns.size())
			return null;
		return getColumnObject(col).getEditorContext();
	}
	
	/**
	 * The class the cell's text stands for (Boolean for check boxes, Double, Date or String), by
	 * which the grid picks its renderer; null outside the model.
	 */
	public Class<?> getCellClassAt(int row, int col)
	{
		UniqueTableColumnObject column = getColumnObject(col);
		return column == null ? null : column.getClassType();
	}
	
	public CellStyle getCellStyleAt(int row, int col)
	{
		UniqueTableCellObject cell = getCellObject(row, col);
		if (col == 0 || cell == null)
			return null;
		return cell.style;
	}
	
	public boolean isCellStyleOn()
	{
		return true;
	}
	
	/**
	 * false outside the model, so a row just past the last one is never editable.
	 */
	public boolean isCellEditable(int row, int col)
	{
		UniqueTableCellObject cell = getCellObject(row, col);
		return cell != null && cell.isEditable;
	}
	
	/**
	 * A new row of each column's blank value; [0] is the row header slot.
	 */
	public String[] getBlankRow()
	{
		String[] blankRow = new String[columns.size()];
		for (int c = 0; c < blankRow.length; c++) {
			String blankValue = getColumnObject(c).blankValue;
			blankRow[c] = (blankValue == null) ? "" : blankValue;
		}
		return blankRow;
	}
	
	public void addRow(String[] data)
	{
		insertRow(rows.size(), data);
	}
	
	/**
	 * Inserts before row (0-based); data[0] is the row header slot and is not used, data[1..] are
	 * the values, which also become the server values. Missing values are "".
	 */
	public void insertRow(int row, String[] data)
	{
		if (row < 0)
			row = 0;
		if (row > rows.size())
			row = rows.size();
		UniqueTableCellObject[] cells = new UniqueTableCellObject[columns.size()];
		cells[0] = new UniqueTableCellObject(getColumnObject(0), "");
		for (int c = 1; c < cells.length; c++) {
			String value = "";
			if (c < data.length && data[c] != null)
				value = data[c];
			cells[c] = new UniqueTableCellObject(getColumnObject(c), value);
		}
		rows.add(row, cells);
		numberRows(row);
		fireTableRowsInserted(row, row);
		if (row + 1 < rows.size())
			fireTableRowsUpdated(row + 1, rows.size() - 1);
	}
	
	/**
	 * Rows outside the model are ignored.
	 */
	public void deleteRow(int row)
	{
		if (row < 0 || row >= rows.size())
			return;
		rows.remove(row);
		numberRows(row);
		fireTableRowsDeleted(row, row);
		if (row < rows.size())
			fireTableRowsUpdated(row, rows.size() - 1);
	}
	
	public void clear()
	{
		int rowCount = rows.size();
		if (rowCount == 0)
			return;
		rows.clear();
		fireTableRowsDeleted(0, rowCount - 1);
	}
	
	// row numbers in the row header from row on; a row showing the arrow keeps it
	private void numberRows(int row)
	{
		for (int r = row; r < rows.size(); r++) {
			UniqueTableCellObject header = ((UniqueTableCellObject[])rows.get(r))[0];
			header.serverValue = String.valueOf(r + 1);
			if (!"arrow".equals(header.value))
				header.value = header.serverValue;
		}
	}
	
	/**
	 * Style of one cell: row 0-based, col a model column. Cells outside the model are ignored.
	 */
	public void setCellProperties(int row, int col, String properties)
	{
		UniqueTableCellObject cell = getCellObject(row, col);
		if (cell == null)
			return;
		cell.setStyle(properties);
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Style of a row (0-based) from model column startCol to the last column.
	 */
	public void setRowProperties(int row, String properties, int startCol)
	{
		if (row < 0 || row >= rows.size())
			return;
		for (int c = Math.max(startCol, 1); c < columns.size(); c++)
			getCellObject(row, c).setStyle(properties);
		fireTableRowsUpdated(row, row);
	}
	
	/**
	 * Style of a model column from the 1-based row startRow down. From row 1 on it also becomes
	 * the column's own style, which later rows start from.
	 */
	public void setColumnProperties(int col, String properties, int startRow)
	{
		UniqueTableColumnObject column = getColumnObject(col);
		if (column == null || col == 0)
			return;
		if (startRow <= 1)
			column.setStyle(properties);
		for (int r = Math.max(startRow - 1, 0); r < rows.size(); r++)
			getCellObject(r, col).setStyle(properties);
		if (rows.size() > 0)
			fireTableRowsUpdated(0, rows.size() - 1);
	}
	
	/**
	 * Function keys of one cell: row 0-based as the grid counts it, col the 0-based data column
	 * (model column col + 1), keys the F2/F3/F4 flags.
	 */
	public void setCellKeys(int row, int col, String[] keys)
	{
		UniqueTableCellObject cell = getCellObject(row, col + 1);
		if (cell != null)
			cell.setKeys(keys);
	}

}
