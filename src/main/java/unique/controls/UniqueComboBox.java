package unique.controls;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import unique.ui.UniquePanel;
import unique.utils.Utilities;

/**
 * Selection list (type "s"). Its items come from sPopulate; a choice made by the user reaches the
 * panel as an ActionEvent and is sent as a "Field" at once. Changes made by the server (items,
 * Selection.SetValue, Populate) fire no ActionEvent, so they are never sent back.
 */
public class UniqueComboBox extends JComboBox implements IUniqueComponent {
	
	private int notifyLost = 0;
	private int notifyGained = 0;
	private String serverValue = "";
	private UniquePanel parentComponent = null;
	private ArrayList barInfo = null;
	private Color prevColor = Utilities.normalColor;
	private boolean loading = false;
	
	public UniqueComboBox(String[] properties, String[] addProps, UniquePanel parent)
	{
		parentComponent = parent;
		setName(properties[5]);
		changeEnable(!addProps[9].equals("1"));
		if (!addProps[0].equals(""))
			notifyGained = Integer.parseInt(addProps[0]);
		if (!addProps[1].equals(""))
			notifyLost = Integer.parseInt(addProps[1]);
		if (!properties[6].equals(""))
			setToolTipText(properties[6]);
		setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		if (getRenderer() instanceof JLabel)
			((JLabel)getRenderer()).setHorizontalAlignment(UniquePopupComboBox.getAlignment(addProps[10]));
		prevColor = getBackground();
		barInfo = Utilities.addFunctionKeys(addProps);
		setPrototypeDisplayValue(String.format("%" + Integer.parseInt(properties[3]) + "s","w"));
		buildMaps();
	}
	
	@Override
	protected void fireActionEvent() {
		if (!loading)
			super.fireActionEvent();
	}
	
	/**
	 * Replaces the items and selects index (0-based; -1 selects nothing). The selection becomes the
	 * server value. arg (field 2 of the sPopulate entry) is not used.
	 */
	public void updateItems(String arg, String[] items, int index) throws Exception {
		loading = true;
		try {
			removeAllItems();
			for (int i = 0; i < items.length; i++)
				addItem(items[i]);
			if (index >= getItemCount())
				index = -1;
			setSelectedIndex(index);
			serverValue = getValue();
		} finally {
			loading = false;
		}
	}
	
	public String getServerValue()
	{
		return serverValue;
	}

	public String getValue()
	{
		Object item = getSelectedItem();
		if (item == null)
			return "";
		return item.toString();
	}
	
	/**
	 * Selects the item equal to data[1]; "clear" or an unknown value selects nothing.
	 */
	public void populate(String[] data, boolean updateServerValue) throws Exception {
		loading = true;
		try {
			int index = -1;
			for (int i = 0; i < getItemCount(); i++) {
				if (getItemAt(i).toString().equals(data[1])) {
					index = i;
					break;
				}
			}
			setSelectedIndex(index);
			if (updateServerValue)
				serverValue = getValue();
		} finally {
			loading = false;
		}
	}

	public boolean revert() throws Exception {
		if (!getValue().equals(serverValue))
		{
			String[] data = {"", serverValue};
			populate(data, false);
			return false;
		}
		return true;
	}
	
	public void selectValue()
	{
		// nothing to select in a list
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
		if (notifyGained == 1 || (notifyGained == 2 && getValue().equals("")))
			return getValue();		
		else
			return null;
	}
	
	public String getFieldString(boolean overrideFlag) {
		if ((notifyLost > 0 && !getValue().equals(serverValue)) || notifyLost == 0 || overrideFlag || (notifyLost == 2 && serverValue.equals("")))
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
	
	/**
	 * The list consumes Enter, so Enter with the list closed moves on through the panel; with the
	 * list open it still picks the highlighted item.
	 */
	private void buildMaps()
	{
		InputMap focusInputMap = getInputMap(JComponent.WHEN_FOCUSED);
		InputMap ancestorInputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = getActionMap();
		final Action listEnter = actionMap.get("enterPressed");
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"ENT");
		ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"ENT");
		AbstractAction entaction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (isPopupVisible() && listEnter != null)
					listEnter.actionPerformed(e);
				else
					parentComponent.doForwards(e);
			}
		};
		actionMap.put("ENT", entaction);
	}
	
	public void addMultiValueChar(char character)
	{
		// the list cannot be typed into
	}

}
