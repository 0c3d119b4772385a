package unique;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.ui.UniqueLogin;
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

	public static void waitFor(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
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
}
