package unique.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.controls.UniqueTextArea;
import unique.ui.UniquePanel;

/** Job 8: the notes text area of the Tools and transfers screen. */
class TextAreaTest {

	@BeforeAll
	static void start() throws Exception {
		startWithLog(null);
	}

	@Test
	void populatedAppendedAndExported() throws Exception {
		UniquePanel panel = openScreen("TRANSFERS", "TOOL1]");
		UniqueTextArea notes = TestSupport.findAll(panel, UniqueTextArea.class, c -> true).get(0);
		String first = "Notes for alice, " + new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(first, notes.getValue());
		// Populate.Append adds to the end and the caret follows
		click(panel, "Append");
		TestSupport.waitFor(() -> notes.getValue().endsWith("alice pressed Append"), "the appended line");
		settle(panel);
		assertTrue(notes.getValue().startsWith(first + "\n"));
		assertEquals(notes.getValue(), notes.getServerValue());
		assertEquals(notes.getValue().length(), notes.textArea.getCaretPosition());
		// Tab leaves the area for the next control, which the Field request names; Shift+Tab comes back
		typeText("!");
		pressKey(KeyEvent.VK_TAB);
		waitForLog("alice pressed Append!|COLOUR");
		TestSupport.waitFor(() -> "COLOUR".equals(focusOwner().getName()), "the focus in COLOUR");
		settle(panel);
		pressKey(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		// Ctrl+E in the area writes its text to a file for the desktop to open
		TestSupport.waitFor(() -> panel.lastComponent == notes, "the focus in NOTES");
		long since = System.currentTimeMillis();
		pressKey(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		File txt = Grids.tempFile("export", ".txt", since);
		closeMessageBoxIfAny(3000);
		assertEquals(notes.getValue(), new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
		click(panel, "Cancel");
		sent("Screen.Closed|TOOL1]");
	}
}
