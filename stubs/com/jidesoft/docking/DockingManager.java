package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

// Stand-in for JIDE's commercial class com.jidesoft.docking.DockingManager: keeps the frames of one
// DockableHolderPanel by key and docks each on its DockContext init side around the workspace
// (frames on one side sit next to each other, ordered by init index). showFrame/hideFrame show and
// hide a frame by key. A layout is a small properties file "<name>.layout" in the layout directory
// holding which frames are visible and the window's bounds and state; loading it restores the
// frames, and the window bounds/state when setUseFrameBounds/setUseFrameState are on. There is no
// floating, dragging or auto-hide, so the settings for those change nothing.
public class DockingManager {
	private final RootPaneContainer _rootPaneContainer;
	private final Container _holder;
	private final Workspace _workspace = new Workspace();
	private final Map<String, DockableFrame> _frames = new LinkedHashMap<String, DockableFrame>();
	private final Map<Integer, JPanel> _sides = new HashMap<Integer, JPanel>();
	private String _layoutDirectory;
	private boolean _useFrameBounds = false;
	private boolean _useFrameState = false;

	DockingManager(RootPaneContainer rootPaneContainer, Container holder) {
		_rootPaneContainer = rootPaneContainer;
		_holder = holder;
		holder.add(_workspace, BorderLayout.CENTER);
	}

	/**
	 * @return the window given to the DockableHolderPanel
	 */
	public RootPaneContainer getRootPaneContainer() {
		return _rootPaneContainer;
	}

	public Workspace getWorkspace() {
		return _workspace;
	}

	public void addFrame(DockableFrame frame) {
		frame.setDockingManager(this);
		_frames.put(frame.getKey(), frame);
		int side = frame.getContext().getInitSide();
		if (side == DockContext.DOCK_SIDE_CENTER)
			_workspace.add(frame);
		else {
			JPanel sidePanel = getSidePanel(side);
			int index = 0;
			while (index < sidePanel.getComponentCount()
					&& ((DockableFrame) sidePanel.getComponent(index)).getContext().getInitIndex() <= frame.getContext().getInitIndex())
				index++;
			sidePanel.add(frame, index);
		}
		frame.setVisible(frame.getContext().getInitMode() != DockContext.STATE_HIDDEN);
		relayout();
	}

	private JPanel getSidePanel(int side) {
		JPanel panel = _sides.get(side);
		if (panel == null) {
			panel = new JPanel();
			String position;
			if (side == DockContext.DOCK_SIDE_NORTH)
				position = BorderLayout.NORTH;
			else if (side == DockContext.DOCK_SIDE_SOUTH)
				position = BorderLayout.SOUTH;
			else if (side == DockContext.DOCK_SIDE_EAST)
				position = BorderLayout.EAST;
			else
				position = BorderLayout.WEST;
			boolean across = position == BorderLayout.NORTH || position == BorderLayout.SOUTH;
			panel.setLayout(new BoxLayout(panel, across ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
			_holder.add(panel, position);
			_sides.put(side, panel);
		}
		return panel;
	}

	public void showFrame(String key) {
		setFrameVisible(key, true);
	}

	public void hideFrame(String key) {
		setFrameVisible(key, false);
	}

	private void setFrameVisible(String key, boolean visible) {
		DockableFrame frame = _frames.get(key);
		if (frame == null)
			return;
		frame.setVisible(visible);
		relayout();
	}

	private void relayout() {
		_holder.invalidate();
		_holder.validate();
		_holder.repaint();
	}

	/**
	 * Lays the frames out as their DockContexts say.
	 */
	public void loadLayoutData() {
		for (DockableFrame frame : _frames.values())
			frame.setVisible(frame.getContext().getInitMode() != DockContext.STATE_HIDDEN);
		relayout();
	}

	/**
	 * Lays the frames out as saved under the name.
	 * 
	 * @return false if there is no such layout (the frames are then laid out as their DockContexts say)
	 */
	public boolean loadLayoutDataFrom(String layoutName) {
		loadLayoutData();
		Properties layout = new Properties();
		try (InputStream in = new FileInputStream(getLayoutFile(layoutName))) {
			layout.load(in);
		} catch (IOException e) {
			return false;
		}
		for (DockableFrame frame : _frames.values()) {
			String visible = layout.getProperty("visible." + frame.getKey());
			if (visible != null)
				frame.setVisible(Boolean.parseBoolean(visible));
		}
		Window window = getWindow();
		try {
			String[] bounds = layout.getProperty("bounds", "").split(",");
			if (window != null && _useFrameBounds && bounds.length == 4)
				window.setBounds(Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]), Integer.parseInt(bounds[2]), Integer.parseInt(bounds[3]));
			String state = layout.getProperty("state");
			if (window instanceof Frame && _useFrameState && state != null)
				((Frame) window).setExtendedState(Integer.parseInt(state));
		} catch (NumberFormatException e) {
			// a damaged entry leaves the window as it is
		}
		relayout();
		return true;
	}

	/**
	 * Saves which frames are visible and the window's bounds and state under the name.
	 */
	public void saveLayoutDataAs(String layoutName) {
		Properties layout = new Properties();
		for (DockableFrame frame : _frames.values())
			layout.setProperty("visible." + frame.getKey(), String.valueOf(frame.isVisible()));
		Window window = getWindow();
		if (window != null) {
			Rectangle bounds = window.getBounds();
			layout.setProperty("bounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
		}
		if (window instanceof Frame)
			layout.setProperty("state", String.valueOf(((Frame) window).getExtendedState() & ~Frame.ICONIFIED));
		File file = getLayoutFile(layoutName);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			layout.store(out, "Docking layout");
		} catch (IOException e) {
			// the layout is not kept; the next start uses the default layout
		}
	}

	public boolean isLayoutAvailable(String layoutName) {
		return getLayoutFile(layoutName).isFile();
	}

	private File getLayoutFile(String layoutName) {
		return new File(_layoutDirectory, layoutName + ".layout");
	}

	private Window getWindow() {
		return _rootPaneContainer instanceof Window ? (Window) _rootPaneContainer : null;
	}

	/**
	 * The folder of the layout files; null means the working folder.
	 */
	public void setLayoutDirectory(String layoutDirectory) {
		_layoutDirectory = layoutDirectory;
	}

	public void setUseFrameBounds(boolean useFrameBounds) {
		_useFrameBounds = useFrameBounds;
	}

	public void setUseFrameState(boolean useFrameState) {
		_useFrameState = useFrameState;
	}

	// Layouts are always files named by the layout name, never Java preferences.
	public void setProfileKey(String profileKey) {
	}

	public void setUsePref(boolean usePref) {
	}

	// Frames do not float, drag, split or resize by hand in this stand-in.
	public void setOutlineMode(int outlineMode) {
	}

	public void setInitSplitPriority(int initSplitPriority) {
	}

	public void setFloatable(boolean floatable) {
	}

	public void setResizable(boolean resizable) {
	}

	public void setHeavyweightComponentEnabled(boolean heavyweightComponentEnabled) {
	}
}
