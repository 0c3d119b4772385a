/*
 * Opens the settings dialog from the workspace's Config button or from a screen's toolbar and
 * changes its General, Web-Update and Poll Display pages through their controls and named private
 * fields. It then compares settings.xml and what AppConfig.readConfig reads back. All three tests
 * share one fresh home and login, so settings saved by one remain for the others. Helpers open the
 * dialog, switch to a page, set a text field by field name, and close with a button, waiting until
 * the dialog is gone.
 */
package unique.workspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.swing.MultilineLabel;

import unique.TestSupport;
import unique.main.AppConfig;
import unique.settings.UniqueSettings;
import unique.settings.UpdateSettings;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueMenuItem;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniqueWorkspace;
import unique.utils.Utilities;

/**
 * Settings (Config): the three pages from the workspace's button panel and from a screen's toolbar,
 * saved to settings.xml by OK and read back as the next start does (AppConfig.readConfig).
 */
class SettingsTest {

	/**
	 * Computed when the class loads, before start runs, from AppConfig.filePath as it is at that
	 * moment.
	 */
	static final File SETTINGS = new File(AppConfig.filePath, "settings.xml");

	@BeforeAll
	static void start() throws Exception {
		TestSupport.freshHome();
		TestSupport.startAndLogin();
	}

	/**
	 * Presses the button and waits for the settings window that opens.
	 */
	static UniqueSettings openConfig(AbstractButton config) throws Exception {
		press(config);
		return TestSupport.waitForWindow(UniqueSettings.class);
	}

	static void showPage(UniqueSettings dialog, String title) throws Exception {
		TestSupport.onEdt(button(dialog, title)::doClick);
	}

	/**
	 * Looks up the page's field by name and sets its text on the event thread.
	 */
	static void set(Object page, String field, String text) throws Exception {
		JTextField f = (JTextField) TestSupport.field(page, field);
		TestSupport.onEdt(() -> f.setText(text));
	}

	/**
	 * Presses the button, then waits until the dialog is no longer showing.
	 */
	static void close(UniqueSettings dialog, String button) throws Exception {
		TestSupport.onEdt(button(dialog, button)::doClick);
		TestSupport.waitFor(() -> !dialog.isShowing(), "the settings dialog to close");
	}

	@Test
	void everyPageIsSavedAndReadBackAtTheNextStart() throws Exception {
		UniqueSettings dialog = openConfig(Tools.panelButton("Config"));

		// General: the edit colour from the colour chooser, both toggles, the image path from the folder chooser
		press(button(dialog, "Edit Color"));
		ColorChooserPanel colors = TestSupport.waitForComponent(ColorChooserPanel.class, c -> true);
		// The yellow swatch is found by its tooltip, RGB 255, 255, 0.
		TestSupport.onEdt(TestSupport.findAll(colors, AbstractButton.class,
				b -> "RGB 255, 255, 0".equals(b.getToolTipText())).get(0)::doClick);
		AbstractButton edit = button(dialog, "Edit Color");
		// The Edit Color button takes the chosen colour as its background.
		TestSupport.waitFor(() -> Color.YELLOW.equals(edit.getBackground()), "the new edit colour");
		TestSupport.onEdt(button(dialog, "Toggles")::doClick);
		// Each named check box is flipped once; after the save, debug and menuSave read back as 1.
		for (JCheckBox box : TestSupport.findAll(dialog, JCheckBox.class, b -> b.getName() != null))
			TestSupport.onEdt(box::doClick);
		TestSupport.onEdt(button(dialog, "Image Path")::doClick);
		// Created under the test home, so it is the path imagePath must hold after the save.
		File images = Files.createTempDirectory(TestSupport.HOME.toPath(), "images").toFile();
		press(button(dialog, "Browse..."));
		JFileChooser chooser = TestSupport.waitForComponent(JFileChooser.class, c -> true);
		TestSupport.onEdt(() -> {
			chooser.setSelectedFile(images);
			chooser.approveSelection();
		});
		// The chooser must be gone before the next page is shown.
		waitUntilGone(JFileChooser.class);

		// Web-Update: a manual proxy with every field missing is refused with one message naming them all
		showPage(dialog, "Web-Update Settings");
		UpdateSettings update = (UpdateSettings) dialog.getPageList().getPage(1);
		TestSupport.onEdt(((AbstractButton) TestSupport.field(update, "manualRadio"))::doClick);
		// All four proxy fields are blanked, and the password holds & and < so that its storage
		// can be checked.
		for (String field : new String[] { "addressField", "portField", "userField", "serverField" })
			set(update, field, "");
		set(update, "passField", "pw&<1");
		// A snapshot taken before the refused OK proves the refusal writes nothing.
		byte[] before = Files.readAllBytes(SETTINGS.toPath());
		press(button(dialog, "OK"));
		Window error = windowWith(UniqueMessagePanel.class);
		String message = TestSupport.findAll(error, MultilineLabel.class, l -> true).get(0).getText();
		for (String missing : new String[] { "Proxy Adddress", "Proxy Port", "Proxy User", "Server Update Location" })
			assertTrue(message.contains(missing), message);
		TestSupport.onEdt(button(error, "OK")::doClick);
		waitUntilGone(UniqueMessagePanel.class);
		assertTrue(dialog.isShowing());
		// After the error, the dialog stays open and settings.xml is unchanged byte for byte.
		assertArrayEquals(before, Files.readAllBytes(SETTINGS.toPath()));
		set(update, "addressField", "127.0.0.1");
		set(update, "portField", "3128");
		set(update, "userField", "p&<user>");
		set(update, "serverField", "http://127.0.0.1:1/upd/");
		// Clicking this box makes autoUpdate read back as false.
		TestSupport.onEdt(((AbstractButton) TestSupport.field(update, "updatesField"))::doClick);

		// Poll Display: the last of None and the serial ports found
		showPage(dialog, "Poll Display Settings");
		List<JRadioButton> ports = TestSupport.findAll(dialog, JRadioButton.class, b -> b.isShowing());
		// The last showing radio button is the last port in the list, or None when no port is
		// found.
		JRadioButton port = ports.get(ports.size() - 1);
		TestSupport.onEdt(port::doClick);

		close(dialog, "OK");
		// The new edit colour is in use as soon as OK closes the dialog, before any re-read.
		assertEquals(Color.YELLOW, Utilities.editColor);
		String xml = new String(Files.readAllBytes(SETTINGS.toPath()), "ISO-8859-1");
		// The password is stored as Base64 of its bytes, so & and < need no XML escaping.
		assertTrue(xml.contains("<proxyPass>" + Base64.getEncoder().encodeToString("pw&<1".getBytes()) + "</proxyPass>"), xml);

		// Re-reads settings.xml as the next start would.
		AppConfig.readConfig();
		assertEquals("255,255,0", AppConfig.getProperty("editColor", ""));
		assertEquals("1", AppConfig.getProperty("debug", ""));
		assertEquals("1", AppConfig.getProperty("menuSave", ""));
		assertEquals(images.getPath(), AppConfig.getProperty("imagePath", ""));
		assertEquals("http://127.0.0.1:1/upd/", AppConfig.getProperty("WebPath", ""));
		assertEquals("false", AppConfig.getProperty("autoUpdate", ""));
		assertEquals(port.getText(), AppConfig.getProperty("pollDisplay", ""));
		// The proxy values come back in the order address, port, user, password, with & and < kept
		// as typed.
		assertArrayEquals(new String[] { "127.0.0.1", "3128", "p&<user>", "pw&<1" }, AppConfig.getProxyParms());
	}

