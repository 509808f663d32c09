/*
 * Base of the model tree nodes: a name, a parent Entity, a selection flag and one change listener.
 * The listener starts as NullDeltaListener.getSoleInstance(), and fireAdd and fireRemove wrap the
 * changed node in a DeltaEvent for it.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

public abstract class Model implements Cloneable, Comparable<Model>{
	protected Entity parent;

	protected String name;

	protected boolean selected = false;

	protected IDeltaListener listener = NullDeltaListener.getSoleInstance();

	/**
	 * @return selected
	 */
	public final boolean isSelected() {
		return selected;
	}

	/**
	 * @param selectedToSet
	 */

	public final void setSelected(boolean selectedToSet) {
		this.selected = selectedToSet;
	}

	protected final void fireAdd(Object added) {
		listener.add(new DeltaEvent(added));
	}

	protected final void fireRemove(Object removed) {
		listener.remove(new DeltaEvent(removed));
	}

	/**
	 * @param nameToSet
	 */

	public final void setName(String nameToSet) {
		this.name = nameToSet;
	}

	public abstract Entity getParent();

	public abstract String getName();

	public final void addListener(IDeltaListener listener) {
		// Replaces any current listener; only one is held at a time.
		this.listener = listener;
	}

	public Model(String theName) {
		super();
		this.name = theName;
	}

	public Model() {
		super();
	}

	public final void removeListener(IDeltaListener listener) {
		// Does nothing unless the given listener equals the current one.
		if (this.listener.equals(listener))
			this.listener = NullDeltaListener.getSoleInstance();
	}

}
