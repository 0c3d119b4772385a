package unique.utils;

import UNIBASE_REPORTING.GENEXCEL.GENEXCEL;
import UNIBASE_REPORTING.events.populateDataEvent;
import UNIBASE_REPORTING.events.progressEventListener;

import UNIBASE_UPDATER.Main;
import UNIBASE_UPDATER.UploadFileFilter;

import com.fazecast.jSerialComm.SerialPort;
import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.combobox.FileChooserPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.plaf.CollapsiblePaneUI;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MenuComponent;
import java.awt.MenuContainer;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import jxl.format.Alignment;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.RGB;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableWorkbook;

import org.jdesktop.jdic.desktop.Desktop;

import unique.controls.IUniqueComponent;
import unique.controls.IUniqueConnectionContainer;
import unique.controls.IUniqueContainer;
import unique.controls.IUniquePanelContainer;
import unique.controls.UniqueTableBorder;
import unique.controls.UniqueToolbar;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.ui.UniqueEventQueue;
import unique.ui.UniqueJDialog;
import unique.ui.UniqueMessagePanel;
import unique.ui.UniqueOptionPane;
import unique.ui.UniquePanel;
import unique.ui.UniqueProgressPanel;
import unique.ui.UniqueQuestionPanel;
import unique.ui.UniqueWorker;
import unique.ui.UniqueWorkspace;

import uvterm.comms.CombinedSocketIO;
import uvterm.utils.UIUtilities;

public class Utilities {

	public enum lockUpdateType {
		reqFocus, currentFocus, defaultRecFocus, defaultSendFocus, outsideFocus, awaitServer, sendDefault, openServer, validateFocus
	}

	public final static char RM = 0xff;
	public final static char AM = 0xfe;
	public final static char VM = 0xfd;
	public final static char SVM = 0xfc;
	public final static char TM = 0xfb;
	public final static char AR = 0xfa;
	public final static char NL = 0xf9;
	public final static char SB = 0xf8;
	public final static char DA = 0xf7;
	public final static char NC = 0xf6;
	public final static char ESC = 0x1b;
	public final static char AMP = 0x26;
	public final static char DISP_AM = 0xaa;
	public final static char DISP_VM = 0xb2;
	public final static char DISP_SVM = 0xb0;
	public static final String homePath = System.getProperty("user.home")
			+ System.getProperty("file.separator") + "Unique"
			+ System.getProperty("file.separator");
	public static Color editColor = new Color(153, 204, 255);
	public static final Color normalColor = Color.WHITE;

	/*
	 * Commands handled here in interpretCommand() rather than passed on to
	 * the container's own interpretCommand()
	 */
	private static String[] duplicateCommands = {
			"ExcelCSV",
			"Display",
			"UrlSave",
			"ImagesViewer",
			"ColourChooser",
			"Question",
			"Transfer",
			"Message",
			"Status",
			"ErrStatus",
			"Err",
			"ScreenLoad",
			"UrlRetrieve",
			"SessAcc",
			"SessDate",
			"SessHdg",
			"ClientPaste",
			"GenSheet",
			"GenSheetRet",
			"PollDisplay", 
			"ReConnect",
			"Print" };

	// Convert to a list so you can use contains() method
	private static List duplicateArray = Arrays.asList(duplicateCommands);
	public static ArrayList arrowKeys = new ArrayList(
			Arrays.asList(new Integer[] { KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_UP }));
	public static int[] customColorArr = null;
	public static Hashtable standardColorArr = null;
	public static int lastColorIndex = 0;
	public static int numColors = 0;
	public static WritableFont normalFont = new WritableFont(
			WritableFont.TAHOMA, 9);
	private static WritableFont.FontName normFont = WritableFont
			.createFont(normalFont.getName());
	// TODO - Perhaps move this out into the init param
	public static String FIXED_FONT = "Bitstream Vera Sans Mono";
	public static WritableFont monoBoldFont = new WritableFont(
			WritableFont.createFont(FIXED_FONT));

	/**
	 * Adds function keys to an input array from program data items
	 * 
	 * @param addProps
	 *            - Array containing program data items/flags
	 * @return - Array with F1 key and F2 - F4 if required
	 */
	public static ArrayList addFunctionKeys(String[] addProps) {
		ArrayList barInfo = new ArrayList();
		// Has F1 got to be included
		barInfo.add("F1");
		// Does it have subscreen allocation
		if (!(addProps[2].equals("1") || addProps[3].equals("1") || addProps[4]
				.equals("1")))
			return barInfo;
		if (addProps[2].equals("1"))
			barInfo.add("F2");
		if (addProps[3].equals("1"))
			barInfo.add("F3");
		if (addProps[4].equals("1"))
			barInfo.add("F4");
		return barInfo;
	}

	/**
	 * Checks whether a particular component contains a UniqueComponent or
	 * Toolbar
	 * 
	 * @param comp
	 *            - component to test
	 * @return - UniqueComponent/toolbar or null
	 */
	public static Component checkComponentParentToolbar(Component comp) {
		int i = 0;
		Component start = comp;
		while (i < 4) {
			i += 1;
			if (start instanceof IUniqueComponent
					|| start instanceof UniqueToolbar
					|| start instanceof UniquePanel)
				return start;
			if (start.getParent() == null)
				return null;
			start = start.getParent();
		}
		return null;
	}

	/**
	 * Checks whether a particular component contains a parent UniqueComponent
	 * 
	 * @param comp
	 *            - component to test
	 * @return - UniqueComponent or null
	 */
	public static IUniqueComponent checkComponentParent(Component comp) {
		if (comp instanceof UniquePanel) {
			IUniqueComponent lastPanelComponent = ((UniquePanel) comp)
					.getLastFocusComponent();
			if (lastPanelComponent == null)
				comp = null;
			else
				comp = (Component) lastPanelComponent;
		}
		if (comp == null)
			return null;
		int i = 0;
		Component start = comp;
		while (i < 4) {
			i += 1;
			if (start instanceof IUniqueComponent)
				return (IUniqueComponent) start;
			if (start.getParent() == null)
				return null;
			start = start.getParent();
		}
		return null;
	}

	/**
	 * Sends a function key activation command - provided certain conditions are
	 * met.
	 * 
	 * @param container
	 *            - IUniqueContainer sending activation
	 * @param source
	 *            - component that reports activation
	 * @param commandString
	 *            - command being sent
	 */
	public static void checkFunctionKey(IUniqueContainer container,
			Component source, String commandString) {
		// First off make sure it is one of the UniqueComponents
		IUniqueComponent comp = checkComponentParent(source);
		if (comp == null)
			return;
		// Next off see if there is popup listener
		if (comp.hasPopupListener()) {
			if (comp.checkPopup(commandString))
				return;
		}
		// Does the component interrupt the key listener
		if (!comp.hasKeyListener())
			return;
		// Now check is this command within range
		if (!comp.getBarInfo().contains(commandString))
			return;

		try {
			// Finally check it is a unique panel
			if (container instanceof UniquePanel) {
				String buttonCommand = "";
				if (commandString.equals("F1"))
					buttonCommand = "Help";
				if (commandString.equals("F2"))
					buttonCommand = "Select/Drill";
				if (commandString.equals("F3"))
					buttonCommand = "Sub Enter";
				if (commandString.equals("F4"))
					buttonCommand = "Sub Screen";
				((UniquePanel) container).sendBarCommand(buttonCommand);
			}
		} catch (Exception exc) {
			showErrorDialog(container, "Unable to send Function Key - "
					+ exc.getMessage());
		}
	}

	/*
	 * This method sets the status label colors according to the event that
	 * occurs.
	 */
	public static void commsEvent(LabelStatusBarItem label, int eventType) {
		switch (eventType) {

		case 0: // Not Connected
			label.setBackground(Color.RED);
			break;

		case 1: // Starting
			label.setBackground(Color.ORANGE);
			break;

		case 2: // Connected
			if (label.getBackground().equals(Color.ORANGE)) {
				label.setBackground(getColor("b", Color.GREEN));
			}
			break;
		}
	}

	/*
	 * Returns the UniquePanel of the visible root window containing the
	 * source, or null if there is none.
	 */
	public static UniquePanel findPanel(Object source) {
		Component result = null;
		if (source instanceof Component)
			result = SwingUtilities.getRoot((Component) source);
		else {
			if (source instanceof MenuComponent) {
				MenuContainer mParent = ((MenuComponent) source).getParent();
				if (mParent instanceof Component)
					result = SwingUtilities.getRoot((Component) mParent);
			}
		}
		if (result == null)
			return null;
		if (!(result instanceof IUniquePanelContainer))
			return null;
		if (!result.isVisible())
			return null;
		return ((IUniquePanelContainer) result).getPanel();
	}

