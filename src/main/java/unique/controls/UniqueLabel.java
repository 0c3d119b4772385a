package unique.controls;

import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Text label (type "t"), picture (type "p") or display-only input (type "i" with addProps[9] "2").
 * It never takes focus and never sends a field; Populate sets its text.
 */
public class UniqueLabel extends JLabel implements IUniqueComponent {
	
	private String serverValue = "";
	private ArrayList barInfo = null;
	
	/**
	 * properties[5] holds the name; its '&' parts are the caption (or the picture file) and, for
	 * a picture, "image" in part 1. properties[6] is a tooltip unless it marks an excel title.
	 */
	public UniqueLabel(String[] properties, String[] addProps)
	{
		setName(properties[5]);
		changeEnable(!addProps[9].equals("1"));
		String[] text = Utilities.formulateArray(properties[5], '&', 3);
		if (properties[0].equals("p") && text[1].equals("image"))
			setIcon(getPicture(text[0]));
		else if (properties[0].equals("t") || properties[0].equals("p"))
			setText(text[0]);
		if (!properties[6].equals("") && !properties[6].equalsIgnoreCase("excel"))
			setToolTipText(properties[6]);
		setFont(Utilities.calcTagFont(this.getFont(), properties[8], addProps[7].equals("1")));
		setHorizontalAlignment(UniquePopupComboBox.getAlignment(addProps[10]));
		barInfo = Utilities.addFunctionKeys(addProps);
	}
	
	/**
	 * A picture is a file on this machine, or else one of the program's icons.
	 */
	private ImageIcon getPicture(String fileName)
	{
		if (new File(fileName).isFile())
			return new ImageIcon(fileName);
		return UniqueIconsFactory.getImageIcon("icons/" + fileName);
	}
	
	public String getServerValue()
	{
		return serverValue;
	}

	public void populate(String[] data, boolean updateServerValue) throws Exception {
		if (data[1].equals("clear"))
			setText("");
		else
			setText(data[1]);
		if (updateServerValue)
			serverValue = getText();
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}
	
}
