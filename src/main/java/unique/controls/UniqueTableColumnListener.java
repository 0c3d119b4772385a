package unique.controls;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Passes a finished column selection change of the grid's main table to the grid, which refreshes
 * the toolbar for the selected cell. Other column model changes are ignored.
 */
public class UniqueTableColumnListener implements TableColumnModelListener {
	
	private UniqueTable table = null;
	
	public UniqueTableColumnListener(UniqueTable table)
	{
		this.table = table;
	}
	
	public void columnSelectionChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;
		table.updateColumnSelection();
	}
	
	public void columnAdded(TableColumnModelEvent e)
	{
	}
	
	public void columnRemoved(TableColumnModelEvent e)
	{
	}
	
	public void columnMoved(TableColumnModelEvent e)
	{
	}
	
	public void columnMarginChanged(ChangeEvent e)
	{
	}

}
