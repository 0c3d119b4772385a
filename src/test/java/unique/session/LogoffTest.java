/*
 * Runs the client in child JVMs to see what closing the workspace window does. When connected, the
 * process ends with 255 after a Logoff reaches the server. When idle, it exits with 0 and the
 * window bounds it set are written to Unique.layout. A client started in this JVM then takes those
 * bounds. After login, a help server for this session is started, and the Logoff button must close
 * it and bring back the login window. It must also leave only Logoff enabled and record the menu
 * as visible in the layout.
 */
package unique.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.JideButton;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniqueLogin;
import unique.ui.UniqueWorkspace;

/** Job 5: closing the window (child JVMs: it exits) connected and not, the layout restored, Log-off. */
class LogoffTest {

	/** Child JVM: args port and "connected" (log in first) or "idle"; then closes the workspace window. */
	public static void main(String[] args) throws Exception {
		UniqueLogin login = TestSupport.startClient();
		UniqueWorkspace ws = UniqueWorkspace.frame;
		if (args[1].equals("connected"))
			TestSupport.login(login, Integer.parseInt(args[0]), "alice", "secret");
		else
			TestSupport.onEdt(() -> ws.setBounds(10, 20, 640, 480));
		TestSupport.onEdt(() -> ws.dispatchEvent(new WindowEvent(ws, WindowEvent.WINDOW_CLOSING)));
		// If closing the window does not end the JVM, the sleep runs out and exit code 3 marks the
		// failure.
		Thread.sleep(20000);
		System.exit(3);
	}

	@Test
	void closesLogsOffAndRestoresTheLayout() throws Exception {
		TestSupport.freshHome();
		writeSettings("<colors></colors><autoUpdate>false</autoUpdate><debug>0</debug><menuSave>0</menuSave>");
		copyOutputToLog();
		int port = TestSupport.startServer();
		File dir = Files.createTempDirectory("logoff").toFile();
		assertEquals(255, Sessions.exit(Sessions.java(dir, LogoffTest.class, "" + port, "connected")), "exit(-1) at the Logoff");
		// The log line ends in a newline, which tells this Logoff apart from the "Logoff|" that
		// the button sends later.
		waitForLog("alice <- Logoff\n");
		assertEquals(0, Sessions.exit(Sessions.java(dir, LogoffTest.class, "" + port, "idle")));
		assertTrue(layout().contains("bounds=10,20,640,480"));

		UniqueLogin login = TestSupport.startClient();
		UniqueWorkspace ws = UniqueWorkspace.frame;
		assertEquals(new Rectangle(10, 20, 640, 480), ws.getBounds());
		assertFalse(UniqueWorkspace.menuFrame.isVisible());
		TestSupport.login(login, port, "alice", "secret");
		// A help server of this session alone is closed by the log-off.
		Process help = Sessions.java(dir, unique.helpViewer.HelpServer.class, "true", AppConfig.sessionNumber);
		TestSupport.waitFor(() -> Sessions.listening(HelpServerTest.PORT), "the help server");
		clickCommand("Logoff");
		waitForLog("alice <- Logoff|\n");
		TestSupport.waitForWindow(UniqueLogin.class);
		assertEquals(0, Sessions.exit(help));
		assertFalse(UniqueWorkspace.menuFrame.isVisible());
		for (JideButton b : TestSupport.findAll(ws, JideButton.class, b -> b.getActionCommand() != null))
			assertEquals(b.getActionCommand().equals("Logoff"), b.isEnabled(), b.getActionCommand());
		assertTrue(layout().contains("visible.Menu=true"));
	}

	private static String layout() throws Exception {
		// Read from the settings folder on each call, so it sees what the client last wrote.
		return new String(Files.readAllBytes(new File(AppConfig.filePath, "Unique.layout").toPath()));
	}
}
