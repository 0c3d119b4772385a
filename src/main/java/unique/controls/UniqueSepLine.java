package unique.controls;

import java.util.ArrayList;

import javax.swing.JSeparator;

/**
 * Horizontal separator line (type "r"). Inert: it holds no value and takes no focus. Its column
 * and width may still be empty when it is built; the panel fills them in afterwards.
 */
public class UniqueSepLine extends JSeparator implements IUniqueComponent {
	
	private ArrayList barInfo = new ArrayList();
	
	public UniqueSepLine(String[] properties)
	{
		super(JSeparator.HORIZONTAL);
		setName(properties[5]);
		barInfo.add("F1");
	}
	
	public String getServerValue()
	{
		return "";
	}

	public void populate(String[] data, boolean updateServerValue) throws Exception {
	}

	public boolean revert() throws Exception {
		return true;
	}
	
	public void selectValue()
	{
	}
	
	public void changeEnable(boolean flag)
	{
		setEnabled(flag);
	}
	
	public void changeView(boolean flag) {
		setVisible(flag);
	}
	
	public void changeColor(boolean flag)
	{
	}
	
	public boolean checkPopup(String command) {
		return false;
	}
	
	public String getCurrentFocusString()
	{
		return getName();
	}
	
	public String getDefaultString()
	{
		return null;
	}
	
	public String getFieldString(boolean overrideFlag) {
		return null;
	}
	
	public boolean hasMouseListener()
	{
		return false;
	}
	
	public boolean hasKeyListener()
	{
		return false;
	}

	public boolean hasPopupListener() {
		return false;
	}
	
	public boolean isFirstFocusable() {
		return false;
	}

	public ArrayList getBarInfo() {
		return barInfo;
	}
	
	public void addMultiValueChar(char character)
	{
	}

}
