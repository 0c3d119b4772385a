package com.jidesoft.docking;

// Stand-in for JIDE's commercial class com.jidesoft.docking.DockContext: where a DockableFrame
// first appears. DockingManager docks a frame on its init side (NORTH 1, SOUTH 2, EAST 4, WEST 8,
// CENTER 16 = the workspace) and starts it hidden when its init mode is STATE_HIDDEN (0); every
// other mode shows it docked. The index only orders frames on the same side.
public class DockContext {
	static final int STATE_HIDDEN = 0;
	static final int DOCK_SIDE_NORTH = 1;
	static final int DOCK_SIDE_SOUTH = 2;
	static final int DOCK_SIDE_EAST = 4;
	static final int DOCK_SIDE_WEST = 8;
	static final int DOCK_SIDE_CENTER = 16;

	private int _initMode = STATE_HIDDEN;
	private int _initSide = DOCK_SIDE_WEST;
	private int _initIndex = 0;

	DockContext() {
	}

	int getInitMode() {
		return _initMode;
	}

	public void setInitMode(int initMode) {
		_initMode = initMode;
	}

	int getInitSide() {
		return _initSide;
	}

	public void setInitSide(int initSide) {
		_initSide = initSide;
	}

	int getInitIndex() {
		return _initIndex;
	}

	public void setInitIndex(int initIndex) {
		_initIndex = initIndex;
	}
}
