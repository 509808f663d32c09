package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTElement;
import com.selnoto.bre.dtutils.DTOptionsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 
 * This class is for adding action columns to the table
 */
public class AddActionCommand extends Command {
	
	private DecisionTable table;
	
	private DTHeader header;
	
	private int newHeaderId;
	
	
	/*	Constructor 
	 * 
	 * 	@param tab DecisionTable in which action has to be added
	 * @param index the index where action has to be added
	 */
	
	public AddActionCommand(DecisionTable tab, int index) {
		this.table = tab; 
		this.newHeaderId = index;
	}
	private DTOptionsUtil optionsUtil = null;
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#execute()
	 * Adds new action node
	 * if the action is added for the first time, the option headers and
	 * option nodes are also added, else the children of the current node
	 * are moved under the new action node
	 */
	@Override
	public final void execute() {
		// A table with no headers is rejected before the header list or the tree is changed.
		int headersCount = table.getHeaders().size();
		if (headersCount == 0) {
			throw new IllegalStateException(Messages.addActionErrNoCond);
		}
		boolean addOptions = true;

		// Checked before the new header goes in, so it reflects only the columns that were already
		// there.
		boolean actHeadersExist = table.isActionHeadersExists();
		if (actHeadersExist) addOptions = false;
		
		optionsUtil = new DTOptionsUtil(table);
		
		// create header
		header = new DTHeader();
		header.setHeaderType(DTHeaderTypeEnum.Action);
		header.setExpression("");
		header.setReturnType("");
		List<DTHeader> headers = table.getHeaders();
		// List.add shifts later headers one place right; an index above the header count throws
		// IndexOutOfBoundsException.
		headers.add(newHeaderId, header);
		
		if (!actHeadersExist) {
			optionsUtil.addOptionHeaders();
			table = optionsUtil.getTable();
			addOptions = true;
		}
		
		// add nodes to the tree
		DTNode root = table.getRootNode();
		addNodesForAction(root, addOptions);
	}
	
	/**
	 * Inserts a new action node below every node of the preceding column
	 * 
	 * @param node node to start the search from
	 * @param addOptions whether option nodes are created as children
	 */
	@SuppressWarnings("unchecked")
	private void addNodesForAction(DTNode node, boolean addOptions) {
		int headerId = node.getHeaderId();
		
		// Only nodes of the column just left of the insertion point match; recursion stops at them
		// because their subtrees are rebuilt here.
		if (headerId == this.newHeaderId - 1) {
			DTNode newNode = new DTNode("");
			newNode.setHeaderId(this.newHeaderId);

			if (addOptions) { // first time - add option nodes
				List<DTNode> chdOptionNodes = optionsUtil.createOptionNodes(this.newHeaderId);
				newNode.setChildren(chdOptionNodes);	
			} else { // xtimes - children of current node 
				newNode.setChildren(node.getChildren());
				// The existing subtree moves one level down, so every node in it shifts one column
				// right.
				incrementHeaderID(newNode.getChildren());
			}
			
			List<DTNode> list = new ArrayList<DTNode>();
			list.add(newNode);
			// Each matched node ends with the new action node as its only child.
			node.setChildren(list);
		} else {
			List<DTNode> children = node.getChildren();
			for (DTNode child : children) {
				addNodesForAction(child, addOptions);
			}
		}
	}
	
	/**
	 * Adds one to the header id of every node in the subtree, depth first.
	 */
	private void incrementHeaderID(List<DTNode> nodes) {
		Iterator<DTNode> iterator = nodes.iterator();
		
		while (iterator.hasNext()) {
			DTNode next = iterator.next();
			next.setHeaderId(next.getHeaderId() + 1);
			
			incrementHeaderID(next.getChildren());
		}
	}
	
	/**
	 * @return the newly added action header
	 */
	public final IDTElement getNewlyAddedComponent() {
		return header;
	}

}
