package unique.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.controls.UniqueTerminal;
import unique.ui.UniquePanel;

/** Job 9: Transfer.Control hands the server link to the u control; the session's end sends ScreenExit. */
class TerminalTest {

	@Test
	void terminalShowsTheHostSendsTypedLinesAndExitsTheScreen() throws Exception {
		startWithLog(null);
		UniquePanel screen = openScreen("TERMINAL", "TERM1]");
		UniqueTerminal terminal = TestSupport.findAll(screen, UniqueTerminal.class, t -> true).get(0);
		JTextArea shown = TestSupport.findAll(terminal, JTextArea.class, t -> true).get(0);
		JTextField input = TestSupport.findAll(terminal, JTextField.class, t -> true).get(0);
		assertFalse(input.isEnabled());
		click(screen, "Connect");
		TestSupport.waitFor(() -> shown.getText().startsWith("Connected to the application server as alice") && input.isEnabled(), "the banner");
		enter(input, "echo Hello terminal");
		TestSupport.waitFor(() -> shown.getText().endsWith("> echo Hello terminal\nHello terminal\n> "), "the echo in:\n" + shown.getText());
		assertTrue(TestSupport.log.indexOf("<- echo Hello terminal") > 0);
		enter(input, "bye");
		sent("ScreenExit|TERM1]");
		sent("Screen.Closed|TERM1]");
		TestSupport.waitFor(() -> !screen.isShowing(), "the screen to close");
	}

	static void enter(JTextField input, String line) throws Exception {
		TestSupport.waitFor(input::isEnabled, "the input line");
		TestSupport.onEdt(() -> {
			input.setText(line);
			input.postActionEvent();
		});
	}
}
