package unique.controls;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Passes a finished row selection change of the grid's main table to the grid, which departs the
 * current cell towards the selected one. The grid removes it while it changes the selection
 * itself.
 */
public class UniqueTableSelectionListener implements ListSelectionListener {
	
	private UniqueTable table = null;
	
	public UniqueTableSelectionListener(UniqueTable table)
	{
		this.table = table;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;
		table.updateListSelection();
	}

}
