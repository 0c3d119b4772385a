package unique.controls;

import com.jidesoft.grid.CellStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import jxl.write.WritableCellFormat;
import jxl.write.WritableWorkbook;

import unique.utils.Utilities;

/**
 * One cell of a grid: the shown value, the value the server last accepted, its own style, function
 * keys and editability. A new cell starts from its column's settings.
 */
public class UniqueTableCellObject {
	
	public Object value = "";
	public String serverValue = "";
	public CellStyle style = null;
	public ArrayList barInfo = null;
	public boolean isEditable = true;
	
	public UniqueTableCellObject(UniqueTableColumnObject column, String value)
	{
		this.value = value;
		serverValue = value;
		style = column.copyStyle();
		barInfo = (ArrayList)column.barInfo.clone();
		isEditable = column.isEditable;
	}
	
	/**
	 * Applies a 13-field style string separated by Utilities.SVM: font size and style, foreground
	 * and background colour, weight and colour of the north, south, west and east lines, and "1"
	 * for read-only. Empty fields leave that part as it is.
	 */
	public void setStyle(String properties)
	{
		String[] propArray = Utilities.formulateArray(properties, 'ü', 13);
		if (!propArray[0].equals("") || !propArray[1].equals("")) {
			Font currentFont = style.getFont();
			if (currentFont == null)
				currentFont = CellStyle.EMPTY_FONT;
			style.setFont(Utilities.calcFont(currentFont, propArray[0], propArray[1]));
		}
		if (!propArray[2].equals(""))
			style.setForeground(Utilities.getColor(propArray[2], Color.BLACK));
		if (!propArray[3].equals(""))
			style.setBackground(Utilities.getColor(propArray[3], Color.WHITE));
		Utilities.setBorder(style, 1, propArray[4], propArray[5]);
		Utilities.setBorder(style, 5, propArray[6], propArray[7]);
		Utilities.setBorder(style, 7, propArray[8], propArray[9]);
		Utilities.setBorder(style, 3, propArray[10], propArray[11]);
		if (isEditable && propArray[12].equals("1"))
			isEditable = false;
	}
	
	/**
	 * Function keys F2-F4 from three "1" flags, after F1 and before the grid marker, as a column
	 * builds them.
	 */
	public void setKeys(String[] keys)
	{
		barInfo = new ArrayList();
		barInfo.add("F1");
		if (keys[0].equals("1"))
			barInfo.add("F2");
		if (keys[1].equals("1"))
			barInfo.add("F3");
		if (keys[2].equals("1"))
			barInfo.add("F4");
		barInfo.add("grid");
	}
	
	public WritableCellFormat getJXLStyle(WritableWorkbook book, WritableCellFormat sendFormat)
	{
		return Utilities.getJXLStyle(book, sendFormat, style);
	}
	
	public CellStyle copyStyle()
	{
		CellStyle returnStyle = new CellStyle();
		returnStyle.setBackground(style.getBackground());
		returnStyle.setFont(style.getFont());
		returnStyle.setFontStyle(style.getFontStyle());
		returnStyle.setForeground(style.getForeground());
		returnStyle.setHorizontalAlignment(style.getHorizontalAlignment());
		if (style.getBorder() != null && style.getBorder() instanceof UniqueTableBorder)
			returnStyle.setBorder(((UniqueTableBorder)style.getBorder()).clone());
		return returnStyle;
	}

}
