/*
 * Describes one grid column, built from a positional property array: its kind, header, width,
 * notification modes, number mask, fonts and function key list. setType maps a one-letter code to
 * a kind and an editable flag. getClassType and getEditorContext feed that kind to the JIDE grid.
 * The CellStyle drives cell rendering, the header label and the JXL spreadsheet format from
 * getMask. openURL opens hyperlink cells in the browser and downloads attachment cells.
 */
package unique.controls;

import UNIBASE_UPDATER.Main;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingConstants;

import jxl.format.CellFormat;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableWorkbook;

import org.jdesktop.jdic.desktop.Desktop;

import unique.ui.UniquePanel;
import unique.utils.SharedUtils;
import unique.utils.Utilities;

public class UniqueTableColumnObject {
	
	public static enum Type
	{
		TEXT,
		NUMBER,
		DATE,
		BOOLEAN,
		BITMAP,
		HYPERLINK,
		ATTACHMENT,
		NOPRESELECT
	}
	
	public String header = "";
	public Type type = Type.TEXT;
	public CellStyle style = new CellStyle();
	public String headerFont = null;
	public boolean isEditable = true;
	public boolean isFixed = false;
	public String blankValue = null;
	public int width = 1;
	public int notifyGained = 0;
	public int notifyLost = 0;
	/**
	 * Always starts with "F1" and ends with "grid" once the full constructor runs.
	 */
	public ArrayList barInfo = new ArrayList();
	public boolean notifyServer = false;
	
	private String mask = null;
	
	public UniqueTableColumnObject()
	{
		
	}
	
	public UniqueTableColumnObject(String[] properties, Font font, String lineColor, int lineWeight)
	{
		// Writes "1" back into the caller's array when the width is empty. Hyperlink and
		// attachment columns are forced to width 20.
		setType(properties[0]);
		notifyServer = properties[13].equals("1");
		// 'ù' in the header marks a line break. A blank header becomes one space so the label
		// keeps its height.
		header = properties[1].replace('ù', '\n');
		if (header.trim().equals(""))
			header = " ";
		if (properties[2].equals(""))
			properties[2] = "1";
		width = Integer.parseInt(properties[2]);
		if (type == Type.HYPERLINK || type == Type.ATTACHMENT)
			width = 20;
		setMask(properties[8]);
		if (type == Type.TEXT)
		{
			// Notification modes are parsed only for text columns and stay 0 for the others.
			notifyGained = Integer.parseInt(properties[3]);
			notifyLost = Integer.parseInt(properties[4]);
		}
		if (font.getName() == Utilities.FIXED_FONT) 
			properties[10] = Utilities.FIXED_FONT;
		// Name, style and size are joined with '&' only when at least one is set. Otherwise
		// headerFont stays null.
		if (!properties[10].equals("") || !properties[11].equals("") || !properties[12].equals(""))
			headerFont = properties[10] + '&' + properties[11] + '&' + properties[12];
		style.setFont(font);
		if (lineColor != null && lineWeight > 0)
			Utilities.setBorder(style, 5, String.valueOf(lineWeight), lineColor);
		isFixed = properties[14].equals("1");
		// Properties 5, 6 and 7 add F2, F3 and F4 between the fixed first and last entries.
		barInfo.add("F1");
		if (properties[5].equals("1") || properties[6].equals("1") || properties[7].equals("1")) {
			if (properties[5].equals("1"))
				barInfo.add("F2");
			if (properties[6].equals("1"))
				barInfo.add("F3");
			if (properties[7].equals("1"))
				barInfo.add("F4");
		}
		barInfo.add("grid");
	}
	
	public Class<?> getClassType()
	{
		switch(type)
		{
		case TEXT: case HYPERLINK: case ATTACHMENT: case BITMAP: case NOPRESELECT:
			return String.class;
		case NUMBER:
			return Double.class;
		case BOOLEAN:
			return Boolean.class;
		case DATE:
			return Date.class;
		default:
			return Object.class;
		}
	}
	
