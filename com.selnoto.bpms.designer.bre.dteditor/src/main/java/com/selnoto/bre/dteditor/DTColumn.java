package com.selnoto.bre.dteditor;

import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * This is Decision Table class for Columns and it can captures all nodes
 * including children
 * 
 */
public final class DTColumn {

	private DTHeader header;
	private int headerIndex;
	private List<DTNode> nodesOfColumn;

	/**
	 * Constructor for DTColumn
	 * 
	 * @param dt
	 * @param headerIndex
	 */

	public DTColumn(DecisionTable dt, int headerIndex) {
		this.headerIndex = headerIndex;
		if (headerIndex >= 0) {
			header = dt.getHeaders().get(headerIndex);
		}
		nodesOfColumn = new ArrayList<DTNode>();

		populateNodesList(dt.getRootNode(), headerIndex);
	}

	private void populateNodesList(DTNode node, int headerIndex) {
		int nodeHeaderId = node.getHeaderId();
		if (nodeHeaderId < headerIndex) {
			for (DTNode child : node.getChildren()) {
				populateNodesList(child, headerIndex);
			}
		} else if (nodeHeaderId == headerIndex) {
			nodesOfColumn.add(node);
		}
	}

	/**
	 * Header
	 * 
	 * @return DTHeader header
	 */
	public DTHeader getHeader() {
		return header;
	}

	/**
	 * HeaderIndex
	 * 
	 * @return int headerIndex
	 */
	public int getHeaderIndex() {
		return headerIndex;
	}

	/**
	 * HeaderType
	 * 
	 * @return DTHeaderTypeEnum headerType
	 */
	public DTHeaderTypeEnum getHeaderType() {
		return header.getHeaderType();
	}

	/**
	 * NodeOfColumns
	 * 
	 * @return List<DTNode> nodes Of Column
	 */
	public List<DTNode> getNodesOfColumn() {
		return nodesOfColumn;
	}
}
