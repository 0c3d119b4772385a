package unique.ui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import unique.controls.IUniqueContainer;

/**
 * Progress shown in a small non-modal dialog: a text and a bar from 0 to 100.
 * It serves three uses: the server's Display messages during a long reply, local exports, and
 * the upload of a file (ExcelCSV, ClientPaste). An upload sends the file in parts, one part now
 * and one more for each Transfer instruction the server replies with, each part as
 * "Transfer VM code VM fileName VM partNo VM partCount VM data" where data is the part's bytes in
 * Base64 (so no byte of the file can be taken for a delimiter). The dialog closes after the last
 * part is sent, or when a reply asks for no further part.
 */
public class UniqueProgressPanel extends JPanel {

	private IUniqueContainer container = null;
	private volatile JDialog dialog = null;
	private MultilineLabel label = new MultilineLabel(" ");
	private JProgressBar progressBar = new JProgressBar(0, 100);

	// File transfer state; fileData is null for a plain progress panel.
	private String fileName = null;
	private byte[] fileData = null;
	private int blockSize = 0;
	private int partCount = 0;
	private int partsSent = 0;
	// Set when a part has been sent since the last forceClose, i.e. the server asked for it.
	private boolean partRequested = false;

	/**
	 * A plain progress panel.
	 * @param parent - the container the progress belongs to
	 */
	public UniqueProgressPanel(IUniqueContainer parent) throws Exception {
		super(new BorderLayout(0, 5));
		container = parent;
		progressBar.setStringPainted(true);
		label.setColumns(30);
		add(label, BorderLayout.CENTER);
		add(progressBar, BorderLayout.PAGE_END);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
	}

	/**
	 * A file transfer panel.
	 * @param parent - the container whose connection carries the file
	 * @param file - the file to send
	 * @param size - bytes per part (0 or less sends the file as one part)
	 */
	public UniqueProgressPanel(IUniqueContainer parent, File file, int size) throws Exception {
		this(parent);
		fileName = file.getName();
		fileData = Files.readAllBytes(file.toPath());
		blockSize = size > 0 ? size : Math.max(1, fileData.length);
		partCount = Math.max(1, (fileData.length + blockSize - 1) / blockSize);
		label.setText("Sending " + fileName + "...");
		progressBar.setValue(0);
	}

	/**
	 * Keeps the dialog that shows this panel, so the panel can close it.
	 */
	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Shows a server progress message. At 100 percent the work is done and the dialog closes.
	 */
	public void updateProgress(String text, int perc) throws Exception {
		updateNoCloseProgress(text, perc);
		if (perc >= 100)
			closeDialog();
	}

	/**
	 * Shows a progress message; the dialog stays open until it is closed explicitly.
	 */
	public void updateNoCloseProgress(String text, int perc) {
		label.setText(text == null ? "" : text);
		progressBar.setValue(Math.max(0, Math.min(100, perc)));
		if (dialog != null && dialog.isVisible())
			dialog.pack();
	}

	/**
	 * Sends the next part of the file to the server and advances the bar. After the last part
	 * the dialog closes. Does nothing for a plain progress panel or a finished transfer.
	 */
	public void updateFileProgress() throws Exception {
		if (fileData == null || partsSent >= partCount)
			return;
		int start = partsSent * blockSize;
		int length = Math.max(0, Math.min(blockSize, fileData.length - start));
		byte[] part = new byte[length];
		System.arraycopy(fileData, start, part, 0, length);
		partsSent++;
		partRequested = true;
		container.sendCommand("Transfer", fileName + '\u00fd' + partsSent + '\u00fd' + partCount + '\u00fd'
				+ Base64.getEncoder().encodeToString(part));
		label.setText("Sending " + fileName + "\nPart " + partsSent + " of " + partCount);
		progressBar.setValue(partsSent * 100 / partCount);
		if (partsSent >= partCount) {
			fileData = null;
			closeDialog();
		}
	}

	/**
	 * Called after every server reply that does not keep listening. Closes the dialog unless a
	 * transfer is under way and the reply asked for its next part.
	 */
	public void forceClose() throws Exception {
		if (fileData != null && partsSent < partCount && partRequested) {
			partRequested = false;
			return;
		}
		fileData = null;
		closeDialog();
	}

	/**
	 * Hides and disposes the dialog and takes the panel off its container, so the next progress
	 * opens a new one. May be called from any thread.
	 */
	public void closeDialog() {
		if (container != null && container.getProgressPanel() == this)
			container.setProgressPanel(null);
		final JDialog closing = dialog;
		dialog = null;
		if (closing == null)
			return;
		Runnable close = new Runnable() {
			public void run() {
				closing.setVisible(false);
				closing.dispose();
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			close.run();
		else
			SwingUtilities.invokeLater(close);
	}
}
