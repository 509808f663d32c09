/*
 * Holds the name and parent package shared by every repository tree node.
 */
package com.selnoto.bre.dtwizard.repository;

public class RepObject {
	/**
	 * Set by RepPackage's add methods; stays null for the root.
	 */
	protected RepPackage parent;

	protected String name;

	public RepObject(String theName) {
		super();
		name = theName;
	}

	public RepPackage getParent() {
		return parent;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param nameToSet
	 */

	public final void setName(String nameToSet) {
		this.name = nameToSet;
	}

	/**
	 * Compares by name.
	 * 
	 * @param obj
	 * @return
	 */

	public int compareTo(RepObject obj) {
		// A null name on this object throws NullPointerException.
		RepObject toCompare = this;
		String name2 = toCompare.getName();
		return name2.compareTo(obj.getName());
	}
}
