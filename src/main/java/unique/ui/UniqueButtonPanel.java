package unique.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.icons.IconsFactory;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.SharedUtils;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * This panel is a menu panel that controls all available facilities.
 * It has five buttons: 
 *   Login: display the dialog that allows to log on to another machine.
 *	 Favorites: displays a list of user defined favorites.
 *	 Tasks: displays the scheduled tasks.
 *   Information: displays network information and the about dialog.
 *   Configuration: displays the dialog that allows to configure the application.
 */
public class UniqueButtonPanel extends JPanel implements ActionListener {
	
	private UniqueWorkspace parent = null;
	private double ratio = 1;
	private JidePopup popup = null;
	private JidePopupMenu deletePopup = null;
	private ImageIcon logOn = UniqueIconsFactory.getImageIcon("icons/Login.png");
	private ImageIcon logOff = UniqueIconsFactory.getImageIcon("icons/Logout.png");
	private JideButton logButton = null;
	private CellConstraints cc = new CellConstraints();
  
	public UniqueButtonPanel(UniqueWorkspace owner) {
		parent = owner;    
		// assign the layout.
		setLayout(new FormLayout(
				"left:p:grow,left:p:grow,left:p:grow,left:p:grow,left:p:grow,left:p:grow", 
				"p:grow"));
		// check the resolution available, if it's too low adjust the size 
		// of the buttons.
		Dimension screen = parent.getToolkit().getScreenSize();
		// Both dimensions must exceed 800x600 for full size. A 1024x768 screen gives ratio 1,
		// while 800x600 gives 0.8 because its width is not above 800.
		if (screen.width > 800 && screen.height > 600) {
			ratio = 1;
		}
		else {
			ratio = 0.8;
		}
		// load icons and create buttons according to the type passed.
		addButton(logOn,"Click here to begin","Logoff",2,1);
		// The log button was added first, so it is component 0; changeButtons relies on that index
		// and skips it when enabling the others.
		logButton = (JideButton)this.getComponents()[0];
		addButton(UniqueIconsFactory.getImageIcon("icons/favoris.png"),"Click here to see your favourites.","Favorites",3,2);
		addButton(UniqueIconsFactory.getImageIcon("icons/lists.png"),"Click here to to see scheduled tasks.","Tasks",4,1);
		addButton(UniqueIconsFactory.getImageIcon("icons/Symbol-Information.png"),"Click here for Additional Information","Info",5,2);
		addButton(UniqueIconsFactory.getImageIcon("icons/config868.png"),"Click here to configure Unique.","Config",6,1);
		// create the popup menu
		deletePopup = new JidePopupMenu();
		// Shared by every favorite link. The DeleteFavorite branch finds the clicked link through
		// the menu's invoker.
		JMenuItem item = new JMenuItem("Delete...");
		item.addActionListener(this);	
		item.setActionCommand("DeleteFavorite");
		deletePopup.add(item);
		this.setBounds(0,0,200,200);
	}
    
