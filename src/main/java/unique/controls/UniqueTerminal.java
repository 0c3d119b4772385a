package unique.controls;

import java.util.ArrayList;
import java.util.Hashtable;

import unique.ui.UniquePanel;

import uvterm.ui.Terminal;

/**
 * Terminal area (type "u"). It stays offline until the server sends Transfer.Control; the panel
 * then hands it the server link (Terminal.online) and the terminal handles its own keys until the
 * session ends. It holds no field value of its own.
 */
public class UniqueTerminal extends Terminal implements IUniqueComponent {
	
	private ArrayList barInfo = new ArrayList();
	
	public UniqueTerminal(Hashtable settings, UniquePanel parent, String[] properties)
	{
		super(settings, parent);
		setName(properties[5]);
		if (!properties[6].equals(""))
			setToolTipText(properties[6]);
		barInfo.add("F1");
	}
	
	// a screen made of a terminal alone still needs a first focus
	public boolean isFirstFocusable() {
		return true;
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}
	
}
