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
	
	public String getServerValue()
	{
		return "";
	}

	public void populate(String[] data, boolean updateServerValue) throws Exception {
	}

	public boolean revert() throws Exception {
		return true;
	}
	
	public void selectValue()
	{
	}
	
	public void changeEnable(boolean flag)
	{
		setEnabled(flag);
	}
	
	public void changeView(boolean flag) {
		setVisible(flag);
	}
	
	public void changeColor(boolean flag)
	{
	}
	
	public boolean checkPopup(String command) {
		return false;
	}
	
	public String getCurrentFocusString()
	{
		return getName();
	}
	
	public String getDefaultString()
	{
		return null;
	}
	
	public String getFieldString(boolean overrideFlag) {
		return null;
	}
	
	public boolean hasMouseListener()
	{
		return false;
	}
	
	// Enter, Escape and the function keys belong to the terminal session
	public boolean hasKeyListener()
	{
		return false;
	}

	public boolean hasPopupListener() {
		return false;
	}
	
	// a screen made of a terminal alone still needs a first focus
	public boolean isFirstFocusable() {
		return true;
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}
	
	public void addMultiValueChar(char character)
	{
	}

}
