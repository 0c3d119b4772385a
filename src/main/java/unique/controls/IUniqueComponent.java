package unique.controls;

import java.awt.Component;
import java.util.ArrayList;

/**
 * A control on a server screen. UniquePanel and Utilities drive focus, traversal, population and
 * field validation through these methods; every implementer is also a java.awt.Component.
 * The defaults are what an inert control (button, label, separator, terminal) does: it holds no
 * value, takes no focus and sends no field. The value-holding controls override them.
 */
public interface IUniqueComponent {

	// true makes the panel listen to mouse releases on it (the implementer must then be a JComponent)
	public default boolean hasMouseListener() {
		return false;
	}

	// false makes Enter/Escape traversal and the function keys ignore it
	public default boolean hasKeyListener() {
		return false;
	}

	// whether checkPopup is asked before a bar command is sent
	public default boolean hasPopupListener() {
		return false;
	}

	// true when the command was consumed by the component
	public default boolean checkPopup(String command) {
		return false;
	}

	// eligible for first focus, mouse focus and clearing by the panel
	public default boolean isFirstFocusable() {
		return false;
	}

	// data[0] name (may be null), data[1] value ("clear" = empty), then control specific parts
	public default void populate(String[] data, boolean updateServerValue) throws Exception {
	}

	// false stops a backward move (the value was reset to the server value instead)
	public default boolean revert() throws Exception {
		return true;
	}

	// the value last accepted by the server, never null
	public default String getServerValue() {
		return "";
	}

	public default String getCurrentFocusString() {
		return ((Component) this).getName();
	}

	// non-null makes arrival send "Default"
	public default String getDefaultString() {
		return null;
	}

	// non-null makes departure send "Field"
	public default String getFieldString(boolean overrideFlag) {
		return null;
	}

	public ArrayList getBarInfo();

	public default void selectValue() {
	}

	public default void changeEnable(boolean flag) {
		((Component) this).setEnabled(flag);
	}

	public default void changeView(boolean flag) {
		((Component) this).setVisible(flag);
	}

	public default void changeColor(boolean flag) {
	}

	public default void addMultiValueChar(char character) {
	}

}
