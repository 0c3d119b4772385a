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
	
	public ArrayList getBarInfo() {
		return barInfo;
	}
	
}
