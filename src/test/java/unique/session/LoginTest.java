/*
 * Starts from an empty home, where the login form has no saved machines. A port that nothing
 * listens on gives a connect error and a wrong password gives a refusal; both leave the form up
 * and no link open. A correct login then sets the title from the server, enables every command
 * button, moves the link to another port and saves the machine. The second test checks AppConfig's
 * machine list when a known host is added again.
 */
package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Window;
import java.net.ServerSocket;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.MultilineLabel;

import UNIBASE_UPDATER.Forms.UniSplash;
import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueLogin;
import unique.ui.UniqueWorkspace;
import unique.utils.Machine;

/** Job 2: login from no settings: a dead port and a wrong password are refused and retried, then a good login. */
class LoginTest {

	@Test
	void refusesThenLogsInAndSavesMachine() throws Exception {
		TestSupport.freshHome();
		int port = TestSupport.startServer();
		UniqueLogin login = TestSupport.startClient();
		// No settings: no update splash, no saved machine.
		for (Window w : Window.getWindows())
			assertFalse(w instanceof UniSplash);
		assertFalse(((JComboBox) TestSupport.field(login, "machineBox")).isEnabled());
		MultilineLabel status = (MultilineLabel) TestSupport.field(login, "statusLabel");

		int dead;
		// A server socket on port 0 takes a free port and is closed at once, leaving a port with
		// nothing listening on it.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		TestSupport.fillLogin(login, dead, "alice", "secret");
		TestSupport.waitFor(() -> status.getText().startsWith("Unable to connect to 127.0.0.1:" + dead), "connect error");
		TestSupport.fillLogin(login, port, "alice", "wrong");
		TestSupport.waitFor(() -> status.getText().equals("Invalid user or password"), "refusal");
		assertTrue(login.isVisible() && UniqueWorkspace.comms == null);

		UniqueWorkspace ws = TestSupport.login(login, port, "alice", "secret");
		// Client.Info answered: the server's reply sets the title.
		TestSupport.waitFor(() -> ws.getTitle().startsWith("Unique - Local - alice on "), "title from SessHdg");
		// Exactly one label shows the user name.
		assertEquals(1, TestSupport.findAll(ws, javax.swing.JLabel.class, l -> "alice".equals(l.getText())).size());
		for (JideButton b : TestSupport.findAll(ws, JideButton.class, b -> b.getActionCommand() != null))
			assertTrue(b.isEnabled(), b.getActionCommand());
		assertTrue(UniqueWorkspace.comms.getPort() != port, "moved to the sub-port");
		assertTrue(readSettings().contains("<machine host=\"127.0.0.1\" port=\"" + port + "\" user=\"alice\""), readSettings());
	}

	@Test
	void machinesAreKeptMostRecentFirst() throws Exception {
		// Loads the config, then empties the machine list so only the three adds below count.
		AppConfig.readConfig();
		AppConfig.machineProps.clear();
		AppConfig.addMachine("h1", "1", "u", "", "One");
		AppConfig.addMachine("h2", "2", "u", "", "Two");
		// H1 is taken as the same host as h1. The list stays at two entries, and the returned
		// machine comes first, ahead of Two.
		Machine one = AppConfig.addMachine("H1", "11", "u", "", "one");
		assertEquals(2, AppConfig.machineProps.size());
		assertEquals(one, AppConfig.machineProps.get(0));
		assertEquals("Two", ((Machine) AppConfig.machineProps.get(1)).getProperty("name", Machine.Type.APP));
		// The machine already on top only takes the new port.
		assertEquals(one, AppConfig.addMachine("h1", "12", "u", "", "One"));
		assertEquals("12", one.getProperty("port", Machine.Type.APP));
	}
}
