/*
 * Shows the current machine's tasks in a dialog, as UniqueTask panels grouped into up to four
 * collapsible panes (Future Tasks, Today, Yesterday, Older) by the yyyy-MM-dd date each task
 * carries. _taskPanels is the one list of panels; _panesByDate is rebuilt from it whenever a task
 * is added, and the container's children are then replaced. OK writes the unticked tasks back to
 * the machine and saves the config, while Cancel only disposes. The public methods let other code
 * open a task, add one, or update or reset the selected panel while the dialog is open.
 */
package unique.ui;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.Task;
import unique.utils.TaskPanel;

public class UniqueTaskViewer extends JDialog {
    
	/**
	 * Four fixed slots in the order Future, Today, Yesterday, Older; a slot is null when no task
	 * falls in it, so readers must skip nulls.
	 */
	private CollapsiblePane[] _panesByDate;
	private CollapsiblePanes _container;
	/**
	 * Panels in the machine's task order; the indices that createCollapsablePanes groups refer to
	 * positions in this array. Null when the machine had no tasks and none has been added yet.
	 */
	private UniqueTask[] _taskPanels;
	
    public UniqueTaskViewer(JFrame parent, boolean modal) {
    	super(parent, modal);
    	Task[] tasks = UniqueWorkspace.currentMachine.getTasks();
        setTitle(Unique.productName + " Task Viewer");
        setLayout(new BorderLayout());
        
        // With a null task list, both arrays stay null and the container starts empty; newTask
        // handles that case later.
        if (tasks != null){
        	_taskPanels = new UniqueTask[tasks.length];
	        for (int i=0;i<tasks.length; i++){
	        	_taskPanels[i] = new UniqueTask(this, tasks[i]);
	        }
	        _panesByDate = createCollapsablePanes(_taskPanels);
        }
        
        // The container must exist before initComponents, because the scroll pane is built around
        // it there.
        _container = new CollapsiblePanes();
        if (tasks != null){
        	for (int i=0;i<_panesByDate.length;i++){
        		if (_panesByDate[i] != null){
        			_container.add(_panesByDate[i]);
        		}
        	}
        }
        _container.addExpansion();
        _container.setBackground(Color.WHITE);
        _container.setBorder(BorderFactory.createEmptyBorder());
        
        initComponents();
        
        setLocationRelativeTo(parent);
        // Runs after pack, so the width it adds is 50 pixels on top of the packed preferred width.
        setSize(getWidth() + 50, getHeight());
    }
    
    /**
     * Opens a modal dialog, so this call blocks until the task dialog is closed; the final
     * TaskPanel argument is true here and false for a new task.
     */
    public void viewTask(Task task){
    	JDialog taskDialog = new JDialog(this, true);
    	taskDialog.setTitle("View Task");
    	taskDialog.setContentPane(new TaskPanel(taskDialog, task, true));
    	taskDialog.pack();
    	taskDialog.setLocationRelativeTo(this);
    	taskDialog.setVisible(true);
    }
    
    /**
     * Every selected panel gets the update, not just the first. This loop runs over _taskPanels
     * with no null check.
     */
    public void updateTask(Task updateTask){
    	for (int i=0;i<_taskPanels.length;i++){
    		if (_taskPanels[i].isSelected()){
    			_taskPanels[i].updateTask(updateTask);
    		}
    	}
    }
    
