/*
 * Checks the server's Print command. With no print service installed, the client must report the
 * library's error. A printer built from dynamic proxies is then registered, the platform print
 * dialog is confirmed, and the text the job received is matched against the screen's content. The
 * proxy job stores the printed bytes in a static field that the test thread polls.
 */
package unique.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Window;
import java.lang.reflect.Proxy;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import unique.TestSupport;
import unique.ui.UniquePanel;

/** Job 8: the server's Print reaches its branch: the text goes to the print service chosen in the print dialog. */
class PrintTest {

	/**
	 * Volatile because the print job writes it on another thread while the test thread waits on
	 * it.
	 */
	static volatile String printed = null;

	@Test
	void printHandsTheTextToTheChosenServiceAndSaysSoWithNoPrinter() throws Exception {
		startWithLog(null);
		// This check runs only on machines with no print service.
		if (PrintServiceLookup.lookupPrintServices(null, null).length == 0) {
			runMenu("PRINTOUT");
			assertEquals("Unable to Print Data - services must be non-null and non-empty", closeMessageBox());
		}

		// a printer that keeps what it is sent
		ClassLoader loader = getClass().getClassLoader();
		// The proxy answers by method name only, with just what the print dialog and the job ask
		// of a service.
		PrintService printer = (PrintService) Proxy.newProxyInstance(loader, new Class<?>[] { PrintService.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getName":
			case "toString":
				return "Test printer";
			case "createPrintJob":
				// Each createPrintJob returns a new job proxy; its print reads the Doc's bytes as
				// ISO-8859-1, which maps each byte to one character.
				return Proxy.newProxyInstance(loader, new Class<?>[] { DocPrintJob.class }, (j, m2, a2) -> {
					if (m2.getName().equals("print"))
						printed = new String(((Doc) a2[0]).getStreamForBytes().readAllBytes(), "ISO-8859-1");
					// getPrintService returns the outer printer proxy p, getAttributes returns an
					// empty set, and every other job method returns null.
					return m2.getName().equals("getPrintService") ? p
							: m2.getName().equals("getAttributes") ? new HashPrintJobAttributeSet() : null;
				});
			case "getSupportedDocFlavors":
				// Only AUTOSENSE is offered, so the client's document is sent as a plain byte
				// stream.
				return new DocFlavor[] { DocFlavor.INPUT_STREAM.AUTOSENSE };
			case "isDocFlavorSupported":
				return true;
			case "getAttributes":
				return new HashPrintServiceAttributeSet();
			case "getSupportedAttributeCategories":
				return new Class<?>[0];
			case "equals":
				// Equality is identity, and a constant hash code stays consistent with it, so the
				// dialog can match the same printer it listed.
				return p == a[0];
			case "hashCode":
				return 1;
			default:
				// Any other boolean method answers false, because returning null for a primitive
				// boolean from a proxy throws a NullPointerException.
				return m.getReturnType() == boolean.class ? false : null;
			}
		});
		// The lookup offers only this printer, and it is also the default, so the dialog shows it
		// from here on.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return new PrintService[] { printer };
			}

			public PrintService[] getPrintServices() {
				return new PrintService[] { printer };
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}

			public PrintService getDefaultPrintService() {
				return printer;
			}
		});
		UniquePanel tools = openScreen("TRANSFERS", "TOOL1]");
		click(tools, "Print");
		// The match is limited to the JDK's sun.print.ServiceDialog, so the screen's own Print
		// button cannot match.
		JButton print = TestSupport.waitForComponent(JButton.class, b -> "Print".equals(b.getText())
				&& SwingUtilities.getWindowAncestor(b).getClass().getName().equals("sun.print.ServiceDialog"));
		Window dialog = SwingUtilities.getWindowAncestor(print);
		SwingUtilities.invokeLater(print::doClick);
		// Waits for both the text and the dialog closing, so no dialog is left for later tests.
		TestSupport.waitFor(() -> printed != null && !dialog.isShowing(), "the text printed");
		// Dots match any character, so the date and time of printing may vary.
		assertTrue(printed.matches("Tools screen printed by alice on ../../.... at ..:..:..\r\nColour: 3366CC\r\nSize: \r\n"), printed);
	}
}