	/**
	 * This sets the Background for the panel.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2	= (Graphics2D)g;
		Paint oldPaint = g2.getPaint();
		// A vertical gradient from the top edge to the bottom edge, with colour stops at 0, 40, 60
		// and 100 percent of the height.
		LinearGradientPaint p = new LinearGradientPaint(
                0f, 0f, 0f, getHeight(),
                new float[] {0.0f, 0.4f, 0.6f, 1.0f},
                new Color[] {
                		new Color(6530551).darker(),
                		new Color(3643892).darker(),
                		new Color(2981611).darker(),
                		new Color(3188217).darker()
                		}
        );
		g2.setPaint(p);
		g2.fillRect(0, 0, getWidth(), getHeight());
		// Restoring the previous paint keeps this gradient out of later painting that uses the
		// same Graphics.
		g2.setPaint(oldPaint);
	}
    	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Logoff")) {
			//Changes the state of the button according to the thing that was clicked.
			parent.invokeButton(parent,e.getActionCommand());
		}
		else if (e.getActionCommand().equals("Tasks")) {
			try {
				UniqueTaskViewer viewer = new UniqueTaskViewer(parent,true);
				viewer.setVisible(true);
			}catch (Exception e1) {
				Utilities.showErrorDialog(parent, "Unable to show Tasks - " + e1.getMessage());
			}
		}
		//This opens a popup panel allowing the user to chose from the list of user defined favorites.
		else if (e.getActionCommand().equals("Favorites")) {
			JToggleButtonNoFocus src = (JToggleButtonNoFocus)e.getSource();
			// A second click on the toggle button closes the open popup instead of opening another
			// one.
			if (popup != null && popup.isPopupVisible()) {
				popup.hidePopup();
				popup = null;
				return;
			}
			popup = new JidePopup();
			popup.setMovable(false);
			popup.setOwner(src);
			ArrayList hyperList = new ArrayList();
			if (UniqueWorkspace.currentMachine.favorites.size() > 0) {
				Enumeration en = UniqueWorkspace.currentMachine.favorites.keys();
				while (en.hasMoreElements()) {
					String key = String.valueOf(en.nextElement());
					String menu = UniqueWorkspace.currentMachine.favorites.getProperty(key);
					JideButton hyperlink = new JideButton(key);
					hyperlink.setHorizontalAlignment(JButton.LEFT);
					hyperlink.setButtonStyle(JideButton.HYPERLINK_STYLE);
					// The command is "Favorite", then char 254, then the menu path. The Favorite
					// branch at the end splits on that character to recover the path.
					hyperlink.setActionCommand("Favorite"+Utilities.AM+menu);
					hyperlink.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getImageIcon("icons/favoris.png"),0.8));
					hyperlink.addActionListener(this);
					// The popup trigger arrives on press on some platforms and on release on
					// others, so both are checked.
					hyperlink.addMouseListener(new MouseAdapter() {
						public void mousePressed(MouseEvent e) {
							if (e.isPopupTrigger()) {
								deletePopup.show((Component)e.getSource(), e.getX(), e.getY());
							}
						}
						public void mouseReleased(MouseEvent e) {
							if (e.isPopupTrigger()) {
								deletePopup.show((Component)e.getSource(), e.getX(), e.getY());
							}
						}
					});	
					hyperList.add(hyperlink);
				}
			}
			else {
				JideButton noFavs = new JideButton("No Favorites Defined");
				noFavs.setIcon(SharedUtils.createScaledImage(UniqueIconsFactory.getSystemIcon(0),1.2));
				noFavs.setHorizontalAlignment(JButton.LEFT);
				hyperList.add(noFavs);
			}
			// One row per entry in a single column. There is always at least one row, because an
			// empty favorites list adds the placeholder button.
			PaintPanel panel = new PaintPanel(new GridLayout(hyperList.size(),1,1,0));
			for (int i=0;i<hyperList.size();i++) {
				panel.add((JideButton)hyperList.get(i));
			}
			Color col1 = new Color(191,219,255);
			panel.setOpaque(true);
			// The preferred height is read after the buttons are added, so the gradient spans the
			// whole list.
			panel.setBackgroundPaint(new GradientPaint(0,0,col1,0, panel.getPreferredSize().height, col1.darker()));
			popup.setContentPane(panel);
			popup.showPopup();
			// This return is required: "Favorites" also starts with "Favorite" and would otherwise
			// fall into the invoke check below.
			return;
		}
		//This opens a popup panel allowing the user to select from the available information panels.
		else if (e.getActionCommand().equals("Info")) {
			JToggleButtonNoFocus src = (JToggleButtonNoFocus)e.getSource();
			if (popup != null && popup.isPopupVisible()) {
				popup.hidePopup();
				popup = null;
				return;
			}
			popup = new JidePopup();
			popup.setMovable(false);
			popup.setOwner(src);
			PaintPanel panel = new PaintPanel(new GridLayout(2,1,1,0));
			JideButton netInfo = new JideButton("Network Information",UniqueIconsFactory.getImageIcon("icons/network.png"));
			netInfo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					parent.invokeButton(parent,"Network");
				}
			});
			panel.add(netInfo);
			JideButton aboutButton = new JideButton("About "+Unique.productName,UniqueIconsFactory.getImageIcon("icons/logo.png"));
			aboutButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					parent.invokeButton(parent,"About");
				}
			});
			panel.add(aboutButton);
			Color col1 = new Color(191,219,255);
			panel.setOpaque(true);
			panel.setBackgroundPaint(new GradientPaint(0,0,col1,0, panel.getPreferredSize().height, col1.darker()));
			popup.setContentPane(panel);
			popup.showPopup();
		}
		//This opens the configuration Panel.
		else if (e.getActionCommand().equals("Config"))
			parent.invokeButton(parent, e.getActionCommand());
		//This removes the favorite from the user defined favorites list.
		else if (e.getActionCommand().equals("DeleteFavorite")) {
			// The invoker is the link that was right-clicked. Its text is the favorite key used
			// for removal.
			JideButton button = (JideButton)deletePopup.getInvoker();
			String ans;
			try {
				ans = Utilities.showYesNoMessage(parent, "Are you sure you wish to delete the selected Favorite ?", "Delete Favorite");
				// Only the answer "Yes" deletes. The config is written straight away so the
				// removal is saved.
				if (ans.equals("Yes")) {  
					UniqueWorkspace.currentMachine.favorites.remove(button.getText());
					AppConfig.writeConfig();
				}
			} catch (Exception e1) {
				Utilities.showErrorDialog(parent, "Unable to delete Favorite - " + e1.getMessage());
			}
		}
		//Checks to see what favorite has been selected and invokes it.
		if (e.getActionCommand().startsWith("Favorite")) {
			String actionCommand = Utilities.formulateArray(e.getActionCommand(),Utilities.AM,2)[1];
			UniqueWorkspace.menuFrame.invokeMenuOption(actionCommand);
		}
	}
	
	/**
	 * This allows the changing of the status of the buttons.
	 * This is how they are controlled.
	 * @param enable boolean if true then buttons will be enabled.
	 */
	public void changeButtons(boolean enable) {
		// Starts at 1, so the log button stays enabled in both states; only its icon and tooltip
		// change.
		for (int i=1;i<this.getComponentCount();i++) {
			JideButton button = (JideButton)(this.getComponents()[i]);
			button.setEnabled(enable);	
		}
		if (enable) {
			// While the other buttons are enabled, the log button offers log-off.
			logButton.setIcon(logOff);
			logButton.setToolTipText("Click here to Log-Off.");
		}
		else {
			logButton.setIcon(logOn);
			logButton.setToolTipText("Click here to Log-On.");
		}
	}
	
	/**
	 * Quick helper method to insert buttons in to the buttonpanel.
	 * @param image the Image that should be used as the icon of the button.
	 * @param desc the ToolTip to be added to the button.
	 * @param command the ActionCommand to be attached to the button.
	 * @param column the column index in the FormLayout that is used.
	 * @param type type of Button used 1 = JButton, 2 = JToggleButton.
	 */
	private void addButton(ImageIcon image, String desc, String command, int column, int type) {
		if (ratio < 1)
			image = SharedUtils.createScaledImage(image, ratio);
		JideButton button = null;
		if (type == 1) button = new JButtonNoFocus(image);
		else {button = new JToggleButtonNoFocus(image);}
		// The gray disabled icon is made from the already scaled image, so both icons have the
		// same size.
		button.setDisabledIcon(IconsFactory.createGrayImage(image.getImage()));
		button.setToolTipText(desc);
		button.setActionCommand(command);
		button.addActionListener(this);
		this.add(button, cc.xywh(column, 1, 1, 1));
	}

}
