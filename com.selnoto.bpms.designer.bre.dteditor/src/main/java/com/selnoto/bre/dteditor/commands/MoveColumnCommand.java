package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.commands.Command;

/**
 * 
 * This class moves the column to left or right
 */
public class MoveColumnCommand extends Command {
	/**
	 * Decision table 
	 */
	private DecisionTable table;
	/**
	 * Column to be move
	 */
	private DTColumn column;
	/**
	 * Current Position (header index) of the column
	 */
	private int currentPosition;
	/**
	 * Expected position (header index) of the column
	 */
	private int targetPosition;
	
	/**
	 * @param tab Decision Table
	 * @param colToBeMoved Column which is to be move
	 * @param tarPos index to which the column is to be shifted
	 */
	public MoveColumnCommand(DecisionTable tab, DTColumn colToBeMoved, int tarPos){
		this.table=tab;
		this.column=colToBeMoved;
		this.targetPosition=tarPos;
		// Read once here; execute steps this field toward the target, so it follows the column as
		// it moves.
		this.currentPosition=this.column.getHeaderIndex();
		
	}
	
	@Override
	public final void execute(){
		int position=0;
		
		// check target header position
		if (targetPosition < 0 || targetPosition >= table.getHeaders().size())
			return;
		
		// An out-of-range target leaves the table unchanged. Each pass swaps the pair at position
		// and position+1, e.g. moving from 3 to 1 swaps 2 and 3, then 1 and 2.
		while(this.currentPosition != this.targetPosition){
			if(currentPosition > targetPosition){
				position = currentPosition-1;
				currentPosition--;
			}
			else{
				position = currentPosition;
				currentPosition++;
			}
			// Nodes of the column left of the pair own the nodes being swapped.
			DTColumn parentColumn = 
				new DTColumn(this.table,position-1);
			moveChildColumnNodesToTheRight(parentColumn);
			List<DTHeader> headers = this.table.getHeaders();
			// Swaps the pair's headers to match the reordered tree.
			DTHeader temp = headers.set(position,headers.get(position+1));
			headers.set(position+1, temp);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void moveChildColumnNodesToTheRight(DTColumn parentColumn){
		List<DTNode> listOfNodesInParentCol = parentColumn.getNodesOfColumn();
		
		for (DTNode parentNode : listOfNodesInParentCol) {
			// Keyed by expression so equal grandchildren merge into one clone, in first-seen
			// order.
			Map<String,DTNode> expVsCloneOfChildNode = 
				new LinkedHashMap<String, DTNode>();
			for (DTNode node : parentNode.getChildren()) {
				for (DTNode child : node.getChildren()) {
					String childExp = child.getExpression();
					DTNode cloneOfChild = 
						expVsCloneOfChildNode.get(childExp);
					if (cloneOfChild == null) {
						cloneOfChild = child.shallowClone();
						cloneOfChild.setHeaderId(cloneOfChild.getHeaderId() -1);
						expVsCloneOfChildNode.put(childExp, cloneOfChild);
					}
					DTNode cloneOfNode = node.shallowClone();
					cloneOfNode.setHeaderId(cloneOfNode.getHeaderId() +1);					
					// Each copy of the child keeps only the subtree that was under this
					// grandchild.
					cloneOfNode.getChildren().addAll(child.getChildren());
					cloneOfChild.getChildren().add(cloneOfNode);
				}
			}
			parentNode.getChildren().clear();
			for (DTNode node : expVsCloneOfChildNode.values()) {
				parentNode.getChildren().add(node);
			}			
		}
	}
}
