// Stand-in for the terminal library's class uvterm.ui.Terminal: a plain text terminal (no screen
// emulation) on the application server link.
// Session, all in CombinedSocketIO's framed messages: online(comms) reads one message from the host (its
// first output, e.g. a banner and prompt) and shows it; each line the user enters (without its newline) is
// sent with writeLength, and the reply is the host's next output, shown in turn. An empty message from the
// host ends the session: the terminal calls container.closeSession(this, true), which sends ScreenExit.
// A lost link calls closeSession(this, false). The session holds the link's monitor, as UniqueWorker does,
// so no other request interleaves with the terminal's traffic.
// A help request from the host is a line "[HELP <url>]" of its output: the line is not shown, and the
// terminal calls container.showHelp(url) (the help viewer) on its session thread.
package uvterm.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import uvterm.comms.CombinedSocketIO;
import uvterm.interfaces.IUVTermContainer;

public class Terminal extends JPanel {
	private static final Pattern HELP = Pattern.compile("^\\[HELP (\\S+)\\]\r?\n?", Pattern.MULTILINE);

	// Settings handed in by the creator; none are read here.
	protected Hashtable settings;
	protected IUVTermContainer container;

	private final JTextArea screen = new JTextArea(24, 80);
	private final JTextField input = new JTextField();
	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private volatile CombinedSocketIO comms = null;

	public Terminal(Hashtable settings, IUVTermContainer container) {
		super(new BorderLayout());
		this.settings = settings;
		this.container = container;
		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		screen.setFont(font);
		screen.setEditable(false);
		screen.setLineWrap(true);
		input.setFont(font);
		input.setEnabled(false);
		input.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String line = input.getText();
				input.setText("");
				input.setEnabled(false);
				append(line + "\n");
				lines.offer(line);
			}
		});
		add(new JScrollPane(screen), BorderLayout.CENTER);
		add(input, BorderLayout.SOUTH);
	}

	// Takes over the connected link and starts the session on a thread of its own.
	public void online(final CombinedSocketIO link) throws Exception {
		if (link == null || !link.IsConnected())
			throw new Exception("No connection to the host");
		if (comms != null)
			throw new Exception("The terminal session is already open");
		comms = link;
		lines.clear();
		container.openSession(this);
		container.updateStatus(this, "Online");
		container.updateDebug("Terminal online", 2);
		Thread session = new Thread(new Runnable() {
			public void run() {
				runSession(link);
			}
		}, "Terminal session");
		session.setDaemon(true);
		session.start();
	}

	public void requestFocus() {
		input.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return input.requestFocusInWindow();
	}

	private void runSession(CombinedSocketIO link) {
		String output;
		synchronized (link) {
			output = link.readLength(null);
			while (output != null && output.length() > 0) {
				Matcher help = HELP.matcher(output);
				showOutput(help.replaceAll(""));
				for (help.reset(); help.find();)
					container.showHelp(help.group(1));
				String line = nextLine();
				output = link.writeLength(line, null);
			}
		}
		final boolean ended = output != null;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				comms = null;
				input.setEnabled(false);
				append(ended ? "\n[Session ended]\n" : "\n[Connection lost]\n");
				container.updateStatus(Terminal.this, ended ? "Session ended" : "Connection lost");
				container.updateDebug(ended ? "Terminal session ended" : "Terminal link lost", 2);
				container.closeSession(Terminal.this, ended);
			}
		});
	}

	// Shows one output chunk from the host and opens the input line for the answer.
	private void showOutput(String output) {
		final String text = output.replace("\r\n", "\n").replace('\r', '\n');
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				append(text);
				input.setEnabled(true);
				input.requestFocusInWindow();
			}
		});
	}

	private String nextLine() {
		while (true) {
			try {
				return lines.take();
			} catch (InterruptedException exc) {
			}
		}
	}

	private void append(String text) {
		screen.append(text);
		screen.setCaretPosition(screen.getDocument().getLength());
	}
}
