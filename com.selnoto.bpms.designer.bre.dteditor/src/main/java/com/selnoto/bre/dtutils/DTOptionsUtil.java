/*
 * Adds four rule-option columns to a decision table and builds matching default cell values for
 * them. addOptionHeaders appends the option headers to the table. createOptionNodes builds one
 * default value per option, in the same order: date effective, date expires, salience, activation
 * group.
 */
package com.selnoto.bre.dtutils;

import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class DTOptionsUtil 
{
	private DecisionTable table = null;
	
	public DTOptionsUtil(DecisionTable table)
	{
		this.table = table;
	}
	
	/**
	 * Builds a single-branch chain in which each node is the only child of the one before, and
	 * returns a one-element list holding the head. Header ids run on from headerId, so headerId 5
	 * gives ids 6, 7, 8 and 9. Salience defaults to "0".
	 */
	public List<DTNode> createOptionNodes(int headerId )
	{
		DTNode dateEffectiveNode = new DTNode();
		dateEffectiveNode.setExpression(Constants.optionsDateDefExp);
		dateEffectiveNode.setHeaderId(headerId +1);
		DTNode dateExpiresNode = new DTNode();
		dateExpiresNode.setExpression(Constants.optionsDateDefExp);
		dateExpiresNode.setHeaderId(headerId +2);
		dateEffectiveNode.getChildren().add(dateExpiresNode);
		DTNode salienceNode = new DTNode();
		salienceNode.setExpression("0");
		salienceNode.setHeaderId(headerId +3);
		dateExpiresNode.getChildren().add(salienceNode);
		DTNode actGroupNode = new DTNode();
		actGroupNode.setExpression(Constants.optionsDefActGroup);
		actGroupNode.setHeaderId(headerId +4);
		salienceNode.getChildren().add(actGroupNode);
		
		List<DTNode> chdNodes = new ArrayList<DTNode>();
		chdNodes.add(dateEffectiveNode);
		return chdNodes;
	}		
	
	public final void addOptionHeaders()
	{
		// With no table set the call does nothing. Otherwise the headers are appended after any
		// existing ones, so a second call adds all four again.
		if(table == null)
			return;
		
		DTHeader header = new DTHeader();
		header.setExpression(Constants.dateEffectiveOption);
		header.setHeaderType(DTHeaderTypeEnum.Options);
		header.setReturnType("Date");
		table.getHeaders().add(header);
		
		header = new DTHeader();
		header.setExpression(Constants.dateExpiresOption);
		header.setHeaderType(DTHeaderTypeEnum.Options);
		header.setReturnType("Date");
		table.getHeaders().add(header);
		
		header = new DTHeader();
		header.setExpression(Constants.salienceOption);
		header.setHeaderType(DTHeaderTypeEnum.Options);
		header.setReturnType("Integer");
		table.getHeaders().add(header);	
		
		header = new DTHeader();
		header.setExpression(Constants.actGroupOption);
		header.setHeaderType(DTHeaderTypeEnum.Options);
		header.setReturnType("String");
		table.getHeaders().add(header);
	}
	
	public DecisionTable getTable()
	{
		return table;
	}
	
	public void setTable(DecisionTable table)
	{
		this.table = table;
	}
}
