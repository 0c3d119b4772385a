package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.SearchableBar;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueJDialog;

/** Job 3: the server's menu as a tree, saved to a file, run by Enter and double-click, searched with Ctrl+F. */
class MenuTest {

	@Test
	void buildsSavesRunsAndSearchesTheMenu() throws Exception {
		TestSupport.freshHome();
		copyOutputToLog();
		TestSupport.startAndLogin();
		JTree tree = Sessions.tree();
		assertEquals("[Unique, Sales, Reports, Sales spreadsheet]", Sessions.path(tree, "Sales spreadsheet").toString());
		assertTrue(((TreeNode) Sessions.path(tree, "About this server").getLastPathComponent()).isLeaf());
		String saved = new String(Files.readAllBytes(new File(AppConfig.filePath, "Menu_127.0.0.1_alice.txt").toPath()), "UTF-8");
		assertTrue(saved.startsWith("MenuLoad\u00fd\u00fdSales\u00fcm\u00fcSALES\u00fc0\u00fd") && saved.contains("Sales spreadsheet"), saved);

		// Enter on a folder opens and closes it.
		TreePath tools = Sessions.path(tree, "Tools");
		TestSupport.onEdt(() -> {
			tree.collapsePath(tools);
			tree.setSelectionPath(tools);
		});
		Sessions.key(tree, KeyEvent.VK_ENTER, 0);
		assertTrue(tree.isExpanded(tools));
		Sessions.key(tree, KeyEvent.VK_ENTER, 0);
		assertFalse(tree.isExpanded(tools));

		// Ctrl+F brings back the closed search bar, which finds entries in closed folders.
		SearchableBar bar = TestSupport.waitForComponent(SearchableBar.class, b -> true);
		TestSupport.onEdt(() -> bar.getInstaller().closeSearchBar(bar));
		assertFalse(bar.isShowing());
		Sessions.key(tree, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		TestSupport.waitFor(bar::isShowing, "the search bar");
		JTextField text = (JTextField) TestSupport.field(bar, "_textField");
		TestSupport.onEdt(() -> text.setText("Month"));
		TestSupport.waitFor(() -> String.valueOf(tree.getLastSelectedPathComponent()).equals("Month-end job"), "search hit");

		// F1 on an entry shows the menu's help message, closed with OK.
		SwingUtilities.invokeLater(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
		assertEquals("Help Method not implemented yet!", closeMessageBox());
		waitForLog("alice <- Screen.Closed|null");
		waitForFreeLink();

		// Double-click on a leaf runs it (the server answers a message) and Enter on a leaf opens its screen.
		Sessions.mouse(tree, "About this server", MouseEvent.MOUSE_PRESSED, 1, false);
		Sessions.mouse(tree, "About this server", MouseEvent.MOUSE_CLICKED, 2, false);
		waitForLog("alice <- MenuRun|\\2|p|ABOUT");
		click("OK");
		waitForLog("alice <- Screen.Closed|M.ABOUT");
		waitForFreeLink();
		TreePath order = Sessions.path(tree, "Order entry");
		TestSupport.onEdt(() -> tree.setSelectionPath(order));
		Sessions.key(tree, KeyEvent.VK_ENTER, 0);
		UniqueJDialog screen = TestSupport.waitForWindow(UniqueJDialog.class);
		assertEquals("ORD1]", screen.getPanel().dialogCode);
		assertTrue(readSettings().contains("lastMenu=\"0\u00fc0\u00fdp\u00fdORDERS\""), readSettings());
	}
}
