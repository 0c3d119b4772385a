package unique.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.io.File;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import unique.TestSupport;
import unique.main.AppConfig;
import unique.ui.UniquePanel;
import unique.ui.UniqueProgressPanel;

/** Job 3: GenSheet and GenSheetRet write a real .xls under <user.home>/Unique with a progress dialog that closes. */
class SheetTest {

	@Test
	void genSheetRetAnswersAndALaterGenSheetClosesItsOwnProgress() throws Exception {
		startWithLog(null);
		// whether this desktop opens a spreadsheet (under bare Xvfb it cannot: the client then says so)
		File probe = File.createTempFile("probe", ".xls");
		boolean opens = true;
		try {
			java.awt.Desktop.getDesktop().open(probe);
		} catch (Exception e) {
			opens = false;
		}

		UniquePanel order = openScreen("ORDERS", "ORD1]");
		JTextField cust = (JTextField) TestSupport.findAll(order, JTextField.class, c -> "CUSTNO".equals(c.getName())).get(0);
		TestSupport.onEdt(() -> cust.setText("1001"));
		click(order, "Spreadsheet");
		if (!opens)
			assertTrue(closeMessageBox().startsWith("Could not open the Spreadsheet " + AppConfig.filePath + "order-alice.xls"));
		sent("GenSheetRet|ORD1]");
		Sheet sheet = Workbook.getWorkbook(new File(AppConfig.filePath, "order-alice.xls")).getSheet(0);
		assertEquals("Order", sheet.getName());
		assertEquals("Customer", sheet.getCell(0, 0).getContents());
		assertTrue(sheet.getCell(0, 0).getCellFormat().getFont().getBoldWeight() > 400);
		assertEquals(CellType.NUMBER, sheet.getCell(1, 0).getType());
		assertEquals("1001", sheet.getCell(1, 0).getContents());
		assertEquals("Article B200", sheet.getCell(1, 6).getContents());
		click(order, "Cancel");
		sent("Screen.Closed|ORD1]");

		// the next export (from the menu) shows its progress on the workspace and closes it when done
		runMenu("SHEET");
		if (!opens)
			assertTrue(closeMessageBox().startsWith("Could not open the Spreadsheet"));
		TestSupport.waitFor(() -> new File(AppConfig.filePath, "sales-alice.xls").exists() && !showing(UniqueProgressPanel.class),
				"the export to end");
		sheet = Workbook.getWorkbook(new File(AppConfig.filePath, "sales-alice.xls")).getSheet(0);
		assertEquals("Sales", sheet.getName());
		assertEquals("February", sheet.getCell(0, 2).getContents());
		assertEquals(1350.5, ((jxl.NumberCell) sheet.getCell(1, 2)).getValue());
		Thread.sleep(500);
		assertTrue(!showing(UniqueProgressPanel.class), "no progress dialog is left");
	}
}
