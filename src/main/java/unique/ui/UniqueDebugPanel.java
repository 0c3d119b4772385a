package unique.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * This panel is used to display debug information. Debug info is 
 * written to standard output.
 */
public class UniqueDebugPanel extends JPanel {
	
	private JTextPane textPane = new JTextPane();
	private int numberOfLines = 0;
	
	/**
	 * Prints the String received in parameter, followed by a timestamp line, to standard output.
	 */
	public void updateDebug(String debugTxt) {
		// Each call adds 2 to numberOfLines: one for the message and one for the timestamp line.
		final DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SS");
		final Calendar cal = Calendar.getInstance();
		System.out.println(debugTxt);
		numberOfLines ++;
		// wrap the message with a date format.
		debugTxt = "----------"+df.format(cal.getTime())+"--------";
		numberOfLines ++;
		System.out.println(debugTxt);
	}
	
	/**
	 * This clears the debug text in the JTextPane.
	 */
	public void clearDebug() {
		textPane.setText("Debug info:\n");
	}
}
