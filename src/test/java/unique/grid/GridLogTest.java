package unique.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unique.TestSupport.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import unique.TestSupport;
import unique.controls.UniqueTable;
import unique.ui.UniquePanel;

/** Job 7: the paged, row-select grid of the Activity log screen. */
class GridLogTest {

	@BeforeAll
	static void start() throws Exception {
		startWithLog(null);
	}

	@AfterEach
	void closeScreens() throws Exception {
		TestSupport.closeScreens();
	}

	@Test
	void scrollingPagesHeadersSortAndEnterSelects() throws Exception {
		UniquePanel panel = openScreen("LOG", "LOG1]");
		JTable table = Grids.grid(panel, "LOG").getMainTable();
		assertEquals(20, table.getRowCount());
		// Grid.Refresh.Row 20: scrolling row 20 into view asks for the rows after it
		TestSupport.onEdt(() -> table.scrollRectToVisible(table.getCellRect(19, 0, true)));
		sent("Grid.Refresh.Request|LOG1]|LOG|21");
		TestSupport.waitFor(() -> table.getRowCount() == 40 && "40".equals(table.getValueAt(39, 0)), "the next page");
		settle(panel);
		// a header click sorts by the column, a second one the other way, a third one back to the server's order
		Grids.clickHeader(table, 5);
		Grids.clickHeader(table, 5);
		assertEquals("40", table.getValueAt(0, 0));
		Grids.clickHeader(table, 5);
		assertEquals("1", table.getValueAt(0, 0));
		// Enter tells the server which row is chosen and moves down
		pressKey(KeyEvent.VK_ENTER);
		sent("Grid.Select.Request|LOG1]|LOG|0\\1");
		settle(panel);
		// sorted the other way, Enter on the second row shown (row 39) tells the server row 39
		Grids.clickHeader(table, 5);
		Grids.clickHeader(table, 5);
		Grids.clickCell(table, 1, 1);
		settle(panel);
		pressKey(KeyEvent.VK_ENTER);
		sent("Grid.Select.Request|LOG1]|LOG|1\\39");
		settle(panel);
		// Down goes to the next row shown, row 38 (its press alone: a release posted with it would come before the
		// move lands, where a keyboard's comes after, and the grid arrives again at the row the release finds)
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		settle(panel);
		pressKey(KeyEvent.VK_ENTER);
		sent("Grid.Select.Request|LOG1]|LOG|1\\38");
		settle(panel);
		click(panel, "Cancel");
		sent("Screen.Closed|LOG1]");
	}

	@Test
	void serverInstructionsRemoveColourAndKeyRows() throws Exception {
		UniquePanel panel = openScreen("LOG", "LOG1]");
		UniqueTable grid = Grids.grid(panel, "LOG");
		// Grid.Delete.Verb 2 and 2 removes rows 2 and 3
		click(panel, "Remove rows");
		TestSupport.waitFor(() -> "4".equals(Grids.cell(grid, 2, 1)), "rows 2 and 3 removed");
		settle(panel);
		// Server.Grid.DeleteRows.Request is carried out and confirmed
		click(panel, "Server delete");
		sent("Server.Grid.DeleteRows.Confirm|LOG1]|LOG|1\\1");
		TestSupport.waitFor(() -> "4".equals(Grids.cell(grid, 1, 1)), "row 1 removed");
		settle(panel);
		// Grid.Row.Colour on rows 1 to 3
		click(panel, "Lock rows");
		TestSupport.waitFor(() -> new Color(0xDDDDDD).equals(Grids.model(grid).getCellObject(2, 6).style.getBackground()), "grey rows");
		settle(panel);
		// Grid.FuncKey.ColRow gives the first cell of row 1 F2, which then sends Select/Drill
		click(panel, "Row keys");
		settle(panel);
		TestSupport.onEdt(() -> grid.getMainTable().setRowSelectionInterval(0, 0));
		settle(panel);
		pressKey(KeyEvent.VK_F2);
		sent("Button|LOG1]|Select/Drill|LOG");
		settle(panel);
		click(panel, "Cancel");
		sent("Screen.Closed|LOG1]");
	}

	@Test
	void anAttachmentAtAnHttpsAddressIsFetchedFromThatAddress() throws Exception {
		// a local HTTPS server with a certificate made here, which the client is told to trust
		File store = new File(TestSupport.HOME, "local.p12");
		store.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass",
				"secret", "-keyalg", "RSA", "-alias", "local", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start().waitFor();
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
		managers.init(keys, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		List<String> asked = new CopyOnWriteArrayList<>();
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("PDF".getBytes());
			exchange.close();
		});
		server.start();
		try {
			UniquePanel panel = openScreen("LOG", "LOG1]");
			UniqueTable grid = Grids.grid(panel, "LOG");
			String address = "https://127.0.0.1:" + server.getAddress().getPort() + "/report1.pdf";
			TestSupport.onEdt(() -> Grids.model(grid).getCellObject(0, 4).serverValue = "Report1.pdf^" + address);
			// the click comes later on the event thread: with no desktop to open the file, an error box is shown
			JTable table = grid.getMainTable();
			Rectangle cell = table.getCellRect(0, 3, false);
			SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1)));
			TestSupport.waitFor(() -> asked.contains("/report1.pdf"), "the file fetched from " + address);
			closeMessageBoxIfAny(2000);
			click(panel, "Cancel");
			sent("Screen.Closed|LOG1]");
		} finally {
			server.stop(0);
		}
	}
}
