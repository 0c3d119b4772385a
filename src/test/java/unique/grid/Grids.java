package unique.grid;

import java.io.File;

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
