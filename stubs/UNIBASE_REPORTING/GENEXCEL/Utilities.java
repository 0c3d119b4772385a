// Stand-in for the reporting library's class UNIBASE_REPORTING.GENEXCEL.Utilities: converts the first
// sheet of an .xls file to CSV with jxl.
package UNIBASE_REPORTING.GENEXCEL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

public class Utilities {

	// Writes outDir/<name>.csv from the first sheet of xlsFile and returns it: one line per row (CRLF), as
	// many comma-separated fields as the sheet has columns, a field quoted (quotes doubled) when it holds a
	// comma, quote or line break; numbers in plain form (1234.5, not the sheet's display format), other
	// cells as the sheet shows them. ISO-8859-1, one byte per char as on the server link.
	public static File JXLConvertToCSV(File xlsFile, String outDir) throws Exception {
		File dir = new File(outDir);
		dir.mkdirs();
		String name = xlsFile.getName();
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		File csvFile = new File(dir, name + ".csv");
		Workbook book = Workbook.getWorkbook(xlsFile);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(csvFile), StandardCharsets.ISO_8859_1)) {
			Sheet sheet = book.getSheet(0);
			for (int r = 0; r < sheet.getRows(); r++) {
				for (int c = 0; c < sheet.getColumns(); c++) {
					if (c > 0)
						out.write(',');
					out.write(quote(text(sheet.getCell(c, r))));
				}
				out.write("\r\n");
			}
		} finally {
			book.close();
		}
		return csvFile;
	}

	private static String text(Cell cell) {
		if (cell instanceof NumberCell)
			return BigDecimal.valueOf(((NumberCell) cell).getValue()).stripTrailingZeros().toPlainString();
		return cell.getContents();
	}

	private static String quote(String field) {
		if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0 && field.indexOf('\r') < 0)
			return field;
		return '"' + field.replace("\"", "\"\"") + '"';
	}
}
