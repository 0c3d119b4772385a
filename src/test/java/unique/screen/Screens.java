package unique.screen;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import com.jidesoft.status.LabelStatusBarItem;

import unique.TestSupport;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueMenuItem;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/**
 * Shared by the screen tests: the stand-in's log (it prints "<- " and each message it reads, marks written as the
 * data file's escapes), menu leaves, screens, controls by name, keys posted as the keyboard would, boxes.
 */
final class Screens {

	static final StringBuffer log = new StringBuffer();

	/** Copies all printed output into log, starts and logs in, sizes the workspace as a window manager would. */
	static UniqueWorkspace session() throws Exception {
		TestSupport.freshHome();
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.append((char) (b & 0xff));
			}
		}, true));
		UniqueWorkspace ws = TestSupport.startAndLogin();
		TestSupport.onEdt(() -> ws.setBounds(0, 0, 1260, 1000));
		return ws;
	}

	/** Runs the menu leaf with this command as a favourite is run. */
	static void run(String cmd) throws Exception {
		JTree tree = (JTree) TestSupport.field(UniqueWorkspace.menuFrame, "menuTree");
		TestSupport.onEdt(() -> {
			Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (item instanceof UniqueMenuItem && ((UniqueMenuItem) item).getActionCommand().endsWith("\u00fd" + cmd))
					UniqueWorkspace.menuFrame.invokeMenuOption(((UniqueMenuItem) item).getActionCommand());
			}
		});
	}

	static UniquePanel open(String cmd, String code) throws Exception {
		run(cmd);
		return screen(code);
	}

	/** The panel of the showing screen with this dialog code, once it is idle and has the focus. */
	static UniquePanel screen(String code) throws Exception {
		UniquePanel[] found = new UniquePanel[1];
		TestSupport.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof UniqueJDialog && w.isShowing() && ((UniqueJDialog) w).getPanel().dialogCode.equals(code))
					found[0] = ((UniqueJDialog) w).getPanel();
			return found[0] != null;
		}, "screen " + code);
		settle(found[0]);
		focused((Component) found[0].getParentComp());
		return found[0];
	}

	/** Waits until the panel waits for no reply and the event queue has run what was posted. */
	static void settle(UniquePanel panel) throws Exception {
		for (int i = 0; i < 3; i++) {
			TestSupport.waitFor(() -> panel.lockObject.awaitingServer == 0, "the server's reply");
			TestSupport.idle();
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T control(UniquePanel panel, String name) {
		return (T) TestSupport.findAll(panel, Component.class, c -> name.equals(c.getName())).get(0);
	}

	/** Waits until the stand-in has read a message containing text (escapes as in the data file). */
	static void sent(String text) {
		TestSupport.waitFor(() -> log.indexOf("<- " + text) >= 0, "the stand-in to read " + text + " in:\n" + log);
	}

	/** Posts a key press (and the typed character) to the event queue, aimed at the focus owner. */
	static void press(int keyCode, int modifiers, char ch) {
		TestSupport.waitFor(() -> focusOwner() != null, "a focus owner");
		Component target = focusOwner();
		long when = System.currentTimeMillis();
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, ch));
		if (ch != KeyEvent.CHAR_UNDEFINED)
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, when, modifiers, 0, ch));
	}

	static void press(int keyCode) {
		press(keyCode, 0, KeyEvent.CHAR_UNDEFINED);
	}

	static void type(String text) {
		for (char ch : text.toCharArray())
			press(KeyEvent.getExtendedKeyCodeForChar(ch), 0, ch);
	}

	static Component focusOwner() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	static void focused(Component c) {
		TestSupport.waitFor(() -> focusOwner() != null && SwingUtilities.isDescendingFrom(focusOwner(), c), "focus on " + c.getName());
	}

	/** Clicks the button showing text in the window of c (once the screen there is idle). */
	static void click(Component c, String text) throws Exception {
		Window root = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (root instanceof UniqueJDialog)
			settle(((UniqueJDialog) root).getPanel());
		AbstractButton b = TestSupport.findAll(root, AbstractButton.class, x -> text.equals(x.getText())).get(0);
		TestSupport.onEdt(b::doClick);
	}

	/** Waits for a message, error or question box, returns its text, types answer (if any), presses button. */
	static String box(Class<? extends JPanel> type, String answer, String button) throws Exception {
		JPanel panel = TestSupport.waitForComponent(type, c -> true);
		Window w = SwingUtilities.getWindowAncestor(panel);
		String text = TestSupport.findAll(panel, JTextArea.class, c -> true).get(0).getText();
		if (answer != null)
			TestSupport.onEdt(() -> TestSupport.findAll(panel, JTextField.class, c -> true).get(0).setText(answer));
		click(w, button);
		TestSupport.waitFor(() -> !w.isShowing(), "the box to close");
		return text;
	}

	/** The message label of a screen's status bar. */
	static JLabel status(UniquePanel panel) throws Exception {
		return (JLabel) ((LabelStatusBarItem) TestSupport.field(panel, "statusLabel")).getComponent();
	}
}
