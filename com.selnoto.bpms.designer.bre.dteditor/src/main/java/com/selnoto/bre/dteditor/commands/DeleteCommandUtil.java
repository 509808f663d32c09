/*
 * Static helpers that cut nodes out of a decision table's node tree. deleteNode removes a node, or
 * its parent instead when the node is the only child of a non-root parent, climbing upward the
 * same way. deleteNodesOfHeader removes a whole column by detaching the children of each node in
 * the previous column and reattaching their children, merged by expression, one column to the
 * left.
 */
package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Class for deleting nodes and headers
 */
public final class DeleteCommandUtil {
	
	private DeleteCommandUtil() {
	}
	
	public static void deleteNode(DecisionTable table, DTNode node) {
		DTNode parent = table.getParentOfNode(node);
		
		List<DTNode> children = parent.getChildren();
		if ((children.size() <= 1) && (parent != table.getRootNode())) {
			// delete parent 
			deleteNode(table, parent);
		} else {
			// remove child
			parent.getChildren().remove(node);
		}
				
			
	}
	
	/**
	 * Removes the nodes of the given header, moving their children up
	 * 
	 * @param node node to start from
	 * @param headerIndex index of the header whose nodes are removed
	 */
	@SuppressWarnings("unchecked")
	public static void deleteNodesOfHeader(DTNode node, int headerIndex) {
		int nodeHeaderId = node.getHeaderId();
		
		// Only descends while above the previous column; nodes at or below the removed column are
		// never visited from here.
		if (nodeHeaderId < headerIndex - 1) {
			List<DTNode> children = node.getChildren();
			for (DTNode child : children) {
				deleteNodesOfHeader(child, headerIndex);
			}
		} else if (nodeHeaderId == headerIndex - 1) {
			List<DTNode> newChildren = new ArrayList<DTNode>();
			DTNode child = null,grandChild=null;
			
			for (int i = node.getChildren().size() -1  ; i >= 0 ; i--) {
				child = node.getChildren().get(i);
								
				for (int j = child.getChildren().size() - 1 ; j >= 0 ; j--) {
					grandChild = child.getChildren().get(j);
					
					// Grandchildren whose expression was already collected are dropped with their
					// subtrees; for example children A(x, y) and B(x, z) leave y, x, z, with B's x
					// kept.
					if (!existsAlready(grandChild, newChildren)) {
						newChildren.add(grandChild);
					}
				}
				node.getChildren().remove(i);
			}
						
			// Merged subtrees move one column left, so every header id in them drops by one.
			decrementHeaderID(newChildren);
									
			for (int i = newChildren.size() -1 ; i >=0; i--) {
				node.getChildren().add(newChildren.get(i));
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	private static boolean existsAlready(DTNode node, List<DTNode> listOfNodes) {
		
		for (DTNode nodeInList : listOfNodes) {

			if (nodeInList.getExpression().equals(node.getExpression())) {
				return true;
			}
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private static void decrementHeaderID(List<DTNode> nodes) {
		Iterator<DTNode> iterator = nodes.iterator();
		
		while (iterator.hasNext()) {
			DTNode next = iterator.next();
			next.setHeaderId(next.getHeaderId() - 1);
			
			decrementHeaderID(next.getChildren());
		}
	}
}
