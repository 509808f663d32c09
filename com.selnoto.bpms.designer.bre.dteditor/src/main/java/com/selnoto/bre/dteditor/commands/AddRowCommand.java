package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.IDTElement;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;

import org.eclipse.gef.commands.Command;

/**
 * 
 * This class is to add rows to the table
 *
 */
public class AddRowCommand extends Command {
	
	private DecisionTable table;
	/**
	 * cloned row node
	 */
	private DTNode newNode;
	/**
	 * Node which should be cloned for adding new row
	 */
	private DTNode originalNode;
	
	/**
	 * @param tabl pass the DecisionTable to which new row has to be added
	 * @param node node to be cloned for the new row, or null
	 */
	public AddRowCommand(DecisionTable tabl, DTNode node) {
		this.table = tabl; 
		this.originalNode = node;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public final void execute() {
		DTNode parent = null;
		
		if (originalNode != null) {
			DTHeader header = table.getHeaderOfNode(originalNode);
			if (header.getHeaderType() == DTHeaderTypeEnum.Options) {
				throw new IllegalStateException (Messages.addRowOptionNodeSel);
			}
			
			// get first ancestor that is not an action node
			this.originalNode = getCloneableAncestorNode(originalNode);
			
			// clone node and make default expression (*)
			newNode = (DTNode) originalNode.clone();
			newNode.setExpression("*");
			
			parent = table.getParentOfNode(originalNode);
			
			if (parent == null) {
				// no children exist --> create new row
				newNode = createNewRow();
			} else {
				int originalIdx = parent.getChildren().indexOf(originalNode);

				// add new node above existing node
				parent.getChildren().add(originalIdx, newNode);					
			}
 
		} else {
			// no row exists --> create new one
			newNode = createNewRow();
		}
	}
	
	public final IDTElement getNewlyAddedComponent() {
		// return the newly created node
		return newNode;
	}

	private DTNode getCloneableAncestorNode(DTNode node) {
		DTHeader header = table.getHeaderOfNode(node);
		
		if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
			return getCloneableAncestorNode(table.getParentOfNode(node));
		}
		
		return node;
	}

	private DTNode createNewRow() {
		DTNode newRowNode = null;
		DTNode parent = table.getRootNode();

		for (int i=0; i<table.getHeaders().size(); i++) {			
			parent =addNewChild(parent, i);
			if (i == 0) {
				newRowNode = parent;
			}
		}

		return newRowNode;		
	}

	private DTNode addNewChild(DTNode parent, int childHeaderIndex) {
		DTNode node = new DTNode();
		DTHeader header = table.getHeaders().get(childHeaderIndex);
		if (header.getHeaderType() == DTHeaderTypeEnum.Condition) {
			node.setExpression("*");
		} else if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
			String returnType = header.getReturnType();
			node.setExpression(ExpressionUtil.getDefaultExp(returnType));			
		} else {
			node.setExpression(ExpressionUtil.getOptionDefaultExp(
					header.getExpression(),table.getName()));
		}
		node.setHeaderId(childHeaderIndex);
		
		parent.getChildren().add(node);
		
		return node;
	}
	
}
