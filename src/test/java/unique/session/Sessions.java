package unique.session;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import unique.TestSupport;
import unique.ui.UniqueWorkspace;

/** Shared by the session tests: menu tree entries and their mouse and key events, ports, child JVMs. */
public final class Sessions {

	private Sessions() {
	}

	static JTree tree() throws Exception {
		return (JTree) TestSupport.field(UniqueWorkspace.menuFrame, "menuTree");
	}

	/** The path of the entry shown as text, made visible. */
	static TreePath path(JTree tree, String text) throws Exception {
		TreePath[] found = new TreePath[1];
		TestSupport.onEdt(() -> {
			Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
				if (String.valueOf(node.getUserObject()).equals(text))
					tree.makeVisible(found[0] = new TreePath(node.getPath()));
			}
		});
		if (found[0] == null)
			throw new AssertionError("no menu entry " + text);
		return found[0];
	}

	/** A mouse event on the entry's row; right: the popup trigger. */
	static void mouse(JTree tree, String text, int id, int clicks, boolean right) throws Exception {
		TreePath p = path(tree, text);
		TestSupport.onEdt(() -> {
			Rectangle r = tree.getPathBounds(p);
			tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), right ? InputEvent.BUTTON3_DOWN_MASK
					: InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, clicks, right, right ? 3 : 1));
		});
	}

	/** The key as the keyboard sends it to the focused component. */
	static void key(Component c, int code, int modifiers) throws Exception {
		TestSupport.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
				KeyEvent.CHAR_UNDEFINED)));
	}

	public static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The exit code of the child JVM, waiting at most 40 s (-999 if it is still running). */
	public static int exit(Process p) throws Exception {
		return p.waitFor(40, java.util.concurrent.TimeUnit.SECONDS) ? p.exitValue() : -999;
	}

	/** Starts a JVM with this class path and user.home in the folder dir, output to dir/<class>.out. */
	public static Process java(File dir, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, main.getSimpleName() + ".out")).start();
	}
}
