package unique.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import unique.utils.Task;

/**
 * One row of the task viewer: a "done" tick box, the subject, and the time and date of a task.
 * A click selects the row (and clears the previous selection); a double click opens the task
 * for editing.
 */
public class UniqueTask extends JPanel {

	private static final Color selectedColor = new Color(191, 219, 255);

	private UniqueTaskViewer viewer = null;
	private Task task = null;
	private boolean selected = false;
	private JCheckBox tickBox = new JCheckBox();
	private JLabel subjectLabel = new JLabel();
	private JLabel timeLabel = new JLabel();

	public UniqueTask(UniqueTaskViewer owner, Task task) {
		super(new BorderLayout(5, 0));
		viewer = owner;
		setOpaque(false);
		setBackground(selectedColor);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		tickBox.setOpaque(false);
		tickBox.setToolTipText("Tick when the task is done; done tasks are removed on OK.");
		subjectLabel.setFont(subjectLabel.getFont().deriveFont(Font.BOLD));

		JPanel textPanel = new JPanel(new GridLayout(2, 1));
		textPanel.setOpaque(false);
		textPanel.add(subjectLabel);
		textPanel.add(timeLabel);
		add(tickBox, BorderLayout.WEST);
		add(textPanel, BorderLayout.CENTER);

		// The labels carry tooltips and so receive their own mouse events; all parts get the listener.
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!selected) {
					viewer.resetTasks();
					selected = true;
					updateLook();
				}
				if (e.getClickCount() == 2)
					viewer.viewTask(getTask());
			}
		};
		addMouseListener(mouse);
		textPanel.addMouseListener(mouse);
		subjectLabel.addMouseListener(mouse);
		timeLabel.addMouseListener(mouse);

		updateTask(task);
	}

	/**
	 * Replaces the task shown by this row.
	 */
	public void updateTask(Task newTask) {
		task = newTask;
		subjectLabel.setText(task.getHeader());
		timeLabel.setText(task.getTime() + "  " + task.getDate());
		String notes = task.getDescription();
		String tip = (notes == null || notes.equals("")) ? null : notes;
		subjectLabel.setToolTipText(tip);
		timeLabel.setToolTipText(tip);
		revalidate();
		repaint();
	}

	public Task getTask() {
		return task;
	}

	/**
	 * @return the task date ("yyyy-M-d")
	 */
	public String getDate() {
		return task.getDate();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * @return true when the task is ticked as done
	 */
	public boolean isTicked() {
		return tickBox.isSelected();
	}

	/**
	 * Clears the selection of this row.
	 */
	public void reset() {
		selected = false;
		updateLook();
	}

	private void updateLook() {
		setOpaque(selected);
		repaint();
	}
}
