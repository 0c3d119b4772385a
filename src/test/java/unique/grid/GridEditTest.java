package unique.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unique.TestSupport.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jxl.Sheet;
import jxl.Workbook;
import unique.TestSupport;
import unique.controls.UniqueTable;
import unique.controls.UniqueTableBorder;
import unique.controls.UniqueTableModel;
import unique.ui.UniquePanel;

/** Job 7: the order lines grid of the Order entry screen, and the sortable grid the Stock count screen opens on. */
class GridEditTest {

	@BeforeAll
	static void start() throws Exception {
		startWithLog(null);
	}

	@AfterEach
	void closeScreens() throws Exception {
		TestSupport.closeScreens();
	}

	/** Opens the order screen, enters customer 1001 and goes on with Enter to the first cell of LINES. */
	private static UniqueTable intoGrid(UniquePanel panel) throws Exception {
		UniqueTable grid = Grids.grid(panel, "LINES");
		typeText("1001");
		for (int i = 0; i < 4; i++) {
			pressKey(KeyEvent.VK_ENTER);
			settle(panel);
		}
		TestSupport.waitFor(() -> grid.getMainTable().isEditing() && grid.getMainTable().getEditingRow() == 0, "editing LINES");
		// a grid drops the first key that comes within 500 ms of a move between fields
		Thread.sleep(600);
		return grid;
	}

