/*
 * Keeps the typed text apart from the text the server last accepted: populate sets the text and,
 * when asked, the accepted value too, and revert puts the accepted value back. getDefaultString
 * and getFieldString decide from the two notify flags whether arriving at or leaving the field
 * reports it. A departure report joins the accepted and current text with 'ü'.
 */
package unique.controls;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JTextField;

import unique.utils.Utilities;

/**
 * Input field (type "i"). Enter, Tab, Escape and the function keys are handled by the panel's key
 * maps; the field keeps the value the server last accepted apart from the typed one.
 */
public class UniqueText extends JTextField implements IUniqueComponent {
	
	private int notifyLost = 0;
	private int notifyGained = 0;
	private String serverValue = "";
	private ArrayList barInfo = null;
	private Color prevColor = Utilities.normalColor;
	
	public UniqueText(String[] properties, String[] addProps)
	{
		setName(properties[5]);
		changeEnable(!addProps[9].equals("1"));
		// An empty flag leaves 0; any other text that is not a whole number makes Integer.parseInt
		// throw, so the field is never built.
		if (!addProps[0].equals(""))
			notifyGained = Integer.parseInt(addProps[0]);
		if (!addProps[1].equals(""))
			notifyLost = Integer.parseInt(addProps[1]);
		if (!properties[6].equals(""))
			setToolTipText(properties[6]);
		setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		setHorizontalAlignment(UniquePopupComboBox.getAlignment(addProps[10]));
		prevColor = getBackground();
		barInfo = Utilities.addFunctionKeys(addProps);
		// properties[3] is the width in character columns and must parse as an int.
		setColumns(Integer.parseInt(properties[3]));
	}
	
	public String getServerValue()
	{
		return serverValue;
	}

	public String getValue()
	{
		return getText();
	}
	
	/**
	 * "clear" also resets the accepted value when asked. Otherwise the caret goes to the end and
	 * the scroll offset back to 0, so a long value shows its end.
	 */
	public void populate(String[] data, boolean updateServerValue) throws Exception {
		if (data[1].equals("clear"))
		{
			setText("");
			if (updateServerValue)
				serverValue = "";
			return;
		}
		// data[2] is the append flag of Populate.Append
		if (data.length > 2 && Boolean.parseBoolean(data[2]))
			setText(getText() + data[1]);
		else
			setText(data[1]);
		if (updateServerValue)
			serverValue = getText();
		setScrollOffset(0);
		setCaretPosition(getText().length());
	}

	public boolean revert() throws Exception {
		if (!getValue().equals(serverValue))
		{
			// The "false" append flag replaces the text, and updateServerValue false keeps the
			// accepted value. Returning false stops the backward move.
			String[] data = {"", serverValue, "false"};
			populate(data, false);
			return false;
		}
		return true;
	}
	
	public void selectValue()
	{
		selectAll();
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
		if (flag)
			setBackground(Utilities.editColor);
		else
			setBackground(prevColor);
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
		// 1 reports the current text on every arrival, 2 only when the field is empty, and any
		// other value reports nothing.
		if ((notifyGained == 1 && getValue() != null) || (notifyGained == 2 && getValue() != null && getValue().equals("")))
			return getValue();		
		else
			return null;
	}
	
	public String getFieldString(boolean overrideFlag) {
		// notifyLost 0 always sends; a positive value sends only a changed text, unless
		// overrideFlag is set; 2 also sends when the accepted value is empty. For example,
		// accepted "A" and typed "B" give "AüB", while accepted and typed "A" with notifyLost 1
		// and no override give null.
		if (((notifyLost > 0 && !getValue().equals(serverValue)) || notifyLost == 0 || overrideFlag || (notifyLost == 2 && serverValue.equals(""))) && getValue() != null)
			return serverValue + 'ü' + getValue();
		else
			return null;
	}
	
	public boolean hasMouseListener()
	{
		return true;
	}
	
	public boolean hasKeyListener()
	{
		return true;
	}

	public boolean hasPopupListener() {
		return false;
	}
	
	public boolean isFirstFocusable() {
		return true;
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}
	
	public void addMultiValueChar(char character)
	{
		Utilities.insertText(this, character);
	}

}