	/**
	 * Formulate an array out of a passed string, depending on the passed
	 * delimiter
	 * 
	 * @param processString
	 *            - string to split
	 * @param delimiter
	 *            - character to split at
	 * @param length
	 *            - minimum length to expand to
	 * @return - modified array
	 */
	public static String[] formulateArray(String processString,
			char delimiter, int length) {
		String[] processArray = processString.split(
				String.valueOf(delimiter), -1);
		if (processArray.length > length)
			length = processArray.length;
		String[] returnArray = new String[length];
		System.arraycopy(processArray, 0, returnArray, 0, processArray.length);
		for (int i = processArray.length; i < returnArray.length; i++) {
			if (returnArray[i] == null)
				returnArray[i] = "";
		}
		return returnArray;
	}

	/**
	 * Formulate a string from a passed array, using a passed delimiter
	 * 
	 * @param data
	 *            - array to join
	 * @param separator
	 *            - character to join array with
	 * @return- modified string
	 */
	public static String formulateString(String[] data, String separator) {
		StringBuffer result = new StringBuffer();
		if (data.length > 0) {
			result.append(data[0]);
			for (int i = 1; i < data.length; i++) {
				result.append(separator);
				result.append(data[i]);
			}
		}
		return result.toString();
	}

	/**
	 * Escapes a value written into settings.xml, as an attribute or as text: &, <, > and ". A null
	 * value is written as "null".
	 */
	public static String escapeXml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/*
	 * This method calculates the current font to use, depending on the font
	 * size and style values passed
	 */
	public static Font calcFont(Font currentFont, String size, String style) {
		Map<TextAttribute, Object> fontAttributes = new HashMap<TextAttribute, Object>();
		if (style.contains("p") || style.contains("plain")) {
			// Set regular style
			fontAttributes.put(TextAttribute.WEIGHT,
					TextAttribute.WEIGHT_REGULAR);
		}
		if (style.contains("b") || style.contains("bold")) {
			// Set bold style
			fontAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		}
		if ((style.contains("i") && !style.contains("plain")) || style.contains("italic")) {
			// Set italic style
			fontAttributes.put(TextAttribute.POSTURE,
					TextAttribute.POSTURE_OBLIQUE);
		}
		if (style.contains("u") || style.contains("under")) {
			// Set underline style
			fontAttributes.put(TextAttribute.UNDERLINE,
					TextAttribute.UNDERLINE_ON);
		}
		if (!size.equals(""))
			fontAttributes.put(TextAttribute.SIZE, Float.parseFloat(size));
		return currentFont.deriveFont(fontAttributes);
	}

	public static Font calcTagFont(Font currentFont, String fontString,
			boolean fixedFont) {
		String[] fontParms = formulateArray(fontString, '&', 3);
		// Firstly get the font size '10' by default
		int size = 10;
		if (!fontParms[2].equals(""))
			size = Integer.parseInt(fontParms[2]);
		// Are we dealing with a fixed font
		if (fixedFont)
			currentFont = new Font(FIXED_FONT, currentFont.getStyle(),
					currentFont.getSize());
		// Next off check whether a font name has been passed
		if (!fontParms[0].equals(""))
			currentFont = new Font(fontParms[0], Font.PLAIN, size);
		return calcFont(currentFont, fontParms[2], fontParms[1]);
	}

	public static CollapsiblePane createCollapsiblePane(String title) {
		CollapsiblePane pane1 = new CollapsiblePane(title);
		pane1.setBackground(Color.white);
		pane1.setStyle(2);
		((CollapsiblePaneUI) pane1.getUI()).getTitlePane().setFocusable(false);
		pane1.getContentPane().setBorder(
				BorderFactory.createEmptyBorder(0, 16, 0, 0));
		pane1.getContentPane().setOpaque(false);
		pane1.getActualComponent().setBackground(Color.white);
		JComponent actualComponent = pane1.getActualComponent();
		JideSwingUtilities.setOpaqueRecursively(actualComponent, false);
		return pane1;
	}

	/**
	 * Get a color from a color string ('b' & 'B' & 'L' & 'G') return the default
	 * color if colorString is incorrect
	 * 
	 * @param colorString
	 *            - color string representation
	 * @param defaultColor
	 *            - default color
	 * @return - converted color
	 */
	public static Color getColor(String colorString, Color defaultColor) {
		try {
			if (colorString.equals("B"))
				return Color.BLUE;
			if (colorString.equals("L"))
				return Color.black;
			if (colorString.equals("G"))
				return Color.GREEN;
			if (colorString.equals("b"))
				return new Color(153, 204, 255);
			if (colorString.length() < 6)
				return defaultColor;
			int r = Integer.parseInt(colorString.substring(0, 2), 16);
			int g = Integer.parseInt(colorString.substring(2, 4), 16);
			int b = Integer.parseInt(colorString.substring(4, 6), 16);
			return new Color(r, g, b);
		} catch (Exception exc) {
			return defaultColor;
		}
	}

	public static int getRGB(Color clr) {
		int nClr = 0;

		// Packed in blue, green, red order
		nClr += clr.getBlue();
		nClr <<= 8;
		nClr += clr.getGreen();
		nClr <<= 8;
		nClr += clr.getRed();

		return nClr;
	}

	public static int getRGB(Colour jxlColor) {
		RGB clr = jxlColor.getDefaultRGB();
		int nClr = 0;

		// Packed in blue, green, red order
		nClr += clr.getBlue();
		nClr <<= 8;
		nClr += clr.getGreen();
		nClr <<= 8;
		nClr += clr.getRed();

		return nClr;
	}

	/**
	 * This method will return a color string (for use with color chooser)
	 * 
	 * @param color
	 *            - color to convert
	 * @return - color string
	 */
	public static String getColorString(Color color) {
		String returnString = getTwoDigitHex(color.getRed());
		returnString += getTwoDigitHex(color.getGreen());
		returnString += getTwoDigitHex(color.getBlue());
		return returnString;
	}

	/*
	 * Applies the alignment, font and colours of a table cell style to a JXL
	 * cell format.
	 */
	public static WritableCellFormat getJXLStyle(WritableWorkbook book,
			CellFormat sendFormat, CellStyle style) {
		try {
			// Convert to a WritableCellFormat
			WritableCellFormat returnFormat = (WritableCellFormat) sendFormat;

			// Set the text alignment
			int alignment = style.getHorizontalAlignment();
			if (alignment == SwingConstants.LEFT)
				returnFormat.setAlignment(Alignment.LEFT);
			if (alignment == SwingConstants.CENTER)
				returnFormat.setAlignment(Alignment.CENTRE);
			if (alignment == SwingConstants.RIGHT)
				returnFormat.setAlignment(Alignment.RIGHT);
			WritableFont cellFont;
			// Handle the cell text font
			Font fontCell = style.getFont();
			if (fontCell != null) {
				WritableFont.FontName cFont = WritableFont
						.createFont(fontCell.getName());
				if (fontCell.getName() == FIXED_FONT)
					cFont = WritableFont.createFont(FIXED_FONT);
				cellFont = new WritableFont(cFont);
				// Next off the font size
				cellFont.setPointSize(fontCell.getSize() - 2);
				// Does the font have bold associated
				if (fontCell.isBold())
					cellFont.setBoldStyle(WritableFont.BOLD);
				// Does the font have italic associated
				if (fontCell.isItalic())
					cellFont.setItalic(true);
			} else {
				cellFont = new WritableFont(normFont, normalFont.getPointSize());
			}
			// Handle the font color
			Color color = style.getForeground();
			if (color == null) {
				if (returnFormat.getBackgroundColour() == Colour.BLACK)
					cellFont.setColour(Colour.WHITE);
				else
					cellFont.setColour(Colour.BLACK);
			} else {
				int icolor = Utilities.getRGB(color);
				cellFont.setColour(Utilities.getWBookColor(book, color, icolor));
			}
			returnFormat.setFont(cellFont);
			// Now handle the background color
			color = style.getBackground();
			if (color != null) {
				int icolor = Utilities.getRGB(color);
				returnFormat
						.setBackground(Utilities.getWBookColor(book, color, icolor));
			}
			return returnFormat;
		} catch (Exception exc) {
			return (WritableCellFormat) sendFormat;
		}
	}

