/*
 * Shows a Swing form for one task's date, time, subject and notes inside a JDialog whose parent is
 * a UniqueTaskViewer. The constructor builds the widgets and fills them from the given Task, or
 * with today's date when there is none. OK turns the fields into a new Task and hands it to the
 * viewer, as an update in edit mode or as a new task otherwise, then closes the dialog. Cancel
 * only sets a flag and closes the dialog, and the caller reads that flag with wasCanceled.
 */
package unique.utils;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.spinner.DateSpinner;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import unique.ui.UniqueTaskViewer;

/**
 *
 * used to display a Taskpanel modal to the screen
 *
 */
public class TaskPanel extends PaintPanel {

    /**
     * This becomes true only through Cancel, so it stays false after OK or when the dialog is
     * closed some other way.
     */
    boolean canceled = false;
    /**
     * This parses the stored task date when the form is filled.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * "hh" is the 12-hour clock (01-12) and "a" is the AM/PM marker, the same pattern that is
     * given to the spinner.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * This is fixed at construction and decides whether OK calls updateTask or newTask on the
     * viewer.
     */
    boolean editMode = false;

    private UniqueTaskViewer parent = null;
    private JDialog dialog = null;


    /**
     * Creates new form TaskPanel
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public TaskPanel(JDialog container, Task task, boolean edtMode) {
        // The cast requires the dialog's parent to be a UniqueTaskViewer, or a ClassCastException
        // is thrown before any widget exists.
        parent = (UniqueTaskViewer) container.getParent();
        dialog = container;
        
        // This must run before the lines below, because it creates every widget they touch.
        initComponents();

        editMode = edtMode;
        // In edit mode only the subject and notes can be changed, but OK still reads the disabled
        // date and time pickers.
        if (edtMode)
        {
            dateComboBox1.setEnabled(false);
            dateSpinner1.setEnabled(false);
        }


        dateSpinner1.setFormat("hh:mm a");
        Calendar cal = Calendar.getInstance();
        // Today is the default date, and it is replaced only when a task is given and its date
        // parses.
        dateComboBox1.setDate(cal.getTime());

        if (task != null)
        {
            subjectField.setText(task.getHeader());
            noteArea.setText(task.getDescription());
            // A ParseException is ignored. If the time fails to parse, the date line is skipped as
            // well, so the form keeps today's date while the subject and notes are already filled.
            try {
            dateSpinner1.setValue(timeFormat.parse(task.getTime()));
            dateComboBox1.setDate(dateFormat.parse(task.getDate()));
            } catch (ParseException e) {}
        }
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        subjectField = new JTextField();
        scrollPane = new JScrollPane();
        noteArea = new JTextArea();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        dateSpinner1 = new DateSpinner();
        dateComboBox1 = new DateComboBox();
        jLabel4 = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        jLabel5 = new JLabel();

        setBorder(BorderFactory.createTitledBorder("Task Details:"));

        jLabel1.setText("Date:");

        subjectField.setFont(new Font("Tahoma", Font.BOLD, 11));

        noteArea.setColumns(20);
        noteArea.setRows(5);
        scrollPane.setViewportView(noteArea);

        jLabel2.setText("Notes:");

        jLabel3.setText("Subject:");

        jLabel4.setText("Time:");

        cancelButton.setText("Cancel");

        // Each listener only forwards to a private handler.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        // Horizontally, the top row is a stretchable label and then OK and Cancel. Below it, a
        // 63-pixel label column sits beside a column holding the date and time row, the subject
        // and the notes.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 242, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(okButton,GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
							.addGap(10,10,10)
							.addComponent(cancelButton))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                                .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                                .addComponent(jLabel1, GroupLayout.Alignment.LEADING,GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(dateComboBox1, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18)
                                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(dateSpinner1, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE))
                                .addComponent(subjectField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE))))
                    .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(dateSpinner1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                            .addComponent(dateComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(subjectField))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(cancelButton)
							.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                )
                );

		// The gradient runs top to bottom over the preferred height measured now, after the layout
		// is set, and it darkens the base light blue.
		Color col1 = new Color(191,219,255);
		setOpaque(true);
		setBackgroundPaint(new GradientPaint(0, 0, col1, 0, getPreferredSize().height, col1.darker()));
        
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        canceled = true;
        // Disposing only closes the dialog, and nothing is passed to the viewer.
        dialog.dispose();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        String date = "";
        String time = "";
        Calendar cal = Calendar.getInstance();
	cal.setTime(dateComboBox1.getDate());
        // MONTH is zero-based, hence the +1, and no part is zero-padded, so the fifth day of the
        // third month ends in "-3-5" rather than "-03-05".
        date = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE);
	cal.setTime((Date)dateSpinner1.getValue());
        // HOUR runs 0-11 and minutes are not padded, so 12:05 PM gives HOUR 0 and MINUTE 5, which
        // becomes "0:5 " and then "0:5 PM".
        time = cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + " ";
	if (cal.get(Calendar.AM_PM) == Calendar.PM)
            time += "PM";
	else
            time += "AM";

        // The task is built with a null last argument, and the viewer receives it as is.
        Task task = new Task(subjectField.getText(), noteArea.getText(), time, date, null);
        
        if (this.editMode)
            parent.updateTask(task);
        else
            parent.newTask(task);
        
        // The viewer is called before the dialog is disposed, so its handling of the task runs
        // while the dialog is still open.
        dialog.dispose();
    }

    /**
     * @return if this modal has been canceled
     */
    public boolean wasCanceled()
    {
        // This is true only after Cancel was pressed.
        return canceled;
    }

    /**
     * These widgets are all created in initComponents.
     */
    private DateComboBox dateComboBox1;
    private DateSpinner dateSpinner1;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JScrollPane scrollPane;
    private JTextArea noteArea;
    private JTextField subjectField;

}
