package com.selnoto.bre.dtmodel;

/**
 * Interface for visitor that traverses the decision table model.
 *
 */
public interface IDTVisitor {
	
	/**
	 * Visits Decision table
	 * 
	 * @param dtTable
	 * @throws DTException
	 */
	public void visitDecisionTable(DecisionTable dtTable) throws DTException;
	
	/**
	 * Visits Decision header
	 * 
	 * @param header
	 * @throws DTException
	 */
	public void visitDecisionHeader(DTHeader header) throws DTException;
	
	/**
	 * Visits Decision Node
	 * 
	 * @param node
	 * @throws DTException
	 */
	public void visitDecisionNode(DTNode node) throws DTException;

}
