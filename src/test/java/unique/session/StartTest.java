/*
 * Starts the real main method with a full settings file and checks what start-up builds from it.
 * It expects the update splash, a login form listing the saved machines, the decoded proxy
 * password and the edit colour. It also expects a workspace that shows the version with only
 * Logoff enabled. Writing the config back must encode the password again.
 */
package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.JideButton;

import UNIBASE_UPDATER.Forms.UniSplash;
import unique.TestSupport;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.ui.UniqueLogin;
import unique.ui.UniqueWorkspace;
import unique.utils.Machine;
import unique.utils.Utilities;

/** Job 1: start-up with a settings file (machines, colours, proxy) and autoUpdate on. */
class StartTest {

	@Test
	void startsWithSettingsSplashAndWorkspace() throws Exception {
		TestSupport.freshHome();
		File web = Files.createTempDirectory("web").toFile();
		// The web folder named by WebPath gets a version.txt holding the running version.
		Files.write(new File(web, "version.txt").toPath(), Unique.version.getBytes());
		// Settings keep the proxy password in Base64, so pr0xy is stored encoded.
		String pass = Base64.getEncoder().encodeToString("pr0xy".getBytes());
		String machine = "<machine host=\"127.0.0.%d\" port=\"1\" user=\"%s\" image=\"\" name=\"%s\" fileDir=\"\" lastMenu=\"\"></machine>";
		writeSettings("<machines>" + String.format(machine, 1, "alice", "First") + String.format(machine, 2, "bob", "Second")
				+ "</machines><proxy><proxyServer>proxy.local</proxyServer><proxyPort>3128</proxyPort><proxyUser>pu</proxyUser>"
				+ "<proxyPass>" + pass + "</proxyPass></proxy><colors><editColor>10,20,30</editColor></colors>"
				+ "<WebPath>" + web.toURI() + "</WebPath><autoUpdate>true</autoUpdate><debug>0</debug><menuSave>0</menuSave>");

		// main runs on its own daemon thread so the test can go on, and a main that blocks cannot
		// keep the JVM alive.
		Thread main = new Thread(() -> Unique.main(new String[0]));
		main.setDaemon(true);
		main.start();
		TestSupport.waitForWindow(UniSplash.class);
		UniqueLogin login = TestSupport.waitForWindow(UniqueLogin.class);
		// Index 3 of the proxy parameters holds the decoded password.
		assertEquals("pr0xy", AppConfig.getProxyParms()[3]);
		assertEquals(new Color(10, 20, 30), Utilities.editColor);
		// The saved machines are offered in file order, the first one shown.
		JComboBox box = (JComboBox) TestSupport.field(login, "machineBox");
		assertEquals("Second", ((Machine) box.getItemAt(1)).getProperty("name", Machine.Type.APP));
		assertEquals("First", ((JTextField) TestSupport.field(login, "nameField")).getText());

		UniqueWorkspace ws = UniqueWorkspace.frame;
		// The workspace's pane must sit inside its content pane.
		assertTrue(ws.isShowing() && ws.getContentPane().isAncestorOf((java.awt.Component) TestSupport.field(ws, "pane")));
		assertEquals(1, TestSupport.findAll(ws, JLabel.class, l -> ("Version " + Unique.version).equals(l.getText())).size());
		String commands = "";
		for (JideButton b : TestSupport.findAll(ws, JideButton.class, b -> b.getActionCommand() != null))
			commands += b.getActionCommand() + (b.isEnabled() ? "+ " : "- ");
		// Before login only Logoff is enabled. The string lists the commands in the order findAll
		// returns the buttons, with + for enabled and - for disabled.
		assertEquals("Logoff+ Favorites- Tasks- Info- Config- ", commands);
		// Written back, the proxy password is Base64 again.
		AppConfig.writeConfig();
		assertTrue(readSettings().contains("<proxyPass>" + pass + "</proxyPass>"), readSettings());
	}
}
