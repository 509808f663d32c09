package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 
 * This class is for adding conditions to the table
 *
 */
public class AddConditionCommand extends Command {
	
	private DecisionTable table;
	
	private DTHeader header;
	
	private int newHeaderId;
	

	/**
	 * Constructor
	 * @param tabl DecisionTable in which the condition has to be added
	 * @param index the index where the condition has to be added
	 */
	public AddConditionCommand(final DecisionTable tabl, final int index) {
		this.table = tabl; 
		this.newHeaderId = index;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public final void execute() {
		// create header
		header = new DTHeader();
		header.setHeaderType(DTHeaderTypeEnum.Condition);
		header.setExpression("");
		header.setReturnType("");
		List<DTHeader> headers = table.getHeaders();
		// List.add shifts later headers one place right; an index above the header count throws
		// IndexOutOfBoundsException.
		headers.add(this.newHeaderId, header);
		
		// add nodes to the tree
		DTNode root = table.getRootNode();
		this.addNodesForCondition(root);
		
	}
	
	/**
	 * Inserts a new condition node below every node of the preceding column
	 * 
	 * @param node node to start the search from
	 */
	private void addNodesForCondition(final DTNode node) {
		// Matches nodes one column left of the insertion point; an index of 0 matches only nodes
		// whose header id is -1.
		if (node.getHeaderId() == this.newHeaderId - 1) {
			DTNode newNode = new DTNode("");
			newNode.setHeaderId(this.newHeaderId);
			newNode.setExpression("== *");
			// The new node always takes over the old children, so existing rows are kept and sit
			// under it.
			newNode.setChildren(node.getChildren());
			
			List<DTNode> children = newNode.getChildren();
			// Those children and all their descendants now lie one column further right.
			incrementHeaderID(children);
			
			List<DTNode> list = new ArrayList<DTNode>();
			list.add(newNode);
			// The matched node keeps a single child, the new condition node.
			node.setChildren(list);
		} else {
			List<DTNode> children = node.getChildren();
			for (DTNode child : children) {
				this.addNodesForCondition(child);
			}
		}
	}
	
	private void incrementHeaderID(final List<DTNode> nodes) {
		Iterator<DTNode> iterator = nodes.iterator();
		
		while (iterator.hasNext()) {
			DTNode next = iterator.next();
			next.setHeaderId(next.getHeaderId() + 1);
			
			incrementHeaderID(next.getChildren());
		}
	}
	
	/**
	 * @return the newly added condition header
	 */
	public final IDTElement getNewlyAddedComponent() {
		return header;
	}

}
