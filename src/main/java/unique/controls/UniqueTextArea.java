package unique.controls;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jdesktop.jdic.desktop.Desktop;

import unique.ui.UniquePanel;
import unique.utils.Utilities;

/**
 * Multi-line text (type "a"): a scroll pane holding a text area. Enter starts a new line; Tab and
 * Shift+Tab leave the area through the panel's key maps like Enter and Escape in other fields.
 */
public class UniqueTextArea extends JScrollPane implements IUniqueComponent {
	
	private int notifyLost = 0;
	private int notifyGained = 0;
	private String serverValue = "";
	public JTextArea textArea = null;
	private UniquePanel parentComponent = null;
	private ArrayList barInfo = null;
	private Color prevColor = Utilities.normalColor;
	
	public UniqueTextArea(String[] properties, String[] addProps, UniquePanel parent)
	{
		textArea = new JTextArea();
		setViewportView(textArea);
		parentComponent = parent;
		setName(properties[5]);
		textArea.setName("txt_" + getName());
		changeEnable(!addProps[9].equals("1"));
		if (!addProps[0].equals(""))
			notifyGained = Integer.parseInt(addProps[0]);
		if (!addProps[1].equals(""))
			notifyLost = Integer.parseInt(addProps[1]);
		if (!properties[6].equals(""))
			textArea.setToolTipText(properties[6]);
		textArea.setFont(Utilities.calcTagFont(textArea.getFont(), properties[8], addProps[7].equals("1")));
		textArea.setColumns(Integer.parseInt(properties[3]));
		textArea.setRows(Integer.parseInt(properties[4]));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		prevColor = textArea.getBackground();
		barInfo = Utilities.addFunctionKeys(addProps);
		// Tab and Shift+Tab go on to the panel's "ENT" and "ESC" bindings instead of inserting a
		// tab or moving focus without the server
		textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "none");
	}
	
	@Override
	public void requestFocus() {
		textArea.requestFocus();
	}
	
	@Override
	public boolean requestFocusInWindow() {
		return textArea.requestFocusInWindow();
	}
	
	public void addFocusListener(FocusListener e)
	{
		// called by the JScrollPane constructor before the area exists
		if (textArea == null)
			super.addFocusListener(e);
		else
			textArea.addFocusListener(e);
	}
	
	public void addKeyListener(KeyListener e)
	{
		if (textArea == null)
			super.addKeyListener(e);
		else
			textArea.addKeyListener(e);
	}
	
	public void addMouseListener(MouseListener e)
	{
		if (textArea == null)
			super.addMouseListener(e);
		else
			textArea.addMouseListener(e);
	}
	
	public String getServerValue()
	{
		return serverValue;
	}

	public String getValue()
	{
		return textArea.getText();
	}
	
	/**
	 * data[2] "true" appends (Populate.Append) and leaves the caret at the end; a replaced text is
	 * shown from its start.
	 */
	public void populate(String[] data, boolean updateServerValue) throws Exception {
		if (data[1].equals("clear"))
		{
			textArea.setText("");
			if (updateServerValue)
				serverValue = "";
			return;
		}
		boolean append = data.length > 2 && Boolean.parseBoolean(data[2]);
		if (append)
			textArea.append(data[1]);
		else
			textArea.setText(data[1]);
		if (updateServerValue)
			serverValue = textArea.getText();
		textArea.setCaretPosition(append ? textArea.getText().length() : 0);
	}

	public boolean revert() throws Exception {
		if (!getValue().equals(serverValue))
		{
			String[] data = {"", serverValue, "false"};
			populate(data, false);
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the text to a temporary file; type 1 opens it, any other type prints it.
	 */
	public void exportContents(int type)
	{
		try {
			File exportFile = File.createTempFile("export", ".txt");
			exportFile.deleteOnExit();
			Writer writer = new OutputStreamWriter(new FileOutputStream(exportFile), "UTF-8");
			try {
				writer.write(textArea.getText());
			} finally {
				writer.close();
			}
			if (type == 1)
				Utilities.OpenFile(exportFile);
			else
				Desktop.print(exportFile);
		} catch (Exception exc) {
			Utilities.showErrorDialog(parentComponent, "Unable to Export Text - " + exc.getMessage());
		}
	}
	
	public void selectValue()
	{
		// the caret stays where populate left it
	}
	
	public void changeEnable(boolean flag)
	{
		setEnabled(flag);
		textArea.setEnabled(flag);
	}
	
	public void changeView(boolean flag) {
		setVisible(flag);
	}
	
	public void changeColor(boolean flag)
	{
		if (flag)
			textArea.setBackground(Utilities.editColor);
		else
			textArea.setBackground(prevColor);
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
		if ((notifyGained == 1 && getValue() != null) || (notifyGained == 2 && getValue() != null && getValue().equals("")))
			return getValue();		
		else
			return null;
	}
	
	public String getFieldString(boolean overrideFlag) {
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
	
	/**
	 * Inserts at the caret and leaves the caret after the character, as
	 * Utilities.insertText does for single-line fields.
	 */
	public void addMultiValueChar(char character)
	{
		int pos = textArea.getCaretPosition();
		textArea.insert(String.valueOf(character), pos);
		textArea.setCaretPosition(pos + 1);
	}

}