	public int getJIDEColumnType()
	{
		// JIDE column type 1 marks a fixed column and 0 a normal one.
		if (isFixed)
			return 1;
		else
			return 0;
	}
	
	public EditorContext getEditorContext()
	{
		switch(type)
		{
		case HYPERLINK:
			return new EditorContext("HyperlinkOnly");
		case ATTACHMENT:
			return new EditorContext("AttachmentOnly");
		case BITMAP:
			return new EditorContext("BitmapOnly");
		case NOPRESELECT:
			return new EditorContext("NoPreSelect");
		default:
			// Plain columns get an editor context only when server notification is on, and null
			// otherwise.
			if (notifyServer)
				return new EditorContext("NotifyOnly");
			return null;
		}		
	}
	
	public void openURL(UniquePanel container, String value)
	{
		try
		{
			String infoStr = value.replace('^',';');
			String[] info = infoStr.split(";");
			if (!info[1].startsWith("http://") && !info[1].startsWith("https://"))
				info[1] = "http://" + info[1];
			if (type == Type.HYPERLINK)
			{
				URL url = new URL(info[1]);
				Desktop.browse(url);
			}
			if (type == Type.ATTACHMENT)
			{
				// The downloaded copy is marked for deletion when the JVM exits.
				File tempFile = Main.downloadWebFile(info[1], SharedUtils.getProxySettings());
				tempFile.deleteOnExit();
				Utilities.OpenFile(tempFile);
			}
		}
		catch (Exception exc)
		{
			Utilities.showErrorDialog(container,"Unable to Display Document - " + exc.getMessage());
		}
	}

	public void setType(String typeString)
	{
		// Codes: "i" editable text; "h", "t", "a", "b" read-only hyperlink, text, attachment,
		// bitmap; "n" number; "c" boolean blanking to "false"; "d" date. "np" is matched
		// case-sensitively. An unknown code keeps the current settings.
		if (typeString.equalsIgnoreCase("i"))
		{
			type = Type.TEXT;
			isEditable = true;
			blankValue = "";
		}
		if (typeString.equalsIgnoreCase("h") || typeString.equalsIgnoreCase("t") || typeString.equalsIgnoreCase("a") || typeString.equalsIgnoreCase("b")) 
		{
			type = Type.TEXT;
			if (typeString.equalsIgnoreCase("a"))
				type = Type.ATTACHMENT;
			if (typeString.equalsIgnoreCase("h"))
				type = Type.HYPERLINK;
			if (typeString.equalsIgnoreCase("b"))
				type = Type.BITMAP;
			isEditable = false;
			blankValue = "";
		}
		if (typeString.equalsIgnoreCase("n"))
		{
			type = Type.NUMBER;
			isEditable = true;
			blankValue = "";
		}
		if (typeString.equalsIgnoreCase("c"))
		{
			type = Type.BOOLEAN;
			blankValue = Boolean.toString(false);
		}
		if (typeString.equalsIgnoreCase("d"))
		{
			type = Type.DATE;
			isEditable = true;
		}
		if (typeString.equals("np"))
		{
			type = Type.NOPRESELECT;
		}
	}
	
	public void setStyle(String properties)
	{
		// Splits on 'ü' into 13 fields. 0–1 are the font, 2 the foreground (default black), 3 the
		// background (default white), 4–11 border weight/colour pairs for sides 1, 5, 7 and 3, and
		// 12 "1" makes the column read-only. It never makes a column editable.
		String[] propArray = Utilities.formulateArray(properties, 'ü', 13);
		if (!propArray[0].equals(""))
			setFont(new String[] {propArray[0], propArray[1]});
		if (!propArray[2].equals(""))
			setColor(1, propArray[2], Color.BLACK);
		if (!propArray[3].equals(""))
			setColor(2, propArray[3], Color.WHITE);
		Utilities.setBorder(style, 1, propArray[4], propArray[5]);
		Utilities.setBorder(style, 5, propArray[6], propArray[7]);
		Utilities.setBorder(style, 7, propArray[8], propArray[9]);
		Utilities.setBorder(style, 3, propArray[10], propArray[11]);
		if (isEditable && propArray[12].equals("1"))
			isEditable = false;
	}
	
