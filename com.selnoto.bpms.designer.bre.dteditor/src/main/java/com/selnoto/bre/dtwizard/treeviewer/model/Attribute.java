/*
 * Leaf of the model tree: a named field under an Entity, with a primitive flag that defaults to
 * true.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

import com.selnoto.bre.dtmodel.utils.StringUtil;

public class Attribute extends Model {

	protected static int cursor = 0;

	protected boolean isPrimitive = true;

	public Attribute(String theName) {
		super(theName);
	}

	public Attribute(String theName, boolean isPrimitive) {
		this(theName);
		this.isPrimitive=isPrimitive;
	}

	/**
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	public final String getFieldType() {

		String fieldType = StringUtil.getFieldType(name, false);

		return fieldType;

	}

	public final String getFieldName() {
		return StringUtil.getFieldName(name, false);
	}

	public final Entity getParent() {
		return parent;
	}

	/**
	 * Creates a copy without a leading "@" and with "::" reduced to ":".
	 * 
	 * @return
	 */

	public final Attribute createFieldWithNewName() {
		// Example: "@order::id" becomes "order:id"; the copy has no parent and its primitive flag
		// is back to true.
		String fieldName = this.name;
		if (fieldName.startsWith("@")) {
			fieldName = fieldName.substring(1);
		}
		fieldName = fieldName.replace("::", ":");
		return new Attribute(fieldName);
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy from Object.clone is discarded; the new Attribute carries only name and
		// primitive flag, not parent, selection or listener.
		super.clone();
		return new Attribute(this.name, this.isPrimitive);
	}

	public int compareTo(Model obj) {
		// Attributes in an Entity's TreeSet are ordered and deduplicated by this name comparison.
		Model toCompare = this;
		String name1 = toCompare.getName();
		return name1.compareTo(obj.getName());
	}
	/**
	 * @return the isPrimitive
	 */
	public boolean isPrimitive() {
		return isPrimitive;
	}
	/**
	 * @param isPrimitive the isPrimitive to set
	 */
	public void setPrimitive(boolean isPrimitive) {
		this.isPrimitive = isPrimitive;
	}
}
