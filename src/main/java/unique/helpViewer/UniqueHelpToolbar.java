package unique.helpViewer;

import com.jidesoft.action.CommandBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.jdesktop.jdic.browser.WebBrowser;

/**
 * Tool bar of the help viewer: Back, Forward, Reload and Home (the first page shown) on its web
 * browser. Back and Forward are enabled by the viewer as the browser's history allows.
 */
public class UniqueHelpToolbar extends CommandBar {

	private WebBrowser webBrowser = null;
	private JButton backButton = null;
	private JButton forwardButton = null;

	public UniqueHelpToolbar(WebBrowser browser) {
		super("Help Toolbar");
		webBrowser = browser;
		setFloatable(false);
		backButton = addButton("Back", "Go back to the previous page");
		forwardButton = addButton("Forward", "Go forward to the next page");
		addButton("Reload", "Load the current page again");
		addButton("Home", "Go back to the first page");
		updateButtons(false, false);
	}

	private JButton addButton(String text, String tip) {
		JButton button = new JButton(text);
		button.setToolTipText(tip);
		button.setActionCommand(text);
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonPressed(e.getActionCommand());
			}
		});
		add(button);
		return button;
	}

	private void buttonPressed(String command) {
		if (command.equals("Back"))
			webBrowser.back();
		else if (command.equals("Forward"))
			webBrowser.forward();
		else if (command.equals("Reload"))
			webBrowser.refresh();
		else if (command.equals("Home")) {
			// The first page is the start of the history; the count only guards the loop.
			for (int i = 0; i < 1000 && webBrowser.isBackEnabled(); i++)
				webBrowser.back();
		}
		updateButtons(webBrowser.isBackEnabled(), webBrowser.isForwardEnabled());
	}

	/**
	 * Enables or disables the Back and Forward buttons.
	 */
	public void updateButtons(boolean backEnabled, boolean forwardEnabled) {
		backButton.setEnabled(backEnabled);
		forwardButton.setEnabled(forwardEnabled);
	}
}
