/*
 * Describes one column header of a decision table: its kind from the enum, an expression and a
 * return type string. Equality compares the toString text, and hashCode mixes the same three
 * fields. clone copies those fields plus the inherited comment, and handleVisitor passes the
 * header to the visitor.
 */
package com.selnoto.bre.dtmodel;

import com.selnoto.bre.dtmodel.utils.HashCodeUtil;

/**
 * Represents the "header" element of the decision table
 * 
 * 
 */
public class DTHeader extends AbstractDTElement {
	private static final long serialVersionUID = 100L;
	private DTHeaderTypeEnum headerType;
	private String expression;
	private String returnType;

	/**
	 * headerType getter.
	 * 
	 * @return headerType
	 */
	public DTHeaderTypeEnum getHeaderType() {
		return headerType;
	}

	/**
	 * headerType setter
	 * 
	 * @param nodeType
	 */
	public void setHeaderType(DTHeaderTypeEnum nodeType) {
		this.headerType = nodeType;
	}

	/**
	 * expression getter.
	 * 
	 * @return expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * expression setter
	 * 
	 * @param exp
	 */
	public void setExpression(String exp) {
		this.expression = exp;
	}

	/**
	 * returnType getter.
	 * 
	 * @return returnType
	 */
	public String getReturnType() {
		return returnType;
	}

	/**
	 * returnType setter
	 * 
	 * @param rtType
	 */
	public void setReturnType(String rtType) {
		this.returnType = rtType;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof DTHeader))
			return false;
		// Headers count as equal when their rendered text matches, so the comment plays no part.
		return this.toString().equals(((DTHeader) obj).toString());
	}

	@Override
	public int hashCode() {
		// Starts from 23 and mixes in the fields that toString renders, leaving out the comment.
		int result = 23;
		result = HashCodeUtil.hash(result, this.returnType);
		result = HashCodeUtil.hash(result, this.expression);
		result = HashCodeUtil.hash(result, this.headerType);
		return result;
	}

	@Override
	public String toString() {
		// For example, Condition with return type "String" and expression "x" renders "Condition:
		// String x".
		return headerType + ": " + returnType + " " + expression; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Object clone() {
		DTHeader clone = new DTHeader();
		// The comment field is private to the base class, so only baseClone can copy it.
		super.baseClone(clone);
		clone.headerType = this.headerType;
		clone.expression = this.expression;
		clone.returnType = this.returnType;
		return clone;
	}

	public void handleVisitor(IDTVisitor visitor) throws DTException {
		visitor.visitDecisionHeader(this);
	}
}
