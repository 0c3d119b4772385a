package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.ui.UniqueJDialog;
import unique.ui.UniquePanel;
import unique.ui.UniqueWorkspace;

/** Job 6: the server's ReConnect moves the session to a new port and runs the menu command it names, if any. */
class ReConnectTest {

	@Test
	void movesToTheNewPortAndRunsTheCommand() throws Exception {
		TestSupport.freshHome();
		copyOutputToLog();
		TestSupport.startAndLogin();
		int before = UniqueWorkspace.comms.getPort();
		JTree tree = Sessions.tree();
		TreePath leaf = Sessions.path(tree, "Reconnect and reopen orders");
		TestSupport.onEdt(() -> tree.setSelectionPath(leaf));
		Sessions.key(tree, KeyEvent.VK_ENTER, 0);

		UniqueJDialog screen = TestSupport.waitForWindow(UniqueJDialog.class);
		assertEquals("ORD1]", screen.getPanel().dialogCode);
		int after = UniqueWorkspace.comms.getPort();
		assertTrue(after != before, "a new port");
		String log = TestSupport.log.toString();
		assertTrue(log.contains(after + " alice <- Login\n"), log);
		assertTrue(log.contains(after + " alice <- MenuRun|0\\0|p|ORDERS\n"), log);
		assertTrue(UniqueWorkspace.menuFrame.isVisible());

		// ReConnect with no menu command (three fields) from a screen: the screen goes, the session moves, nothing is run
		closeScreens();
		UniquePanel tools = openScreen("TRANSFERS", "TOOL1]");
		click(tools, "Reconnect");
		TestSupport.waitFor(() -> UniqueWorkspace.comms.getPort() != after && !tools.getParentComp().isShowing(), "the next port");
		int third = UniqueWorkspace.comms.getPort();
		waitForLog(third + " alice <- Login\n");
		TestSupport.waitFor(() -> UniqueWorkspace.menuFrame.isVisible(), "the menu");
		assertTrue(TestSupport.log.indexOf(third + " alice <- MenuRun") < 0);
	}
}
