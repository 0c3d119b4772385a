package unique.grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import unique.TestSupport;
import unique.controls.UniqueTable;
import unique.controls.UniqueTableModel;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueMenuItem;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/**
 * Shared by the grid tests: the stand-in's log (it prints "<- " for each message it reads, marks written as the
 * data file's escapes @ | \ { }), opening a menu leaf, the grid of a screen and keys posted as the keyboard would.
 */
final class Grids {

	static final StringBuffer log = new StringBuffer();

	private Grids() {
	}

	/** Fresh settings, printed output copied into log, the stand-in and the client started, alice logged in. */
	static void start() throws Exception {
		TestSupport.freshHome();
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
		TestSupport.startAndLogin();
	}

	/** Runs the menu leaf with this command as the menu's Enter does, and waits for its screen to settle. */
	static UniquePanel open(String cmd, String code) throws Exception {
		JTree tree = (JTree) TestSupport.field(UniqueWorkspace.menuFrame, "menuTree");
		TestSupport.onEdt(() -> {
			Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (item instanceof UniqueMenuItem && ((UniqueMenuItem) item).getActionCommand().endsWith("\u00fd" + cmd))
					UniqueWorkspace.menuFrame.invokeMenuOption(((UniqueMenuItem) item).getActionCommand());
			}
		});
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

	/** Waits until the panel waits for no reply and the event queue has run what was posted. */
	static void settle(UniquePanel panel) throws Exception {
		for (int i = 0; i < 3; i++) {
			TestSupport.waitFor(() -> panel.lockObject.awaitingServer == 0, "the server's reply");
			TestSupport.idle();
		}
	}

	/** Leaves the screens a failed test left open, as the window's close button does. */
	static void closeScreens() throws Exception {
		for (Window w : Window.getWindows())
			if (w instanceof UniqueJDialog && w.isShowing()) {
				box(0);
				TestSupport.onEdt(() -> ((UniqueJDialog) w).getPanel().sendBarCommand("ScreenExit"));
				TestSupport.waitFor(() -> !w.isShowing(), "the screen to close");
			}
	}

	static UniqueTable grid(UniquePanel panel, String name) {
		return TestSupport.findAll(panel, UniqueTable.class, c -> name.equals(c.getName())).get(0);
	}

	static UniqueTableModel model(UniqueTable grid) {
		return (UniqueTableModel) grid.getTableModel();
	}

	/** The value shown in a cell: 1-based row and column as the server counts them. */
	static String cell(UniqueTable grid, int row, int col) {
		return (String) model(grid).getValueAt(row - 1, col);
	}

	static void clearLog() {
		log.setLength(0);
	}

	/** Waits until the stand-in has read a message containing text (escapes as in the data file). */
	static void sent(String text) {
		TestSupport.waitFor(() -> log.indexOf("<- " + text) >= 0, "the stand-in to read " + text + " in:\n" + log);
	}

	/**
	 * Posts a key press, its typed character and its release to the event queue, aimed at the focus owner, as the
	 * keyboard does (a grid acts on the release of Enter: JTable keeps the press).
	 */
	static void press(int keyCode, int modifiers, char ch) {
		Component target = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		long when = System.currentTimeMillis();
		java.awt.EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, ch));
		if (ch != KeyEvent.CHAR_UNDEFINED)
			queue.postEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, ch));
		queue.postEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, ch));
	}

	static void type(String text) {
		for (char ch : text.toCharArray())
			press(KeyEvent.getExtendedKeyCodeForChar(ch), Character.isUpperCase(ch) ? KeyEvent.SHIFT_DOWN_MASK : 0, ch);
	}

	/** Clicks the button (screen or toolbar) showing text in the window of c. */
	static void click(Component c, String text) throws Exception {
		Container root = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		AbstractButton b = TestSupport.findAll(root, AbstractButton.class, x -> text.equals(x.getText())).get(0);
		TestSupport.onEdt(b::doClick);
	}

	/** Waits up to ms for an error or message box; returns its text after closing it with OK, or null. */
	static String box(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		java.util.List<UniqueMessagePanel> list;
		do {
			list = new java.util.ArrayList<UniqueMessagePanel>();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					list.addAll(TestSupport.findAll(w, UniqueMessagePanel.class, c -> true));
			if (list.isEmpty())
				Thread.sleep(50);
		} while (list.isEmpty() && System.currentTimeMillis() < end);
		if (list.isEmpty())
			return null;
		UniqueMessagePanel panel = list.get(0);
		Window w = SwingUtilities.getWindowAncestor(panel);
		String text = TestSupport.findAll(panel, JTextArea.class, c -> true).get(0).getText();
		click(w, "OK");
		TestSupport.waitFor(() -> !w.isShowing(), "the box to close");
		return text;
	}

	/** Waits for a file named prefix*suffix in the temporary folder written after since, and returns it. */
	static File tempFile(String prefix, String suffix, long since) {
		File[] found = new File[1];
		TestSupport.waitFor(() -> {
			for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
				if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix) && f.lastModified() >= since - 1000 && f.length() > 0)
					found[0] = f;
			return found[0] != null;
		}, "a file " + prefix + "*" + suffix);
		return found[0];
	}
}
