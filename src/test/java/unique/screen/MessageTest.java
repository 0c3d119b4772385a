package unique.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;
import static unique.screen.Screens.*;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.swing.StyledLabel;

import unique.TestSupport;
import unique.ui.UniquePanel;
import unique.ui.UniqueProgressPanel;
import unique.ui.UniqueQuestionPanel;
import unique.ui.UniqueWorkspace;

/** Job 5: messages from the server. */
class MessageTest {

	static UniqueWorkspace ws;

	@BeforeAll
	static void start() throws Exception {
		ws = session();
	}

	@Test
	void messagesQuestionsProgressAndStatusAreShownAndAnswered() throws Exception {
		// SessHdg, SessAcc and SessDate came with the menu
		assertTrue(ws.getTitle().endsWith(" - alice on " + System.getProperty("os.name")), ws.getTitle());
		assertEquals("DEMO", label("accountLabel"));
		assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), label("timeLabel"));
		UniquePanel panel = open("ORDERS", "ORD1]");
		// Question: OK sends Answer with the text; the Message it brings: OK sends Screen.Closed
		typeText("77");
		click(panel, "Lookup");
		assertEquals("Search the articles for:", answerBox(UniqueQuestionPanel.class, "bolts", "OK"));
		sent("Answer|Q.FIND|bolts");
		assertEquals("You searched for \"bolts\".\nArticles A100, B200 and C300 are on file.", closeMessageBox());
		sent("Screen.Closed|M.FOUND");
		// Cancel sends X
		click(panel, "Lookup");
		answerBox(UniqueQuestionPanel.class, "bolts", "Cancel");
		sent("Answer|Q.FIND|X");
		// Display shows progress while the server keeps the client listening; then Status and the Message
		click(panel, "Save");
		UniqueProgressPanel progress = TestSupport.waitForComponent(UniqueProgressPanel.class, p -> true);
		JTextArea text = TestSupport.findAll(progress, JTextArea.class, c -> true).get(0);
		JProgressBar bar = TestSupport.findAll(progress, JProgressBar.class, c -> true).get(0);
		TestSupport.waitFor(() -> text.getText().equals("Pricing the lines...") && bar.getValue() == 60, "the second Display");
		assertTrue(closeMessageBox().startsWith("Order saved for customer"));
		assertTrue(status(panel).getText().startsWith("Order for customer"));
		assertEquals(Color.blue, ((StyledLabel) status(panel)).getStyleRanges()[0].getFontColor());
		TestSupport.waitFor(() -> !progress.isShowing(), "the progress box to close");
		sent("Screen.Closed|M.SAVED");
		click(panel, "Cancel");
		sent("Screen.Closed|ORD1]");
		// Err on the workspace: a program the server does not have
		runMenu("MISSING");
		assertEquals("There is no program called MISSING", closeMessageBox());
	}

	static String label(String name) throws Exception {
		return ((JLabel) ((LabelStatusBarItem) TestSupport.field(ws, name)).getComponent()).getText();
	}
}
