/*
 * Builds a decision table from the wizard settings held in a DTProperties, either as an in-memory
 * preview or written to the chosen file. Headers are appended first, and their condition and
 * action expressions are recorded in condHeaderExps and actHeaderExps. Node building then either
 * grows a tree level by level from the condition values, or, on import, prunes and extends the
 * previous table's tree in place and hangs the imported table's action nodes under it. Fields
 * lastCondNodes, condHeaderCount and lastActNode carry the leaves and the header offset from one
 * step to the next, so the steps must run in the order createDecisionTable uses. Header and node
 * lists are appended to, not reset, on each call.
 */
package com.selnoto.bre.dtwizard.model;

import com.selnoto.bre.dteditor.commands.DeleteCommandUtil;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTWriter;
import com.selnoto.bre.dtutils.DTOptionsUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class CreateDT {

	/**
	 * Table being built; getTable and createPreviewDT return this same object.
	 */
	private DecisionTable table = new DecisionTable();
	private DTProperties dtProperties = null;
	/**
	 * Number of condition headers, used to shift action node header ids past the conditions; stays
	 * -1 until a node-building step sets it.
	 */
	private int condHeaderCount = -1;
	/**
	 * Leaf nodes of the last condition level, which become the parents of the first action node.
	 */
	private List<DTNode> lastCondNodes = new ArrayList<DTNode>();
	/**
	 * Last action node made by createEmptyActionNodes; addOptions puts the option nodes under it.
	 */
	private DTNode lastActNode = null;
	private DecisionTable origTable = null;

	public CreateDT(DTProperties dtProperties) {
		this.dtProperties = dtProperties;
	}

	/**
	 * Builds only condition headers and nodes; no action headers, imports or file output.
	 */
	public DecisionTable createPreviewDT() {
		addConditionHeaders();
		if (dtProperties.isImport())
			addGDSTPreviewNodes();
		else {
			addConditionNodes();
		}
		return table;
	}

	/**
	 * Needs addConditionHeaders and addActionHeaders to have run first. A header of the previous
	 * table is kept only if its expression is in condHeaderExps or actHeaderExps; the nodes of any
	 * other header are deleted from that table in place, by header index.
	 */
	private void addGDSTCondNodes() {

		/*
		 * If the GDST table has nodes for headers that are not among the
		 * new headers (orphan nodes), those nodes are deleted.
		 */
		DecisionTable gdstTable = dtProperties.getPrevTable();
		List<DTHeader> headers = gdstTable.getHeaders();
		List<String> gdstTableCondExps = new ArrayList<String>();
		List<String> gdstTableActExps = new ArrayList<String>();
		for (int iCount = 0; iCount < headers.size(); iCount++) {
			DTHeader header = headers.get(iCount);
			String exp = header.getExpression();
			if (header.getHeaderType() == DTHeaderTypeEnum.Condition) {
				gdstTableCondExps.add(exp);
				if (! condHeaderExps.contains(exp)) {
					DeleteCommandUtil.deleteNodesOfHeader(gdstTable.getRootNode(), iCount);
				}
			}else if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
				gdstTableActExps.add(exp);
				if (! actHeaderExps.contains(exp)) {
					DeleteCommandUtil.deleteNodesOfHeader(gdstTable.getRootNode(), iCount);
				}
			}
		}
		addGDSTCondNoddes(gdstTable, gdstTableCondExps);
		
		// the imported table, as GDSTToDTProperties hands it on
		origTable = dtProperties.getTable();
		List<DTHeader> origHeaders = origTable.getHeaders();
		boolean firstAct = true;
		// Each non-condition header of the imported table is linked by position: parent i gets
		// node i of this header as its only child, which replaces its children. The first such
		// header takes lastCondNodes as parents, and later ones take the nodes of the header
		// before. If a header has no nodes, each parent gets a fresh "?" node instead; otherwise
		// the header needs at least as many nodes as there are parents.
		for (int iCount = 0; iCount < origHeaders.size(); iCount++) {
			DTHeader currHeader = origHeaders.get(iCount);
			if (currHeader.getHeaderType() != DTHeaderTypeEnum.Condition) {
				List<DTNode> parNodes = new ArrayList<DTNode>();
				List<DTNode> nextparNodes = new ArrayList<DTNode>();
				if (firstAct) {
					parNodes.addAll(lastCondNodes);
					firstAct = false;
				}else {
					parNodes.addAll(origTable.getNodesOfHeader(iCount -1));
				}
				
				List<DTNode> nodes = origTable.getNodesOfHeader(iCount);
				for (int iLoop = 0; iLoop < parNodes.size(); iLoop++) {
					List<DTNode> chd = new ArrayList<DTNode>();
					if (nodes == null || nodes.isEmpty()) {
						DTNode node = new DTNode();
						node.setExpression("?");
						node.setHeaderId(iCount);
						chd.add(node);
					}else {
						chd.add(nodes.get(iLoop));
					}
					parNodes.get(iLoop).setChildren(chd);
					nextparNodes.addAll(chd);
				}
				parNodes.clear();
				parNodes.addAll(nextparNodes);
			}
		}
		
		// The previous table's root, now pruned and extended, becomes the root of the result tree.
		table.setRootNode(gdstTable.getRootNode());
	}

	/**
	 * Handles each condition header, by its position in condHeaderExps, that the previous table
	 * lacks. It makes one node per value from getConditionValues at that position, or a single "*"
	 * node when there are none. That one child list becomes the children of every node of the
	 * header before, or of the root at position 0, and replaces their children. E.g. with
	 * expressions [a, b, c] and only b new with values [x, y], every node of header 0 gets
	 * children [x, y].
	 */
	private void addGDSTCondNoddes(DecisionTable gdstTable,
			List<String> gdstTableCondExps) {
		//Next, add new condnodes to GDST table
		for (int iLoop = 0; iLoop < condHeaderExps.size(); iLoop++) {
			String exp = condHeaderExps.get(iLoop);
			if (! gdstTableCondExps.contains(exp)) {
				List<String> nodeExp = dtProperties.getConditionValues().get(iLoop);
				List<DTNode> chdNodes = new ArrayList<DTNode>();
				if (nodeExp == null || nodeExp.isEmpty()) {
					DTNode node = new DTNode();
					node.setExpression("*");
					node.setHeaderId(iLoop);
					chdNodes.add(node);
				}else {
					for (int iCount = 0; iCount < nodeExp.size(); iCount++) {
						DTNode node = new DTNode();
						node.setExpression(nodeExp.get(iCount));
						node.setHeaderId(iLoop);
						chdNodes.add(node);
					}
				}
				List<DTNode> nodes = new ArrayList<DTNode>();
				if (iLoop >= 1) {
					nodes = gdstTable.getNodesOfHeader(iLoop -1);
				}else {
					nodes.add(gdstTable.getRootNode());
				}
				for (int iCount = 0; iCount < nodes.size(); iCount++) {
					nodes.get(iCount).setChildren(chdNodes);
				}
				// Set only when a header is added; if no header is new, lastCondNodes keeps its
				// prior contents.
				lastCondNodes.clear();
				lastCondNodes.addAll(chdNodes);
			}
		}
		condHeaderCount = condHeaderExps.size();
	}
	/**
	 * Does the same pruning as addGDSTCondNodes, but for condition headers only, and returns the
	 * previous table's condition expressions in header order.
	 */
	private List<String> delCondFromGDSTTable(DecisionTable gdstTable) {
		List<DTHeader> headers = gdstTable.getHeaders();
		List<String> gdstTableCondExps = new ArrayList<String>();
		for (int iCount = 0; iCount < headers.size(); iCount++) {
			DTHeader header = headers.get(iCount);
			String exp = header.getExpression();
			if (header.getHeaderType() == DTHeaderTypeEnum.Condition) {
				gdstTableCondExps.add(exp);
				if (! condHeaderExps.contains(exp)) {
					DeleteCommandUtil.deleteNodesOfHeader(gdstTable.getRootNode(), iCount);
				}
			}
		}
		return gdstTableCondExps;
	}
	
	/**
	 * Preview form of the import path: it prunes and extends conditions only and links no actions.
	 */
	private void addGDSTPreviewNodes(){
		DecisionTable gdstTable = dtProperties.getPrevTable();
		List<String> condExp = delCondFromGDSTTable(gdstTable);
		addGDSTCondNoddes(gdstTable, condExp);
		table.setRootNode(gdstTable.getRootNode());
	}

	/**
	 * Headers must exist before removeUnusedImports, which reads their expressions, and before the
	 * node steps, which read condHeaderExps and actHeaderExps.
	 */
	public void createDecisionTable(IProgressMonitor monitor) throws DTException, IOException {
		createEmptyTable();
		addImports();
		addConditionHeaders();
		addActionHeaders();
		removeUnusedImports();
		if (dtProperties.isImport())
			addGDSTCondNodes();
		else {
			addConditionNodes();
			createEmptyActionNodes();
			addOptions();
		}
		OutputStream outputStream;
		// Opened outside the try, so a failure to open leaves nothing to close; any write error is
		// wrapped in a DTException, and the stream is closed either way.
		outputStream = new FileOutputStream(dtProperties.getDtFile());
		try {
			DTWriter.DTWRITER.writeDecisionTable(table, outputStream);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw (new DTException(e1));
		} finally {
			outputStream.close();
		}
	}

	/**
	 * Looks up the header's name by id, then that name's return type, then the default expression
	 * for that type.
	 */
	private String getActionExpression(int headerId) {
		String expression = "";
		Map<String, String> actionHeadersReturnTypesMap = dtProperties
				.getActionHeadersReturnTypesMap();
		Map<Integer, String> headerIDNamesMap = dtProperties
				.getActHeadersIDNamesMap();
		String headerName = headerIDNamesMap.get(headerId);
		String returnType = actionHeadersReturnTypesMap.get(headerName);
		expression = ExpressionUtil.getDefaultExp(returnType);
		return expression;
	}

	/**
	 * Builds one node per action, in the map's iteration order, as a single chain. The first node
	 * is added as a child of every node in lastCondNodes, and each later one as a child of the one
	 * before. Header ids are shifted past the condition headers, so with 2 condition headers
	 * action id 0 gets header id 2. addConditionNodes must run first so that lastCondNodes and
	 * condHeaderCount are set.
	 */
	public void createEmptyActionNodes() {
		Map<Integer, String> actHeaderIDNamesMap = dtProperties
				.getActHeadersIDNamesMap();
		if (actHeaderIDNamesMap != null) {
			Iterator<Map.Entry<Integer, String>> actionIterator = actHeaderIDNamesMap
					.entrySet().iterator();
			List<DTNode> currentNodeList = new ArrayList<DTNode>();
			DTNode node;
			int headerId;
			int iActionCount = 0;
			while (actionIterator.hasNext()) {
				Map.Entry<Integer, String> entry = actionIterator.next();
				headerId = entry.getKey();
				node = new DTNode();
				String expression = getActionExpression(headerId);
				node.setExpression(expression);
				node.setHeaderId(headerId + condHeaderCount);
				if (iActionCount == 0) {
					Iterator<DTNode> parentNodesIter = lastCondNodes
							.iterator();
					while (parentNodesIter.hasNext()) {
						parentNodesIter.next().getChildren().add(node);
					}
					currentNodeList.add(node);
				} else {
					Iterator<DTNode> parentNodesIter = currentNodeList
							.iterator();
					while (parentNodesIter.hasNext()) {
						parentNodesIter.next().getChildren().add(node);
					}
					currentNodeList.clear();
					currentNodeList.add(node);
				}
				iActionCount++;
				lastActNode = node;
			}
		}
	}

	/**
	 * Sets only the name, and only when one was given; a null name leaves the table's name
	 * unchanged.
	 */
	public void createEmptyTable() throws DTException, FileNotFoundException {
		String decisionTableName = dtProperties.getDecisionTableName();
		if (decisionTableName != null) {
			table.setName(decisionTableName);
		}
	}

	private void addImports() {
		Set<String> importClasses = dtProperties.getImportClassesList();
		if (importClasses != null) {
			Iterator<String> importIterator = importClasses.iterator();
			while (importIterator.hasNext()) {
				table.getImports().add(importIterator.next());
			}
		}
	}

	/**
	 * Keeps an import only if its simple name, the part after the last dot, matches the part
	 * before the first dot of some header expression; imports without a dot are always kept. E.g.
	 * a header "Customer.getAge" keeps "com.x.Customer" and drops "com.x.Order".
	 */
	public void removeUnusedImports() {
		List<String> imports = table.getImports();
		Set<String> allClasses = new HashSet<String>();
		List<DTHeader> headers = table.getHeaders();
		for (int iCount = 0; iCount < headers.size(); iCount++) {
			DTHeader currHeader = headers.get(iCount);
			String exp = currHeader.getExpression();
			if (exp.indexOf('.') != -1) {
				String expClassName = exp.substring(0, exp.indexOf("."));
				allClasses.add(expClassName);
			}
		}
		for (int iCount = 0; iCount < imports.size(); iCount++) {
			String currImp = imports.get(iCount);
			if (currImp.contains(".")) {
				String currClass = currImp
						.substring(currImp.lastIndexOf('.') + 1);
				if (!allClasses.contains(currClass)) {
					table.getImports().remove(currImp);
					// the next import has moved to this index
					iCount--;
				}
			}
		}
	}
	
	/**
	 * Header expressions recorded by addConditionHeaders and addActionHeaders, in the order added;
	 * the import path checks the previous table's headers against them.
	 */
	private List<String> condHeaderExps = new ArrayList<String>();
	private List<String> actHeaderExps = new ArrayList<String>();

	/**
	 * The expression is the name up to its first '(', so the name must contain one; e.g.
	 * "Customer.getAge()" gives "Customer.getAge". The return type is looked up by the full name,
	 * and headers are appended in the map's iteration order.
	 */
	public void addConditionHeaders() {
		Map<Integer, String> condHeaderIDNamesMap = dtProperties
				.getCondHeadersIDNamesMap();
		if (condHeaderIDNamesMap != null) {
			Iterator<Map.Entry<Integer, String>> condIterator = condHeaderIDNamesMap
					.entrySet().iterator();
			while (condIterator.hasNext()) {
				Map.Entry<Integer, String> entry = condIterator.next();
				// headerName
				String propertyName = entry.getValue();
				DTHeader header = new DTHeader();
				String headerExp = propertyName.substring(0,
						propertyName.indexOf('('));
				header.setExpression(headerExp);
				condHeaderExps.add(headerExp);
				header.setHeaderType(DTHeaderTypeEnum.Condition);
				header.setReturnType(dtProperties
						.getConditionHeadersReturnTypesMap().get(propertyName));
				table.getHeaders().add(header);
			}
		}
	}

	/**
	 * Runs only when there are action headers. The header count minus one is taken before the
	 * option headers are added, and the created option nodes replace lastActNode's children.
	 */
	private void addOptions() {
		Map<Integer, String> actHeaderIDNamesMap = dtProperties
				.getActHeadersIDNamesMap();
		if (actHeaderIDNamesMap != null && !actHeaderIDNamesMap.isEmpty()) {
			DTOptionsUtil optionsUtil = new DTOptionsUtil(table);
			int noHeaders = table.getHeaders().size() - 1;
			optionsUtil.addOptionHeaders();
			if (table.getHeaders() != null) {
				List<DTNode> chdNodes = optionsUtil
						.createOptionNodes(noHeaders);
				if (lastActNode != null) {
					lastActNode.setChildren(chdNodes);
				}
			}
		}
	}

	/**
	 * Works like addConditionHeaders, but appends " = {value}": "Customer.setAge(int)" gives
	 * "Customer.setAge = {value}".
	 */
	public void addActionHeaders() {
		Map<Integer, String> actHeaderIDNamesMap = dtProperties
				.getActHeadersIDNamesMap();
		if (actHeaderIDNamesMap != null) {
			Iterator<Map.Entry<Integer, String>> actionIterator = actHeaderIDNamesMap
					.entrySet().iterator();
			while (actionIterator.hasNext()) {
				Map.Entry<Integer, String> entry = actionIterator.next();
				// headerName
				String propertyName = entry.getValue();
				DTHeader header = new DTHeader();
				header.setHeaderType(DTHeaderTypeEnum.Action);
				String headerExp = propertyName.substring(0,
						propertyName.indexOf("("))
						+ " = {value}";
				header.setExpression(headerExp);
				actHeaderExps.add(headerExp);
				header.setReturnType(dtProperties
						.getActionHeadersReturnTypesMap().get(propertyName));
				table.getHeaders().add(header);
			}
		}
	}

	
	/**
	 * Returns the first index below the condition header count whose value list is non-empty, or
	 * -1 if there is none or conditionValues is null; e.g. {0: [], 1: ["a"]} gives 1.
	 */
	private int getFirstCondHeaderFilled(
			SortedMap<Integer, List<String>> conditionValues) {
		for (int iCount =0; (conditionValues != null) && 
			(iCount < dtProperties.getConditionHeaders().size()); iCount++) {
			List<String> nodes = conditionValues.get(iCount);
			if (nodes != null && ! nodes.isEmpty()) {
				return iCount;				
			}
		}
		return -1;
	}
	/**
	 * Grows the tree one level per condition header. Every node of a level is added as a child of
	 * every node of the level before, so one node object is shared by all its parents. Returns
	 * without adding nodes if no header has values.
	 */
	public void addConditionNodes() {
		SortedMap<Integer, List<String>> conditionValues = dtProperties
				.getConditionValues();
		if (conditionValues == null || dtProperties.getConditionHeaders() == null) {
			return;
		}
		int firstNonEmpty = getFirstCondHeaderFilled(conditionValues);
		if(firstNonEmpty == -1) {
			return;
		}
		List<DTNode> parentNodeList = new ArrayList<DTNode>();
		List<DTNode> currentNodeList = new ArrayList<DTNode>();
		DTNode node;
		// headers before the first filled one get a "*" node
		int iCount = 0;
		for (iCount=0; firstNonEmpty != 0 && iCount < firstNonEmpty; iCount++) {
			currentNodeList = new ArrayList<DTNode>();
			node = new DTNode();
			node.setExpression("*");
			node.setHeaderId(iCount);
			if (iCount == 0) {
				table.getRootNode().getChildren().add(node);
			}else {
				Iterator<DTNode> parentNodeIterator = parentNodeList.iterator();
				while (parentNodeIterator.hasNext()) {
					parentNodeIterator.next().getChildren().add(node);
				}
			}
			currentNodeList.add(node);
			parentNodeList = currentNodeList;
		}
		if (firstNonEmpty == -1) {
			iCount = 0;
		} else {
			iCount = firstNonEmpty;
		}
		// From the first filled header on, each header gets one node per value, with its
		// expression mapped through getCondExpression, or a single "*" node if it has no values;
		// header 0 hangs off the root. E.g. values {0: [], 1: [x, y], 2: []} give a "*" under the
		// root, x and y under it, and one "*" under both x and y.
		List<String> conditionHeaders = dtProperties.getConditionHeaders();
		for (; conditionHeaders != null && iCount < dtProperties.getConditionHeaders().size(); iCount++) {
			int headerId = iCount;
			currentNodeList = new ArrayList<DTNode>();
			List<String> nodes = conditionValues.get(headerId);
			if (nodes != null && !nodes.isEmpty()) {
				Iterator<String> nodesIterator = nodes.iterator();
				while (nodesIterator.hasNext()) {
					node = new DTNode();
					String expression = getCondExpression(headerId,
							nodesIterator.next());
					node.setExpression(expression);
					node.setHeaderId(headerId);
					if (headerId == 0) {
						table.getRootNode().getChildren().add(node);
					} else {
						Iterator<DTNode> parentNodeIterator = parentNodeList
								.iterator();
						while (parentNodeIterator.hasNext()) {
							DTNode parentNode = parentNodeIterator.next();
							parentNode.getChildren().add(node);
						}
					}
					currentNodeList.add(node);
				}
			} else {
				node = new DTNode();
				node.setExpression("*");
				node.setHeaderId(headerId);
				Iterator<DTNode> parentNodeIterator = parentNodeList.iterator();
				while (parentNodeIterator.hasNext()) {
					parentNodeIterator.next().getChildren().add(node);
				}
				currentNodeList.add(node);
			}
			parentNodeList = currentNodeList;
		}
		// iCount now equals the condition header count. The final level is added to lastCondNodes,
		// which keeps what it already held.
		condHeaderCount = iCount;
		lastCondNodes.addAll(parentNodeList);
	}

	/**
	 * Maps the raw value through ExpressionUtil, using the header's return type, which is found
	 * through the header's name.
	 */
	private String getCondExpression(int headerId, String defaultExp) {
		String expression = defaultExp;
		Map<String, String> conditionHeadersReturnTypesMap = dtProperties
				.getConditionHeadersReturnTypesMap();
		Map<Integer, String> headerIDNamesMap = dtProperties
				.getCondHeadersIDNamesMap();
		String headerName = headerIDNamesMap.get(headerId);
		String returnType = conditionHeadersReturnTypesMap.get(headerName);
		expression = ExpressionUtil.getExpression(defaultExp, returnType);
		return expression;
	}

	public DecisionTable getTable(){
		return table;
	}
	
}
