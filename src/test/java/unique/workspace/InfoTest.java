/*
 * Checks the two entries of the workspace's Info popup after a fresh home and login. Network
 * Information must list this machine's host name and a loopback address, and its window goes away
 * with OK. About must be modal, show the product name and version, and be disposed by OK. labels
 * collects a window's label texts, and info presses the Info button only when the wanted entry is
 * not already showing.
 */
package unique.workspace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Window;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import UNIBASE_UPDATER.Forms.NetworkPanel;
import UNIBASE_UPDATER.Forms.UniAboutDialog;
import unique.TestSupport;

/**
 * Info on the workspace's button panel: Network Information lists this machine's addresses, About names
 * the product and its version.
 */
class InfoTest {

	/**
	 * Collects the text of every label in the window, skipping labels whose text is null.
	 */
	static List<String> labels(Window w) {
		List<String> texts = new ArrayList<String>();
		for (JLabel l : TestSupport.findAll(w, JLabel.class, l -> l.getText() != null))
			texts.add(l.getText());
		return texts;
	}

	/** Opens the Info popup (unless it is still up) and presses its entry. */
	static void info(String entry) throws Exception {
		// up becomes true if any showing window has a showing button with this text; only when
		// none does is Info pressed.
		boolean up = false;
		for (Window w : Window.getWindows())
			up |= w.isShowing() && !TestSupport.findAll(w, AbstractButton.class, b -> b.isShowing() && entry.equals(b.getText())).isEmpty();
		if (!up)
			TestSupport.onEdt(Tools.panelButton("Info")::doClick);
		press(TestSupport.waitForComponent(AbstractButton.class, b -> entry.equals(b.getText())));
	}

	@Test
	void networkInformationAndAbout() throws Exception {
		TestSupport.freshHome();
		TestSupport.startAndLogin();

		info("Network Information");
		Window network = windowWith(NetworkPanel.class);
		List<String> texts = labels(network);
		// The host name must appear as a whole label text, while the loopback address may be part
		// of a longer label.
		assertTrue(texts.contains(InetAddress.getLocalHost().getHostName()), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.contains("127.0.0.1")), texts.toString());
		TestSupport.onEdt(button(network, "OK")::doClick);
		waitUntilGone(NetworkPanel.class);

		info("About Unique");
		UniAboutDialog about = TestSupport.waitForWindow(UniAboutDialog.class);
		assertTrue(about.isModal());
		texts = labels(about);
		assertTrue(texts.contains("Unique") && texts.contains("Version 04.00.155"), texts.toString());
		TestSupport.onEdt(button(about, "OK")::doClick);
		// Waits for the dialog to be disposed, not just hidden.
		TestSupport.waitFor(() -> !about.isDisplayable(), "the about box to be disposed");
		assertFalse(about.isShowing());
	}
}
