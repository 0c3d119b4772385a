package unique.controls;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Text cell editor of the grids: a JTextField, which the grid reads and fills while a cell is
 * being edited. Values stay Strings, so the value class is not used.
 */
public class UniqueTableTextEditor extends DefaultCellEditor {
	
	public UniqueTableTextEditor(Class<?> type)
	{
		super(new JTextField());
		((JTextField)getComponent()).setBorder(new LineBorder(Color.black));
		// Enter belongs to the grid, which sends the cell on its release; with a listener the field
		// would take the press to end the edit, and the release would then be lost
		((JTextField)getComponent()).removeActionListener(delegate);
	}

}
