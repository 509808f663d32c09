package com.selnoto.bre.dtmodel;

import java.io.Serializable;

/**
 * Base interface for 
 * elements
 * 
 *
 */
public interface IDTElement extends Cloneable, Serializable
{

	/**
	 * Set the comment for the Drools
	 * Decision Table element
	 * 
	 * @param cmnt the comment of the Drools
	 * Decision Table element
	 */
	public void setComment(String cmnt);
	
	/**
	 * Obtain the comment of the Drools
	 * Decision Table element
	 * 
	 * @return comment of the Drools
	 * Decision Table element
	 */
	public String getComment();
	
	/**
	 * Identify if there exists the comment for
	 * Drools Decision Table element
	 * 
	 * @return 
	 * true - if there exists comment.
	 * false - otherwise
	 */
	public boolean isCommented();
	
	/**
	 * Interface for visitor pattern.
	 * 
	 * @param visitor
	 */
	public void handleVisitor(IDTVisitor visitor) throws DTException;
	
}
