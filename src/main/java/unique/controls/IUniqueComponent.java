package unique.controls;

import java.util.ArrayList;

/**
 * A control on a server screen. UniquePanel and Utilities drive focus, traversal, population and
 * field validation through these methods; every implementer is also a java.awt.Component.
 */
public interface IUniqueComponent {

	// true makes the panel listen to mouse releases on it (the implementer must then be a JComponent)
	public boolean hasMouseListener();

	// false makes Enter/Escape traversal and the function keys ignore it
	public boolean hasKeyListener();

	// whether checkPopup is asked before a bar command is sent
	public boolean hasPopupListener();

	// true when the command was consumed by the component
	public boolean checkPopup(String command);

	// eligible for first focus, mouse focus and clearing by the panel
	public boolean isFirstFocusable();

	// data[0] name (may be null), data[1] value ("clear" = empty), then control specific parts
	public void populate(String[] data, boolean updateServerValue) throws Exception;

	// false stops a backward move (the value was reset to the server value instead)
	public boolean revert() throws Exception;

	// the value last accepted by the server, never null
	public String getServerValue();

	public String getCurrentFocusString();

	// non-null makes arrival send "Default"
	public String getDefaultString();

	// non-null makes departure send "Field"
	public String getFieldString(boolean overrideFlag);

	public ArrayList getBarInfo();

	public void selectValue();

	public void changeEnable(boolean flag);

	public void changeView(boolean flag);

	public void changeColor(boolean flag);

	public void addMultiValueChar(char character);

}
