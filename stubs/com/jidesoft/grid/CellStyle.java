package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

// Stand-in for JIDE's commercial class com.jidesoft.grid.CellStyle: a plain bean with the members
// this project calls. Unset values are null (colours, font, border) or -1 (alignment, font style);
// JideTable paints the set ones over the cell renderer.
public class CellStyle {
	/**
	 * A plain font to derive from when a style has no font of its own.
	 */
	public static final Font EMPTY_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

	private Font _font;
	private int _fontStyle = -1;
	private Color _foreground;
	private Color _background;
	private int _horizontalAlignment = -1;
	private Border _border;

	public CellStyle() {
	}

	public Font getFont() {
		return _font;
	}

	public void setFont(Font font) {
		_font = font;
	}

	public int getFontStyle() {
		return _fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		_fontStyle = fontStyle;
	}

	public Color getForeground() {
		return _foreground;
	}

	public void setForeground(Color foreground) {
		_foreground = foreground;
	}

	public Color getBackground() {
		return _background;
	}

	public void setBackground(Color background) {
		_background = background;
	}

	/**
	 * A SwingConstants value (LEFT, CENTER, RIGHT...), or -1 when unset.
	 */
	public int getHorizontalAlignment() {
		return _horizontalAlignment;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		_horizontalAlignment = horizontalAlignment;
	}

	public Border getBorder() {
		return _border;
	}

	public void setBorder(Border border) {
		_border = border;
	}
}
