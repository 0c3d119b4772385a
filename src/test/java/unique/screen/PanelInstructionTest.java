package unique.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;
import static unique.screen.Screens.*;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.controls.UniqueComboBox;
import unique.controls.UniqueText;
import unique.controls.UniqueTextArea;
import unique.ui.UniqueJDialog;
import unique.ui.UniquePanel;

/** Job 3: the server's instructions to a screen's panel. */
class PanelInstructionTest {

	@BeforeAll
	static void start() throws Exception {
		session();
	}

	@Test
	void toolsScreenFollowsVisibilityValueAndResetInstructions() throws Exception {
		UniquePanel panel = open("TRANSFERS", "TOOL1]");
		UniqueText colour = control(panel, "COLOUR");
		UniqueComboBox size = control(panel, "SIZE");
		UniqueTextArea notes = control(panel, "NOTES");
		// sPopulate at load gave the list its items, Populate the fields their values
		assertEquals(3, size.getItemCount());
		assertEquals("3366CC", colour.getText());
		assertTrue(notes.getValue().startsWith("Notes for alice"));
		click(panel, "Hide colour");
		TestSupport.waitFor(() -> !colour.isVisible(), "DeActivate");
		click(panel, "Show colour");
		TestSupport.waitFor(colour::isVisible, "Activate");
		click(panel, "Lock colour");
		TestSupport.waitFor(() -> !colour.isEnabled(), "DisAble");
		click(panel, "Unlock colour");
		TestSupport.waitFor(colour::isEnabled, "EnAble");
		click(panel, "Large");
		TestSupport.waitFor(() -> "Large".equals(size.getSelectedItem()) && size.getServerValue().equals("Large"), "Selection.SetValue");
		click(panel, "Append");
		TestSupport.waitFor(() -> notes.getValue().matches("Notes for alice.*\n.* alice pressed Append"), "Populate.Append");
		// Screen.Reset empties the fields and goes back to the first one
		click(panel, "Clear");
		TestSupport.waitFor(() -> colour.getText().equals("") && notes.getValue().equals("") && size.getSelectedIndex() == -1, "Screen.Reset");
		settle(panel);
		focused(notes);
		// Cancel: ScreenExit.Confirm closes the screen
		click(panel, "Cancel");
		sent("Screen.Closed|TOOL1]");
		assertFalse(panel.getParentComp().isShowing());
	}

	@Test
	void formFollowsFocusInstructionsAndTakesTheScreensFont() throws Exception {
		UniquePanel panel = open("FORM", "FRM1]");
		UniqueText name = control(panel, "NAME");
		UniqueText code = control(panel, "CODE");
		UniqueText note = control(panel, "NOTE");
		// FirstFocus named the second field
		focused(code);
		// the header's font (Serif italic 15) goes to every control without one of its own
		for (Component c : new Component[] { name, note, control(panel, "Name:"), control(panel, "Next") }) {
			Font f = c.getFont();
			assertEquals("Serif", f.getName(), c.getName());
			assertTrue(f.isItalic() && f.getSize() == 15, c.getName());
		}
		assertEquals(new Font("Monospaced", Font.PLAIN, 12), code.getFont());
		// Focus.RequestNext moves on from the focused field, Focus.Request to the named one
		click(panel, "Next");
		focused(note);
		click(panel, "Jump");
		focused(name);
		assertSame(name, panel.lastComponent);
		// from a field that sends nothing unchanged, the reply to the Button alone moves on too
		log.setLength(0);
		click(panel, "Next");
		focused(code);
		sent("Button|FRM1]|Next|NAME|Ann");
		// Tab off the last field goes to the toolbar; after a reply there the screen takes the next click
		pressKey(KeyEvent.VK_TAB);
		focused(note);
		settle(panel);
		pressKey(KeyEvent.VK_TAB);
		TestSupport.waitFor(() -> "Toolbar".equals(panel.lockObject.reqFocus), "the toolbar");
		click(panel, "Hint");
		assertEquals("Each field is checked as you leave it.", closeMessageBox());
		sent("Screen.Closed|M.HINT");
		settle(panel);
		focused(note);
		// Populate with "clear" empties the fields
		click(panel, "Wipe");
		TestSupport.waitFor(() -> name.getText().isEmpty() && code.getText().isEmpty() && note.getText().isEmpty(), "clear");
		// Ctrl+S files the screen: ScreenFile.Confirm closes it
		settle(panel);
		log.setLength(0);
		pressKey(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		sent("ScreenFile|FRM1]|NOTE");
		sent("Screen.Closed|FRM1]");
		UniqueJDialog dialog = (UniqueJDialog) panel.getParentComp();
		TestSupport.waitFor(() -> !dialog.isShowing(), "the screen to close");
	}
}
