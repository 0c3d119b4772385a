package unique.grid;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTable;

import unique.TestSupport;
import unique.controls.UniqueTable;
import unique.controls.UniqueTableModel;
import unique.ui.UniquePanel;

/** Shared by the grid tests: the grid of a screen, its cells, and files written to the temporary folder. */
final class Grids {

	private Grids() {
	}

	static UniqueTable grid(UniquePanel panel, String name) {
		return TestSupport.findAll(panel, UniqueTable.class, c -> name.equals(c.getName())).get(0);
	}

	static UniqueTableModel model(UniqueTable grid) {
		return (UniqueTableModel) grid.getTableModel();
	}

	/** The value shown in a cell: 1-based row and column as the server counts them. */
	static String cell(UniqueTable grid, int row, int col) {
		return (String) model(grid).getValueAt(row - 1, col);
	}

	/** How the table draws its cell at view row and column. */
	static Component rendered(JTable table, int row, int col) throws Exception {
		Component[] shown = new Component[1];
		TestSupport.onEdt(() -> shown[0] = table.prepareRenderer(table.getCellRenderer(row, col), row, col));
		return shown[0];
	}

	/** Clicks the header of view column col, as the mouse does. */
	static void clickHeader(JTable table, int col) throws Exception {
		mouse(table.getTableHeader(), table.getTableHeader().getHeaderRect(col), MouseEvent.MOUSE_CLICKED);
	}

	/** Presses and releases the mouse on the cell at view row and column. */
	static void clickCell(JTable table, int row, int col) throws Exception {
		mouse(table, table.getCellRect(row, col, false), MouseEvent.MOUSE_PRESSED);
		mouse(table, table.getCellRect(row, col, false), MouseEvent.MOUSE_RELEASED);
	}

	private static void mouse(JComponent c, Rectangle r, int id) throws Exception {
		TestSupport.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
				r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
	}

	/** Waits for a file named prefix*suffix in the temporary folder written after since, and returns it. */
	static File tempFile(String prefix, String suffix, long since) {
		File[] found = new File[1];
		TestSupport.waitFor(() -> {
			for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
				if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix) && f.lastModified() >= since - 1000 && f.length() > 0)
					found[0] = f;
			return found[0] != null;
		}, "a file " + prefix + "*" + suffix);
		return found[0];
	}
}
