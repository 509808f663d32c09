package com.selnoto.bre.dtmodel;

import com.selnoto.bre.dtmodel.utils.HashCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the node element of the decision table.
 * 
 * 
 */
public class DTNode extends AbstractDTElement {

	private static final long serialVersionUID = 100L;
	/**
	 * The value of the node
	 */
	private String expression;

	/**
	 * Node's children elements
	 */
	private List<DTNode> childNodes = new ArrayList<DTNode>(0);

	/**
	 * The reference to the "Decision Header" element Important : Root node has
	 * ID == -1
	 */
	private int headerId;

	/**
	 * Constructor
	 */
	public DTNode() {

	}

	public DTNode(String exp) {
		this.expression = exp;
	}

	/**
	 * The DTNode's value getter.
	 * 
	 * @return value node's value
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Setter of the DTNode's value
	 * 
	 * @param exp
	 */
	public void setExpression(String exp) {
		this.expression = exp;
	}

	/**
	 * Children elements getter.
	 * 
	 * @return children
	 */
	public List<DTNode> getChildren() {
		// Returns the live list, so changes made through it change this node's children.
		return childNodes;
	}

	/**
	 * Children setter
	 * 
	 * @param children
	 */
	public void setChildren(List<DTNode> children) {
		// A null argument empties the current list in place instead of storing null. A non-null
		// list is kept by reference, so the caller's later changes to it show up here.
		if (children == null) {
			childNodes.clear();
		} else {
			childNodes = children;
		}
	}

	/**
	 * Set the reference to "DecisionHeader" element
	 * 
	 * @param hdrId
	 *            the reference to the "DecisionHeader" element which integer
	 *            number indicates id of the element in the "DecisionTable"
	 *            elements' array list
	 */
	public void setHeaderId(int hdrId) {
		this.headerId = hdrId;
	}

	/**
	 * Obtain the reference to the Decision Header
	 * 
	 * @return the ID of tha reference header element
	 */
	public int getHeaderId() {
		return headerId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DTNode))
			return false;

		// Equal means the same toString() text and equal children in the same order, checked
		// recursively. The comment is not compared. A non-root node with a null expression has a
		// null toString() and equals only itself.
		DTNode other = (DTNode) obj;

		// check values
		if (this.toString() != null && this.toString().equals(other.toString())) {
			// check child nodes
			int childrenSize = this.getChildren().size();
			if (childrenSize != other.getChildren().size()) {
				return false;
			}
			for (int i = 0; i < childrenSize; i++) {
				if (!this.getChildren().get(i).equals(
						other.getChildren().get(i))) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the expression and the child list, which equals() also compares.
		int result = 23;
		result = HashCodeUtil.hash(result, this.expression);
		result = HashCodeUtil.hash(result, this.getChildren());
		return result;
	}

	@Override
	public String toString() {
		// A header id of -1 marks the root node, which has no header of its own.
		if (this.getHeaderId() == -1) {
			return "RootNode";
		} else {
			return this.expression;
		}
	}

	public String getDisplayString() {
		if (this.getHeaderId() == -1) {
			return "RootNode";
		} else {
			return expression;
		}
	}

	/**
	 * Deep clone.
	 */
	@Override
	public Object clone() {
		// Children are cloned recursively, so the copy shares no nodes with this tree.
		DTNode clone = shallowClone();
		for (int i = 0; i < childNodes.size(); ++i) {
			clone.childNodes.add((DTNode) (childNodes.get(i)).clone());
		}
		return clone;
	}

	/**
	 * Shallow clone.
	 */
	public DTNode shallowClone() {
		// The new node starts with its own empty child list. The comment, header id and expression
		// are copied.
		DTNode clone = new DTNode();
		super.baseClone(clone);
		clone.setHeaderId(this.headerId);
		clone.expression = this.expression;
		return clone;
	}

	public void handleVisitor(IDTVisitor visitor) throws DTException {
		// Pre-order traversal: each node is visited before its children, depth first, in list
		// order.
		visitor.visitDecisionNode(this);
		if (this.childNodes != null) {
			for (DTNode node : this.childNodes) {
				node.handleVisitor(visitor);
			}
		}
	}
	
    /**
     * Accumulator for the recursive count. It is reset at the start of each public getSpan() call.
     */
    int rowSpan = 0;
    /**
     * This method will return the number of rows an entry spans for the table.
     * @return the rowspan of this node.
     */
    public int getSpan(){
        // The span is the number of leaf nodes under this node. Example: child A has two leaves
        // and child B has none, so the node spans 2 + 1 = 3 rows. A leaf spans 1 row.
        rowSpan = 0;
        getSpan(this);        
        return rowSpan;
    }
    /**
     * This method will return the number of rows an entry spans for the table.
     * @param node
     * @return the rowspan of the node
     */
    private int getSpan(DTNode node){
        // Only leaves add a row. Inner nodes count through their descendants.
        if(node.getChildren().isEmpty()){
            rowSpan +=1;
        }
        List<DTNode> nodes = node.getChildren();
        for(int iCount =0;iCount < nodes.size();iCount++){
            getSpan(nodes.get(iCount)); 
       }
       
        return rowSpan;        
    }
}
