// Stand-in for the reporting library's class UNIBASE_REPORTING.GENEXCEL.GENEXCEL: writes a real .xls file
// with jxl from a spreadsheet spec.
//
// Spec format. The server sends
//   GenSheet<VM>code<VM>fileName<VM>sheetName<VM>row<VM>row...
// with a row's cells separated by SVM and a cell's style letters after a TM (text<TM>style). The client
// drops the instruction name and raises the delimiters one level (SharedUtils.raise), so generate receives
//   code<AM>fileName<AM>sheetName<AM>row<AM>row...     (AM U+00FE, VM U+00FD, SVM U+00FC)
// where a row's cells are VM-separated and a cell is text[<SVM>style]. Style letters: b bold, i italic,
// t text (keep as text even when it looks like a number). Other cells that are plain decimal numbers
// without leading zeros become number cells. An empty row is an empty line.
// fileName: only its last path part is used; ".xls" is added when missing; empty gives "SheetYYYYMMDDhhmmss".
// sheetName: empty gives "Sheet1". The file is written in outDir (created when missing), replacing an
// existing one; generate returns its full path.
package UNIBASE_REPORTING.GENEXCEL;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import UNIBASE_REPORTING.events.populateDataEvent;
import UNIBASE_REPORTING.events.progressEventListener;

public class GENEXCEL {
	private static final char AM = '\u00fe';
	private static final char VM = '\u00fd';
	private static final char SVM = '\u00fc';

	public static EventListenerList listenerList = new EventListenerList();

	public static void addListener(progressEventListener l) {
		listenerList.add(progressEventListener.class, l);
	}

	public static String generate(String outDir, String spec) throws Exception {
		String[] attrs = spec.split(String.valueOf(AM), -1);
		File dir = new File(outDir);
		dir.mkdirs();
		File file = new File(dir, fileName(attrs.length > 1 ? attrs[1] : ""));
		String sheetName = sheetName(attrs.length > 2 ? attrs[2] : "");
		int rows = Math.max(0, attrs.length - 3);

		WritableWorkbook book = Workbook.createWorkbook(file);
		try {
			WritableSheet sheet = book.createSheet(sheetName, 0);
			Map<String, WritableCellFormat> formats = new HashMap<String, WritableCellFormat>();
			int[] widths = new int[256];
			for (int r = 0; r < rows; r++) {
				String row = attrs[r + 3];
				if (!row.equals("")) {
					String[] cells = row.split(String.valueOf(VM), -1);
					for (int c = 0; c < cells.length && c < widths.length; c++) {
						int mark = cells[c].indexOf(SVM);
						String text = mark < 0 ? cells[c] : cells[c].substring(0, mark);
						String style = mark < 0 ? "" : cells[c].substring(mark + 1).toLowerCase();
						if (text.equals("") && style.equals(""))
							continue;
						sheet.addCell(makeCell(c, r, text, style, formats));
						widths[c] = Math.max(widths[c], Math.min(60, text.length() + 2));
					}
				}
				fire(false, (r + 1) * 100 / rows);
			}
			for (int c = 0; c < widths.length; c++) {
				if (widths[c] > 0)
					sheet.setColumnView(c, Math.max(8, widths[c]));
			}
			fire(true, 50);
			book.write();
		} finally {
			book.close();
		}
		fire(true, 100);
		return file.getPath();
	}

	private static WritableCell makeCell(int col, int row, String text, String style, Map<String, WritableCellFormat> formats) throws Exception {
		WritableCellFormat format = null;
		boolean bold = style.indexOf('b') >= 0;
		boolean italic = style.indexOf('i') >= 0;
		if (bold || italic) {
			String key = (bold ? "b" : "") + (italic ? "i" : "");
			format = formats.get(key);
			if (format == null) {
				format = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10,
						bold ? WritableFont.BOLD : WritableFont.NO_BOLD, italic));
				formats.put(key, format);
			}
		}
		if (style.indexOf('t') < 0 && text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?")) {
			double value = Double.parseDouble(text);
			return format == null ? new Number(col, row, value) : new Number(col, row, value, format);
		}
		return format == null ? new Label(col, row, text) : new Label(col, row, text, format);
	}

	private static String fileName(String name) {
		name = name.trim();
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		name = name.replaceAll("[<>:\"|?*\\x00-\\x1f]", "_");
		if (name.equals("") || name.matches("\\.+"))
			name = "Sheet" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		if (!name.toLowerCase().endsWith(".xls"))
			name += ".xls";
		return name;
	}

	// Excel sheet names: at most 31 chars, none of []:*?/\
	private static String sheetName(String name) {
		name = name.trim().replaceAll("[\\[\\]:*?/\\\\]", "_");
		if (name.equals(""))
			return "Sheet1";
		return name.length() > 31 ? name.substring(0, 31) : name;
	}

	private static void fire(boolean writing, int perc) {
		populateDataEvent evt = new populateDataEvent(GENEXCEL.class, perc);
		for (progressEventListener l : listenerList.getListeners(progressEventListener.class)) {
			if (writing)
				l.progressOccured(evt);
			else
				l.populateDataOccurred(evt);
		}
	}
}
