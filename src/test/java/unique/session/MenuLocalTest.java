package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unique.TestSupport.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueLogin;

/** Job 3: Menu.Local without a saved file (Menu.Local.Fail), then with one; Menu Save selects the last option. */
class MenuLocalTest {

	@Test
	void loadsTheSavedMenuAndSelectsTheLastOption() throws Exception {
		TestSupport.freshHome();
		writeSettings("<colors></colors><autoUpdate>false</autoUpdate><debug>0</debug><menuSave>1</menuSave>");
		copyOutputToLog();
		int port = TestSupport.startServer();
		TestSupport.login(TestSupport.startClient(), port, "bob", "builder");
		waitForLog("bob <- Menu.Local.Fail");
		JTree tree = Sessions.tree();
		TreePath about = Sessions.path(tree, "About this server");
		TestSupport.onEdt(() -> tree.setSelectionPath(about));
		Sessions.key(tree, KeyEvent.VK_ENTER, 0);
		click("OK");
		waitForLog("bob <- Screen.Closed|M.ABOUT");
		waitForFreeLink();

		clickCommand("Logoff");
		UniqueLogin login = TestSupport.waitForWindow(UniqueLogin.class);
		// The saved file is what the next login shows: replace it with a menu the server does not have.
		Files.write(new File(AppConfig.filePath, "Menu_127.0.0.1_bob.txt").toPath(), ("MenuLoad\u00fd\u00fdLocal one\u00fcp\u00fcL1\u00fc0"
				+ "\u00fdLocal two\u00fcp\u00fcL2\u00fc1\u00fdAbout this server\u00fcp\u00fcABOUT\u00fc2").getBytes("UTF-8"));
		TestSupport.login(login, port, "bob", "builder");
		JTree local = Sessions.tree();
		assertEquals("Local one", String.valueOf(local.getModel().getChild(local.getModel().getRoot(), 0)));
		assertEquals("About this server", String.valueOf(local.getLastSelectedPathComponent()));
	}
}
