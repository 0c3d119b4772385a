package com.jidesoft.status;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

// Stand-in for JIDE's commercial class com.jidesoft.status.ProgressStatusBarItem: a status bar cell
// that shows either a status text or a progress bar (0 to 100) with its own text. Every setter may
// be called off the event thread; the change is then made on it.
public class ProgressStatusBarItem extends JPanel {
	private static final String STATUS = "status";
	private static final String PROGRESS = "progress";

	private final CardLayout _cards = new CardLayout();
	private final JLabel _statusLabel = new JLabel();
	private final JProgressBar _progressBar = new JProgressBar(0, 100);
	private volatile String _defaultStatus = "";

	public ProgressStatusBarItem() {
		setLayout(_cards);
		setOpaque(false);
		_progressBar.setStringPainted(true);
		_progressBar.setString("");
		add(_statusLabel, STATUS);
		add(_progressBar, PROGRESS);
	}

	/**
	 * This stand-in has no cancel button, so there is nothing to call back.
	 */
	public void setCancelCallback(Runnable cancelCallback) {
	}

	/**
	 * The text showStatus() shows.
	 */
	public void setDefaultStatus(String defaultStatus) {
		_defaultStatus = defaultStatus == null ? "" : defaultStatus;
	}

	/**
	 * This stand-in keeps no history of status texts.
	 */
	public void setMaxNumberOfHistoryItems(int maxNumberOfHistoryItems) {
	}

	/**
	 * Shows the default status text.
	 */
	public void showStatus() {
		setStatus(_defaultStatus);
	}

	/**
	 * Shows plain text in place of the progress bar.
	 */
	public void setStatus(final String status) {
		onEventThread(new Runnable() {
			public void run() {
				_statusLabel.setText(status);
				_cards.show(ProgressStatusBarItem.this, STATUS);
			}
		});
	}

	/**
	 * Shows the progress bar at the given percentage.
	 */
	public void setProgress(final int progress) {
		onEventThread(new Runnable() {
			public void run() {
				_progressBar.setValue(progress);
				_cards.show(ProgressStatusBarItem.this, PROGRESS);
			}
		});
	}

	/**
	 * Shows the progress bar with the given text on it.
	 */
	public void setProgressStatus(final String progressStatus) {
		onEventThread(new Runnable() {
			public void run() {
				_progressBar.setString(progressStatus == null ? "" : progressStatus);
				_cards.show(ProgressStatusBarItem.this, PROGRESS);
			}
		});
	}

	private static void onEventThread(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}
}