	/**
	 * Get the position at which a dialog should be displayed
	 * 
	 * @param d
	 *            - Rectangle to contain dialog
	 * @param positionTag
	 *            - component dialog is positioned from
	 * @param container
	 *            - current screen
	 * @return - rectangle containing position
	 */
	public static Rectangle getPosition(Rectangle d, Component positionTag,
			IUniqueContainer container) {
		Rectangle s = getWorkspace(container).getBounds();
		s.x += 10;
		s.y += 10;
		s.height *= 0.9;
		s.width *= 0.9;
		Rectangle c = positionTag.getBounds();
		Point pt = positionTag.getLocationOnScreen();
		c.x = pt.x;
		c.y = pt.y;
		Rectangle n = new Rectangle();
		boolean gotX = false;
		boolean gotY = false;
		if (!gotX) {
			if (c.x + d.width <= s.x + s.width) {
				n.x = c.x;
				gotX = true;
			} else if (c.x + c.width - d.width >= s.x) {
				n.x = c.x - (d.width - c.width);
				gotX = true;
			} else {
				float c_middle = c.x + c.width / 2;
				float d_middle = d.width / 2;
				if (c_middle - d_middle >= s.x
						&& c_middle + d_middle <= s.width) {
					n.x = (int) (c_middle - d_middle);
					gotX = true;
				}
			}
		}
		if (!gotY) {
			if (c.y + c.height + d.height <= s.height) {
				n.y = c.y + c.height;
				gotY = true;
			} else if (c.y - d.height >= s.y) {
				n.y = c.y - d.height;
				gotY = true;
			}
		}
		if (gotX && gotY) {
			n.height = d.height;
			n.width = d.width;
			return n;
		}
		return null;
	}

	private static String getTwoDigitHex(int nNum) {
		String strHex = Integer.toHexString(nNum);
		if (strHex.length() == 1)
			strHex = "0" + strHex;

		return strHex;
	}

	/*
	 * This method returns the time difference between now and the compare
	 * time passed
	 */
	public static long getTimeDiff(long compTime) {
		long currentTime = System.currentTimeMillis();
		return currentTime - compTime;
	}

	/**
	 * Get the UniqueWorkspace for this program
	 * 
	 * @param container
	 *            - container to get workspace from
	 * @return - workspace
	 */
	public static UniqueWorkspace getWorkspace(IUniqueContainer container) {
		Component parentComponent = (Component) container;
		while (!(parentComponent instanceof UniqueWorkspace)) {
			if (parentComponent instanceof UniquePanel) {
				UniquePanel panel = (UniquePanel) parentComponent;
				UniqueJDialog dialog = (UniqueJDialog) panel.getParentComp();
				parentComponent = dialog.getParentComp();
			} else {
				parentComponent = parentComponent.getParent();
			}
		}
		return (UniqueWorkspace) parentComponent;
	}

	/**
	 * This method will insert a passed character into a passed text field at
	 * the current insertion point position.
	 * 
	 * @param textField
	 *            - the text field to insert character into
	 * @param character
	 *            - the character to insert
	 */
	public static void insertText(JTextField textField, char character) {
		// Get the current caret position
		int pos = textField.getCaretPosition();
		StringBuffer buffer = new StringBuffer(textField.getText());
		// Insert the character at the caret position
		buffer.insert(pos, String.valueOf(character));
		// Set back the modified String
		textField.setText(buffer.toString());
		// Update caret position: after the inserted character
		textField.setCaretPosition(pos + 1);
	}
	
	/**
	 * This method creates a progress panel to display progress on the screen.
	 * 
	 * @param parent
	 * @param title
	 * @return progressPanel
	 * @throws Exception
	 */
	public static UniqueProgressPanel createProgressPanel(Component parent,
			String title) throws Exception {
		UniqueProgressPanel panel = new UniqueProgressPanel((IUniqueContainer) parent);
		JideOptionPane optionPane = new JideOptionPane(panel,
				JideOptionPane.INFORMATION_MESSAGE,
				JideOptionPane.YES_NO_OPTION, null, new Object[0]);
		optionPane.setTitle(title + "...");
		JDialog dialog = optionPane.createDialog(parent, Unique.productName);
		panel.setDialog(dialog);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setModal(false);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
		return panel;
	}
	
	/**
	 * This method creates a transfer panel for file upload or download.
	 * 
	 * @param parent
	 * @param uploadFile
	 * @param data
	 * @return panel
	 * @throws Exception
	 */
	public static UniqueProgressPanel createTransferPanel(Component parent,
			File uploadFile, String[] data) throws Exception {
		UniqueProgressPanel panel = new UniqueProgressPanel((IUniqueContainer) parent,
				uploadFile, Integer.parseInt(data[2]));
		JideOptionPane optionPane = new JideOptionPane(panel,
				JideOptionPane.INFORMATION_MESSAGE,
				JideOptionPane.YES_NO_OPTION, null, new Object[0]);
		if (uploadFile.getName().startsWith("clipboard"))
			optionPane.setTitle("Clipboard Transfer in Progress, Please wait...");
		else
			optionPane.setTitle("File Transfer in Progress, Please wait...");
		JDialog dialog = optionPane.createDialog(parent, Unique.productName);
		panel.setDialog(dialog);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.setResizable(false);
		dialog.setModal(false);
		dialog.pack();
		dialog.setVisible(true);
		return panel;
	}
	
	public static void progressOccurred(IUniqueContainer container, String progDesc, int progValue) {
		if (container.getProgressPanel() == null) {
			try {
				container.setProgressPanel(createProgressPanel(
						(Component) container, "Exporting"));
			} catch (Exception e) {}
		}
		container.getProgressPanel().updateNoCloseProgress(progDesc, progValue);
	}
	
