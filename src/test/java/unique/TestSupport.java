package unique;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueLogin;
import unique.ui.UniqueMenuItem;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/**
 * Shared by the tests: starts the application-server stand-in on a free loopback port, starts the client through
 * Unique.main and logs in through the real login dialog, and finds and waits for Swing components.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), with user.home in target/test-home; call
 * freshHome() first to start with no settings.
 */
public final class TestSupport {

	public static final File HOME = new File(System.getProperty("user.home"));
	public static File uploads;
	private static Robot robot;

	private TestSupport() {
	}

	/** Removes the settings folder (<user.home>/Unique) left by an earlier test class. */
	public static void freshHome() throws Exception {
		File dir = new File(AppConfig.filePath);
		if (dir.exists())
			try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
				walk.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		dir.mkdirs();
	}

	/** Starts appserver.AppServer with the shipped data file; returns its port. */
	public static int startServer() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		uploads = Files.createTempDirectory("uploads").toFile();
		final String[] args = { String.valueOf(port), "stubs/appserver/appserver.txt", uploads.getPath() };
		Thread server = new Thread(() -> {
			try {
				appserver.AppServer.main(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		final int p = port;
		waitFor(() -> {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", p)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, "the application server");
		return port;
	}

	/** Starts the client as Unique.main does and waits for its login dialog. */
	public static UniqueLogin startClient() throws Exception {
		Thread main = new Thread(() -> Unique.main(new String[0]));
		main.setDaemon(true);
		main.start();
		return waitForWindow(UniqueLogin.class);
	}

	/** Fills the login dialog and presses Login; waits for the menu. */
	public static UniqueWorkspace login(UniqueLogin dialog, int port, String user, String password) throws Exception {
		fillLogin(dialog, port, user, password);
		waitFor(() -> !dialog.isVisible() && UniqueWorkspace.menuFrame != null
				&& UniqueWorkspace.menuFrame.isVisible(), "the menu after login");
		return UniqueWorkspace.frame;
	}

	public static void fillLogin(UniqueLogin dialog, int port, String user, String password) throws Exception {
		String[][] values = { { "nameField", "Local" }, { "hostField", "127.0.0.1" }, { "portField", String.valueOf(port) },
				{ "userField", user }, { "passField", password } };
		for (String[] v : values) {
			JTextField field = (JTextField) field(dialog, v[0]);
			onEdt(() -> field.setText(v[1]));
		}
		AbstractButton ok = (AbstractButton) field(dialog, "okButton");
		onEdt(ok::doClick);
	}

	/** Starts the server and the client and logs in as alice. */
	public static UniqueWorkspace startAndLogin() throws Exception {
		return login(startClient(), startServer(), "alice", "secret");
	}

	public static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Waits up to 15 s for condition (see within): a frozen event thread fails the wait too. */
	public static void waitFor(BooleanSupplier condition, String what) {
		if (!within(15000, condition))
			throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Whether condition comes true within ms, checked every 50 ms on the event thread, where the program changes what
	 * it reads; a check the event thread has not answered by then (or, for less than a second, a second after the
	 * start) counts as false.
	 */
	private static boolean within(long ms, BooleanSupplier condition) {
		long start = System.currentTimeMillis(), end = start + ms, answerBy = Math.max(end, start + 1000);
		while (true) {
			FutureTask<Boolean> check = new FutureTask<Boolean>(condition::getAsBoolean);
			if (SwingUtilities.isEventDispatchThread())
				check.run();
			else
				SwingUtilities.invokeLater(check);
			try {
				if (check.get(answerBy - System.currentTimeMillis(), TimeUnit.MILLISECONDS))
					return true;
				if (System.currentTimeMillis() >= end)
					return false;
				Thread.sleep(50);
			} catch (ExecutionException e) {
				if (e.getCause() instanceof Error)
					throw (Error) e.getCause();
				throw (RuntimeException) e.getCause();
			} catch (TimeoutException | InterruptedException e) {
				return false;
			}
		}
	}

	public static void onEdt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	/** Waits until the event queue has run everything posted so far. */
	public static void idle() throws Exception {
		onEdt(() -> {
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Window> T waitForWindow(Class<T> type) {
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					found[0] = w;
					return true;
				}
			return false;
		}, "a " + type.getSimpleName());
		return (T) found[0];
	}

	/** All components of the type under the root, in tree order. */
	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
		List<T> list = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(findAll((Container) c, type, test));
		}
		return list;
	}

	/** The first showing component of the type in any window, waiting for it. */
	public static <T extends Component> T waitForComponent(Class<T> type, Predicate<T> test) {
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing())
					continue;
				List<T> list = findAll(w, type, c -> c.isShowing() && test.test(c));
				if (!list.isEmpty()) {
					found[0] = list.get(0);
					return true;
				}
			}
			return false;
		}, "a " + type.getSimpleName());
		return type.cast(found[0]);
	}

