package unique.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;
import static unique.screen.Screens.*;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import unique.TestSupport;
import unique.controls.UniqueLabel;
import unique.controls.UniquePopupComboBox;
import unique.controls.UniqueText;
import unique.settings.UniqueSettings;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueLogin;
import unique.ui.UniquePanel;
import unique.ui.UniqueQuestionPanel;

/** Job 4: buttons and keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ButtonKeyTest {

	@BeforeAll
	static void start() throws Exception {
		session();
	}

	@Test
	@Order(1)
	void buttonsAndFunctionKeysReachTheServer() throws Exception {
		UniquePanel panel = open("ORDERS", "ORD1]");
		UniqueText cust = control(panel, "CUSTNO");
		// the screen's own toolbar button sends Button, after the Field of the changed field
		typeText("42");
		click(panel, "Recalc");
		sent("Field|ORD1]|CUSTNO\\\\42|CUSTNO@Button|ORD1]|Recalc|CUSTNO|");
		TestSupport.waitFor(() -> ((UniqueLabel) control(panel, "TOTAL")).getText().endsWith("customer 42"), "TOTAL");
		// F1-F4 only where the field offers them (CUSTNO: F1, F2, F4); no multi-value keys in this header
		settle(panel);
		pressKey(KeyEvent.VK_F1);
		assertTrue(closeMessageBox().startsWith("Customer number: digits only."));
		sent("Screen.Closed|M.HELP");
		settle(panel);
		log.setLength(0);
		pressKey(KeyEvent.VK_1, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		pressKey(KeyEvent.VK_F3);
		pressKey(KeyEvent.VK_F2);
		sent("Field|ORD1]|CUSTNO\\42\\42|CUSTNO@Button|ORD1]|Select/Drill|");
		TestSupport.waitFor(() -> cust.getText().equals("1001"), "Select/Drill");
		assertFalse(log.toString().contains("Sub Enter"));
		settle(panel);
		pressKey(KeyEvent.VK_TAB);
		settle(panel);
		focused(control(panel, "ORDDATE"));
		pressKey(KeyEvent.VK_F3);
		JLabel status = status(panel);
		TestSupport.waitFor(() -> status.getText().equals("Today's date entered with F3"), "Sub Enter");
		// a popup-combo field: its arrow moves there and asks the server, whose question fills it
		UniquePopupComboBox rep = control(panel, "REP");
		AbstractButton arrow = control(panel, "button_REP");
		settle(panel);
		TestSupport.onEdt(arrow::doClick);
		assertTrue(answerBox(UniqueQuestionPanel.class, "EF", "OK").startsWith("Sales rep initials"));
		TestSupport.waitFor(() -> rep.getValue().equals("EF"), "REP filled");
		// Esc back to the first field, and once more: ScreenExit, which closes the screen
		for (String f : new String[] { "TERMS", "ORDDATE", "CUSTNO" }) {
			settle(panel);
			pressKey(KeyEvent.VK_ESCAPE);
			focused(control(panel, f));
		}
		settle(panel);
		pressKey(KeyEvent.VK_ESCAPE);
		sent("ScreenExit|ORD1]|CUSTNO");
		TestSupport.waitFor(() -> !panel.getParentComp().isShowing(), "the screen to close");
	}

	@Test
	@Order(2)
	void multiValueKeysAndLocalToolbarButtons() throws Exception {
		UniquePanel panel = open("FORM", "FRM1]");
		UniqueJDialog dialog = (UniqueJDialog) panel.getParentComp();
		UniqueText code = control(panel, "CODE");
		// Ctrl+1, Ctrl+2, Ctrl+9 put a value, sub-value and attribute mark at the caret, in the order typed
		focused(code);
		for (int key : new int[] { KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_9 })
			pressKey(key, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		TestSupport.waitFor(() -> code.getText().equals("A1\u00b2\u00b0\u00aa"), "the marks in CODE, not " + code.getText());
		// Maximize fills the screen and, pressed again, gives the old bounds back
		Rectangle normal = dialog.getBounds();
		click(dialog, "Maximize");
		assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds(), dialog.getBounds());
		click(dialog, "Maximize");
		assertEquals(normal, dialog.getBounds());
		// Config opens the settings over the screen
		AbstractButton config = TestSupport.findAll(dialog, AbstractButton.class, b -> "Config".equals(b.getText())).get(0);
		SwingUtilities.invokeLater(config::doClick);
		UniqueSettings settings = TestSupport.waitForWindow(UniqueSettings.class);
		click(settings, "Cancel");
		TestSupport.waitFor(() -> !settings.isShowing(), "the settings to close");
		// Logoff closes the screen and goes back to the login
		click(dialog, "Logoff");
		sent("Logoff|FRM1]");
		TestSupport.waitForWindow(UniqueLogin.class);
		assertFalse(dialog.isShowing());
	}
}
