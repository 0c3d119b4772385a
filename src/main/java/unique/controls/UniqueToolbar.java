package unique.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/**
 * The toolbar of a screen, built from the panel's button lists (screen header field 3), its
 * function-key flags and its grid/text options. Presses go to UniquePanel.sendBarCommand, which
 * handles the local commands and sends the rest to the server as "Button"; Info, Config and Logoff
 * go to the workspace. Focus arriving after the last field (or before the first) lands here.
 */
public class UniqueToolbar extends JToolBar {
	
	// function keys F1-F4 and the bar commands they stand for
	private static final String[] FUNCTION_KEYS = {"F1", "F2", "F3", "F4"};
	private static final String[] FUNCTION_COMMANDS = {"Help", "Select/Drill", "Sub Enter", "Sub Screen"};
	
	private UniquePanel panel = null;
	private JButton[] functionButtons = new JButton[4];
	private JButton switchButton = null;
	private AbstractAction clickAction = null;
	
	public UniqueToolbar(UniquePanel panel)
	{
		this.panel = panel;
		setFloatable(false);
		setRollover(true);
		clickAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				((AbstractButton)e.getSource()).doClick();
			}
		};
		ActionListener barListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendBarCommand(e.getActionCommand());
			}
		};
		// command buttons of the header
		for (int i = 0; i < panel.commandButtonList.size(); i++) {
			String name = (String)panel.commandButtonList.get(i);
			JButton button = addButton(name, getCommand(name), barListener);
			if (name.equals("Switch Rows"))
				switchButton = button;
		}
		// screen specific buttons, sent to the server under their own name
		if (panel.otherButtonList != null) {
			for (int i = 0; i < panel.otherButtonList.size(); i++) {
				String name = (String)panel.otherButtonList.get(i);
				if (!name.equals(""))
					addButton(name, name, barListener);
			}
		}
		// function keys: Help always, F2-F4 when some control of the screen uses them
		addSeparator();
		functionButtons[0] = addButton(FUNCTION_COMMANDS[0], FUNCTION_COMMANDS[0], barListener);
		for (int i = 1; i < 4; i++) {
			if (panel.drillOptions != null && panel.drillOptions[i - 1]) {
				functionButtons[i] = addButton(FUNCTION_COMMANDS[i], FUNCTION_COMMANDS[i], barListener);
				functionButtons[i].setEnabled(false);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (functionButtons[i] != null)
				functionButtons[i].setToolTipText(FUNCTION_COMMANDS[i] + " (" + FUNCTION_KEYS[i] + ")");
		}
		// commands the client carries out itself
		addSeparator();
		if (panel.hasGridOptions) {
			if (!panel.commandButtonList.contains("Excel"))
				addButton("Export", "export", barListener);
			addButton("Print Table", "Client Print Table", barListener);
		}
		if (panel.hasTextExportOptions)
			addButton("Export Text", "exportDoc", barListener);
		addButton("Print Form", "Client Print Form", barListener);
		addButton("Maximize", "Maximize", barListener);
		addButton("Minimize", "Minimize", barListener);
		// workspace buttons
		if (panel.workspaceButtonList != null) {
			addSeparator();
			ActionListener workspaceListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equals("Info"))
						showInfo((Component)e.getSource());
					else
						UniqueWorkspace.frame.invokeButton(UniqueToolbar.this.panel, e.getActionCommand());
				}
			};
			for (int i = 0; i < panel.workspaceButtonList.size(); i++) {
				String name = (String)panel.workspaceButtonList.get(i);
				addButton(name, name, workspaceListener);
			}
		}
	}
	
	/**
	 * Header button names that stand for a command the panel handles itself; any other name is
	 * sent to the server as it is.
	 */
	private static String getCommand(String name)
	{
		if (name.equals("Ins Row"))
			return "Grid.InsertRows.Request";
		if (name.equals("Del Row"))
			return "Grid.DeleteRows.Request";
		if (name.equals("Excel"))
			return "export";
		if (name.equals("File"))
			return "ScreenFile";
		if (name.equals("Cancel"))
			return "ScreenExit";
		return name;
	}
	
	private JButton addButton(String text, String command, ActionListener listener)
	{
		JButton button = new JButton(text);
		button.setName("bar_" + text);
		button.setActionCommand(command);
		button.addActionListener(listener);
		// Enter presses a focused button, like the space bar
		button.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENT");
		button.getActionMap().put("ENT", clickAction);
		add(button);
		return button;
	}
	
	private void sendBarCommand(String command)
	{
		panel.sendBarCommand(command);
	}
	
	private void showInfo(Component source)
	{
		JPopupMenu menu = new JPopupMenu();
		String[] items = {"Network", "About"};
		for (int i = 0; i < items.length; i++) {
			JMenuItem item = new JMenuItem(items[i]);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					UniqueWorkspace.frame.invokeButton(panel, e.getActionCommand());
				}
			});
			menu.add(item);
		}
		menu.show(source, 0, source.getHeight());
	}
	
	/**
	 * Enables the function-key buttons the focused control offers (UniquePanel.updateBars passes
	 * IUniqueComponent.getBarInfo(), which may be null) and disables "Switch Rows" for "noSwitch".
	 */
	public void updateBars(ArrayList barInfo)
	{
		for (int i = 1; i < 4; i++) {
			if (functionButtons[i] != null)
				functionButtons[i].setEnabled(barInfo != null && barInfo.contains(FUNCTION_KEYS[i]));
		}
		if (switchButton != null)
			switchButton.setEnabled(barInfo == null || !barInfo.contains("noSwitch"));
	}
	
	/**
	 * Gives keyboard focus to the index-th (1-based) enabled button, or to the last one when there
	 * are fewer.
	 */
	public void focusToolbar(int index)
	{
		Component target = null;
		int count = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Component comp = getComponent(i);
			if (comp instanceof JButton && comp.isEnabled() && comp.isVisible()) {
				target = comp;
				count++;
				if (count >= index)
					break;
			}
		}
		if (target != null)
			target.requestFocusInWindow();
		else
			requestFocusInWindow();
	}

}
