/*
 * Drives favorites end to end through the menu tree's popup and the Favorites button, and checks
 * each result by parsing settings.xml. The seeded settings hold two favorites, and after login the
 * test waits for "Gone" to leave the file while "Orders" stays. A duplicate name is refused,
 * Cancel adds nothing, and a name full of XML special characters is saved escaped. Clicking that
 * favorite runs its option. Deleting it is first answered No, which keeps it, then Yes, which
 * removes it.
 */
package unique.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;

import unique.TestSupport;
import unique.main.AppConfig;

/** Job 4: favorites added, refused, cancelled, run, deleted and dropped at MenuLoad, kept in settings.xml. */
class FavoritesTest {

	@Test
	void addsRunsDeletesAndDropsFavorites() throws Exception {
		TestSupport.freshHome();
		copyOutputToLog();
		int port = TestSupport.startServer();
		// The settings are written after the server has started because the saved machine must
		// carry the server's port.
		writeSettings("<machines><machine host=\"127.0.0.1\" port=\"" + port + "\" user=\"alice\" image=\"\" name=\"Local\""
				+ " fileDir=\"\" lastMenu=\"\"><favorites><favorite name=\"Gone\" path=\"\u00fc9\u00fdp\u00fdGONE\"/>"
				+ "<favorite name=\"Orders\" path=\"0\u00fc0\u00fdp\u00fdORDERS\"/></favorites></machine></machines>"
				+ "<colors></colors><autoUpdate>false</autoUpdate><debug>0</debug><menuSave>0</menuSave>");
		TestSupport.login(TestSupport.startClient(), port, "alice", "secret");
		// Polled rather than asserted at once, because the stale entry leaves the file only some
		// time after login returns.
		TestSupport.waitFor(() -> !has("Gone"), "the stale favorite dropped");
		assertTrue(has("Orders"));

		JTree tree = Sessions.tree();
		addFavorite(tree, "Orders");
		// Giving the new favorite the name of an existing one brings up a refusal message, which
		// OK dismisses.
		TestSupport.waitForComponent(JTextComponent.class, c -> c.getText().equals("Favorite Name already in use"));
		click("OK");
		// Cancel must leave the file as it is. The next name holds an ampersand, quotes and angle
		// brackets to test how they are stored.
		addFavorite(tree, null);
		addFavorite(tree, "Q&A \"<1>\"");
		TestSupport.waitFor(() -> has("Q&A \"<1>\""), "the new favorite saved");
		// The name must be stored with XML entities, and the default name offered in the dialog
		// must appear nowhere in the file.
		assertTrue(readSettings().contains("<favorite name=\"Q&amp;A &quot;&lt;1&gt;&quot;\" path=\"\u00fc2\u00fdp\u00fdABOUT\"/>"));
		assertFalse(readSettings().contains("About this server"));

		// The Favorites button lists them; a click runs the option, right-click Delete asks first.
		showFavorites();
		click("Q&A \"<1>\"");
		waitForLog("alice <- MenuRun|\\2|p|ABOUT");
		click("OK");
		// The popup is reopened on each round, since answering the confirmation leaves it closed
		// or stale.
		for (String answer : new String[] { "No", "Yes" }) {
			showFavorites();
			JideButton link = TestSupport.waitForComponent(JideButton.class, b -> "Q&A \"<1>\"".equals(b.getText()));
			// A right-button press flagged as the popup trigger is what brings up the link's
			// Delete item.
			TestSupport.onEdt(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, 3)));
			click("Delete...");
			click(answer);
			TestSupport.idle();
			assertTrue(has("Q&A \"<1>\"") == answer.equals("No"), answer);
		}
		// The other favorite survives the deletion.
		assertTrue(has("Orders"));
	}

	/** Opens the Favorites popup with the button (closing one left open, as the button toggles it). */
	private static void showFavorites() throws Exception {
		Object buttons = TestSupport.field(unique.ui.UniqueWorkspace.frame, "buttPane");
		JidePopup popup = (JidePopup) TestSupport.field(buttons, "popup");
		// The popup may still be null, so it is checked before asking whether it is showing.
		if (popup != null && popup.isPopupVisible())
			TestSupport.onEdt(popup::hidePopupImmediately);
		clickCommand("Favorites");
	}

	/** Right-click on the leaf, Add to Favorites, the name typed and OK (null: Cancel). */
	private static void addFavorite(JTree tree, String name) throws Exception {
		Sessions.mouse(tree, "About this server", MouseEvent.MOUSE_PRESSED, 1, true);
		click("Add to Favorites");
		// The name dialog is found by its text field, which opens holding the leaf's own text as
		// the proposed name.
		JTextField field = TestSupport.waitForComponent(JTextField.class, f -> "About this server".equals(f.getText()));
		if (name != null)
			TestSupport.onEdt(() -> field.setText(name));
		click(name == null ? "Cancel" : "OK");
	}

	/** Whether settings.xml, read as XML, holds a favorite with this name. */
	private static boolean has(String favorite) {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(AppConfig.filePath, "settings.xml")).getElementsByTagName("favorite");
			for (int i = 0; i < list.getLength(); i++)
				if (((Element) list.item(i)).getAttribute("name").equals(favorite))
					return true;
			return false;
		} catch (Exception e) {
			// A file that cannot be read or parsed counts as not holding the favorite, so polling
			// callers simply try again.
			return false;
		}
	}
}
