package com.jidesoft.grid;

// Stand-in for JIDE's commercial interface com.jidesoft.grid.StyleModel. A table model that
// implements it gives each cell a CellStyle, which JideTable paints over the cell renderer (font,
// colours when the cell is not selected, alignment, border). Row and column are the model's own.
public interface StyleModel {
	/**
	 * @return the style of the cell, or null for none
	 */
	CellStyle getCellStyleAt(int rowIndex, int columnIndex);

	/**
	 * @return false to turn the styles off for the whole model
	 */
	boolean isCellStyleOn();
}
