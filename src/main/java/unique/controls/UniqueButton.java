package unique.controls;

import java.util.ArrayList;

import javax.swing.JButton;

import unique.utils.Utilities;

/**
 * Screen button (type "b"). The panel listens to it and sends a click as a "Button" request
 * carrying the action command, which is the control's name. It takes no focus, so the field being
 * edited stays the one the request reports.
 */
public class UniqueButton extends JButton implements IUniqueComponent {
	
	private ArrayList barInfo = null;
	
	public UniqueButton(String[] properties, String[] addProps)
	{
		setName(properties[5]);
		setText(Utilities.formulateArray(properties[5], '&', 1)[0]);
		setActionCommand(properties[5]);
		setFocusable(false);
		changeEnable(!addProps[9].equals("1"));
		if (!properties[6].equals(""))
			setToolTipText(properties[6]);
		setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		barInfo = Utilities.addFunctionKeys(addProps);
	}
	
	public ArrayList getBarInfo() {
		return barInfo;
	}
	
}
