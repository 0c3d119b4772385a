/*
 * A single-line text field shown as a JIDE combo box whose popup button does not open a local
 * list: pressing it either sends the button to the parent UniquePanel as a command or reports a
 * focus change to that panel. The constructor reads its settings from two positional string
 * arrays. It keeps serverValue, the last value taken from the server, which revert, getFieldString
 * and getDefaultString compare against the typed text. Focus, key and mouse listeners and focus
 * requests are redirected to the inner text field. Enter is bound to the panel's forward action.
 */
package unique.controls;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import unique.ui.UniquePanel;
import unique.utils.Utilities;

public class UniquePopupComboBox extends AbstractComboBox implements IUniqueComponent {
	
	/**
	 * Flag set from addProps[1]; getFieldString uses it to decide when the value is reported on
	 * focus loss (0 always, above 0 only when changed).
	 */
	private int notifyLost = 0;
	private int notifyGained = 0;
	private String serverValue = "";
	/**
	 * Must be assigned before initComponent runs, because createEditorComponent returns this field
	 * and would otherwise hand back null.
	 */
	public AbstractComboBox.DefaultTextFieldEditorComponent textComp = null;
	private AbstractButton button = null;
	private UniquePanel parentComponent = null;
	private ArrayList barInfo = null;
	private Color prevColor = Utilities.normalColor;
	/**
	 * Public and volatile so other code can see whether a popup press is verifying (1), about to
	 * show (2) or idle (0).
	 */
	public volatile int loadType = 0;
	private String keyType = "";
	
	public UniquePopupComboBox(String[] properties, String[] addProps, UniquePanel parent)
	{
		// addProps[9] "1" disables the box. Indexes 0/1 give the gained/lost modes, 6 of
		// properties the tooltip and 3 the column count. prevColor is captured after the font is
		// set, so changeColor can restore it.
		super(0);
		textComp = new DefaultTextFieldEditorComponent(this,String.class);
		super.initComponent();
		parentComponent = parent;
		setName(properties[5]);
		changeEnable(!addProps[9].equals("1"));
		if (!addProps[0].equals(""))
			notifyGained = Integer.parseInt(addProps[0]);
		if (!addProps[1].equals(""))
			notifyLost = Integer.parseInt(addProps[1]);
		if (!properties[6].equals(""))
			setToolTipText(properties[6]);
		setFont(Utilities.calcTagFont(getFont(), properties[8], addProps[7].equals("1")));
		setHorizontalAlignment(getAlignment(addProps[10]));
		prevColor = getBackground();
		barInfo = Utilities.addFunctionKeys(addProps);	
		JTextField txtField = ((JTextField)textComp.getEditorComponent());
		txtField.setColumns(Integer.parseInt(properties[3]));
		txtField.setName("txt_"+getName());
		button = getPopupButton();
		button.setName("button_" + getName());
		setButtonCommand(button, addProps);
		setPopupVolatile(true);
		buildMaps();
		// Pads "w" to the column count, e.g. 10 gives nine spaces then "w", so the preferred width
		// matches the text field.
		setPrototypeDisplayValue(String.format("%" + Integer.parseInt(properties[3]) + "s","w"));
	}
			
	/**
	 * The combo is focused first, then the inner field, so typing goes to the text field.
	 */
	@Override
	public void requestFocus() {
		super.requestFocus();
		textComp.requestFocus();
	}
	
	@Override
	public boolean requestFocusInWindow() {
		super.requestFocusInWindow();
		return textComp.requestFocusInWindow();
	}
	
	/**
	 * Later checks win: addProps[2] beats [3], which beats [4], and the default is 0. For example,
	 * [2]="0", [3]="1", [4]="1" gives type 1, "Sub Enter" and F3.
	 */
	private void setButtonCommand(AbstractButton button, String[] addProps) {
		int type = 0;
		if (addProps[4].equals("1"))
			type = 2;
		if (addProps[3].equals("1"))
			type = 1;
		if (addProps[2].equals("1"))
			type = 0;
		switch(type) {
		case 0:
			button.setActionCommand("Select/Drill");
			keyType = "F2";
			break;
		case 1:
			button.setActionCommand("Sub Enter");
			keyType = "F3";
			break;
		case 2:
			button.setActionCommand("Sub Screen");
			keyType = "F4";
		}
	}
	
	public AbstractComboBox.EditorComponent createEditorComponent() {
		return textComp;
	}
	
	public AbstractButton createButtonComponent() {
		return null;
	}
	
	@Override
	protected void showPopupPanelAsPopup(boolean show) {
		// The popup only appears when a panel is returned. loadType 2 marks that the show is under
		// way.
		PopupPanel panel = createPopupComponent();
		if (panel != null) {
			loadType = 2;
			super.showPopupPanelAsPopup(show);
		}
	}
	