	@Test
	void theDefaultProxyKeepsOnlyAUserAndPassword() throws Exception {
		// Two rounds: a blank user with a typed password, then the user u with the password p.
		String[][] rounds = { { "", "typed" }, { "u", "p" } };
		for (String[] round : rounds) {
			UniqueSettings dialog = openConfig(Tools.panelButton("Config"));
			showPage(dialog, "Web-Update Settings");
			UpdateSettings update = (UpdateSettings) dialog.getPageList().getPage(1);
			TestSupport.onEdt(((AbstractButton) TestSupport.field(update, "defaultRadio"))::doClick);
			set(update, "userField", round[0]);
			set(update, "passField", round[1]);
			close(dialog, "OK");
			AppConfig.readConfig();
			String xml = new String(Files.readAllBytes(SETTINGS.toPath()), "ISO-8859-1");
			// With a blank user, no proxy is kept, so no proxy parameters are read back and no
			// proxy element is saved.
			if (round[0].equals("")) {
				// no user: no proxy at all, and the password typed is dropped
				assertNull(AppConfig.getProxyParms());
				assertFalse(xml.contains("<proxy>"), xml);
			} else {
				// With a user under the default proxy, the server is saved empty, and the address
				// and port read back as empty strings.
				assertTrue(xml.contains("<proxyServer></proxyServer>"), xml);
				assertArrayEquals(new String[] { "", "", "u", "p" }, AppConfig.getProxyParms());
			}
		}
	}

	@Test
	void configFromAScreenToolbarAndCancelChangesNothing() throws Exception {
		JTree tree = (JTree) TestSupport.field(UniqueWorkspace.menuFrame, "menuTree");
		TestSupport.onEdt(() -> {
			Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				Object item = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (item instanceof UniqueMenuItem && ((UniqueMenuItem) item).getActionCommand().endsWith("\u00fdFORM"))
					UniqueWorkspace.menuFrame.invokeMenuOption(((UniqueMenuItem) item).getActionCommand());
			}
		});
		UniqueJDialog screen = TestSupport.waitForWindow(UniqueJDialog.class);
		AbstractButton config = TestSupport.waitForComponent(AbstractButton.class, b -> "bar_Config".equals(b.getName()));
		// A snapshot of the file, the debug value and the edit colour lets Cancel be checked
		// against all three.
		byte[] before = Files.readAllBytes(SETTINGS.toPath());
		String debug = AppConfig.getProperty("debug", "0");
		Color edit = Utilities.editColor;

		UniqueSettings dialog = openConfig(config);
		// Opened from the toolbar, the dialog is owned by the screen rather than the workspace.
		assertSame(screen, dialog.getOwner());
		TestSupport.onEdt(button(dialog, "Toggles")::doClick);
		TestSupport.onEdt(TestSupport.findAll(dialog, JCheckBox.class, b -> "debug".equals(b.getName())).get(0)::doClick);
		showPage(dialog, "Web-Update Settings");
		set(dialog.getPageList().getPage(1), "serverField", "http://elsewhere/");
		// Cancel must discard the debug flip and the new server address.
		close(dialog, "Cancel");

		assertEquals(debug, AppConfig.getProperty("debug", "0"));
		assertEquals(edit, Utilities.editColor);
		assertArrayEquals(before, Files.readAllBytes(SETTINGS.toPath()));
	}
}