	@Test
	void cellsAreCheckedRowsComeAndGoAndTheGridExports() throws Exception {
		UniquePanel panel = openScreen("ORDERS", "ORD1]");
		UniqueTable grid = Grids.grid(panel, "LINES");
		assertEquals(2, grid.getMainTable().getRowCount());
		assertEquals("A100", Grids.cell(grid, 1, 1));
		assertEquals("19.90", Grids.cell(grid, 2, 4));
		intoGrid(panel);
		// a cell goes to the server with its old and new value, column and row; the reply fills the description
		typeText("C300");
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|ORD1]|LINES\\A100\\C300\\1\\1|LINES\\3\\1");
		TestSupport.waitFor(() -> Grids.cell(grid, 1, 2).equals("Article C300"), "the description");
		settle(panel);
		// Grid.Insert.Verb puts a row on top, the server's insert request at row 3 is confirmed
		click(panel, "Rows");
		sent("Server.Grid.InsertRows.Confirm|ORD1]|LINES|3\\1");
		settle(panel);
		assertEquals(4, grid.getMainTable().getRowCount());
		assertEquals("4.75", Grids.cell(grid, 1, 4));
		assertEquals("", Grids.cell(grid, 3, 1));
		assertEquals("B200", Grids.cell(grid, 4, 1));
		// the check-box column Tax shows check boxes, ticked for true and clear in the blank row
		assertTrue(((AbstractButton) Grids.rendered(grid.getMainTable(), 0, 5)).isSelected());
		assertFalse(((AbstractButton) Grids.rendered(grid.getMainTable(), 2, 5)).isSelected());
		// the toolbar asks the server and its Confirm inserts and deletes the row in focus
		click(panel, "Ins Row");
		sent("Grid.InsertRows.Request|ORD1]|LINES|3\\1");
		TestSupport.waitFor(() -> grid.getMainTable().getRowCount() == 5, "the inserted row");
		settle(panel);
		click(panel, "Del Row");
		sent("Grid.DeleteRows.Request|ORD1]|LINES|3\\1");
		TestSupport.waitFor(() -> grid.getMainTable().getRowCount() == 4, "the deleted row");
		settle(panel);
		// a check-box cell edits as a check box: Space ticks it, Enter sends it
		Grids.clickCell(grid.getMainTable(), 2, 5);
		TestSupport.waitFor(() -> focusOwner() instanceof JCheckBox, "the check box of row 3");
		pressKey(KeyEvent.VK_SPACE, 0, ' ');
		TestSupport.waitFor(() -> "true".equals(Grids.cell(grid, 3, 6)) && focusOwner() == grid.getMainTable(), "row 3 ticked");
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|ORD1]|LINES\\false\\true\\6\\3");
		settle(panel);
		// Ctrl+E writes a spreadsheet titled by the screen and its excel label
		long since = System.currentTimeMillis();
		pressKey(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
		File xls = Grids.tempFile("export", ".xls", since);
		closeMessageBoxIfAny(5000);
		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		assertEquals("Order entry", sheet.getCell(0, 0).getContents());
		assertEquals("Customer number:", sheet.getCell(0, 1).getContents());
		assertEquals("Item", sheet.getCell(0, 3).getContents());
		assertEquals("C300", sheet.getCell(0, 4).getContents());
		assertEquals(4.75, ((jxl.NumberCell) sheet.getCell(3, 4)).getValue());
		assertEquals("B200", sheet.getCell(0, 7).getContents());
		// with no printer Client Print Table ends in its error
		click(panel, "Print Table");
		assertTrue(closeMessageBoxIfAny(15000).startsWith("Could not Print Grid Contents"));
		click(panel, "Cancel");
		sent("Screen.Closed|ORD1]");
	}

	@Test
	void serverRowsCarryTheirKeysAndLockAndAnOpenEditDeniesAnInsert() throws Exception {
		UniquePanel panel = openScreen("ORDERS", "ORD1]");
		UniqueTable grid = intoGrid(panel);
		AbstractButton drill = TestSupport.findAll(panel.getRootPane(), AbstractButton.class, b -> "Select/Drill".equals(b.getText())).get(0);
		// two Ups typed while the reply is owed wait for the rows it inserts, and each goes once the one before is
		// answered; Grid.RowLock: Up from the first cell sends it even unchanged (here A100 on row 2)
		click(panel, "Rows");
		pressKey(KeyEvent.VK_UP);
		pressKey(KeyEvent.VK_UP);
		sent("Server.Grid.InsertRows.Confirm|ORD1]|LINES|3\\1");
		sent("Field|ORD1]|LINES\\\\\\1\\3|LINES\\1\\2");
		sent("Field|ORD1]|LINES\\A100\\A100\\1\\2|LINES\\1\\1");
		settle(panel);
		assertEquals("C300", Grids.cell(grid, 1, 1));
		assertEquals("A100", Grids.cell(grid, 2, 1));
		// Grid.FuncKey.Row counts rows from 1: row 1 has F2, row 2 none, and no row is added for them
		assertEquals(4, grid.getMainTable().getRowCount());
		assertFalse(Grids.model(grid).getCellObject(1, 1).barInfo.contains("F2"));
		TestSupport.waitFor(drill::isEnabled, "F2 on row 1");
		pressKey(KeyEvent.VK_F2);
		sent("Field|ORD1]|LINES\\C300\\C300\\1\\1|LINES\\1\\1@Button|ORD1]|Select/Drill|LINES\\1\\1");
		settle(panel);
		// a price sent from a cell: the server's insert request comes while the next cell is edited
		pressKey(KeyEvent.VK_ENTER);
		settle(panel);
		pressKey(KeyEvent.VK_ENTER);
		settle(panel);
		typeText("7.5");
		pressKey(KeyEvent.VK_ENTER);
		sent("Server.Grid.InsertRows.Denied|ORD1]|LINES|1\\1");
		settle(panel);
		assertEquals(4, grid.getMainTable().getRowCount());
		click(panel, "Cancel");
		sent("Screen.Closed|ORD1]");
	}

	/** The Stock count screen opens on its grid, which a header click sorts. */
	@Test
	void aScreenOpensOnItsGridAndSortedRowsKeepTheirNumbers() throws Exception {
		UniquePanel panel = openScreen("STOCK", "STK1]");
		JTable table = Grids.grid(panel, "STOCK").getMainTable();
		// the window sized again as it opens, as a window manager does, lays the columns out again: the first
		// focus stays in the edit of Item on row 1
		Window window = SwingUtilities.getWindowAncestor(panel);
		onEdt(() -> {
			window.setSize(window.getWidth() + 40, window.getHeight());
			window.validate();
		});
		TestSupport.waitFor(() -> table.isEditing() && table.getEditingRow() == 0 && table.getEditingColumn() == 1
				&& focusOwner() == table.getEditorComponent(), "the edit of Item on row 1");
		// sorted by Bin, the second row shown is row 4: what is typed there, the server's populate of row 4 and
		// Del Row on the last row shown (row 3) land on the rows shown
		Grids.clickHeader(table, 0);
		Grids.clickCell(table, 1, 3);
		settle(panel);
		TestSupport.waitFor(() -> table.getEditingRow() == 1 && focusOwner() == table.getEditorComponent(), "the edit of row 4");
		typeText("55");
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|STK1]|STOCK\\40\\55\\4\\4");
		settle(panel);
		click(panel, "Recount");
		TestSupport.waitFor(() -> "44".equals(table.getValueAt(1, 3)), "row 4 recounted");
		settle(panel);
		// the row colour of row 4 stays on it, also in the column that notifies the server
		assertEquals(new Color(0xFFFF99), Grids.rendered(table, 1, 2).getBackground());
		assertFalse(new Color(0xFFFF99).equals(Grids.rendered(table, 3, 2).getBackground()));
		// keys move to the rows shown next to it (Up, Down, and Enter past the last cell, which names row 1, shown
		// third, as the next focus); Enter at the last cell of the last row shown stays there
		pressKey(KeyEvent.VK_UP);
		editing(panel, table, 0, 4);
		pressKey(KeyEvent.VK_DOWN);
		editing(panel, table, 1, 4);
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|STK1]|STOCK\\0.15\\0.15\\5\\4|STOCK\\2\\1");
		editing(panel, table, 2, 1);
		// Escape goes back to the cell before that can be edited, in the order shown: Cost of the row shown above,
		// then its Qty and, past Description, its Item
		pressKey(KeyEvent.VK_ESCAPE);
		editing(panel, table, 1, 4);
		pressKey(KeyEvent.VK_ESCAPE);
		editing(panel, table, 1, 3);
		pressKey(KeyEvent.VK_ESCAPE);
		editing(panel, table, 1, 1);
		// keys typed in one burst behind a Field wait for its reply, then do what they do when typed: the 7 in
		// Cost is put back, and Escape steps back to Qty and Item
		Grids.clickCell(table, 1, 3);
		editing(panel, table, 1, 3);
		onEdt(() -> {
			typeText("5");
			pressKey(KeyEvent.VK_ENTER);
			typeText("7");
			for (int i = 0; i < 3; i++)
				pressKey(KeyEvent.VK_ESCAPE);
		});
		sent("Field|STK1]|STOCK\\44\\5\\4\\4|STOCK\\5\\4");
		editing(panel, table, 1, 1);
		assertEquals("0.15", table.getValueAt(1, 4));
		// after one Escape typed in such a burst, what is typed next edits the cell it went back to
		Grids.clickCell(table, 1, 3);
		editing(panel, table, 1, 3);
		onEdt(() -> {
			typeText("6");
			pressKey(KeyEvent.VK_ENTER);
			pressKey(KeyEvent.VK_ESCAPE);
		});
		sent("Field|STK1]|STOCK\\5\\6\\4\\4|STOCK\\5\\4");
		editing(panel, table, 1, 3);
		typeText("8");
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|STK1]|STOCK\\6\\8\\4\\4|STOCK\\5\\4");
		editing(panel, table, 1, 4);
		// a value typed on after Enter while the server checks the cell before lands whole in the next cell: the part
		// typed before the reply, and the rest
		Grids.clickCell(table, 1, 1);
		editing(panel, table, 1, 1);
		onEdt(() -> {
			typeText("Y2");
			pressKey(KeyEvent.VK_ENTER);
			typeText("46");
		});
		sent("Field|STK1]|STOCK\\D400\\Y2\\2\\4|STOCK\\4\\4");
		editing(panel, table, 1, 3);
		typeText("07");
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|STK1]|STOCK\\8\\4607\\4\\4|STOCK\\5\\4");
		editing(panel, table, 1, 4);
		Grids.clickCell(table, 4, 4);
		editing(panel, table, 4, 4);
		pressKey(KeyEvent.VK_ENTER);
		sent("Field|STK1]|STOCK\\0.05\\0.05\\5\\3|STOCK\\5\\3");
		editing(panel, table, 4, 4);
		Grids.clickCell(table, 4, 3);
		settle(panel);
		click(panel, "Del Row");
		sent("Grid.DeleteRows.Request|STK1]|STOCK|3\\1");
		TestSupport.waitFor(() -> table.getRowCount() == 4 && "D4".equals(table.getValueAt(3, 0)), "row 3 deleted");
		click(panel, "Cancel");
		sent("Screen.Closed|STK1]");
	}

	/** Waits until the screen is settled with the edit at the row and column shown. */
	private static void editing(UniquePanel panel, JTable table, int row, int col) throws Exception {
		settle(panel);
		TestSupport.waitFor(() -> table.getEditingRow() == row && table.getEditingColumn() == col, "the edit at " + row + "," + col);
	}

	@Test
	void colourFontBorderAndPropsInstructionsStyleTheirCells() throws Exception {
		UniquePanel panel = openScreen("ORDERS", "ORD1]");
		UniqueTable grid = Grids.grid(panel, "LINES");
		UniqueTableModel model = Grids.model(grid);
		typeText("1001");
		click(panel, "Styles");
		TestSupport.waitFor(() -> model.getCellObject(1, 4).style.getBorder() != null, "the styles");
		settle(panel);
		// Grid.Row.Colour, Grid.Cell.Colour, Grid.Font and Grid.Row.Underline on row 1
		assertEquals(new Color(0xFFFFCC), model.getCellObject(0, 1).style.getBackground());
		assertEquals(new Color(153, 204, 255), model.getCellObject(0, 3).style.getBackground());
		Font font = model.getCellObject(0, 2).style.getFont();
		assertTrue(font.isBold() && font.getSize() == 12);
		assertEquals(Color.green, ((UniqueTableBorder) model.getCellObject(0, 1).style.getBorder()).getColor(5));
		// Grid.LineBorder boxes row 2 from column 1 to 4
		UniqueTableBorder west = (UniqueTableBorder) model.getCellObject(1, 1).style.getBorder();
		assertEquals(Color.blue, west.getColor(7));
		assertEquals(Color.blue, west.getColor(1));
		assertEquals(Color.blue, ((UniqueTableBorder) model.getCellObject(1, 4).style.getBorder()).getColor(3));
		// Grid.Row.Font, Grid.Font.Row.Colour and Grid.Row.Props on row 2, Grid.Col.Props on column 4
		assertTrue(model.getCellObject(1, 2).style.getFont().isItalic());
		assertEquals(new Color(0x006600), model.getCellObject(1, 2).style.getForeground());
		assertEquals(new Color(0xFFEEEE), model.getCellObject(1, 5).style.getBackground());
		assertEquals(new Color(0x000080), model.getCellObject(0, 4).style.getForeground());
		assertEquals(new Color(0xEEEEFF), model.getCellObject(0, 4).style.getBackground());
		// and the grid draws them
		JTable table = grid.getMainTable();
		Color[] shown = new Color[1];
		TestSupport.onEdt(() -> shown[0] = table.prepareRenderer(table.getCellRenderer(1, 4), 1, 4).getBackground());
		assertEquals(new Color(0xFFEEEE), shown[0]);
		click(panel, "Cancel");
		sent("Screen.Closed|ORD1]");
	}
}
