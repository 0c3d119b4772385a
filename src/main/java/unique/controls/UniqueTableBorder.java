package unique.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Cell border with its own weight and colour on each side. Sides are given as directions: 1 north,
 * 3 east, 5 south, 7 west. Weights follow the spreadsheet line styles: 0 none, 1 hair, 2 thin,
 * 4 thick, anything else medium.
 */
public class UniqueTableBorder extends AbstractBorder implements Cloneable {
	
	// A cell whose border has a north alignment above 0 keeps its value on Populate. Nothing in
	// the client sets it yet.
	public int northAlignment = 0;
	
	// indexed by direction
	private int[] thickness = new int[8];
	private Color[] colors = new Color[8];
	
	public UniqueTableBorder()
	{
	}
	
	public void setThickness(String weight, int direction)
	{
		thickness[direction] = Integer.parseInt(weight.trim());
	}
	
	public void setColor(Color color, int direction)
	{
		colors[direction] = color;
	}
	
	/**
	 * The colour of a side, black when none was set.
	 */
	public Color getColor(int direction)
	{
		if (colors[direction] == null)
			return Color.BLACK;
		return colors[direction];
	}
	
	// pixel width of a side
	private int getWidth(int direction)
	{
		int weight = thickness[direction];
		if (weight <= 0)
			return 0;
		if (weight <= 2)
			return 1;
		if (weight == 4)
			return 3;
		return 2;
	}
	
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.top = getWidth(1);
		insets.right = getWidth(3);
		insets.bottom = getWidth(5);
		insets.left = getWidth(7);
		return insets;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color oldColor = g.getColor();
		int w = getWidth(1);
		if (w > 0) {
			g.setColor(getColor(1));
			g.fillRect(x, y, width, w);
		}
		w = getWidth(5);
		if (w > 0) {
			g.setColor(getColor(5));
			g.fillRect(x, y + height - w, width, w);
		}
		w = getWidth(7);
		if (w > 0) {
			g.setColor(getColor(7));
			g.fillRect(x, y, w, height);
		}
		w = getWidth(3);
		if (w > 0) {
			g.setColor(getColor(3));
			g.fillRect(x + width - w, y, w, height);
		}
		g.setColor(oldColor);
	}
	
	public UniqueTableBorder clone()
	{
		UniqueTableBorder border = new UniqueTableBorder();
		border.northAlignment = northAlignment;
		border.thickness = thickness.clone();
		border.colors = colors.clone();
		return border;
	}

}