	/** A robot for real key strokes (the window must have the focus). */
	public static Robot robot() throws Exception {
		if (robot == null) {
			robot = new Robot();
			robot.setAutoDelay(30);
		}
		return robot;
	}

	public static void key(int... keyCodes) throws Exception {
		Robot r = robot();
		for (int k : keyCodes)
			r.keyPress(k);
		for (int i = keyCodes.length - 1; i >= 0; i--)
			r.keyRelease(keyCodes[i]);
		r.waitForIdle();
	}

	public static void type(String text) throws Exception {
		for (char ch : text.toCharArray()) {
			int code = java.awt.event.KeyEvent.getExtendedKeyCodeForChar(ch);
			if (Character.isUpperCase(ch))
				key(java.awt.event.KeyEvent.VK_SHIFT, code);
			else
				key(code);
		}
	}

	// Shared by the area tests: the stand-in's log, settings.xml, menu leaves and screens, keys posted as the
	// keyboard sends them, buttons, boxes and windows.

	/**
	 * All output printed since copyOutputToLog(): the application-server stand-in prints "<- " and each message it
	 * reads, marks written as the data file's escapes (@ | \ { }).
	 */
	public static final StringBuffer log = new StringBuffer();

	/** Copies everything printed from now on into log as well (each byte as an ISO-8859-1 character). */
	public static void copyOutputToLog() {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.append((char) (b & 0xff));
			}

			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				log.append(new String(b, off, len, StandardCharsets.ISO_8859_1));
			}
		}, true));
	}

	public static void clearLog() {
		log.setLength(0);
	}

	/** Waits until the stand-in has read a message starting with text (escapes as in the data file). */
	public static void sent(String text) {
		waitFor(() -> log.indexOf("<- " + text) >= 0, "the stand-in to read " + text + " in:\n" + log);
	}

	/** Waits until text has been printed. */
	public static void waitForLog(String text) {
		waitFor(() -> log.indexOf(text) >= 0, "'" + text + "' in the log");
	}

	/** Writes <user.home>/Unique/settings.xml holding body. */
	public static void writeSettings(String body) throws Exception {
		Files.write(new File(AppConfig.filePath, "settings.xml").toPath(),
				("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n<Unique>" + body + "</Unique>").getBytes(StandardCharsets.ISO_8859_1));
	}

	public static String readSettings() throws Exception {
		return new String(Files.readAllBytes(new File(AppConfig.filePath, "settings.xml").toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Fresh settings (settings.xml holding settingsBody when not null), printed output copied into log, alice logged in. */
	public static UniqueWorkspace startWithLog(String settingsBody) throws Exception {
		freshHome();
		if (settingsBody != null)
			writeSettings(settingsBody);
		copyOutputToLog();
		return startAndLogin();
	}

	/** Sizes the workspace as a window manager would (none runs under Xvfb). */
	public static void sizeWorkspace(UniqueWorkspace workspace) throws Exception {
		onEdt(() -> workspace.setBounds(0, 0, 1260, 1000));
	}

	/**
	 * Runs the menu leaf whose command is cmd as a favourite is run, later on the event thread (it may open a modal
	 * dialog), once the link is free: the workspace drops a request while its link is busy.
	 */
	public static void runMenu(String cmd) throws Exception {
		waitForFreeLink();
		JTree tree = (JTree) field(UniqueWorkspace.menuFrame, "menuTree");
		SwingUtilities.invokeLater(() -> {
			Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (item instanceof UniqueMenuItem && ((UniqueMenuItem) item).getActionCommand().endsWith("\u00fd" + cmd))
					UniqueWorkspace.menuFrame.invokeMenuOption(((UniqueMenuItem) item).getActionCommand());
			}
		});
		idle();
	}

	/** Waits until the workspace's link to the server is free: the workspace drops a request while it is busy. */
	public static void waitForFreeLink() {
		waitFor(() -> UniqueWorkspace.comms == null || !UniqueWorkspace.comms.isCommunicating, "a free link to the server");
	}

	/** Runs the menu leaf and waits for its screen with this dialog code to settle. */
	public static UniquePanel openScreen(String cmd, String code) throws Exception {
		runMenu(cmd);
		return waitForScreen(code);
	}

	/** The panel of the showing screen with this dialog code, once it is settled. */
	public static UniquePanel waitForScreen(String code) throws Exception {
		UniquePanel[] found = new UniquePanel[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof UniqueJDialog && w.isShowing() && ((UniqueJDialog) w).getPanel().dialogCode.equals(code))
					found[0] = ((UniqueJDialog) w).getPanel();
			return found[0] != null;
		}, "screen " + code);
		settle(found[0]);
		return found[0];
	}

	/** Waits until the panel waits for no reply and the event queue has run what was posted. */
	public static void settle(UniquePanel panel) throws Exception {
		for (int i = 0; i < 3; i++) {
			waitFor(() -> panel.lockObject.awaitingServer == 0, "the server's reply");
			idle();
		}
	}

	/** Leaves the screens a failed test left open (closing a message box first), as the window's close button does. */
	public static void closeScreens() throws Exception {
		// a screen the test closed may still be showing: a second ScreenExit would close it twice
		within(2000, () -> !showing(UniquePanel.class));
		for (Window w : Window.getWindows())
			if (w instanceof UniqueJDialog && w.isShowing()) {
				closeMessageBoxIfAny(0);
				onEdt(() -> ((UniqueJDialog) w).getPanel().sendBarCommand("ScreenExit"));
				waitFor(() -> !w.isShowing(), "the screen to close");
			}
	}

	public static Component focusOwner() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	/**
	 * Waits for a focus owner, then posts a key press, its typed character (if any) and its release to the event
	 * queue aimed at its window, as the keyboard does: the focus manager hands each to the focus owner of the moment
	 * (a grid acts on the release of Enter: JTable keeps the press).
	 */
	public static void pressKey(int keyCode, int modifiers, char ch) {
		Component[] window = new Component[1];
		waitFor(() -> focusOwner() != null && (window[0] = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow()) != null,
				"a focus owner");
		postKey(window[0], keyCode, modifiers, ch);
	}

	/** Posts a key's press, typed (for a character) and release to target, as the keyboard does. */
	public static void postKey(Component target, int keyCode, int modifiers, char ch) {
		long when = System.currentTimeMillis();
		java.awt.EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, ch));
		if (ch != KeyEvent.CHAR_UNDEFINED)
			queue.postEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, ch));
		queue.postEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, ch));
	}

	public static void pressKey(int keyCode) {
		pressKey(keyCode, 0, KeyEvent.CHAR_UNDEFINED);
	}

	/** Posts the keys of text to the focus owner (Shift held for capitals). */
	public static void typeText(String text) {
		for (char ch : text.toCharArray())
			pressKey(KeyEvent.getExtendedKeyCodeForChar(ch), Character.isUpperCase(ch) ? KeyEvent.SHIFT_DOWN_MASK : 0, ch);
	}

	/** The showing button under root whose text is text, waiting for it. */
	public static AbstractButton button(Container root, String text) {
		AbstractButton[] found = new AbstractButton[1];
		waitFor(() -> {
			List<AbstractButton> list = findAll(root, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText()));
			found[0] = list.isEmpty() ? null : list.get(0);
			return found[0] != null;
		}, "a button " + text);
		return found[0];
	}

	/** Presses the button later on the event thread, so a modal dialog it opens does not block the test. */
	public static void press(AbstractButton button) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		idle();
	}

	/** Presses the showing button with this text in the window of c (once the screen there is settled). */
	public static void click(Component c, String text) throws Exception {
		Window root = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (root instanceof UniqueJDialog)
			settle(((UniqueJDialog) root).getPanel());
		press(button(root, text));
	}

	/** Presses the showing, enabled button with this text in any window. */
	public static void click(String text) throws Exception {
		press(waitForComponent(AbstractButton.class, c -> text.equals(c.getText()) && c.isEnabled()));
	}

	/** The same by action command (the workspace's buttons show icons only). */
	public static void clickCommand(String command) throws Exception {
		press(waitForComponent(AbstractButton.class, c -> command.equals(c.getActionCommand()) && c.isEnabled()));
	}

	/**
	 * Waits for a box holding a panel of the type (message, error, question), returns its text after typing answer
	 * (if not null), pressing button and waiting for the box to close.
	 */
	public static String answerBox(Class<? extends JPanel> type, String answer, String button) throws Exception {
		JPanel panel = waitForComponent(type, c -> true);
		Window w = SwingUtilities.getWindowAncestor(panel);
		String text = findAll(panel, JTextArea.class, c -> true).get(0).getText();
		if (answer != null)
			onEdt(() -> findAll(panel, JTextField.class, c -> true).get(0).setText(answer));
		click(w, button);
		waitFor(() -> !w.isShowing(), "the box to close");
		return text;
	}

	/** Waits for a message or error box, returns its text and closes it with OK. */
	public static String closeMessageBox() throws Exception {
		return answerBox(UniqueMessagePanel.class, null, "OK");
	}

	/** Waits up to ms for a message or error box; closes it with OK and returns its text, or null if none came. */
	public static String closeMessageBoxIfAny(long ms) throws Exception {
		return within(ms, () -> showing(UniqueMessagePanel.class)) ? closeMessageBox() : null;
	}

	/** Whether a showing window holds a showing component of the type. */
	public static boolean showing(Class<? extends Component> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && !findAll(w, type, c -> c.isShowing()).isEmpty())
				return true;
		return false;
	}

	/** Waits for the showing window that holds a showing component of the type. */
	public static Window windowWith(Class<? extends Component> type) {
		return SwingUtilities.getWindowAncestor(waitForComponent(type, c -> true));
	}

	/** Waits until no showing window holds a component of the type. */
	public static void waitUntilGone(Class<? extends Component> type) {
		waitFor(() -> !showing(type), "no " + type.getSimpleName());
	}
}
