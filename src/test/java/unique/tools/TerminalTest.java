/*
 * Opens the TERMINAL screen, connects its terminal control and types lines, checking the echoed
 * text in its text area. A help server then runs as a child JVM on port 4545, and a helppage line
 * typed in the terminal must reach its log with the session number. Typing bye ends the session,
 * after which the client sends ScreenExit and then Screen.Closed and the screen goes away. The
 * help process is destroyed in finally whatever the outcome.
 */
package unique.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.controls.UniqueTerminal;
import unique.helpViewer.HelpServer;
import unique.main.AppConfig;
import unique.session.Sessions;
import unique.ui.UniquePanel;

/**
 * Job 9: Transfer.Control hands the server link to the u control; the host's help request reaches the help server;
 * the session's end sends ScreenExit.
 */
class TerminalTest {

	@Test
	void terminalShowsTheHostSendsTypedLinesAndExitsTheScreen() throws Exception {
		startWithLog(null);
		UniquePanel screen = openScreen("TERMINAL", "TERM1]");
		UniqueTerminal terminal = TestSupport.findAll(screen, UniqueTerminal.class, t -> true).get(0);
		JTextArea shown = TestSupport.findAll(terminal, JTextArea.class, t -> true).get(0);
		JTextField input = TestSupport.findAll(terminal, JTextField.class, t -> true).get(0);
		// The input line stays disabled until the terminal is connected.
		assertFalse(input.isEnabled());
		click(screen, "Connect");
		TestSupport.waitFor(() -> shown.getText().startsWith("Connected to the application server as alice") && input.isEnabled(), "the banner");
		enter(input, "echo Hello terminal");
		TestSupport.waitFor(() -> shown.getText().endsWith("> echo Hello terminal\nHello terminal\n> "), "the echo in:\n" + shown.getText());
		// The log index must be above zero, so the entry was found.
		assertTrue(TestSupport.log.indexOf("<- echo Hello terminal") > 0);

		// a help server (child JVM: it exits) logs the page this session asks for through the terminal
		assertFalse(Sessions.listening(4545), "port 4545 is taken");
		File dir = Files.createTempDirectory("help").toFile();
		File page = new File(dir, "page.html");
		Files.write(page.toPath(), "<html><body><h1>Terminal help</h1></body></html>".getBytes());
		// The help server runs in dir, the same folder whose HelpServer.log is polled below.
		Process help = Sessions.java(dir, HelpServer.class, "true", AppConfig.sessionNumber);
		try {
			TestSupport.waitFor(() -> Sessions.listening(4545), "the help server");
			enter(input, "helppage " + page.toURI());
			TestSupport.waitFor(() -> {
				try {
					// The log may not exist yet, so a read failure counts as not yet.
					return new String(Files.readAllBytes(new File(dir, "HelpServer.log").toPath())).contains(page.toURI() + "!" + AppConfig.sessionNumber);
				} catch (Exception e) {
					return false;
				}
			}, "the help request");
			TestSupport.waitFor(() -> shown.getText().endsWith("Help page " + page.toURI() + "\n> "), "the page named in:\n" + shown.getText());
			enter(input, "bye");
			sent("ScreenExit|TERM1]");
			sent("Screen.Closed|TERM1]");
			TestSupport.waitFor(() -> !screen.isShowing(), "the screen to close");
		} finally {
			help.destroy();
		}
	}

	/**
	 * Waits until input is enabled, then sets the line and fires its action event on the event
	 * thread, as pressing Enter would.
	 */
	static void enter(JTextField input, String line) throws Exception {
		TestSupport.waitFor(input::isEnabled, "the input line");
		TestSupport.onEdt(() -> {
			input.setText(line);
			input.postActionEvent();
		});
	}
}