    /**
     * Grows the array by one and appends, so the new panel's index is the old length. For example,
     * three panels become four, and the new one sits at index 3.
     */
    public void newTask(Task newTask){
    	UniqueTask[] panels = null;
    	if (_taskPanels != null){
    		panels = new UniqueTask[_taskPanels.length + 1];
    		System.arraycopy(_taskPanels, 0, panels, 0, _taskPanels.length);
    		panels[panels.length - 1] = new UniqueTask(this, newTask);
    	} else {
    		panels = new UniqueTask[1];
    		panels[0] = new UniqueTask(this, newTask);
    	}
    	_taskPanels = panels;
    	// Regrouping reuses the existing panel objects; adding a Swing component to a new parent
    	// removes it from its old one, so each panel ends up in exactly one new pane.
    	_panesByDate = createCollapsablePanes(_taskPanels);
    	
    	_container.removeAll();
    	for (int i=0;i<_panesByDate.length;i++){
    		if (_panesByDate[i] != null){
    			_container.add(_panesByDate[i]);
    		}
    	}
    	// The children changed after the container was shown, so it must be laid out again for the
    	// new panes to appear.
    	_container.revalidate();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        paintPanel = new com.jidesoft.swing.PaintPanel();
        newButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        // The scroll pane wraps _container, which is why the constructor fills the container
        // before calling this method.
        scrollPane = new javax.swing.JScrollPane(_container);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        newButton.setText("New Task");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });
        newButton.setToolTipText("Click here to create a new task.");

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout paintPanelLayout = new GroupLayout(paintPanel);
        paintPanel.setLayout(paintPanelLayout);
        paintPanelLayout.setHorizontalGroup(
            paintPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paintPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(paintPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
                    .addGroup(paintPanelLayout.createSequentialGroup()
                        .addComponent(newButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 174, Short.MAX_VALUE)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        paintPanelLayout.setVerticalGroup(
            paintPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, paintPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(paintPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(newButton)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(paintPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(paintPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        Color col1 = new Color(191, 219, 255);
        paintPanel.setOpaque(true);
        // The gradient runs from light blue at the top to a darker shade at the panel's preferred
        // height. It is read before pack, once the layout groups are set.
        paintPanel.setBackgroundPaint(new GradientPaint(0.0F, 0.0F, col1, 0.0F, paintPanel.getPreferredSize().height, col1.darker()));

        pack();
    }

    /**
     * Opens an empty TaskPanel with no task; nothing in this method adds anything to the list,
     * which changes only through newTask.
     */
    private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	JDialog taskDialog = new JDialog(this, true);
    	taskDialog.setTitle("New Task");
    	taskDialog.setContentPane(new TaskPanel(taskDialog, null, false));
    	taskDialog.pack();
    	taskDialog.setLocationRelativeTo(this);
    	taskDialog.setVisible(true);
    }

    /**
     * The first pass counts unticked panels so the array is sized exactly; the second fills it in
     * panel order. The unticked tasks are kept on the current machine, which the config write
     * saves; the config is written and the dialog closed even when there are no panels.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	if (_taskPanels != null){
	    	int notTicked = 0;
	    	for (int i=0;i<_taskPanels.length;i++){
	    		if (!_taskPanels[i].isTicked()){
	    			notTicked++;
	    		}
	    	}
	    	
	    	Task[] newTasks = new Task[notTicked];
	    	int next = 0;
	    	for (int i=0;i<_taskPanels.length;i++){
	    		if (!_taskPanels[i].isTicked()){
	    			newTasks[next++] = _taskPanels[i].getTask();
	    		}
	    	}
	    	UniqueWorkspace.currentMachine.setTasks(newTasks);
    	}
    	AppConfig.writeConfig();
    	
        this.dispose();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    /**
     * Unlike updateTask, this stops at the first selected panel, so at most one panel is reset.
     */
    public void resetTasks(){
    	for (int i=0;i<_taskPanels.length;i++){
    		if (_taskPanels[i].isSelected()){
    			_taskPanels[i].reset();
    			break;
    		}
    	}
    }
    
    /**
     * Groups panels by date relative to the current day. Matching indices build up as
     * "~"-terminated strings; tasks 0 and 2 dated today give "0~2~". The branches are tested in
     * order, so with today on day-of-year 100 of the same year, a task on 100 is Today, 101 is
     * Future, 99 is Yesterday and 50 is Older. A different year goes to Older if it is earlier and
     * to Future if it is later.
     */
    private CollapsiblePane[] createCollapsablePanes(UniqueTask[] tasks){
    	CollapsiblePane[] dates = new CollapsiblePane[4];
    	String todayString = "";
    	String futureString = "";
    	String yesterdayString = "";
    	String olderString = "";
    	
    	Date date = null;
    	// The current day is read once per call, so every task in one pass is compared with the
    	// same day.
    	Calendar today = Calendar.getInstance();
    	Calendar taskDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
    	for (int i=0;i<tasks.length;i++){
    		// A date that cannot be parsed is logged and leaves that panel out of every pane; the
    		// other tasks are still grouped.
    		try {
				date = sdf.parse(tasks[i].getDate());
				taskDate.setTime(date);
				
				if (today.get(Calendar.DAY_OF_YEAR) == taskDate.get(Calendar.DAY_OF_YEAR) &&
						today.get(Calendar.YEAR) == taskDate.get(Calendar.YEAR)){
					todayString += i + "~";
				} else if (today.get(Calendar.DAY_OF_YEAR) < taskDate.get(Calendar.DAY_OF_YEAR) &&
						   today.get(Calendar.YEAR) == taskDate.get(Calendar.YEAR)){
					futureString += i + "~";
				} else if (today.get(Calendar.DAY_OF_YEAR) == taskDate.get(Calendar.DAY_OF_YEAR) + 1 &&
						   today.get(Calendar.YEAR) == taskDate.get(Calendar.YEAR)){
					yesterdayString += i + "~";
				} else if (today.get(Calendar.DAY_OF_YEAR) > taskDate.get(Calendar.DAY_OF_YEAR) + 1 &&
						   today.get(Calendar.YEAR) == taskDate.get(Calendar.YEAR)){
					olderString += i + "~";
				} else if (today.get(Calendar.YEAR) > taskDate.get(Calendar.YEAR)){
					olderString += i + "~";
				} else if (today.get(Calendar.YEAR) < taskDate.get(Calendar.YEAR)){
					futureString += i + "~";
				}
				
			} catch (Exception exc) {
				UniqueWorkspace.updateDebug("Exception occured during task creation: " + exc.getMessage());
			} 
    	}
    	
    	
    	// An empty string means no task fell in the group, so its slot stays null instead of
    	// getting an empty pane.
    	if (!futureString.equals("")){
        	dates[0] = createCollapsiblePane(futureString, tasks, "Future Tasks");
    	}
    	
    	if (!todayString.equals("")){
    		dates[1] = createCollapsiblePane(todayString, tasks, "Today");
    	}
    	
    	if (!yesterdayString.equals("")){
    		dates[2] = createCollapsiblePane(yesterdayString, tasks, "Yesterday");
    	}
    	
    	if (!olderString.equals("")){
    		dates[3] = createCollapsiblePane(olderString, tasks, "Older");
    	}
    	
    	return dates;
    }
    
    
    /**
     * The indices come from createCollapsablePanes. String.split drops the trailing empty piece,
     * so "0~2~" yields ["0", "2"] and the grid gets one column with exactly two rows.
     */
    private CollapsiblePane createCollapsiblePane(String nums, UniqueTask[] tasks, String header){
		String[] numbers = nums.split("~");
	    CollapsiblePane pane = new CollapsiblePane(header);
	    pane.setName(header);
        
		JPanel panel = new JPanel(new GridLayout(numbers.length, 1, 1, 0));
		panel.setOpaque(false);
		
		for (int i=0;i<numbers.length;i++){
			// Panels are added in index order, so within a pane tasks keep their order in
			// _taskPanels.
			panel.add(tasks[Integer.parseInt(numbers[i])]);
		}
		pane.setContentPane(panel);
        
        return pane;
    }
    
    
    // Variables declaration
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton newButton;
    private javax.swing.JButton okButton;
    private com.jidesoft.swing.PaintPanel paintPanel;
    private javax.swing.JScrollPane scrollPane;
    // End of variables declaration

}