	/**
	 * This method displays a question panel.
	 * 
	 * @param parent
	 * @param data
	 * @param type
	 * @return ans
	 * @throws Exception
	 */
	public static String showQuestion(final Component parent, String[] data,
			int type) throws Exception {
		UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit()
				.getSystemEventQueue();
		String ans = q.checkQuestion();
		if (ans != null && ans.endsWith("close")) {
			ans = ans.substring(0, ans.length() - 5);
			if (type == 0) { // Question
				IUniqueContainer container = (IUniqueContainer) parent;
				container.communicate("Answer\u00fd"
						+ UniqueWorkspace.lastDialogCode + '\u00fd' + ans);
				updateLastDialogCode(container);
			}
			return ans;
		}
		final UniqueQuestionPanel panel = new UniqueQuestionPanel(
				(IUniqueContainer) parent, data);
		if (ans != null)
			panel.setText(ans);
		JButton OKButton = new JButton("OK");
		OKButton.setDefaultCapable(true);
		OKButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				panel.sendOK();
			}

		});
		JButton cancelButton = new JButton("Cancel");
		Action closeAction = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				panel.sendCancel();
			}
		};
		cancelButton.setAction(closeAction);
		JDialog dialog = null;
		Component positionComp = null;
		if (parent instanceof UniquePanel)
			positionComp = ((UniquePanel) parent).getPositionComp(data[6]);
		if (positionComp == null) {
			JideOptionPane optionPane = new JideOptionPane(panel,
					JideOptionPane.QUESTION_MESSAGE,
					JideOptionPane.YES_NO_OPTION, null, new Object[] {
							OKButton, cancelButton });
			optionPane.setTitle("Question");
			dialog = optionPane.createDialog(parent, Unique.productName);
			dialog.setResizable(false);
			dialog.setModal(true);
			dialog.pack();
		} else {
			UniqueOptionPane optionPane = new UniqueOptionPane(
					(IUniqueContainer) parent, panel,
					JideOptionPane.QUESTION_MESSAGE, new JButton[] { OKButton,
							cancelButton }, positionComp);
			dialog = optionPane;
		}
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		dialog.getRootPane().getActionMap().put("close", closeAction);
		panel.setDialog(dialog);
		dialog.getRootPane().setDefaultButton(OKButton);
		dialog.setVisible(true);
		ans = panel.ans;
		dialog.dispose();
		if (type == 0) { // Question
			IUniqueContainer container = (IUniqueContainer) parent;
			container.communicate("Answer\u00fd" + UniqueWorkspace.lastDialogCode
					+ '\u00fd' + ans);
			updateLastDialogCode(container);
		}
		return ans;
	}
	
	/**
	 * This method shows an error message on the screen.
	 * 
	 * @param parent
	 * @param rawData
	 * @throws Exception
	 */
	public static void showErrorMessage(IUniqueContainer parent,
			final String[] rawData) throws Exception {
		UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit()
				.getSystemEventQueue();
		q.clearQueue();
		if (parent != null)
			Utilities.commsEvent(parent.getCommsLabel(), 0);
		Toolkit.getDefaultToolkit().beep();
		String processString = Utilities.formulateString(rawData, String
				.valueOf(VM));
		String[] data = formulateArray(processString, '\u00fd', 4);
		if (data[2].equals(""))
			return;
		final UniqueMessagePanel panel = new UniqueMessagePanel(
				parent, data);
		JButton OKButton = new JButton("OK");
		OKButton.setDefaultCapable(true);
		OKButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				panel.sendOK();
			}

		});
		JDialog dialog = null;
		Component positionComp = null;
		if (parent instanceof UniquePanel)
			positionComp = ((UniquePanel) parent).getPositionComp(data[3]);
		if (positionComp == null) {
			JideOptionPane optionPane = new JideOptionPane(panel,
					JideOptionPane.ERROR_MESSAGE,
					JideOptionPane.YES_NO_OPTION, null,
					new Object[] { OKButton });
			optionPane.setTitle("Error");
			dialog = optionPane.createDialog((Component) parent,
					Unique.productName);
			dialog.setResizable(false);
			dialog.setModal(true);
			dialog.pack();
		} else {
			UniqueOptionPane optionPane = new UniqueOptionPane(
					parent, panel,
					JideOptionPane.ERROR_MESSAGE, new JButton[] { OKButton },
					positionComp);
			dialog = optionPane;
		}
		panel.setDialog(dialog);
		dialog.getRootPane().setDefaultButton(OKButton);
		dialog.setVisible(true);
		dialog.dispose();
		if (parent != null && parent instanceof UniquePanel) {
			UniquePanel comp = (UniquePanel) parent;
			UniqueWorkspace.lastDialogCode = comp.dialogCode;
		}
	}
	
	/**
	 * This method can be used to display error dialog for customer defined
	 * errors - the parent will determine whether a panel or workspace method
	 * will be called.
	 * 
	 * @param parent
	 *            - any container that implements the IUniqueContainer interface
	 * @param errorMessage
	 *            - the error message to be shown
	 */
	public static void showErrorDialog(IUniqueContainer parent,
			String errorMessage) {
		// Put together a receiving array, imitating the output of
		// a machine
		String[] data = { "", "", errorMessage, null };
		try {
			showErrorMessage(parent, data);
			// Errors while showing the dialog are ignored
		} catch (Exception e) {
		}
	}
	
	/**
	 * This method will display a dialog, containing a passed message.
	 * 
	 * @param parent
	 *            - One of the UniqueContainer classes
	 * @param data
	 *            - Array containing data for dialog
	 * @throws Exception
	 */
	public static void showMessage(IUniqueContainer parent, String[] data)
			throws Exception {
		UniqueEventQueue q = (UniqueEventQueue) Toolkit.getDefaultToolkit()
				.getSystemEventQueue();
		boolean close = q.checkMessage();
		if (!close) {
			final UniqueMessagePanel panel = new UniqueMessagePanel(
					parent, data);
			JButton OKButton = new JButton("OK");
			OKButton.setDefaultCapable(true);
			OKButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					panel.sendOK();
				}
			});
			JDialog dialog = null;
			Component positionComp = null;
			if (parent instanceof UniquePanel)
				positionComp = ((UniquePanel) parent)
						.getPositionComp(data[3]);
			if (positionComp == null) {
				JideOptionPane optionPane = new JideOptionPane(panel,
						JideOptionPane.INFORMATION_MESSAGE,
						JideOptionPane.YES_NO_OPTION, null,
						new Object[] { OKButton });
				optionPane.setTitle("Message");
				dialog = optionPane.createDialog((Component) parent,
						Unique.productName);
				dialog.setResizable(false);
				dialog.setModal(true);
				dialog.pack();
			} else {
				UniqueOptionPane optionPane = new UniqueOptionPane(
						parent, panel,
						JideOptionPane.INFORMATION_MESSAGE,
						new JButton[] { OKButton }, positionComp);
				dialog = optionPane;
			}
			panel.setDialog(dialog);
			dialog.getRootPane().setDefaultButton(OKButton);
			OKButton.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					panel.sendOK();
				}
			});
			dialog.setVisible(true);
			dialog.dispose();
		}
		UniqueWorkspace.updateSubKey();
		String requestData = "Screen.Closed" + '\u00fd'
				+ UniqueWorkspace.lastDialogCode;
		updateLastDialogCode(parent);
		parent.communicate(requestData);
	}
	
	public static String showRetryMessage(IUniqueContainer parent,
			String message, String headerMessage) throws Exception {
		JideOptionPane optionPane = new JideOptionPane(message,
				JideOptionPane.ERROR_MESSAGE, JideOptionPane.YES_NO_OPTION,
				null, new Object[] { "Retry", "Cancel" }, "Retry");
		optionPane.setTitle(headerMessage);
		JDialog dialog = optionPane.createDialog((Component) parent,
				Unique.productName);
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
		Object returnValue = optionPane.getValue();
		if (returnValue == null)
			return null;
		return String.valueOf(returnValue);
	}
	
	public static String showYesNoMessage(IUniqueContainer parent,
			String message, String headerMessage) throws Exception {
		JideOptionPane optionPane = new JideOptionPane(message,
				JideOptionPane.QUESTION_MESSAGE,
				JideOptionPane.YES_NO_OPTION, null, new Object[] { "Yes",
						"No" }, "No");
		optionPane.setTitle(headerMessage);
		JDialog dialog = optionPane.createDialog((Component) parent,
				Unique.productName);
		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
		Object returnValue = optionPane.getValue();
		if (returnValue == null)
			return null;
		return String.valueOf(returnValue);
	}
	
	/**
	 * This method is called when using a IUniqueContainer type parent to show
	 * progress, question and transfer dialogs
	 * 
	 * @param parent
	 *            - The parent object
	 * @param data
	 *            - The incoming pipe data fields
	 * @exception - If there is a problem showing container message
	 */
	public static String showContainerMessage(IUniqueContainer parent,
			String[] data, int type) throws Exception {
		String returnString = null;
		switch (type) {
		case 1: /* Progress dialog */
			if (parent.getProgressPanel() == null)
				parent.setProgressPanel(Utilities.createProgressPanel(
						(Component) parent, "Please wait"));
			parent.getProgressPanel().updateProgress(data[2],
					Integer.parseInt(data[3]));
			break;
		case 2: /* Question */
			String processString = Utilities.formulateString(data, String
					.valueOf(VM));
			String[] processData = Utilities.formulateArray(processString,
					'\u00fd', 7);
			returnString = Utilities.showQuestion((Component) parent,
					processData, 0);
			break;
		case 3: /* Transfer Dialog */
			if (parent.getProgressPanel() != null)
				parent.getProgressPanel().updateFileProgress();
			break;
		}
		return returnString;
	}
	
	/**
	 * This method is called when using a IUniqueWorkspace type object
	 * 
	 * @param parent
	 *            - best described as the UniqueWorkspace
	 * @param data
	 *            - the data passed in the data field
	 * @param type
	 *            - The type of status message
	 * @param statusLabel
	 *            - label to show message (display/status)
	 * @param progressItem
	 *            - item to show progress (progress)
	 * @exception - If there is a problem showing status messages
	 */
	public static void showContainerStatusMessage(IUniqueContainer parent,
			String[] data, int type, LabelStatusBarItem statusLabel, ProgressStatusBarItem progressItem)
			throws Exception {
		StyledLabel label = (StyledLabel)statusLabel.getComponent();
		switch (type) {
		case 0: /* Display Message */
			label.clearStyleRanges();
			label.setText(data[2]);
			break;
		case 1: /* Status Message */
			label.clearStyleRanges();
			Color color1 = Color.blue;
			if (data.length > 3)
				color1 = Utilities.getColor(data[3], Color.blue);
			label.addStyleRange(new StyleRange(Font.PLAIN, color1));
			label.setText(data[2]);
			parent.getCommsLabel().setBackground(color1);
			break;
		case 2: /* Progress */
			progressItem.setProgress(Integer.parseInt(data[3]));
			if (Integer.parseInt(data[3]) == 100)
				progressItem.setStatus("");
			else
				progressItem.setProgressStatus(data[2]);
			break;
		case 9: /* Error Message only */
			boolean beep = true;
			Color color9 = Color.red;
			if (data.length > 3)
				beep = data[3].equals("1");
			if (data.length > 4 && !data[4].equals(""))
				color9 = Utilities.getColor(data[4], Color.RED);
			if (beep)
				Toolkit.getDefaultToolkit().beep();
			// TODO Check how this works with emulator icons - may not
			// be right
			label.clearStyleRanges();
			label.addStyleRange(new StyleRange(Font.BOLD, color9));
			label.setText(data[2]);
			Utilities.commsEvent(parent.getCommsLabel(), 0);
			break;
		}
	}
	
	/**
	 * This method will show all files passed in a customised image viewer
	 * 
	 * @param parent
	 *            - The containing object
	 * @param files
	 *            - An array of files to be displayed
	 * @exception - Unable to connect to server or display images
	 */
	public static void showImageViewer(IUniqueContainer parent, String[] files)
			throws Exception {
		// If nothing was passed in return
		if (files.length == 0)
			return;

		if (!files[0].startsWith("CLOSECHECK")) {
			// Check for an Image Path configured for use in the
			// 'Image Viewer'
			String iPath = AppConfig.getProperty("imagePath", "");
			if (!iPath.equals("") && new File(iPath).exists()) {
				// OK so the image viewer is used remotely - you only
				// get the filename
				for (int i = 0; i < files.length; i++) {
					File imageFile = new File(files[i]);
					files[i] = iPath + System.getProperty("file.separator")
							+ imageFile.getName();
				}
			}
		}
		// Connect to the local image server, starting it if necessary
		boolean success = true;
		int attemptCount = 0, step = 1;
		CombinedSocketIO imageSocket = null;
		while (success) {
			try {
				while (++attemptCount < 6) {
					imageSocket = new CombinedSocketIO("localhost", 4546);
					imageSocket.connect(null);
					if (step == 1 && files[0].startsWith("CLOSECHECK")) {
						imageSocket.write(files[0], null);
						step = 2;
						attemptCount = 0;
						Thread.sleep(1000);
						imageSocket.disconnect(null);
					} else
						break;
				}
			} catch (Exception exc) {
				try {
					if (!files[0].startsWith("CLOSECHECK")) {
						// We now need to check if image viewer is
						// running and start if not:
						// If the first attempt failed, try running
						// our server
						if (attemptCount == 1) {
							String sep = System.getProperty("file.separator");
							String sharedPath = new File(System
									.getProperty("user.dir")).getParent()
									+ sep
									+ "Shared"
									+ sep
									+ "resources"
									+ sep;
							File workdir = new File(sharedPath);
							step = 2;
							// Add session number to command
							String commandString = "java -Xmx80m -jar imageServer.jar true "
									+ AppConfig.sessionNumber;
							UniqueWorkspace.updateDebug(commandString + " - wd - "
									+ sharedPath);
							Runtime.getRuntime().exec(commandString, null,
									workdir);
							Thread.sleep(500);
						}
						Thread.sleep(20);
					} else {
						return;
					}
				} catch (Exception e) {
				}
				continue;
			}
			break;
		}
		if (attemptCount >= 6)
			throw new Exception("Unable to display Image Viewer - TimedOut");
		if (imageSocket != null) {

			// OK now read back the result
			String readString = null;
			try {
				// Declare the buffer for reading
				byte b[];
				int count;
				// Ok firstly write the filenames to be shown
				String data = "";
				for (int i = 0; i < files.length; i++) {
					if (!data.equals(""))
						data += "|";
					data += files[i];
				}
				// Add session number to data
				data += "!" + AppConfig.sessionNumber;
				// Write the data to the socket
				imageSocket.write(data, null);
				// Declare buffer for receiving results
				b = new byte[16384];
				// Now read the result from the image server
				count = imageSocket.readBytes(b);
				// If we have read something convert it to a string
				if (count >= 0)
					readString = new String(b, 0, count, "iso-8859-1");
			} catch (Exception exc) {
				throw new Exception(
						"Unable to display Image - Communications Error - "
								+ exc.getMessage());
			} finally {
				imageSocket.disconnect(null);
				imageSocket = null;
			}
			// A missing result means the image server did not answer
			if (readString == null)
				throw new Exception(
						"Unable to display Image - Communications Error");
		}
	}
	
	public static Color showColorPanel(final IUniqueContainer parent,
			final Color showColor, boolean server) throws Exception {
		final ColorChooserPanel panel = new ColorChooserPanel(
				1, true, false);
		panel.setSelectedColor(showColor);
		final JideOptionPane optionPane = new JideOptionPane(panel,
				JideOptionPane.INFORMATION_MESSAGE);
		optionPane.setTitle("Please choose the desired colour...");
		panel.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				optionPane.setValue(panel.getSelectedColor());
			}
		});
		JDialog dialog = optionPane.createDialog((Component) parent,
				Unique.productName);
		dialog.pack();
		dialog.setVisible(true);
		// a swatch sets the colour; OK, Escape or closing without one leave another value: no choice
		Color chooseColor = optionPane.getValue() instanceof Color ? (Color) optionPane.getValue() : null;
		dialog.dispose();
		if (server) {
			if (chooseColor == null)
				parent.sendCommand("Screen.Closed", null);
			else
				parent.sendCommand("ColourChooser.Closed",
						getColorString(chooseColor));
		}
		return chooseColor;
	}
	
	public static File showFileSelectPanel(Container parent,
			final UploadFileFilter[] filters, String title) throws Exception {
		FileChooserPanel panel = new FileChooserPanel() {
			protected JFileChooser createFileChooser() {
				JFileChooser fileChooser = new JFileChooser();
				if (filters != null) {
					for (int i = 0; i < filters.length; i++)
						fileChooser.addChoosableFileFilter(filters[i]);
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				} else {
					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}
				String currentDir = UniqueWorkspace.currentMachine.
					getProperty("fileDir", Machine.Type.APP);
				if (currentDir.equals(""))
					fileChooser.setCurrentDirectory(null);
				else
					fileChooser.setCurrentDirectory(new File(currentDir));
				fileChooser.addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent e) {
						Component start = getParent();
						int i = 0;
						while (i < 4) {
							i += 1;
							if (start instanceof JideOptionPane)
								break;
							if (start.getParent() == null)
								start = null;
							start = start.getParent();
						}
						if (start != null) {
							if (e.getActionCommand() != null &&
									e.getActionCommand().equals("ApproveSelection"))
								((JideOptionPane)start).setValue(fileChooser.getSelectedFile());
							else
								((JideOptionPane)start).setValue("Cancel");
						}
					}
					
				});
				return fileChooser;
			}

		};

		JideOptionPane optionPane = new JideOptionPane(panel,
				JideOptionPane.INFORMATION_MESSAGE,
				JideOptionPane.YES_NO_OPTION, null, new Object[0]);
		optionPane.setTitle(title);
		JDialog dialog = optionPane.createDialog(parent, Unique.productName);
		dialog.pack();
		dialog.setVisible(true);
		File selectedFile = null;
		if (optionPane.getValue() != null && optionPane.getValue() instanceof File) {
			selectedFile = (File)optionPane.getValue();
		}
		dialog.dispose();
		if (selectedFile == null) {
			if (parent instanceof IUniqueContainer)
				((IUniqueContainer)parent).sendCommand("Screen.Closed",null);
		} else
			UniqueWorkspace.currentMachine.setProperty("fileDir",
					selectedFile.getParent(), Machine.Type.APP);
		return selectedFile;
	}
	
	public static void interpretCommand(final IUniqueContainer parent, final String[] data)
			throws Exception {
		// First off check whether this is a CM style instruction
		if (duplicateArray.contains(data[0])) {
			if (data[0].equals("ColourChooser")) {
				showColorPanel(parent, getColor(data[2], Color.BLACK), true);
				return;
			}
			if (data[0].equals("ImagesViewer")) {
				if (data[2].length() > 0) {
					String[] files = data[2].split(String
							.valueOf(SVM));
					showImageViewer(parent, files);
				}
				parent.sendCommand("Screen.Closed", null);
				return;
			}
			if (data[0].equals("GenSheet") || data[0].equals("GenSheetRet")) {
				String processString = formulateString(data, String
						.valueOf(VM));
				if (processString.indexOf(VM) > 0)
					processString = processString.substring(processString
							.indexOf(VM) + 1);
				final String excelString = data[0]
						+ String.valueOf(AM) + processString;
				SwingUtilities.invokeLater(new Runnable() {
					// Components updated for SwingWorker
					public void run() {
						try {
							UniqueWorker worker = new UniqueWorker(parent,
									excelString, 2);
							worker.execute();
						} catch (Exception exc) {
							showErrorDialog(parent,
									"Unable to process Export - "
											+ exc.getMessage());
							try {
								parent.showStatusMessage(new String[] {"", "",
										"Error - " + exc.getMessage()}, 9);
							} catch (Exception e) {}
						}
					}
				});
				return;
			}
			if (data[0].equals("ReConnect")) {
				final String processString = formulateString(data, String
						.valueOf(VM));
				SwingUtilities.invokeLater(new Runnable() {
					// Components updated for SwingWorker
					public void run() {
						try {
							UniqueWorker worker = new UniqueWorker(parent,
									processString, 3);
							worker.execute();
						} catch (Exception exc) {
							showErrorDialog(parent, "Unable to Reconnect  - "
									+ exc.getMessage());
							try {
								parent.showStatusMessage(new String[] {"", "",
										"Error - " + exc.getMessage()}, 9);
							} catch (Exception e) {}
						}
					}
				});
				return;
			}
			if (data[0].equals("UrlSave")) {
				urlSave(parent, data);
				return;
			}
			if (data[0].equalsIgnoreCase("ExcelCSV")) {
				UploadFileFilter excelFilter = new UploadFileFilter(
						new String[] { "csv", "xls" }, "Spreadsheet Files");
				UploadFileFilter[] filters = new UploadFileFilter[] { excelFilter };
				File file = showFileSelectPanel((Container)parent, filters,
						"Please select Spreadsheet to Upload...");
				if (file == null)
					return;
				if (file.getName().toUpperCase().endsWith(".XLS")) {
					try {
						file = UNIBASE_REPORTING.GENEXCEL.Utilities.JXLConvertToCSV(file, homePath);
						file.deleteOnExit();
					} catch (Exception exp) {
						parent.sendCommand("Screen.Closed", null);
						throw exp;
					}
				}
				if (file != null)
					parent.uploadFile(file, data);
				return;
			}
			if (data[0].equalsIgnoreCase("ClientPaste")) {
				Object requestor = null;
				String error = null;
				String buffer = "";
				do {
					error = null;
					requestor = new Object();
					Clipboard clipboard = Toolkit.getDefaultToolkit()
							.getSystemClipboard();
					Transferable clipdata = clipboard.getContents(requestor);
					if (clipdata == null)
						error = "No clipboard Data Present";
					else {
						try {
							buffer = (String) clipdata
									.getTransferData(DataFlavor.stringFlavor);
						} catch (UnsupportedFlavorException unexc) {
							error = "Clipboard Data Format Not Supported";
						}
					}
					if (error == null)
						break;
					String result = showRetryMessage(parent, error,
							"Clipboard Error");
					if (result == null || !result.equals("Retry"))
						break;
				} while (true);
				if (error == null) {
					File file = File.createTempFile("clipboard", ".txt");
					file.deleteOnExit();
					FileOutputStream stream = new FileOutputStream(file);
					stream.write(buffer.getBytes());
					stream.close();
					if (file != null)
						parent.uploadFile(file, data);
				} else
					parent.sendCommand("ClientPaste.Closed", null);
				return;
			}
			if (data[0].equals("UrlRetrieve")) {
				urlRetrieve(parent, data);
				return;
			}
			if (data[0].equals("PollDisplay")) {
				PoleDisplay(parent, data);
				return;
			}
			if (data[0].equals("Display")) {
				parent.showMessage(data, 1);
				return;
			}
			if (data[0].equals("Err")) {
				parent.showErrorMessage(parent, data);
				return;
			}
			if (data[0].equals("Message")) {
				String processString = formulateString(data, String
						.valueOf(VM));
				String[] processData = formulateArray(processString, '\u00fd',
						4);
				showMessage(parent, processData);
				return;
			}
			if (data[0].equals("ErrStatus")) {
				parent.showStatusMessage(data, 10);
				return;
			}
			if (data[0].equals("Status")) {
				parent.showStatusMessage(data, 1);
				return;
			}
			if (data[0].equals("SessAcc")) {
				UniqueWorkspace.updateDisplay(1, data[2]);
				return;
			}
			if (data[0].equals("SessDate")) {
				UniqueWorkspace.updateDisplay(2, data[2]);
				return;
			}
			if (data[0].equals("SessHdg")) {
				UniqueWorkspace.updateDisplay(0, data[2]);
				return;
			}
			if (data[0].equals("Question")) {
				parent.showMessage(data, 2);
				return;
			}
			if (data[0].equals("Transfer")) {
				parent.showMessage(data, 3);
				return;
			}
			if (data[0].equals("Print")) {
				try {
					PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
					DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
					PrintService[] printService = PrintServiceLookup
							.lookupPrintServices(flavor, pras);
					PrintService defaultService = PrintServiceLookup
							.lookupDefaultPrintService();
					PrintService service = ServiceUI.printDialog(null, 200, 200,
							printService, defaultService, flavor, pras);
					File printFile = File.createTempFile("printdata", ".prt");
					printFile.deleteOnExit();
					String printData = data[2].replaceAll(String
							.valueOf('\n'), "\r\n");
					FileOutputStream stream = new FileOutputStream(printFile);
					stream.write(printData.getBytes("ISO-8859-1"));
					stream.close();
					if (service != null) {
						DocPrintJob job = service.createPrintJob();
						FileInputStream fis = new FileInputStream(printFile);
						DocAttributeSet das = new HashDocAttributeSet();
						Doc doc = new SimpleDoc(fis, flavor, das);
						try {
							job.print(doc, pras);
						} finally {
							fis.close();
						}
					}
				} catch (Exception exc) {
					showErrorDialog(parent, "Unable to Print Data - " + exc.getMessage());
				}
			}
			return;
		}
		parent.interpretCommand(data);
	}
	
	private static void updateLastDialogCode(List data) {
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				String command = (String)data.get(i);
				if (command.startsWith("ScreenLoad") ||
						command.startsWith("Question") ||
						command.startsWith("Message") || 
						command.startsWith("Display") ||
						command.startsWith("Transfer")) {
					String[] commandData = formulateArray(command, '\u00fd', 0);
					if (command.startsWith("ScreenLoad")) {
						String[] screenInfo = formulateArray(commandData[1], '\u00fc', 19);
						int nPos = screenInfo[0].indexOf(']');
						if (nPos > 0) {
							UniqueWorkspace.updateDebug("i am updating last dialog code - from " +
									UniqueWorkspace.lastDialogCode + " to " +
									screenInfo[0].substring(0, nPos + 1));
							UniqueWorkspace.lastDialogCode = screenInfo[0].substring(0, nPos + 1);
						}
					} else {
						UniqueWorkspace.updateDebug("i am updating last dialog code - from " +
								UniqueWorkspace.lastDialogCode + " to " +
								commandData[1]);
						UniqueWorkspace.lastDialogCode = commandData[1];
					}
					return;
				}
			}
		}
	}
	
	public static void updateLastDialogCode(IUniqueContainer parent) {
		if (parent instanceof UniqueWorkspace) {
			UniqueWorkspace.updateDebug("i am updating last dialog code - from " +
					UniqueWorkspace.lastDialogCode + " to " +
					"null");
			UniqueWorkspace.lastDialogCode = null;
		}
		if (parent instanceof UniquePanel) {
			UniquePanel comp = (UniquePanel) parent;
			UniqueWorkspace.updateDebug("i am updating last dialog code - from " +
					UniqueWorkspace.lastDialogCode + " to " +
					comp.dialogCode);
			UniqueWorkspace.lastDialogCode = comp.dialogCode;
		}
	}
	
	public static void uploadContainerFile(IUniqueContainer parent, File file,
			String[] data) throws Exception {
		parent.setProgressPanel(createTransferPanel((Component)parent,
				file, data));
		showContainerMessage(parent, data, 3);
	}
	
	private static void urlSave(IUniqueContainer parent, String[] data)
			throws Exception {
		String remoteURL = data[1];
		String remoteFile = data[2];
		String uploadFilter = null;
		String deployURL = null;
		if (data.length >= 4)
			uploadFilter = data[3];
		if (data.length >= 5)
			deployURL = data[4];
		final String fuploadFilter = uploadFilter;
		final String fdeployURL = deployURL;
		new Thread(new Runnable() {
			public void run() {
				String result = "failed";
				try {
					result = Main.getUploadFile(remoteURL, remoteFile,
							fuploadFilter, fdeployURL,
							SharedUtils.getProxySettings(), parent.getParentComp());
				} catch (final Exception exc) {
					// the status is set on the event thread, as Swing needs
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								parent.showStatusMessage(new String[] { null, null,
										exc.getMessage() }, 9);
							} catch (Exception e) {}
						}
					});
				} finally {
					try {
						parent.sendCommand("UrlSaveDone", result);
					} catch (Exception e) {}
				}
			}
		}).start();
	}
	
	private static void urlRetrieve(IUniqueContainer parent, String[] data)
			throws Exception {
		if (!data[1].startsWith("http://") && !data[1].startsWith("https://"))
			data[1] = "http://" + data[1];
		URL url = new URL(data[1]);
		Desktop.browse(url);
		parent.sendCommand("UrlRetrieveDone", null);
	}
	
	/**
	 * This method is called after pipes data has been received to work out
	 * whether any of the messages are valid input commands.
	 * 
	 * @param instructions
	 *            - ordered set of messages received from the program
	 * @return Object[] - the command list followed by the field invalid,
	 *         screen load and listen flags
	 * @throws Exception
	 */
	public static Object[] sortInstructions(String[] instructions)
			throws Exception {
		ArrayList list = new ArrayList();
		Boolean foundFieldInvalid = Boolean.FALSE;
		Boolean foundScreenLoad = Boolean.FALSE;
		int listenFlag = 0;
		for (int i = 0; i < instructions.length; i++)
			list.add(instructions[i]);
		String command;
		for (int i = 0; i < list.size(); i++) {
			command = (String) list.get(i);
			if (command.startsWith("Screen.Reset"))
				foundScreenLoad = Boolean.TRUE;
			if (command.startsWith("Message")
					|| command.startsWith("Display")
					|| command.startsWith("Status")
					|| command.startsWith("Question")
					|| command.startsWith("Err")
					|| command.startsWith("Field.Invalid")
					|| command.startsWith("ScreenLoad")) {
				if (command.startsWith("Field.Invalid")) // Flag field invalid
					foundFieldInvalid = Boolean.TRUE;
				if (command.startsWith("Err")) // Set both field invalid and
				// screen load
				{
					foundFieldInvalid = Boolean.TRUE;
					foundScreenLoad = Boolean.TRUE;
				}
				if (command.startsWith("ScreenLoad")) {
					foundScreenLoad = Boolean.TRUE;
					listenFlag = 2;
				}
				if (command.startsWith("Question")) {
					foundScreenLoad = Boolean.TRUE;
					listenFlag = 2;
				}
				if (command.startsWith("Display"))
					listenFlag = 1;
				if (command.startsWith("Status"))
					listenFlag = 1;
				if (command.startsWith("Message")) {
					foundScreenLoad = Boolean.TRUE;
					listenFlag = 2;
				}
			}
		}
		updateLastDialogCode(list);
		return new Object[] { list, foundFieldInvalid, foundScreenLoad,
				Integer.valueOf(listenFlag) };
	}
	
	/**
	 * This method activates the JIDE look and feel into the present program
	 * 
	 * @exception -
	 *                If problem setting JIDE Look and Feels
	 */
	public static void setJIDELAF() throws Exception {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			if (System.getProperty("os.name").startsWith("Windows"))
				LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_OFFICE2003);
			else if (System.getProperty("os.name").toUpperCase().startsWith(
					"MAC"))
				LookAndFeelFactory.installJideExtension();
			else
				LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_XERTO_WITHOUT_MENU);
		} catch (Exception exc) {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
		}
		LookAndFeelFactory.UIDefaultsCustomizer uiDefaultsCustomizer = new LookAndFeelFactory.UIDefaultsCustomizer() {

			public void customize(UIDefaults defaults) {
				ThemePainter painter = (ThemePainter) UIDefaultsLookup
						.get("Theme.painter");
				defaults.put("OptionPaneUI",
						"com.jidesoft.plaf.basic.BasicJideOptionPaneUI");

				defaults.put("OptionPane.showBanner", Boolean.TRUE);
				defaults.put("OptionPane.bannerIcon", UniqueIconsFactory
						.getImageIcon("icons/logo.png"));
				defaults.put("OptionPane.bannerFontSize", 13);
				defaults.put("OptionPane.bannerFontStyle", Font.BOLD);
				defaults.put("OptionPane.bannerMaxCharsPerLine", 60);
				defaults.put("OptionPane.bannerForeground",
						painter != null ? painter
								.getOptionPaneBannerForeground() : null);
				defaults.put("OptionPane.bannerBorder", null);
				defaults.put("OptionPane.bannerBackgroundDk",
						painter != null ? painter.getOptionPaneBannerDk()
								: null);
				defaults.put("OptionPane.bannerBackgroundLt",
						painter != null ? painter.getOptionPaneBannerLt()
								: null);
				defaults.put("OptionPane.bannerBackgroundDirection",
						Boolean.TRUE);
				defaults.put("OptionPane.bannerBackgroundPaint", null);

				defaults.put("OptionPane.buttonAreaBorder", BorderFactory
						.createEmptyBorder(6, 6, 6, 6));
				defaults.put("OptionPane.buttonOrientation", SwingConstants.RIGHT);
			}
		};

		uiDefaultsCustomizer.customize(UIManager.getDefaults());
	}
	
	/*
	 * The methods further down are utilities used to work out the
	 * workbook colour to use for a given colour value.
	 */
	public static Colour getWBookColor(WritableWorkbook book, Color clr, int colorVal) {
		Colour returnColor = null;
		// Firstly check in custom color array
		for (int i = 0; i < customColorArr.length; i++) {
			if (customColorArr[i] == colorVal) {
				returnColor = getBookColor(i);
				break;
			}
		}
		if (returnColor == null) {
			// If we have not got it now see if it is a standard color
			returnColor = checkStandardBookColors(colorVal);
			// Return the standard Color immediately
			if (returnColor != null)
				return returnColor;
			if (lastColorIndex + 1 <= numColors) {
				returnColor = setBookColor(lastColorIndex, book, clr);
				customColorArr[lastColorIndex] = colorVal;
				lastColorIndex++;
			} else {
				returnColor = getBookColor(lastColorIndex);
			}
		}
		return returnColor;
	}

	private static Colour checkStandardBookColors(int colorValue) {
		if (standardColorArr == null) {
			// Let's set up the standard color hash table to reduce
			// time looking up
			Colour[] colors = Colour.getAllColours();
			standardColorArr = new Hashtable();
			for (int i = 0; i < colors.length; i++) {
				standardColorArr.put(getRGB(colors[i]), colors[i]);
			}
			// Finally remove the colours reserved for custom colour
			// entries
			standardColorArr.remove(getRGB(Colour.TURQOISE2));
			standardColorArr.remove(getRGB(Colour.YELLOW2));
			standardColorArr.remove(getRGB(Colour.DARK_BLUE2));
			standardColorArr.remove(getRGB(Colour.PINK2));
			standardColorArr.remove(getRGB(Colour.VIOLET2));
			standardColorArr.remove(getRGB(Colour.DARK_RED2));
			standardColorArr.remove(getRGB(Colour.BLUE2));
			standardColorArr.remove(getRGB(Colour.PLUM2));
			standardColorArr.remove(getRGB(Colour.TEAL2));
		}
		if (standardColorArr.containsKey(colorValue))
			return (Colour) standardColorArr.get(colorValue);
		return null;
	}

	@SuppressWarnings("unused")
	private static BorderLineStyle getWBookBorderLineStyle(int borderWeight) {
		BorderLineStyle style = null;
		switch (borderWeight) {
		case 0: // No lines
			style = BorderLineStyle.NONE;
			break;
		case 1:
			style = BorderLineStyle.HAIR;
			break;
		case 2:
			style = BorderLineStyle.THIN;
			break;
		case 4:
			style = BorderLineStyle.THICK;
			break;
		default:
			style = BorderLineStyle.MEDIUM;
		}
		return style;
	}

	private static Colour getBookColor(int arrayIndex) {
		Colour col = null;
		switch (arrayIndex) {
		case 0:
			col = Colour.TEAL2;
			break;
		case 1:
			col = Colour.YELLOW2;
			break;
		case 2:
			col = Colour.DARK_BLUE2;
			break;
		case 3:
			col = Colour.PINK2;
			break;
		case 4:
			col = Colour.VIOLET2;
			break;
		case 5:
			col = Colour.DARK_RED2;
			break;
		case 6:
			col = Colour.BLUE2;
			break;
		case 7:
			col = Colour.PLUM2;
			break;
		default:
			col = Colour.TURQOISE2;
		}
		return col;
	}

	private static Colour setBookColor(int arrayIndex, WritableWorkbook book,
			Color clr) {
		Colour col = null;
		switch (arrayIndex) {
		case 0:
			col = Colour.TEAL2;
			break;
		case 1:
			col = Colour.YELLOW2;
			break;
		case 2:
			col = Colour.DARK_BLUE2;
			break;
		case 3:
			col = Colour.PINK2;
			break;
		case 4:
			col = Colour.VIOLET2;
			break;
		case 5:
			col = Colour.DARK_RED2;
			break;
		case 6:
			col = Colour.BLUE2;
			break;
		case 7:
			col = Colour.PLUM2;
			break;
		default:
			col = Colour.TURQOISE2;
		}
		book.setColourRGB(col, clr.getRed(), clr.getGreen(), clr.getBlue());
		return col;
	}
	
	public static void setBorder(CellStyle style, int direction, String borderWeight, String borderColor) {
		if (borderWeight.equals("") && borderColor.equals(""))
			return;
		Border currentBorder = style.getBorder();
		UniqueTableBorder border = null;
		if (currentBorder == null || !(currentBorder instanceof UniqueTableBorder))
			border = new UniqueTableBorder();
		else
			border = (UniqueTableBorder)currentBorder;
	
		if (!borderWeight.equals(""))
			border.setThickness(borderWeight, direction);
		if (!borderColor.equals(""))
			border.setColor(getColor(borderColor, border.getColor(direction)), direction);
		style.setBorder(border);
	}
	
	/*
	 * This method removes any close buttons within a containing component
	 */
	public static void removeClose(Component comp) {
		if (comp instanceof JButton) {
			String accName = ((JButton)comp).getAccessibleContext().getAccessibleName();
			if (accName.equals("Close"))
				comp.getParent().remove(comp);
		}
		if (comp instanceof Container) {
			Component[] comps = ((Container) comp).getComponents();
			for (int x = 0, y = comps.length; x < y; x++)
				removeClose(comps[x]);
		}
	}
	
	/**
	 * This method calls the GENEXCEL package to do the actual export.
	 * 
	 * @param container - Unique program object
	 * @param dataString - Data instruction for generate type
	 * @param worker - UniqueWorker thread 
	 */
	public static void GenExcelExport(final IUniqueContainer container, String dataString, UniqueWorker worker) {
		try {
			final UniqueWorker progressWorker = worker;
			String[] data = formulateArray(dataString, '\u00fe', 2);
			String processString = SharedUtils.raise(data[1]);
			// The progress goes to this export's worker, not to the worker of an earlier export.
			for (progressEventListener old : GENEXCEL.listenerList.getListeners(progressEventListener.class))
				GENEXCEL.listenerList.remove(progressEventListener.class, old);
			GENEXCEL.addListener(new progressEventListener() {
				public void populateDataOccurred(populateDataEvent evt) {
					progressWorker.progressOccurred("Populating Data...", evt.getPerc());
				}
				public void progressOccured(populateDataEvent evt) {
					progressWorker.progressOccurred("Processing", evt.getPerc());
				}
			});
			String fileName = GENEXCEL.generate(homePath, processString);
			// the sheet is written: a desktop that cannot open it does not stop the answer
			try {
				if (fileName != null)
					java.awt.Desktop.getDesktop().open(new File(fileName));
			} catch (Exception exc) {
				showErrorDialog(container, "Could not open the Spreadsheet " + fileName + " - " + exc.getMessage());
			}
			if (data[0].equals("GenSheetRet"))
				container.sendCommand(data[0], null);
		} catch (Exception exc) {
			showErrorDialog(container, "Could not export to Spreadsheet - " + exc.getMessage());
		}
	}
	
	/**
	 * Opens a file with its associated program.
	 * @param file - the file to open
	 * @throws Exception
	 */
	public static void OpenFile(File file) throws Exception {
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().startsWith("windows")) {
			Runtime.getRuntime().exec(new String[] { "rundll32",
					"url.dll,FileProtocolHandler", file.getPath() });
		} else
			Desktop.open(file);
	}
	
	/*
	 * This method writes data to the serial port of the pole display
	 */
	public static void PoleDisplay(IUniqueContainer container, String[] data) {
		String portNo = AppConfig.getProperty("pollDisplay", "None");
		if (portNo.equalsIgnoreCase("None"))
			return;
		SerialPort pollPort = null;
		OutputStream pollStream = null;
		try
		{	
           //	If there is no port then throw error
			if (portNo == null || portNo.trim().length() == 0)
				   throw new Exception("Invalid Port - \nPlease check your Settings");				
		    try
		    {
		    	pollPort = UIUtilities.initializeSerialPort(portNo, 9600);		    	
		    } catch (Exception e)
		    {
		  		throw new Exception("Unable to connect to Port - \n" +
		  				 "Please check your Settings");		    					
		    }
		    pollStream = pollPort.getOutputStream();
	    	pollStream.write(data[2].getBytes());
		} catch (Exception exc) {
			showErrorDialog(container, "Error Updating Pole Display\n" +
					exc.getMessage());
		} finally {
			try {
				if (pollStream != null)
					pollStream.close();
				if (pollPort != null)
					pollPort.closePort();				
			} catch (Exception e) {
			}
		}
	}
	
	public static Point getCharPoint(Point evtpt, UniqueWorkspace workspace)
	{
	    Point charPos=new Point(0,0);

		FontMetrics fm = workspace.getFontMetrics(new Font(FIXED_FONT,
				workspace.getFont().getStyle(),
				workspace.getFont().getSize()));
		int charWidth = fm.charWidth('@');
		int charHeight = fm.getHeight();

		//Calc new point
	    charPos.x = (evtpt.x/charWidth);
	    if (charPos.x < 0) charPos.x = 0;
	    charPos.y = (evtpt.y/charHeight);
	    if (charPos.y < 0) charPos.y = 0;
	    
	    return charPos;
	}
	
	public static Point getPixelPoint(int x, int y, UniqueWorkspace workspace)
	{
	    Point screenPos=new Point(0,0);

		FontMetrics fm = workspace.getFontMetrics(new Font(FIXED_FONT,
				workspace.getFont().getStyle(),
				workspace.getFont().getSize()));
		int charWidth = fm.charWidth('@');
		int charHeight = fm.getHeight();

		//Calc new point
	    screenPos.x = (x*charWidth);
	    if (screenPos.x < 0) screenPos.x = 0;
	    if (screenPos.x >= workspace.getSize().width)
	    	screenPos.x = workspace.getSize().width - 1;
	    screenPos.y = (y*charHeight);
	    if (screenPos.y < 0) screenPos.y = 0;
	    if (screenPos.y >= workspace.getSize().height)
	    	screenPos.y = workspace.getSize().height - 1;
	    
	    return screenPos;
	}
	
	public static String getCharRectangle(Rectangle rect, UniqueWorkspace space)
	{
		//Get start and finish and return string representig point in characters
		Point size = new Point(rect.width, rect.height);
		Point loc = new Point(rect.x, rect.y);
		Point newSize = getCharPoint(size, space);
		Point newLocation = getCharPoint(loc, space);
		return String.valueOf(newLocation.x) + '\u00fc' +
				String.valueOf(newLocation.y) + '\u00fc' +
				String.valueOf(newSize.x) + '\u00fc' +
				String.valueOf(newSize.y);
	}
	
	/**
	 * This method will format and send the login details - if the communications fails
	 * this is indicated in the result.
	 * @param loginId - Id of the user logging in
	 * @param loginPass - Password for the user 
	 * @param container - UniqueConnector the user is logging into
	 * @return Result - indicating success or otherwise of the login
	 * @throws Exception
	 */
	public static String sendLogin(String loginId, String loginPass,
			IUniqueConnectionContainer container) throws Exception {
		try {

			// Firstly check if user has specified domain
			if (loginId.indexOf(".") > 0)
				loginId = loginId.split("\\.")[0];

			// Fall back to the local address of the connection
			if (UniqueWorkspace.netInfo[0] == null)
				UniqueWorkspace.netInfo[0] = UniqueWorkspace.comms.getLocalAddress();

			String loginData = UniqueWorkspace.netInfo[0] + '~' + loginId
					+ '~' + loginPass + "~" + Unique.version;
			container.updateProgress("Sending\nLogin Information...");
			UniqueWorkspace.comms.setTimeOut(5000);
			String returnStr = UniqueWorkspace.comms.writeLength(loginData,
					null);
			// If the request times out without a response
			if (returnStr == null) {
				container.updateProgress("Timeout receiving\n"
						+ "Response from Controller...");
				return "reconnect";
			}
			// Sub-port allocation is signalled by the controller with a
			// reply starting with ESC that carries the port number
			if (returnStr.startsWith(String.valueOf(ESC))) {
				// Save the comms port as it will be reallocated
				int controllerport = UniqueWorkspace.comms.getPort();
				UniqueWorkspace.comms.setTimeOut(0);
				String connectPort = returnStr.substring(3, returnStr
						.length() - 1);
				UniqueWorkspace.comms.disconnect(null);
				returnStr = connectSubPort(container, Integer.parseInt(connectPort),
						controllerport);
			}
			return returnStr;
		} catch (Exception exc) {
			return null;
		}
	}
	
	/**
	 * This method will attempt to connect to a sub session when an instruction
	 * is received from the UNIBASE server to do so.
	 * @param port - the port number of the sub session
	 * @param controllerport - the controller port number
	 * @param container - the UniqueConnector trying to connect
	 * @throws Exception - any connection failures detected
	 */
	public static String connectSubPort(IUniqueConnectionContainer container,
			int port, int controllerport) throws Exception {
		String returnStr = "";
		String host = UniqueWorkspace.comms.getHost();
		int attempts = 0;
		boolean connected = false;
		while (attempts < 10) {
			container.updateProgress("Attempt " + String.valueOf(attempts + 1)
					+ "\n" + " on port " + port + "...");
			attempts += 1;
			try {
				UniqueWorkspace.comms = new CombinedSocketIO(host, port,
						controllerport);
				UniqueWorkspace.comms.connect(null);
			} catch (Exception excInner) {
				Thread.sleep(500);
				continue;
			}
			connected = true;
			break;
		}
		if (!connected) {
			container.updateProgress("Attempt Timeout...");
			return "reconnect";
		}
		UniqueWorkspace.comms.setTimeOut(5000);
		returnStr = UniqueWorkspace.comms.writeLength("Login", null);
		if (returnStr == null) {
			container.updateProgress("Timeout receiving\n"
					+ "Response from Sub-Port...");
			return "reconnect";
		}
		UniqueWorkspace.comms.setTimeOut(0);
		return returnStr;
	}
}