	public PopupPanel createPopupComponent() {
		try {
			// If this box already had focus, the press is sent to the panel as a button command.
			// loadType is 1 while that runs and reset to 0 afterwards.
			if (parentComponent.getLastFocusComponent() == this || parentComponent.lastFocusComponent == this) {
				loadType = 1;
				verifyPopup();
				loadType = 0;
				return null;
			}
			try {
				// Otherwise the panel is told that focus is leaving the previous component for
				// this one, tagged with the box name. Failures here are ignored.
				parentComponent.componentDepart((Component)parentComponent.getLastFocusComponent(), this, "vcomboü" + getName(), parentComponent.sendFieldOnMouse);
			} catch (Exception excInner) {}
			return null;
		} catch (Exception exc) {
			Utilities.showErrorDialog(parentComponent,"Unable to display Popup - " + exc.getMessage());
			return null;
		}
	}
	
	public void addFocusListener(FocusListener e)
	{
		textComp.getEditorComponent().addFocusListener(e);
	}
	
	public void addKeyListener(KeyListener e)
	{
		textComp.getEditorComponent().addKeyListener(e);
	}
	
	public void addMouseListener(MouseListener e)
	{
		textComp.getEditorComponent().addMouseListener(e);
	}
	
	public String getServerValue()
	{
		return serverValue;
	}

	public String getValue()
	{
		return textComp.getText();
	}
	
	/**
	 * data[1] is the value. The word "clear" empties the field, and data[2] "true" appends instead
	 * of replacing. serverValue follows the result only when updateServerValue is set.
	 */
	public void populate(String[] data, boolean updateServerValue) throws Exception {
		if (data[1].equals("clear"))
		{
			textComp.setText("");
			if (updateServerValue)
				serverValue = "";
			return;
		}
		if (data.length > 2 && Boolean.parseBoolean(data[2]))
			textComp.setText(textComp.getText() + data[1]);
		else
			textComp.setText(data[1]);
		if (updateServerValue)
			serverValue = textComp.getText();
		((JTextField)textComp.getEditorComponent()).setScrollOffset(0);
		((JTextField)textComp.getEditorComponent()).setCaretPosition(textComp.getText().length());
	}

	/**
	 * Returns false when it had to restore the server value and true when nothing differed. The
	 * restore leaves serverValue untouched.
	 */
	public boolean revert() throws Exception {
		if (!getValue().equals(serverValue))
		{
			String[] data = {"", serverValue, "false"};
			populate(data, false);
			return false;
		}
		return true;
	}
	
	public void selectValue()
	{
		textComp.selectAll();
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
	
	/**
	 * Accepts either the button's action command or the matching function key name, e.g. "F2" for
	 * Select/Drill.
	 */
	public boolean checkPopup(String command) {
		if (!command.equals(button.getActionCommand()) && !command.equals(keyType))
			return false;
		showPopup();
		return true;
	}
	
	public String getCurrentFocusString()
	{
		return getName();
	}
	
	public String getDefaultString()
	{
		// Mode 1 returns any value. Mode 2 returns it only when empty. Otherwise it returns null.
		if ((notifyGained == 1 && getValue() != null) || (notifyGained == 2 && getValue() != null && getValue().equals("")))
			return getValue();		
		else
			return null;
	}
	
	public String getFieldString(boolean overrideFlag) {
		// Reports when changed (modes above 0), always in mode 0, when forced, or in mode 2 with
		// an empty server value. The result joins old and new with 'ü', e.g. "A" and "B" give
		// "AüB".
		if (((notifyLost > 0 && !getValue().equals(serverValue)) || notifyLost == 0 || overrideFlag || (notifyLost == 2 && serverValue.equals(""))) && getValue() != null)
			return serverValue + 'ü' + getValue();
		else
			return null;
	}
	
	private void verifyPopup()
	{
		try {
			parentComponent.sendCommand((JButton)getPopupButton());
		} catch (Exception exc) {
			Utilities.showErrorDialog(parentComponent,"Unable to send Combo Button Event - " + exc.getMessage());
		}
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
		return true;
	}
	
	public boolean hasVerifier() {
		return false;
	}
	
	public boolean isFirstFocusable() {
		return true;
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}
	
	public static int getAlignment(String alignment) {
		if (alignment.equalsIgnoreCase("c"))
			return SwingConstants.CENTER;
		else
			if (alignment.equalsIgnoreCase("r"))
				return SwingConstants.RIGHT;
			else
				return SwingConstants.LEFT;
	}
	
	private void buildMaps()
	{
		// Enter is bound in both the focused and the ancestor maps so it reaches
		// parentComponent.doForwards wherever the field sits in the hierarchy.
		JComponent innerComp = (JComponent)textComp.getEditorComponent();
		InputMap focusInputMap = innerComp.getInputMap(JComponent.WHEN_FOCUSED);
		InputMap ancestorInputMap = innerComp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = innerComp.getActionMap();
		focusInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"ENT");
		ancestorInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false),"ENT");
		AbstractAction entaction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				parentComponent.doForwards(e);
			}
		};
		actionMap.put("ENT", entaction);
	}
	
	public void addMultiValueChar(char character)
	{
		Utilities.insertText((JTextField)textComp.getEditorComponent(),character);
	}

}
