package com.selnoto.bre.dtmodel;

import com.selnoto.bre.dtmodel.utils.HashCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents Decision Table object of the Drools Expert. This class
 * is identical to Excel representation of the Decision Table in Drools BRMS.
 * 
 */
public class DecisionTable extends AbstractDTElement {

	private static final long serialVersionUID = 100L;

	/**
	 * Root decision table node element object
	 */
	private DTNode rootNode = createRootNode();



	/**
	 * Decision Table header elements
	 */
	private List<DTHeader> headers = new ArrayList<DTHeader>();

	/**
	 * Decision table name
	 */
	private String name = ""; //$NON-NLS-1$

	/**
	 * package imports strings
	 */
	private List<String> imports = new ArrayList<String>();

	/**
	 * Constructor
	 */
	public DecisionTable() {
	}

	/**
	 * Constructor
	 * 
	 * @param nm
	 *            the Name of the Drools Expert Decision Table
	 */
	public DecisionTable(String nm) {
		this.name = nm;
	}

	/**
	 * Obtain the root node of the Decision Table. The root node is the root of
	 * the tree of the Decision Table.
	 * 
	 * @return rootNode
	 */
	public DTNode getRootNode() {
		return rootNode;
	}

	/**
	 * Root node setter
	 * 
	 * @param node
	 */
	public void setRootNode(DTNode node) {
		if (node != null) {
			rootNode = node;
		}
	}

	/**
	 * Obtain the "Decision Header" elements of the Decision Table
	 * 
	 * @return headers
	 */
	public List<DTHeader> getHeaders() {
		return headers;
	}

