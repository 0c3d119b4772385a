/*
 * Sends files and clipboard text from the tools screen and checks that they arrive byte for byte
 * in the upload folder. A one-row .xls built with jxl checks conversion to CSV, including quoting
 * of a comma, and 5000 random bytes check sending in parts. The clipboard test offers data with no
 * flavours to raise the unsupported-format box, then answers it with Retry after putting text on
 * the clipboard, and later with Cancel. Both tests share the screen opened once in login.
 */
package unique.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import unique.TestSupport;
import unique.ui.UniquePanel;

/** Jobs 1 and 2: ExcelCSV and ClientPaste send a file in Transfer parts; it arrives whole in the upload folder. */
class UploadTest {

	/**
	 * Shared by both tests and opened only once, in login.
	 */
	static UniquePanel tools;

	@BeforeAll
	static void login() throws Exception {
		startWithLog(null);
		tools = openScreen("TRANSFERS", "TOOL1]");
	}

	@Test
	void excelCsvOffersSpreadsheetsConvertsXlsAndSendsInParts() throws Exception {
		File dir = Files.createTempDirectory("sheets").toFile();
		File xls = new File(dir, "prices.xls");
		WritableWorkbook book = Workbook.createWorkbook(xls);
		WritableSheet sheet = book.createSheet("Prices", 0);
		// The comma in the label forces CSV quoting, so the row reads "Item, with comma",9.5
		// followed by CRLF.
		sheet.addCell(new Label(0, 0, "Item, with comma"));
		sheet.addCell(new Number(1, 0, 9.5));
		book.write();
		book.close();
		JFileChooser chooser = choose(xls);
		// Some filter must accept csv and xls in any letter case and refuse txt.
		assertTrue(Arrays.stream(chooser.getChoosableFileFilters()).anyMatch(f -> f.accept(new File("a.csv")) && f.accept(new File("b.XLS"))
				&& !f.accept(new File("c.txt"))), "a csv/xls filter is offered");
		assertTrue(closeMessageBox().startsWith("Received prices.csv: "));
		assertEquals("\"Item, with comma\",9.5\r\n", new String(Files.readAllBytes(new File(TestSupport.uploads, "prices.csv").toPath())));

		// 5000 bytes in parts of 2048 (the server's block size): three Transfer requests, the file whole
		byte[] data = new byte[5000];
		// Seed 1 makes the random bytes the same on every run.
		new Random(1).nextBytes(data);
		File csv = new File(dir, "big.csv");
		Files.write(csv.toPath(), data);
		clearLog();
		choose(csv);
		assertTrue(closeMessageBox().startsWith("Received big.csv: 5000 bytes"));
		// 5000 bytes over 2048-byte blocks is 2048 + 2048 + 904, so three parts; the log entry for
		// big.csv carries 3 twice.
		assertTrue(TestSupport.log.indexOf("big.csv|3|3|") > 0);
		assertArrayEquals(data, Files.readAllBytes(new File(TestSupport.uploads, "big.csv").toPath()));

		clearLog();
		click(tools, "Upload CSV");
		JFileChooser cancel = TestSupport.waitForComponent(JFileChooser.class, c -> true);
		// Cancelling the chooser uploads nothing; the client only sends Screen.Closed.
		TestSupport.onEdt(cancel::cancelSelection);
		sent("Screen.Closed|TOOL1]");
	}

	@Test
	void clientPasteSendsClipboardTextAndRetryOrCancelWithoutText() throws Exception {
		// Offers no flavour at all, so the client cannot get text from it.
		Transferable noText = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[0];
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}

			public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
				throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
			}
		};
		TestSupport.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(noText, null));
		click(tools, "Paste");
		JOptionPane box = TestSupport.waitForComponent(JOptionPane.class, p -> "Clipboard Data Format Not Supported".equals(p.getMessage()));
		// The text is placed before Retry is pressed, so the retried paste finds it.
		TestSupport.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Pasted line\n"), null));
		click(box, "Retry");
		String text = closeMessageBox();
		assertTrue(text.startsWith("Received clipboard"), text);
		// The stored path is everything after "Stored as " (10 characters), trimmed.
		File stored = new File(text.substring(text.indexOf("Stored as ") + 10).trim());
		assertEquals("Pasted line\n", new String(Files.readAllBytes(stored.toPath())));

		// The empty clipboard is restored, so the second Paste raises the same box again; Cancel
		// then sends ClientPaste.Closed.
		TestSupport.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(noText, null));
		clearLog();
		click(tools, "Paste");
		click(TestSupport.waitForComponent(JOptionPane.class, p -> "Clipboard Data Format Not Supported".equals(p.getMessage())), "Cancel");
		sent("ClientPaste.Closed|TOOL1]");
	}

	/** Presses Upload CSV and picks the file in the chooser; returns the chooser. */
	private static JFileChooser choose(File file) throws Exception {
		// Presses Upload CSV, then selects and approves the file in the chooser on the event
		// thread.
		click(tools, "Upload CSV");
		JFileChooser chooser = TestSupport.waitForComponent(JFileChooser.class, c -> true);
		TestSupport.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return chooser;
	}
}
