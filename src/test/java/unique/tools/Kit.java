package unique.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueMenuItem;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/**
 * Shared by the tool tests: the stand-in's log (it prints "<- " for each message it reads, marks written as
 * the data file's escapes), menu leaves, screen buttons, message boxes and file choosers answered as a user would.
 */
final class Kit {

	static final StringBuffer log = new StringBuffer();

	private Kit() {
	}

	/** Fresh settings (settings.xml with this body inside <Unique> when not null), output logged, alice logged in. */
	static UniqueWorkspace start(String settings) throws Exception {
		TestSupport.freshHome();
		if (settings != null)
			Files.write(new java.io.File(AppConfig.filePath, "settings.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
					+ "<Unique><colors><editColor>255,255,190</editColor></colors><debug>0</debug><menuSave>0</menuSave>" + settings
					+ "</Unique>").getBytes(StandardCharsets.ISO_8859_1));
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.append((char) b);
			}

			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				log.append(new String(b, off, len, StandardCharsets.ISO_8859_1));
			}
		}, true));
		return TestSupport.startAndLogin();
	}

	/** Runs the menu leaf whose command is cmd; with a code, waits for and returns its screen. */
	static UniquePanel open(String cmd, String code) throws Exception {
		JTree tree = (JTree) TestSupport.field(UniqueWorkspace.menuFrame, "menuTree");
		SwingUtilities.invokeLater(() -> {
			Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (item instanceof UniqueMenuItem && ((UniqueMenuItem) item).getActionCommand().endsWith("\u00fd" + cmd))
					UniqueWorkspace.menuFrame.invokeMenuOption(((UniqueMenuItem) item).getActionCommand());
			}
		});
		return code == null ? null : screen(code);
	}

	static UniquePanel screen(String code) throws Exception {
		UniquePanel[] found = new UniquePanel[1];
		TestSupport.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof UniqueJDialog && w.isShowing() && ((UniqueJDialog) w).getPanel().dialogCode.equals(code))
					found[0] = ((UniqueJDialog) w).getPanel();
			return found[0] != null;
		}, "screen " + code);
		settle(found[0]);
		return found[0];
	}

	static void settle(UniquePanel panel) throws Exception {
		for (int i = 0; i < 3; i++) {
			TestSupport.waitFor(() -> panel.lockObject.awaitingServer == 0, "the server's reply");
			TestSupport.idle();
		}
	}

	/** Presses the showing button with this text in the window of c later on the event thread (it may open a modal dialog). */
	static void click(Component c, String text) throws Exception {
		Container root = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (root instanceof UniqueJDialog)
			settle(((UniqueJDialog) root).getPanel());
		AbstractButton[] b = new AbstractButton[1];
		TestSupport.waitFor(() -> {
			java.util.List<AbstractButton> l = TestSupport.findAll(root, AbstractButton.class, x -> x.isShowing() && text.equals(x.getText()));
			b[0] = l.isEmpty() ? null : l.get(0);
			return b[0] != null;
		}, "a button " + text);
		SwingUtilities.invokeLater(b[0]::doClick);
		TestSupport.idle();
	}

	static void clearLog() {
		log.setLength(0);
	}

	/** Waits until the stand-in has read a message starting with text. */
	static void sent(String text) {
		TestSupport.waitFor(() -> log.indexOf("<- " + text) >= 0, "the stand-in to read " + text + " in:\n" + log);
	}

	static boolean showing(Class<? extends Component> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && !TestSupport.findAll(w, type, c -> c.isShowing()).isEmpty())
				return true;
		return false;
	}

	/** Waits for a message or error box, returns its text and closes it with OK. */
	static String box() throws Exception {
		UniqueMessagePanel panel = TestSupport.waitForComponent(UniqueMessagePanel.class, c -> true);
		Window w = SwingUtilities.getWindowAncestor(panel);
		String text = TestSupport.findAll(panel, JTextArea.class, c -> true).get(0).getText();
		click(w, "OK");
		TestSupport.waitFor(() -> !w.isShowing(), "the box to close");
		return text;
	}
}
