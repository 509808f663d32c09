package com.selnoto.bre.dtmodel;

/**
 * The base class for Decision Table elements
 * 
 */
public abstract class AbstractDTElement implements IDTElement {

	private static final long serialVersionUID = 100L;

	/**
	 * The comment of the Decision Table element
	 */
	private String comment;

	/**
	 * Set the comment to decision table's element
	 */
	public void setComment(String cmnt) {
		this.comment = cmnt;
	}

	/**
	 * The comment of the Decision Table element
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * Checks if there exists the comment for Decision Table element
	 */
	public boolean isCommented() {
		// A null comment and an empty string both count as no comment. Text made only of spaces
		// still counts as a comment.
		return comment != null && !"".equals(comment);
	}

	/**
	 * Provide the basic clone method for Decision Table elements
	 * 
	 * @param clone
	 *            the clone of the element
	 */
	protected void baseClone(AbstractDTElement clone) {
		// Copies only the comment. Each subclass clone() calls this and then copies its own
		// fields.
		clone.comment = this.comment;
	}
}
