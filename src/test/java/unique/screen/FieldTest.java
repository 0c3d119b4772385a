package unique.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unique.TestSupport.*;
import static unique.screen.Screens.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.swing.StyledLabel;

import unique.TestSupport;
import unique.controls.UniqueLabel;
import unique.controls.UniqueText;
import unique.ui.UniquePanel;
import unique.utils.Utilities;

/** Job 2: fields go through the server as the user moves. */
class FieldTest {

	@BeforeAll
	static void start() throws Exception {
		session();
	}

	@Test
	void eachLeaveIsCheckedByTheServer() throws Exception {
		UniquePanel panel = open("ORDERS", "ORD1]");
		UniqueText cust = control(panel, "CUSTNO");
		UniqueText date = control(panel, "ORDDATE");
		// refused: Err shows the server's text and puts back the server value and the focus
		typeText("abc");
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|ORD1]|CUSTNO\\\\abc|ORDDATE");
		assertEquals("Field CUSTNO must be a number", closeMessageBox());
		settle(panel);
		focused(cust);
		assertEquals("", cust.getText());
		// accepted with Tab: Field.Valid moves on and sets the server value; the arrival asks for the default
		typeText("1234");
		pressKey(KeyEvent.VK_TAB);
		sent("Default|ORD1]|ORDDATE\\");
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		TestSupport.waitFor(() -> date.getText().equals(today) && focusOwner() == date, "the default in ORDDATE");
		assertEquals("1234", cust.getServerValue());
		assertEquals("Customer no. 1234", ((UniqueLabel) control(panel, "CUSTNAME")).getText());
		assertEquals(Utilities.editColor, date.getBackground());
		assertNotEquals(Utilities.editColor, cust.getBackground());
		// back with Shift+Tab: the first one puts back the server value, the second one moves, sending nothing
		settle(panel);
		log.setLength(0);
		pressKey(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		TestSupport.waitFor(() -> date.getText().equals(""), "ORDDATE put back");
		pressKey(KeyEvent.VK_ESCAPE);
		focused(cust);
		assertFalse(log.toString().contains("<- Field"));
		// keys typed while the server checks CUSTNO are kept and replayed on the field focus goes to; the two
		// Escapes typed while it checks ORDDATE are both replayed from TERMS: back to ORDDATE, then to CUSTNO
		settle(panel);
		pressKey(KeyEvent.VK_ENTER);
		typeText("01/02/2025");
		pressKey(KeyEvent.VK_ENTER);
		pressKey(KeyEvent.VK_ESCAPE);
		pressKey(KeyEvent.VK_ESCAPE);
		sent("Field|ORD1]|ORDDATE\\\\01/02/2025|TERMS");
		focused(cust);
		settle(panel);
		assertEquals("01/02/2025", date.getServerValue());
		click(panel, "Cancel");
		sent("Screen.Closed|ORD1]");
	}

	@Test
	void errStatusShowsRedInTheStatusBarAndMovesTheFocus() throws Exception {
		UniquePanel panel = open("FORM", "FRM1]");
		click(panel, "Warn");
		UniqueText note = control(panel, "NOTE");
		focused(note);
		JLabel status = status(panel);
		TestSupport.waitFor(() -> status.getText().equals("The note is not checked"), "the status");
		assertEquals(Color.red, ((StyledLabel) status).getStyleRanges()[0].getFontColor());
		assertSame(note, panel.lastComponent);
		click(panel, "Cancel");
		sent("Screen.Closed|FRM1]");
	}
}
