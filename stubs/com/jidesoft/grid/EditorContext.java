package com.jidesoft.grid;

// Stand-in for JIDE's commercial class com.jidesoft.grid.EditorContext: a named key that picks a
// registered cell renderer. Two contexts with the same name are equal.
public class EditorContext {
	private final String _name;

	public EditorContext(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public boolean equals(Object o) {
		return o instanceof EditorContext && String.valueOf(_name).equals(String.valueOf(((EditorContext) o)._name));
	}

	public int hashCode() {
		return String.valueOf(_name).hashCode();
	}

	public String toString() {
		return _name;
	}
}
