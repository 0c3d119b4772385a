package unique.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;
import static unique.screen.Screens.*;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.controls.UniqueLabel;
import unique.controls.UniqueTable;
import unique.controls.UniqueTableModel;
import unique.controls.UniqueText;
import unique.ui.UniqueJDialog;
import unique.ui.UniquePanel;

/** Job 6: sub-screens. */
class SubScreenTest {

	@BeforeAll
	static void start() throws Exception {
		session();
	}

	@Test
	void subScreensOpenAtTheirAnchorAndReturnToTheParent() throws Exception {
		UniquePanel panel = open("ORDERS", "ORD1]");
		UniqueJDialog parent = (UniqueJDialog) panel.getParentComp();
		UniqueText cust = control(panel, "CUSTNO");
		// F4 asks for the card; its ScreenLoad opens just below its anchor, CUSTNO, in front of the parent
		typeText("77");
		pressKey(KeyEvent.VK_F4);
		UniquePanel card = screen("CARD1]");
		UniqueJDialog cardDialog = (UniqueJDialog) card.getParentComp();
		Point anchor = cust.getLocationOnScreen();
		assertEquals(new Point(anchor.x, anchor.y + cust.getHeight()), cardDialog.getLocation());
		assertSame(parent, cardDialog.getOwner());
		assertEquals("Customer number: 77", ((UniqueLabel) control(card, "Customer number: 77")).getText());
		// closing it tells the parent's server side once the card has read what its closing Status keeps it
		// listening for, so the reply reaches the parent, which carries on where it was
		click(card, "Close");
		sent("Screen.Closed|CARD1]");
		TestSupport.waitFor(() -> !cardDialog.isShowing(), "the card to close");
		UniqueLabel name = control(panel, "CUSTNAME");
		TestSupport.waitFor(() -> "Card closed for customer 77".equals(name.getText()), "the parent's reply");
		settle(panel);
		focused(cust);
		// Grid.Populate.Level copies the parent grid's rows into the sub-screen's grid
		click(panel, "Details");
		UniquePanel details = screen("DET1]");
		UniqueTableModel lines = model(control(panel, "LINES"));
		UniqueTableModel copy = model(control(details, "COPY"));
		assertEquals("A100", lines.getValueAt(0, 1));
		assertEquals(lines.getRowCount(), copy.getRowCount());
		for (int row = 0; row < lines.getRowCount(); row++)
			for (int col = 1; col <= 6; col++)
				assertEquals(lines.getValueAt(row, col), copy.getValueAt(row, col), row + "," + col);
		// keys typed in the parent as soon as the sub-screen is gone, while it reads the Status pushed to it, wait
		// for the parent's reply to Screen.Closed, then go to the field the parent's focus is on
		((Window) details.getParentComp()).addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				postKey(parent, KeyEvent.VK_8, 0, '8');
				postKey(parent, KeyEvent.VK_8, 0, '8');
				postKey(parent, KeyEvent.VK_ENTER, 0, KeyEvent.CHAR_UNDEFINED);
			}
		});
		click(details, "Close");
		sent("Screen.Closed|DET1]");
		sent("Field|ORD1]|CUSTNO\\77\\88");
		assertTrue(log.indexOf("<- Screen.Closed|DET1]") < log.indexOf("<- Field|ORD1]|CUSTNO\\77\\88"), log.toString());
		TestSupport.waitFor(() -> "Customer no. 88".equals(name.getText()), "the parent's reply to the typed keys");
		settle(panel);
		focused(control(panel, "ORDDATE"));
		click(panel, "Cancel");
		sent("Screen.Closed|ORD1]");
	}

	static UniqueTableModel model(UniqueTable grid) {
		return (UniqueTableModel) grid.getTableModel();
	}
}