	/**
	 * Identify if there are header columns to which actions are added
	 * 
	 * @return headers
	 */
	public boolean isActionHeadersExists() {
		if (headers != null) {
			for (int iCount = 0; iCount < headers.size(); iCount++) {
				DTHeader header = headers.get(iCount);
				if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Identify if there are header columns to which Options are added
	 * 
	 * @return headers
	 */
	public boolean isOptionHeadersExists() {
		if (headers != null) {
			int noHeaders = headers.size();
			// traverse backwards since Options are placed at the end.
			for (int iCount = noHeaders; iCount > 0; iCount--) {
				DTHeader header = headers.get(iCount - 1);
				if (header.getHeaderType() == DTHeaderTypeEnum.Options) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * "Decision Header" elements set method
	 * 
	 * @param hdrs
	 */
	public void setHeaders(List<DTHeader> hdrs) {
		headers = hdrs;
	}

	/**
	 * Name of the Decision Table getter
	 * 
	 * @return the name of Decision Table
	 */
	public String getName() {
		return name;
	}

	/**
	 * Name of the Decision Table setter
	 * 
	 * @param n
	 *            the name of the Decision Table
	 */
	public void setName(String n) {
		name = n;
	}

	/**
	 * Set the list of package imports of the Decision Table
	 * 
	 * @param imprts
	 *            an array list of imports
	 */
	public void setImports(List<String> imprts) {
		this.imports = imprts;
	}

	/**
	 * Obtain the decision table package imports
	 * 
	 * @return an array list which consists of import statements of the Decision
	 *         Table
	 */
	public List<String> getImports() {
		return imports;
	}

	/**
	 * Obtain the header of the specified node.
	 * 
	 * @param node
	 *            node whose header should be found/retrieved
	 * @return the header of the specified node
	 */
	public DTHeader getHeaderOfNode(DTNode node) {
		DTHeader dtHeader = null;
		int headerId = node.getHeaderId();
		if (headerId >= 0 && getHeaders().size() > headerId) {
			dtHeader = getHeaders().get(headerId);
		}
		return dtHeader;
	}

	/**
	 * Obtain the parent of the specified node.
	 * 
	 * @param node
	 *            node whose parent should be found/retrieved
	 * @return the parent of the specified node
	 */
	public DTNode getParentOfNode(DTNode node) {
		if (rootNode == node) {
			return null;
		}
		return getParentOfNodeInTree(rootNode, node);
	}

	/**
	 * Collect the nodes of the subtree that belong to the specified header.
	 * 
	 * @param node
	 *            root of the subtree to search
	 * @param headerId
	 *            header of the nodes to be collected
	 * @param resNodes
	 *            receives the nodes of the specified header
	 */
	private void collectNodesOfHeader(DTNode node, int headerId, List<DTNode> resNodes) {
		if (node.getHeaderId() == headerId) {
			resNodes.add(node);
			return;
		}

		List<DTNode> chdNodes = node.getChildren();
		if (chdNodes != null && !chdNodes.isEmpty()) {
			for (int iCount = 0; iCount < chdNodes.size(); iCount++) {
				collectNodesOfHeader(chdNodes.get(iCount), headerId, resNodes);
			}

		}

	}

	/**
	 * Obtain nodes of the specified header in the order of depth traverse
	 * (i.e., left to right)
	 * 
	 * @param headerId
	 *            header of the node for which data is to be retrieved
	 */
	public List<DTNode> getNodesOfHeader(int headerId) {
		List<DTNode> resNodes = new ArrayList<DTNode>();
		collectNodesOfHeader(rootNode, headerId, resNodes);
		return resNodes;
	}

	/**
	 * Obtain the index of the specified node. This index (order) is determined
	 * in context with its siblings.
	 * 
	 * @param node
	 *            node whose index needs to be found
	 * @return index of the node
	 */
	public int indexOf(DTNode node) {
		int indexOfNode = -1;
		DTNode parentNode = getParentOfNode(node);
		if (parentNode != null) {
			List<DTNode> siblings = parentNode.getChildren();
			for (int iCount = 0; iCount < siblings.size() && indexOfNode == -1; iCount++) {
				if (siblings.get(iCount) == node) {
					indexOfNode = iCount;
				}
			}
		}

		return indexOfNode;
	}

	/**
	 * Find the parent of specified node in tree
	 * 
	 * @param root
	 *            the root node of tree
	 * @param node
	 *            the node whose parent is to be found
	 * @return parent of the specified node, if found. else null.
	 */
	private DTNode getParentOfNodeInTree(DTNode root, DTNode node) {
		for (DTNode child : root.getChildren()) {
			if (child == node) {
				return root;
			}
			DTNode parentInChildTree = getParentOfNodeInTree(child, node);
			if (parentInChildTree != null) {
				return parentInChildTree;
			}
		}

		return null;
	}

	/**
	 * This equals method compares two an <b>entire</b> drools decision tables.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DecisionTable))
			return false;

		DecisionTable other = (DecisionTable) obj;

		// check headers
		int headersSize = this.getHeaders().size();
		if (headersSize != other.getHeaders().size()) {
			return false;
		}
		for (int i = 0; i < headersSize; i++) {
			if (!this.headers.get(i).equals(other.getHeaders().get(i))) {
				return false;
			}
		}

		// check data in decision table by comparing root nodes
		return this.rootNode.equals(other.getRootNode());
	}

	@Override
	public int hashCode() {
		int result = 23;
		result = HashCodeUtil.hash(result, this.headers);
		result = HashCodeUtil.hash(result, rootNode);
		return result;
	}

	@Override
	public String toString() {
		return "DecisionTable: " + this.name;
	}

	/**
	 * Deep Cloning
	 */
	@Override
	public Object clone() {
		DecisionTable clone = new DecisionTable();
		super.baseClone(clone);
		clone.setName(this.name);
		clone.setImports(new ArrayList<String>(this.imports));
		// root node
		if (rootNode != null) {
			clone.rootNode = (DTNode) rootNode.clone();
		}

		// handle header elements
		for (DTHeader header : headers) {
			clone.headers.add((DTHeader) header.clone());
		}
		return clone;
	}

	public void handleVisitor(IDTVisitor visitor) throws DTException {
		visitor.visitDecisionTable(this);

		// visit headers
		for (DTHeader header : headers) {
			header.handleVisitor(visitor);
		}

		// visit nodes
		rootNode.handleVisitor(visitor);
	}

	/**
	 * Create the root node.
	 * 
	 */
	private DTNode createRootNode() {
		rootNode = new DTNode();
		rootNode.setHeaderId(-1);
		return rootNode;
	}

	/**
	 * The table row no
	 */
	private int rowNo = 1;

	private boolean getNodeRow(DTNode root, DTNode node) {
		// Leaf nodes will have the row positions.
		boolean nodeFnd = false;
		if (root == node) {
			rowNo++;
			return true;
		}

		if ((root.getChildren() != null) && !root.getChildren().isEmpty()) {
			for (DTNode child : root.getChildren()) {
				nodeFnd = getNodeRow(child, node);
				if (nodeFnd) {
					return true;
				}
			}

		}else {
			rowNo++;
		}

		return false;
	}

	public int getHeaderColumn(DTHeader header) {
		int columnNo = -1;
		if (headers != null && header != null) {
			columnNo = headers.indexOf(header);
			columnNo++;
		}
		return columnNo;
	}

	/**
	 * Get the row nuber of the specified Node
	 * 
	 * @param node
	 * @return the row number, or -1 if the node is null
	 */
	public int getNodeRow(DTNode node) {
		if(node == null) {
			return -1;
		}
		rowNo=0;
		getNodeRow(rootNode, node);		
		return rowNo;
	}

	/*
	 * Returns the node at structured view cell
	 */
	public DTNode getNode(int nodeRow, int nodeColumn) {
        List<DTNode> nodes = getNodesOfHeader(nodeColumn - 1);
        int currNodeRow = 0;
        for(int iCount =0;iCount < nodes.size();iCount++){
        	DTNode currNode = nodes.get(iCount);
        	int span = currNode.getSpan();
            currNodeRow += span;
            if (nodeRow <= currNodeRow) {
                return currNode;
            }            
       }
	       
		return null;
	}

	public int getNodeColumn(DTNode node) {
		return node.getHeaderId()+1;
	}
}