	public void setFont(String[] properties)
	{
		Font currentFont = style.getFont();
		// Falls back to the empty font so calcFont always has a base font.
		if (currentFont == null)
			currentFont = CellStyle.EMPTY_FONT;
		style.setFont(Utilities.calcFont(currentFont, properties[0], properties[1]));
	}

	public void setColor(int colorType, String colorString, Color defaultColor)
	{
		Color color = Utilities.getColor(colorString, defaultColor);
		if (colorType == 1)
			style.setForeground(color);
		else
			style.setBackground(color);				
	}
	
	private void setMask(String maskString)
	{
		mask = maskString;
		// Only the first letter, in either case, sets the alignment. The rest of the mask is read
		// by getMask and supressZeros.
		if (mask.toLowerCase().startsWith("c"))
			style.setHorizontalAlignment(SwingConstants.CENTER);
		else if (mask.toLowerCase().startsWith("r"))
			style.setHorizontalAlignment(SwingConstants.RIGHT);
		else
			style.setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	public NumberFormat getMask()
	{
		// Builds a JXL number pattern. Index 1 gives the decimals and '%' plus a digit gives zero
		// fill. "R2," yields "#,##0.00", "R%3" yields "000", and an empty mask yields "0".
		if (mask.equals(""))
			return new NumberFormat("0");
		StringBuffer customString = new StringBuffer();
		int percfill = mask.indexOf("%");
		if (percfill > -1)
		{
			int fillPlaces = Integer.parseInt(mask.substring(percfill+1,percfill+2));
			for (int i = 0; i < fillPlaces; i++)
				customString.append("0");
		}
		int decimalcount = 0;
		if (mask.length() > 1)
		{
			try
			{
				decimalcount = Integer.parseInt(mask.substring(1,2));
			}
			catch (Exception exc)
			{
				decimalcount = 0;
			}
		}
		boolean commaActive = mask.indexOf(",") > -1;
	    if (percfill == -1)
		{
			customString.append("#");
			if (commaActive)
				customString.append(",");
			customString.append("##0");
		}
		if (decimalcount > 0)
		{
			customString.append(".");
			for (int i = 0 ; i < decimalcount; i++)
				customString.append("0");
		}
		return new NumberFormat(customString.toString());
	}
	
	public boolean supressZeros()
	{
		// Only an uppercase Z anywhere in the mask turns zero suppression on.
		return mask.indexOf("Z") > -1;
	}
	
	public WritableCellFormat getJXLStyle(WritableWorkbook book, CellFormat sendFormat)
	{
		return Utilities.getJXLStyle(book,sendFormat,style);
	}
	
	public CellStyle copyStyle()
	{
		CellStyle returnStyle = new CellStyle();
		returnStyle.setBackground(style.getBackground());
		returnStyle.setFont(style.getFont());
		returnStyle.setFontStyle(style.getFontStyle());
		returnStyle.setForeground(style.getForeground());
		returnStyle.setHorizontalAlignment(style.getHorizontalAlignment());
		// Only a UniqueTableBorder is cloned into the copy. Other border types are left unset.
		if (style.getBorder() != null && style.getBorder() instanceof UniqueTableBorder)
			returnStyle.setBorder(((UniqueTableBorder)style.getBorder()).clone());
		return returnStyle;
	}
	
	public StyledLabel getLabel()
	{
		StyledLabel label = new StyledLabel();
		label.setFont(style.getFont());
		// The header label reuses the cell style, including the same border object.
		label.setBorder(style.getBorder());
		label.setForeground(style.getForeground());
		label.setBackground(style.getBackground());
		label.setText(header);
		return label;
	}

}
